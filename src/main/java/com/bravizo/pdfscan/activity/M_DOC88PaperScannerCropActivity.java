/*
 * Loads a page image into a crop view with draggable corner points and saves the cropped result
 * for the filter screen. The image comes from the serialized "page" extra; without one, the system
 * gallery is opened and the picked image becomes a new page. Rotation replaces m_sourceBitmap and
 * adjusts the page angle in 90° steps, and the full-screen toggle switches between a whole-image
 * crop and the points captured at load time in m_cropPoints. On save, an AsyncTask crops and
 * writes a PNG while a ticker thread animates the progress bar, then starts
 * M_DOC88PaperFilterActivity with the updated m_page.
 */
package com.bravizo.pdfscan.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.application.M_DOC88Scan;
import com.bravizo.pdfscan.model.M_Doc88DocumentManager;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88BitMapUtils;
import com.bravizo.pdfscan.view.M_DOC88CropImageView;
import com.bravizo.pdfscan.view.M_DOC88LinearProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.opencv.core.Point;

/**
 * 图片裁剪页面
 */
public class M_DOC88PaperScannerCropActivity extends M_DOC88BaseActivity {

    /**
     * Keys under which getJumpIntent stores the album flag and the cropped file.
     */
    private static final String EXTRA_CROPPED_FILE = "extra_cropped_file";
    private static final String EXTRA_FROM_ALBUM = "extra_from_album";

    /**
     * Page being edited; its angle, points and result path are changed in place, and the same
     * object is forwarded to the filter screen on save.
     */
    private M_Doc88Paper m_page;
    private Context m_context;
    private M_DOC88Scan m_scan;
    private M_DOC88CropImageView m_paper_scanner_result_img;
    private M_DOC88LinearProgressBar m_loading_progress;
    private RecyclerView m_paper_pdf_style_rv;
    private LinearLayout m_paper_scanner_result_waiting;
    /**
     * Button whose icon swaps between zoom-in and zoom-out each time full-screen mode flips.
     */
    private ImageView m_paper_scanner_result_full_screen_img;
    /**
     * 原图
     */
    private Bitmap m_sourceBitmap;
    /**
     * Crop points captured once the image is loaded (in onCreate, or after the album pick); leaving
     * full-screen mode restores these. Stays null while no image has been loaded.
     */
    private Point[] m_cropPoints;
    /**
     * 记录全屏显示的图片
     * 如果全屏则点击一次恢复原来效果
     */
    private boolean m_isFullScreen;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_scanner_result);
        m_context = this;
        m_scan = new M_DOC88Scan(this);
        // Views must be bound before the image is loaded, because the crop view is used
        // immediately below.
        m_initView();
        M_Doc88Paper m_page = (M_Doc88Paper) getIntent().getSerializableExtra("page");
        this.m_page = m_page;
        if (m_page!=null){
            m_sourceBitmap = M_DOC88BitMapUtils.createBitmapFromFile(m_page.getM_pagePath());
            if (m_sourceBitmap!=null){
                m_paper_scanner_result_img.setImageToCrop(m_sourceBitmap);
                //已有剪切点则赋值
                if (m_page.getM_points()!=null){
                    // Saved points are applied after setImageToCrop, so they replace whatever
                    // points the view holds for the newly set image.
                    m_paper_scanner_result_img.setCropPoints(m_page.getM_points());
                }
                //剪切点集合初始化
                m_cropPoints = m_paper_scanner_result_img.getCropPoints();
            }
        }else {
            // With no page passed in, the image arrives later in onActivityResult.
            selectPhoto();
        }


    }
    /**
     * 读取相册图片
     */
    private void selectPhoto(){
        // 跳转到系统的图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The gallery is started only if some app handles ACTION_PICK; otherwise nothing happens
        // and the crop view stays empty.
        if (intent.resolveActivity(getPackageManager()) != null){
            startActivityForResult(intent, REQUEST_CODE_SELECT_ALBUM);
        }
    }

    private void m_initView(){
        m_paper_scanner_result_img = (M_DOC88CropImageView) findViewById(R.id.paper_scanner_result_img);
        m_paper_scanner_result_img.setShowPoints(true);
        m_loading_progress = (M_DOC88LinearProgressBar) findViewById(R.id.loading_progress);
        m_paper_pdf_style_rv = (RecyclerView) findViewById(R.id.paper_pdf_style_rv);
        m_paper_scanner_result_waiting = (LinearLayout) findViewById(R.id.paper_scanner_result_waiting);
        m_paper_scanner_result_full_screen_img = (ImageView) findViewById(R.id.paper_scanner_result_full_screen_img);
        // Range 0..100 matches the values the save task publishes.
        m_loading_progress.setMax(100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the waiting overlay that m_resultSaveClick shows, for example when coming back
        // from the filter screen.
        m_paper_scanner_result_waiting.setVisibility(View.GONE);
    }

    public void m_backClick(View view){
        finish();
    }

    /**
     * 左旋转
     * @param view
     */
    public void m_rotateLeftClick(View view){
        // m_sourceBitmap is only set together with m_page, so this guard also keeps m_page
        // non-null below.
        if (m_sourceBitmap!=null){
           // The rotated bitmap replaces the source, so repeated rotations accumulate on the
           // current image.
           Bitmap bitmap = M_DOC88BitMapUtils.rotateImage(m_sourceBitmap,-90f);
           m_sourceBitmap = bitmap;
           m_paper_scanner_result_img.setImageToCrop(bitmap);
           // Java's % keeps the sign, so one left turn from 0 stores -90, and four left turns give
           // -360 % 360 = 0.
           m_page.setM_angle((m_page.getM_angle()-90)%360);
        }
    }

    /**
     * 右旋转
     * @param view
     */
    public void m_rotateRightClick(View view){
        if (m_sourceBitmap!=null){
            Bitmap bitmap = M_DOC88BitMapUtils.rotateImage(m_sourceBitmap,90f);
            m_sourceBitmap = bitmap;
            m_paper_scanner_result_img.setImageToCrop(bitmap);
            // Example: from 270 one right turn gives 360 % 360 = 0.
            m_page.setM_angle((m_page.getM_angle()+90)%360);
        }
    }

    /**
     * 剪切 最大化还原操作
     *
     * 缺陷是全屏剪切点会丢
     *
     * @param view
     */
    public void m_fullScreenClick(View view){
        if (m_isFullScreen){
            // Restores the points captured when the image was loaded, not the ones the user had
            // before entering full-screen.
            m_page.setM_points(m_cropPoints);
            m_paper_scanner_result_img.setCropPoints(m_cropPoints);
            m_paper_scanner_result_full_screen_img.setImageResource(R.mipmap.icon_paper_scanner_zoomin);
        }else{
            // Points are set to the whole image, and the page takes those corners as its crop.
            m_paper_scanner_result_img.setFullImgCrop();
            m_page.setM_points(m_paper_scanner_result_img.getCropPoints());
            m_paper_scanner_result_full_screen_img.setImageResource(R.mipmap.icon_paper_scanner_zoomout);
        }
        m_isFullScreen = !m_isFullScreen;
    }

    public void m_resultSaveClick(View view){
        AsyncTask<Void,Integer,Void> asyncTask = new AsyncTask<Void, Integer, Void>() {

            private String m_savePath;
            private Bitmap m_crop;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The path is computed on the UI thread before the work starts, as the cache path
                // plus "crop", a separator, the current millis and ".png".
                m_savePath = m_scan.getScanImageCacheSavePath() + "crop" + File.separator + System.currentTimeMillis()+".png";
            }

            @Override
            protected Void doInBackground(Void... voids) {
                publishProgress(0);
                DiyRunnable diyRunnable = new DiyRunnable(){
                    @Override
                    public void run() {
                        // Ticker: it publishes 1, 2, … 99 roughly every 10 ms and stops at 99, so
                        // only the end of the real work reports 100. It stops earlier once the
                        // done flag is set.
                        int i= 0;
                        while (!isM_isDone()){
                            if (i>=99){
                                return;
                            }
                            if (isM_isDone()){
                                return;
                            }
                            i++;
                            try {
                                Thread.sleep(10);
                                publishProgress(i*1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                Thread ticker = new Thread(diyRunnable);
                ticker.start();
                // The crop runs on the background thread while the ticker animates the bar.
                Bitmap bitmap = m_paper_scanner_result_img.crop();
                m_crop = bitmap;
                SoftReference<Bitmap> softReference = new SoftReference<>(bitmap);
                M_DOC88BitMapUtils.saveBitmap(softReference,m_savePath);
                // The flag is set and the ticker joined before publishing 100, so no ticker update
                // can be queued after the final value.
                diyRunnable.setM_isDone(true);
                try {
                    ticker.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(100);
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                m_loading_progress.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The cropped bitmap only fed the saved file, so it is recycled before leaving.
                M_DOC88BitMapUtils.m_recycle(m_crop);
                Intent result_save_intent = new Intent(m_context,M_DOC88PaperFilterActivity.class);
                // The result path and the current crop points are stored on the page before the
                // page is passed on as the "page" extra.
                if (m_savePath!=null && m_savePath.length()>0){
                    m_page.setM_pageResultPath(m_savePath);
                    m_page.setM_points(m_paper_scanner_result_img.getCropPoints());
                    result_save_intent.putExtra("page",m_page);
                }
                m_context.startActivity(result_save_intent);
            }
        };
        m_paper_scanner_result_waiting.setVisibility(View.VISIBLE);
        // Runs on the thread pool rather than AsyncTask's default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holder for the done flag shared between the save task's background thread and the ticker
     * thread. It is volatile so the ticker sees the write made by the background thread. Its own
     * run is empty; the save task overrides it in an anonymous subclass.
     */
    class DiyRunnable implements Runnable{

        private volatile boolean m_isDone;

        public boolean isM_isDone() {
            return m_isDone;
        }

        public void setM_isDone(boolean m_isDone) {
            this.m_isDone = m_isDone;
        }

        @Override
        public void run() {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        // Only gallery results that carry a Uri are decoded; a cancelled pick leaves bitmap null,
        // and nothing below changes.
        if (requestCode==REQUEST_CODE_SELECT_ALBUM && data!=null && data.getData()!=null){
            ContentResolver contentResolver = this.getContentResolver();
            Uri uri = data.getData();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass: only outWidth and outHeight are filled, without allocating pixels.
                options.inJustDecodeBounds = true;
                // 首先不加载图片,仅获取图片尺寸
                InputStream boundsStream = contentResolver.openInputStream(uri);
                BitmapFactory.decodeStream(boundsStream, new Rect(), options);
                if (boundsStream!=null){
                    boundsStream.close();
                }

                // 计算缩略图大小为原始图片大小的几分之一
                options.inSampleSize = calculateSampleSize(options);
                options.inJustDecodeBounds = false;
                // 根据目标View的大小，抽样关键信息，转换为Bitmap设置到ImageView上
                InputStream decodeStream = contentResolver.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(decodeStream, new Rect(), options);
                if (decodeStream!=null){
                    decodeStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap!=null){
            // 无传入页面时，相册图片存入当前文档目录作为新的一页原图
            if (m_page==null){
                m_page = new M_Doc88Paper();
                m_page.setM_pagePath(M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument().getM_folderPath() + System.currentTimeMillis() + ".jpg");
                M_DOC88BitMapUtils.saveCompressBitmap(bitmap, m_page.getM_pagePath());
            }
            m_sourceBitmap = bitmap;
            m_paper_scanner_result_img.setImageToCrop(bitmap);
            // Captures the initial points that leaving full-screen mode restores.
            m_cropPoints = m_paper_scanner_result_img.getCropPoints();
        }
    }

    /** 请求拍照 */
    private static final int REQUEST_CODE_TAKE_PHOTO = 100;
    /**
     *  请求相册
     */
    private static final int REQUEST_CODE_SELECT_ALBUM = 200;

    /**
     * Builds the intent that opens this screen from the scanner activity.
     */
    public static Intent getJumpIntent(M_DOC88PaperScannerActivity activity, boolean fromAlbum, File croppedFile) {
        Intent intent = new Intent(activity, M_DOC88PaperScannerCropActivity.class);
        intent.putExtra(EXTRA_FROM_ALBUM, fromAlbum);
        intent.putExtra(EXTRA_CROPPED_FILE, croppedFile);
        return intent;
    }

    /**
     * 针对大图片来讲进行压缩
     *
     * @param options
     * @return
     */
    private int calculateSampleSize(BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Only the longer side decides the factor. For example, 3000×4000 gives 4000/1000 = 4, and
        // 800×1500 gives 1. A 999×999 image keeps 1.
        if (height > 1000 || width > 1000) {
            if (height > width) {
                inSampleSize = height / 1000;
            } else {
                inSampleSize = width / 1000;
            }
        }

        if (inSampleSize < 1) {
            inSampleSize = 1;
        }

        return inSampleSize;
    }

}
