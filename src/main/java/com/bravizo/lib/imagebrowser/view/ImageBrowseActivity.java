/*
 * Shows a list of image URLs one per page in a ViewPager, starting at a given position, with an
 * "n/total" label. Callers build the launch Intent through startActivity; onCreate reads images
 * and position back through getDataIntent and hands them to setImageBrowse. Each page is a new
 * ImageView loaded by Glide and fitted to the screen, and tapping any image finishes the activity.
 */
package com.bravizo.lib.imagebrowser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.imagebrowser.utils.WindowUtil;
import com.bravizo.reader.imagebrowser.adapter.OnRecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览器：左右滑动查看一组网络图片，底部显示“当前/总数”，点击图片关闭。
 * 通过 startActivity(Context, ArrayList, int) 打开，extras: images, position。
 */
public class ImageBrowseActivity extends AppCompatActivity implements ImageBrowseView {

    private ViewPager m_viewpager;
    private TextView m_index;

    public static void startActivity(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putStringArrayListExtra("images", imageUrls);
        intent.putExtra("position", position);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, as
        // there is no task to join.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        m_viewpager = findViewById(R.id.image_browse_viewpager);
        m_index = findViewById(R.id.image_browse_index);
        List<String> images = getDataIntent().getStringArrayListExtra("images");
        // Missing extras give an empty browser and position 0.
        setImageBrowse(images == null ? new ArrayList<String>() : images, getDataIntent().getIntExtra("position", 0));
    }

    @Override
    public void setImageBrowse(final List<String> imgUrls, int curIndex) {
        // The click callback ignores which image was tapped and closes the browser.
        m_viewpager.setAdapter(new M_ImageAdapter(this, imgUrls, (v, position) -> finish()));
        m_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based, so the second of five images reads "2/5".
                m_index.setText((position + 1) + "/" + imgUrls.size());
            }
        });
        // With no images the pager is empty and the label is left unchanged.
        if (imgUrls.size() > 0) {
            // Clamps the start page: with 5 images a position of 7 opens the last page and shows
            // "5/5"; a negative one opens the first.
            int index = Math.max(0, Math.min(curIndex, imgUrls.size() - 1));
            m_viewpager.setCurrentItem(index);
            // The label is also set here because the listener only hears page changes, and opening
            // on page 0 is no change.
            m_index.setText((index + 1) + "/" + imgUrls.size());
        }
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public Intent getDataIntent() {
        return getIntent();
    }

    /** 每页一张图，按屏幕大小加载并完整显示 */
    private static class M_ImageAdapter extends PagerAdapter {
        private final Activity m_activity;
        private final List<String> m_urls;
        private final OnRecyclerItemClickListener m_listener;

        M_ImageAdapter(Activity activity, List<String> urls, OnRecyclerItemClickListener listener) {
            m_activity = activity;
            m_urls = urls;
            m_listener = listener;
        }

        @Override
        public int getCount() {
            return m_urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so view and key match only
            // when they are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(m_activity);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(v -> m_listener.click(v, position));
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowUtil w = WindowUtil.getInstance();
            // Loads asynchronously, sized to fit within the screen dimensions.
            Glide.with(m_activity).load(m_urls.get(position))
                    .apply(RequestOptions.fitCenterTransform().override(w.getScreenWidth(m_activity), w.getScreenHeight(m_activity)))
                    .into(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
