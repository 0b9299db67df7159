/*
 * Filter editor for one scanned page, passed in the intent as "page": it loads the page's result
 * image, shows five filter thumbnails in a horizontal list, and renders the chosen filter on a
 * background task. Three sliders then recolour that filtered image through combined colour
 * matrices. Rotation turns the source and every thumbnail, and saving writes the shown bitmap as a
 * JPEG and forwards the page to M_DOC88PaperToPDFActivity. The three bitmap fields are shared by
 * all of these paths: the source, the filtered base the sliders work on, and the shown result that
 * gets saved.
 */
package com.bravizo.pdfscan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.adapter.M_DOC88Paper2PDFStyleRVAdapter;
import com.bravizo.pdfscan.application.M_DOC88Scan;
import com.bravizo.pdfscan.model.M_DOC88Paper2PDFStyleItem;
import com.bravizo.pdfscan.model.M_Doc88DocumentManager;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88BitMapUtils;
import com.bravizo.pdfscan.utils.M_DOC88Log;
import com.bravizo.pdfscan.utils.M_DOC88ScreenUtils;
import com.bravizo.pdfscan.utils.M_DOC88Toast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class M_DOC88PaperFilterActivity extends M_DOC88BaseActivity {
    private RecyclerView m_paper_pdf_style_rv;
    private M_Doc88Paper m_page;
    private List<M_DOC88Paper2PDFStyleItem> m_paper2PDFStyleItemList = new ArrayList<>();
    private M_DOC88Paper2PDFStyleRVAdapter m_paper2PDFStyleRVAdapter;
    private ImageView m_paper_pdf_show_img;
    /**
     * m_srcBitmap is the loaded and possibly rotated page; m_setting_srcBitmap is that page after
     * the chosen filter; m_resultBitmap is what the image view shows and what save writes;
     * m_thumbBitmap is the small copy the thumbnails are built from.
     */
    private Bitmap m_srcBitmap, m_setting_srcBitmap,m_resultBitmap,m_thumbBitmap;
    private View m_paper_pdf_setting_bar;
    //调节页面排版
    private SeekBar m_saturation_seekBar, m_brightness_seekBar, m_contrast_seekBar;
    /**
     * Each slider rewrites only its own matrix and keeps the last value, so moving one slider
     * re-applies the other two as they were.
     */
    private ColorMatrix saturationMatrix = new ColorMatrix();
    private ColorMatrix brightnessMatrix = new ColorMatrix();
    private ColorMatrix contrastMatrix = new ColorMatrix();
    /**
     * Set on the UI thread when a filter task starts and cleared in onPostExecute, so a second tap
     * cannot start another task while one is running.
     */
    boolean m_styleChanging = false;
    private boolean m_canRightDone = true;
    private boolean m_canLeftDone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_to_pdf);
        m_init();
    }

    //初始化
    private void m_init() {
        m_page = (M_Doc88Paper) getIntent().getSerializableExtra("page");
        // The page must be read first because m_initData uses it, and the adapter must exist
        // before m_initData, since m_addData2List pushes the thumbnail list into it.
        m_initView();
        m_initRVAdapter();
        m_initRV();
        m_initData();
    }

    //初始化界面
    private void m_initView() {
        m_paper_pdf_style_rv = findViewById(R.id.paper_pdf_style_rv);
        m_paper_pdf_show_img = findViewById(R.id.paper_pdf_show_img);
        m_paper_pdf_setting_bar = findViewById(R.id.paper_pdf_setting_bar);
        // 饱和度、亮度、对比度
        m_saturation_seekBar = findViewById(R.id.saturation_seekbar);
        m_brightness_seekBar = findViewById(R.id.brightness_seekbar);
        m_contrast_seekBar = findViewById(R.id.contrast_seekbar);
        // The preview is as wide as the screen minus the left margin on both sides, and its height
        // is that width divided by A4_RATIO, so it keeps the page shape.
        Point point = M_DOC88ScreenUtils.getScreenSize(M_DOC88PaperFilterActivity.this);
        ViewGroup.LayoutParams lp = m_paper_pdf_show_img.getLayoutParams();
        lp.width = point.x - getResources().getDimensionPixelSize(R.dimen.scanner_edit_margin_left) * 2;
        lp.height = (int) (lp.width / M_DOC88Scan.A4_RATIO);
        m_paper_pdf_show_img.setLayoutParams(lp);
        m_saturation_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress over 100 gives the saturation factor: 100 gives 1.0 (colours
                // unchanged), and 0 gives 0.0, which makes ColorMatrix.setSaturation produce grey.
                saturationMatrix.setSaturation((float) (progress / 100.0));
                m_page.setSaturation((float) (progress / 100.0));
                m_drawChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        m_brightness_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The slider's progress is centred on 127: a progress of 127 gives an offset of 0,
                // and 200 gives +73.
                int value = progress - 127;
                m_page.setBrightness(value);
                // This is a 4x5 row-major matrix that keeps each colour channel and adds the
                // offset to red, green and blue, leaving alpha alone.
                brightnessMatrix.set(new float[]{
                        1, 0, 0, 0, value, 0, 1, 0, 0,
                        value, 0, 0, 1, 0, value, 0, 0, 0, 1, 0
                });
                m_drawChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        m_contrast_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Contrast factor is (progress + 64) / 128: progress 64 gives 1.0, progress 0
                // gives 0.5 and progress 192 gives 2.0.
                float valueF = (float) ((progress + 64) / 128.0);
                m_page.setContrast(valueF);
                // Scales red, green and blue by the factor with no offset; alpha keeps factor 1.
                contrastMatrix.set(new float[]{
                        valueF, 0, 0, 0, 0, 0, valueF, 0, 0,
                        0, 0, 0, valueF, 0, 0, 0, 0, 0, 1, 0

                });
                m_drawChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /***
     * 刷新图片
     **/
    private void m_drawChange() {
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // postConcat applies each matrix after the ones before it, so pixels get saturation, then
        // brightness, then contrast. Because contrast comes last it also scales the brightness
        // offset: with an offset of +10 and a factor of 1.5, the result adds 15.
        colorMatrix.postConcat(saturationMatrix);
        colorMatrix.postConcat(brightnessMatrix);
        colorMatrix.postConcat(contrastMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        //使用该Config来创建Bitmap
        final Bitmap bm = Bitmap.createBitmap(m_setting_srcBitmap.getWidth(),
                m_setting_srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The filtered base is redrawn into a fresh bitmap on each slider move, so
        // m_setting_srcBitmap stays unadjusted and the sliders never stack on their own earlier
        // output.
        Canvas canvas = new Canvas(bm);
        canvas.drawBitmap(m_setting_srcBitmap, 0, 0, paint);
        m_resultBitmap = bm;
        m_paper_pdf_show_img.setImageBitmap(bm);
    }
    //初始化数据
    private void m_initData() {
        // The check looks at getM_pagePath, but the image is loaded from getPageResultPath. With
        // no page, no bitmap is loaded and the thumbnail list stays empty.
        if (m_page != null && m_page.getM_pagePath().length() > 0) {
            m_srcBitmap = M_DOC88BitMapUtils.createBitmapFromFile(m_page.getPageResultPath());
            m_paper_pdf_show_img.setImageBitmap(m_srcBitmap);
            // All three roles start on the same bitmap, with filter 0 (original) recorded on the
            // page.
            m_resultBitmap = m_setting_srcBitmap = m_srcBitmap;
            m_page.setM_styleMode(0);
            m_addData2List();
        }
    }

    //旋转刷新缩略图
    private void m_addData2List2(int degree) {
        // Turns every thumbnail in place by the same angle as the big image, recycling each old
        // bitmap only after its rotated copy is stored.
        if (m_paper2PDFStyleItemList != null && m_paper2PDFStyleItemList.size() > 0) {
            for (M_DOC88Paper2PDFStyleItem item : m_paper2PDFStyleItemList) {
                Bitmap bitmap = item.getM_bitmap();
                Bitmap newBitmap = M_DOC88BitMapUtils.rotateImage(bitmap, degree);
                item.setM_bitmap(newBitmap);
                M_DOC88BitMapUtils.m_recycle(bitmap);
            }
            m_paper2PDFStyleRVAdapter.setNewData(m_paper2PDFStyleItemList);
        }
    }

    private void m_addData2List() {
        // Passes 100 as the width, so the five previews are built from one small bitmap rather
        // than the full page.
        m_thumbBitmap = M_DOC88BitMapUtils.bitmapZoomByWidth(m_srcBitmap, 100);
        // Thumbnails from an earlier fill are recycled before the list is cleared, because the
        // list is their only holder.
        if (m_paper2PDFStyleItemList != null && m_paper2PDFStyleItemList.size() > 0) {
            for (M_DOC88Paper2PDFStyleItem item : m_paper2PDFStyleItemList) {
                Bitmap bitmap = item.getM_bitmap();
                M_DOC88BitMapUtils.m_recycle(bitmap);
            }
        }
        m_paper2PDFStyleItemList.clear();
        // The "original" item gets its own copy so that recycling list items later never recycles
        // m_thumbBitmap, which the other four are built from. The order of these five items must
        // match the cases 0 to 4 in the click handler.
        M_DOC88Paper2PDFStyleItem item1 = new M_DOC88Paper2PDFStyleItem(m_thumbBitmap.copy(Bitmap.Config.ARGB_8888, true), "原图");
        m_paper2PDFStyleItemList.add(item1);
        M_DOC88Paper2PDFStyleItem item2 = new M_DOC88Paper2PDFStyleItem(M_DOC88BitMapUtils.toGray(m_thumbBitmap), "灰度");
        m_paper2PDFStyleItemList.add(item2);
        M_DOC88Paper2PDFStyleItem item3 = new M_DOC88Paper2PDFStyleItem(M_DOC88BitMapUtils.toBlackWhite(m_thumbBitmap, -1), "黑白");
        m_paper2PDFStyleItemList.add(item3);
        M_DOC88Paper2PDFStyleItem item4 = new M_DOC88Paper2PDFStyleItem(M_DOC88BitMapUtils.toBrightness(m_thumbBitmap, 50), "高亮");
        m_paper2PDFStyleItemList.add(item4);
        M_DOC88Paper2PDFStyleItem item5 = new M_DOC88Paper2PDFStyleItem(M_DOC88BitMapUtils.toBrightness(M_DOC88BitMapUtils.toSharpen(m_thumbBitmap), 50), "增亮并锐化");
        m_paper2PDFStyleItemList.add(item5);
        m_paper2PDFStyleRVAdapter.setNewData(m_paper2PDFStyleItemList);
    }

    private void m_initRVAdapter() {
        m_paper2PDFStyleRVAdapter = new M_DOC88Paper2PDFStyleRVAdapter(M_DOC88PaperFilterActivity.this, m_paper2PDFStyleItemList);
        //点击监听
        m_paper2PDFStyleRVAdapter.setOnItemClickListener(new M_DOC88Paper2PDFStyleRVAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A tap while a conversion runs only shows a toast and is dropped.
                if (m_styleChanging == true) {
                    M_DOC88Toast.showToast(M_DOC88PaperFilterActivity.this, "转换中");
                    return;
                } else {
                    m_styleChanging = true;
                }
                // The filter runs on the thread pool. doInBackground only assigns
                // m_setting_srcBitmap, and the view is touched in onPostExecute on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        switch (position) {
                            case 0:
                                // Each case rebuilds the full-size image from m_srcBitmap, so
                                // filters never stack, and it stores the tapped position on the
                                // page as its style mode.
                                m_setting_srcBitmap = m_srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                m_page.setM_styleMode(position);
                                break;
                            case 1:
                                m_setting_srcBitmap = M_DOC88BitMapUtils.toGray(m_srcBitmap);
                                m_page.setM_styleMode(position);
                                break;
                            case 2:
                                m_setting_srcBitmap = M_DOC88BitMapUtils.toBlackWhite(m_srcBitmap, -1);
                                m_page.setM_styleMode(position);
                                break;
                            case 3:
                                m_setting_srcBitmap = M_DOC88BitMapUtils.toBrightness(m_srcBitmap, 50);
                                m_page.setM_styleMode(position);
                                break;
                            case 4:
                                m_setting_srcBitmap = M_DOC88BitMapUtils.toBrightness(M_DOC88BitMapUtils.toSharpen(m_srcBitmap), 50);
                                m_page.setM_styleMode(position);
                                break;
                            // Any position beyond 4 behaves like the original, but its own number
                            // is still stored as the style mode.
                            default:
                                m_setting_srcBitmap = m_srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                m_page.setM_styleMode(position);
                                break;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // The new filtered base is shown without the slider matrices. The sliders
                        // keep their values and are only applied again on the next slider move.
                        m_paper_pdf_show_img.setImageBitmap(m_setting_srcBitmap);
                        m_resultBitmap = m_setting_srcBitmap;
                        m_styleChanging = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });
    }

    private void m_initRV() {
        m_paper_pdf_style_rv.setAdapter(m_paper2PDFStyleRVAdapter);
        // Thumbnails scroll horizontally, in list order.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        m_paper_pdf_style_rv.setLayoutManager(mLayoutManager);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void m_paperPdfBackClick(View view) {
        finish();
    }

    /**
     * 向右 翻转
     *
     * @param view
     */
    public void m_paperPdfRotateRightClick(View view) {
        // The rotation runs synchronously on the UI thread, and the flag is raised again before
        // the method returns.
        if (m_srcBitmap != null && m_canRightDone) {
            m_canRightDone = false;
            m_srcBitmap = M_DOC88BitMapUtils.rotateImage(m_srcBitmap, 90.0F);
            m_paper_pdf_show_img.setImageBitmap(m_srcBitmap);
            m_addData2List2(90);
            // Later slider moves start from the rotated, unfiltered source, and the save takes it
            // as shown.
            m_resultBitmap = m_setting_srcBitmap = m_srcBitmap;
            m_canRightDone = true;
        } else {
            M_DOC88Log.log("请稍后,正在处理中");
            M_DOC88Toast.showToast(getApplicationContext(), "请稍后,正在处理中");
        }
    }

    /***
     * 向左旋转
     * @param view
     */
    public void m_paperPdfRotateLeftClick(View view) {
        if (m_srcBitmap != null && m_canLeftDone) {
            m_canLeftDone = false;
            m_srcBitmap = M_DOC88BitMapUtils.rotateImage(m_srcBitmap, -90.0F);
            m_paper_pdf_show_img.setImageBitmap(m_srcBitmap);
            m_addData2List2(-90);
            // Same reset as the right rotation: filter and slider results are dropped from the
            // preview and from what save writes.
            m_resultBitmap = m_setting_srcBitmap = m_srcBitmap;
            m_canLeftDone = true;
        } else {
            M_DOC88Log.log("请稍后,正在处理中");
            M_DOC88Toast.showToast(getApplicationContext(), "请稍后,正在处理中");
        }

    }

    /**
     * 设置
     *
     * @param view
     */
    public void m_paperPdfSettingClick(View view) {
        ImageView m_paper_setting_icon = findViewById(R.id.paper_pdf_setting_image);
        // Toggles between the filter list and the slider bar, showing one and hiding the other,
        // and switches the icon between the white and green versions.
        if (m_paper_pdf_setting_bar.getVisibility() == View.VISIBLE) {
            m_paper_pdf_style_rv.setVisibility(View.VISIBLE);
            m_paper_pdf_setting_bar.setVisibility(View.GONE);
            m_paper_setting_icon.setImageResource(R.mipmap.icon_paper_scanner_setting_white);
        } else {
            m_paper_pdf_style_rv.setVisibility(View.GONE);
            m_paper_pdf_setting_bar.setVisibility(View.VISIBLE);
            m_paper_setting_icon.setImageResource(R.mipmap.icon_paper_scanner_setting_green);
        }

    }

    /**
     * 保存
     *
     * @param view
     */
    public void m_paperPdfSaveClick(View view) {
        // Nothing happens when there is no result yet or it has already been recycled.
        if (m_resultBitmap != null && !m_resultBitmap.isRecycled()) {
            //保存文件名
            String scanPicPath = M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument().getM_folderPath() +
                    System.currentTimeMillis() + ".jpg";
            // The file name is the document folder path followed directly by the current
            // millisecond count and ".jpg". Nothing is inserted between them, so the folder path
            // must already end with a separator.
            M_DOC88Log.log("scanPicPath:++++++++++++", scanPicPath);
            //写入文件
            File destFile = M_DOC88BitMapUtils.saveCompressBitmap(m_resultBitmap, scanPicPath);
            Intent intent = new Intent(M_DOC88PaperFilterActivity.this, M_DOC88PaperToPDFActivity.class);
            // The page's result path is updated only after a successful write. On failure the
            // toast is shown and the editor stays open, so the user can retry.
            if (destFile != null) {
                //设置原图，和结果路径
                m_page.setM_pageResultPath(scanPicPath);
                List<M_Doc88Paper> pages = new ArrayList<>();
                pages.add(m_page);
                // The page goes on as a one-element list under "pages". The cast works because
                // ArrayList is Serializable.
                intent.putExtra("pages", (Serializable) pages);//数组转换成Serializable
                startActivity(intent);
                finish();
            } else {
                M_DOC88Toast.showToast(getApplicationContext(), "图片保存失败，请重试");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The bitmaps are recycled only when the activity already reports itself destroyed at stop
        // time. Below API 17, isDestroyed is not available, so this method recycles nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                M_DOC88BitMapUtils.m_recycle(m_srcBitmap);
                M_DOC88BitMapUtils.m_recycle(m_resultBitmap);
                M_DOC88BitMapUtils.m_recycle(m_setting_srcBitmap);
            }
        }
    }
}
