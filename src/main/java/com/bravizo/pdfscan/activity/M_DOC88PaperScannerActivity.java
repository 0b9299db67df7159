/*
 * Takes one page image for the document folder, either from the camera or from the gallery.
 * onResume opens the camera once a preview surface exists, or waits for surfaceCreated; onPause
 * releases it. A shot or a picked image is written as a new timestamped JPG in the folder.
 * m_toCrop then opens the crop screen with that file and a page numbered after the current last
 * page.
 */
package com.bravizo.pdfscan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.model.M_Doc88DocumentManager;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88Log;
import com.bravizo.pdfscan.utils.M_DOC88Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍纸张：相机拍一页，或从相册选一张图片，存进文档目录（"folder_path"）后交给裁剪页面。
 * 没有摄像头的设备只能从相册选图。
 */
public class M_DOC88PaperScannerActivity extends M_DOC88BaseActivity implements SurfaceHolder.Callback {

    /** 请求相册 */
    private static final int REQUEST_CODE_SELECT_ALBUM = 200;

    /**
     * Taken from the "folder_path" extra or, when absent, from the current document.
     */
    private String m_folderPath;
    private Camera m_camera;
    private SurfaceHolder m_holder;
    /**
     * The camera preview needs a surface. This flag is set in surfaceCreated and cleared in
     * surfaceDestroyed, and it decides whether onResume opens the camera at once or waits.
     */
    private boolean m_hasSurface;
    /**
     * True while a takePicture call is pending. It is cleared in the picture callback or when the
     * camera closes.
     */
    private boolean m_taking;
    private TextView m_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper_scanner);
        m_folderPath = getIntent().getStringExtra("folder_path");
        if (m_folderPath == null) {
            m_folderPath = M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument().getM_folderPath();
        }
        m_tip = (TextView) findViewById(R.id.paper_scanner_tip);
        m_holder = ((SurfaceView) findViewById(R.id.paper_scanner_preview)).getHolder();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.paper_scanner_album).setOnClickListener(this::m_albumClick);
        findViewById(R.id.paper_scanner_take).setOnClickListener(this::m_takeClick);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有摄像头：只能从相册选图
        if (Camera.getNumberOfCameras() == 0) {
            m_tip.setText("未检测到摄像头，请从相册选择图片");
            findViewById(R.id.paper_scanner_take).setVisibility(View.GONE);
            return;
        }
        // When the surface survived the pause, the camera opens right away; otherwise
        // surfaceCreated opens it.
        if (m_hasSurface) {
            m_openCamera();
        } else {
            m_holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and opened again on resume, so another app can use
        // it meanwhile.
        m_closeCamera();
        super.onPause();
    }

    private void m_openCamera() {
        // Both onResume and surfaceCreated can call this, so a second call while the camera is
        // open does nothing.
        if (m_camera != null) {
            return;
        }
        try {
            m_camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (m_camera == null) {
                m_tip.setText("未检测到摄像头，请从相册选择图片");
                return;
            }
            Camera.Parameters parameters = m_camera.getParameters();
            // 竖屏拍摄，照片按竖向保存
            parameters.setRotation(90);
            m_camera.setParameters(parameters);
            m_camera.setDisplayOrientation(90);
            m_camera.setPreviewDisplay(m_holder);
            m_camera.startPreview();
        } catch (IOException | RuntimeException e) {
            M_DOC88Log.log("打开摄像头失败：" + e.getMessage());
            // Releasing here leaves m_camera null, so the next resume tries again.
            m_closeCamera();
            m_tip.setText("无法打开摄像头，请从相册选择图片");
        }
    }

    private void m_closeCamera() {
        if (m_camera != null) {
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
        // A capture still pending at pause would otherwise leave the shutter blocked later.
        m_taking = false;
    }

    /**
     * 拍照
     */
    public void m_takeClick(View view) {
        // Taps with no open camera, or while a capture is still pending, are ignored.
        if (m_camera == null || m_taking) {
            return;
        }
        m_taking = true;
        // Only the JPEG callback is given, so shutter and raw data are skipped.
        m_camera.takePicture(null, null, (data, camera) -> {
            m_taking = false;
            File file = m_newPageFile();
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                file.delete();
                M_DOC88Toast.showToast(this, "图片保存失败，请重试");
                // The preview stops after takePicture, so it is restarted on both the failure path
                // and the success path.
                camera.startPreview();
                return;
            }
            camera.startPreview();
            m_toCrop(false, file);
        });
    }

    /**
     * 从相册选图
     */
    public void m_albumClick(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_SELECT_ALBUM);
        } catch (ActivityNotFoundException e) {
            M_DOC88Toast.showToast(this, "没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a Uri, does nothing.
        if (requestCode == REQUEST_CODE_SELECT_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = m_newPageFile();
            // The picked image is copied in 8 KB chunks into the document folder, so the crop
            // screen gets a file just as it does for a camera shot.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } catch (IOException | RuntimeException e) {
                // A partly written file is removed, so no broken page image stays in the folder.
                file.delete();
                M_DOC88Toast.showToast(this, "图片读取失败，请重试");
                return;
            }
            m_toCrop(true, file);
        }
    }

    /** 文档目录下以时间命名的新页面图片 */
    private File m_newPageFile() {
        File dir = new File(m_folderPath);
        if (!dir.exists()) {
            // The folder is created on first use.
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    /** 原图作为新的一页交给裁剪页面 */
    private void m_toCrop(boolean fromAlbum, File file) {
        M_Doc88Paper page = new M_Doc88Paper();
        page.setM_pagePath(file.getAbsolutePath());
        // The page number is the current page count, so the new page goes after the last one. With
        // three pages it gets 3.
        page.setM_pageNum(M_Doc88DocumentManager.getInstance(getApplication()).m_getDocument().getM_pageList().size());
        Intent intent = M_DOC88PaperScannerCropActivity.getJumpIntent(this, fromAlbum, file);
        intent.putExtra("page", page);
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes sure the camera is opened once per surface.
        if (!m_hasSurface) {
            m_hasSurface = true;
            m_openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the flag cleared, the next onResume registers the callback and waits for a new
        // surface.
        m_hasSurface = false;
    }
}
