// REPLACEMENT for ConvenientBanner 2.x (com.bigkoo.convenientbanner, not served).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement for ConvenientBanner 2.x (com.bigkoo.convenientbanner, not served), with the members
 * this app calls: a ViewPager of pages made by the given Holder creator, one page per data item,
 * a row of indicator dots at the bottom (first drawable for the other pages, second for the shown
 * one), taps on a page reported with its position, and auto-turning every given number of ms
 * (from the last page back to the first) that pauses while a finger is down.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager m_viewPager;
    private final LinearLayout m_indicatorLayout;
    private final ArrayList<ImageView> m_indicators = new ArrayList<ImageView>();
    private List<T> m_datas = new ArrayList<T>();
    private CBViewHolderCreator m_creator;
    private int[] m_pageIndicatorId;
    private OnItemClickListener m_onItemClickListener;
    private long m_autoTurningTime;
    private boolean m_turning;
    private boolean m_canTurn;

    private final Runnable m_adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (m_turning && m_datas.size() > 0) {
                // The real ConvenientBanner loops its pages by giving the adapter many times the
                // item count and turning forward with current item + 1. This stub's adapter counts
                // each item once, so after the last page it scrolls back across every page to the
                // first.
                m_viewPager.setCurrentItem((m_viewPager.getCurrentItem() + 1) % m_datas.size());
                postDelayed(m_adSwitchTask, m_autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_viewPager = new ViewPager(context);
        addView(m_viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_indicatorLayout = new LinearLayout(context);
        m_indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(m_indicatorLayout, lp);
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                m_updateIndicators(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        m_creator = holderCreator;
        m_datas = datas == null ? new ArrayList<T>() : datas;
        m_viewPager.setAdapter(new M_PageAdapter());
        if (m_pageIndicatorId != null) {
            setPageIndicator(m_pageIndicatorId);
        }
        return this;
    }

    public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
        m_pageIndicatorId = pageIndicatorId;
        m_indicatorLayout.removeAllViews();
        m_indicators.clear();
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < m_datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            m_indicators.add(dot);
            m_indicatorLayout.addView(dot);
        }
        m_updateIndicators(m_viewPager.getCurrentItem());
        return this;
    }

    private void m_updateIndicators(int selected) {
        if (m_pageIndicatorId == null) return;
        for (int i = 0; i < m_indicators.size(); i++) {
            m_indicators.get(i).setImageResource(m_pageIndicatorId[i == selected ? 1 : 0]);
        }
    }

    public ConvenientBanner setPageTransformer(ViewPager.PageTransformer transformer) {
        m_viewPager.setPageTransformer(true, transformer);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        m_onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner startTurning(long autoTurningTime) {
        if (m_turning) {
            stopTurning();
        }
        m_canTurn = true;
        m_autoTurningTime = autoTurningTime;
        m_turning = true;
        postDelayed(m_adSwitchTask, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        m_turning = false;
        removeCallbacks(m_adSwitchTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
            if (m_canTurn) startTurning(m_autoTurningTime);
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (m_canTurn) stopTurning();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class M_PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return m_datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = (Holder<T>) m_creator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, m_datas.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_onItemClickListener != null) {
                        m_onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
