/*
 * Scans QR, Data Matrix and one-dimensional codes, either from camera preview frames or from one
 * picture chosen in the album. Frames are pulled one at a time: the main thread arms a one-shot
 * preview callback, and the frame goes to a decode HandlerThread. A failed decode sends
 * decode_failed back to m_handler, which arms the next frame; a successful one posts
 * m_onScanResult to the main thread. The camera and the decode thread exist only between onResume
 * and onPause, and the camera opens only once both the preview surface and the CAMERA permission
 * are available.
 */
package com.bravizo.lib.scanner;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_FromUrlActivity;
import com.bravizo.lib.activity.M_ScannerSimpleResultActivity;
import com.bravizo.lib.scanner.decode.M_BitmapDecoder;
import com.bravizo.lib.scanner.decode.M_DecodeFormatManager;
import com.bravizo.lib.util.M_ZLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * 扫一扫：相机预览逐帧识别二维码/条码，或从相册选一张图片识别。
 * 以 startActivityForResult 打开时把结果放在 "scan_result" 里返回（由 M_MainActivity 处理）；
 * 否则（如经链接打开）自己打开结果：链接交给 M_FromUrlActivity，其它内容显示在 M_ScannerSimpleResultActivity。
 */
public class M_CaptureActivity extends M_BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request codes that tell the album pick result apart from the camera permission answer.
     */
    private static final int REQUEST_CODE_ALBUM = 1;
    private static final int REQUEST_CODE_CAMERA = 2;

    /**
     * Main-thread handler that restarts frame capture; scanned results are also posted through it.
     */
    private Handler m_handler;
    private HandlerThread m_decodeThread;
    /**
     * Set to null in onPause, and the preview callback checks it, so a frame that arrives after
     * pause is dropped.
     */
    private Handler m_decodeHandler;
    /**
     * Shared by every frame; it is used only on the decode thread and is reset after each attempt.
     */
    private final MultiFormatReader m_reader = new MultiFormatReader();
    private Camera m_camera;
    private SurfaceHolder m_holder;
    /**
     * Tracks whether the preview surface exists; it lets onResume open the camera at once instead
     * of waiting for surfaceCreated.
     */
    private boolean m_hasSurface;
    /** 用户拒绝了相机权限：不再申请，只用相册 */
    private boolean m_cameraDenied;
    private TextView m_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        m_tip = (TextView) findViewById(R.id.capture_tip);
        m_holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.capture_album).setOnClickListener(v -> m_openAlbum());

        // The hints limit decoding to the union of the 1D, QR and Data Matrix groups, and decode
        // text as UTF-8.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(M_DecodeFormatManager.ONE_D_FORMATS);
        formats.addAll(M_DecodeFormatManager.QR_CODE_FORMATS);
        formats.addAll(M_DecodeFormatManager.DATA_MATRIX_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        m_reader.setHints(hints);

        // 主线程：一帧没识别出来（或亮度检测结束）就取下一帧
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode_failed || msg.what == R.id.get_bright_end) {
                    m_requestFrame();
                }
            }
        };
    }

    public Handler getHandler() {
        return m_handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有摄像头的设备只能从相册选图
        if (Camera.getNumberOfCameras() == 0) {
            m_tip.setText("未检测到摄像头，请从相册选择二维码图片");
            return;
        }
        // A fresh decode thread on every resume, because onPause makes the previous one quit.
        m_decodeThread = new HandlerThread("capture_decode");
        m_decodeThread.start();
        m_decodeHandler = new Handler(m_decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.decode) {
                    m_decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                } else if (msg.what == R.id.quit) {
                    // Quitting the looper ends the thread after the messages already queued ahead
                    // of quit have run.
                    Looper.myLooper().quit();
                }
            }
        };
        // If the surface survived the pause, the camera opens now. Otherwise surfaceCreated opens
        // it later.
        if (m_hasSurface) {
            m_openCamera();
        } else {
            m_holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is closed first so that no new frame is handed over while the decode thread
        // is being shut down.
        m_closeCamera();
        if (m_decodeHandler != null) {
            Message.obtain(m_decodeHandler, R.id.quit).sendToTarget();
            m_decodeHandler = null;
            m_decodeThread = null;
        }
        // Drops any pending decode_failed message or posted result, so nothing restarts capture or
        // finishes the activity after pause.
        m_handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void m_openCamera() {
        // Both onResume and surfaceCreated can reach this method; the guard keeps a second call
        // from opening the camera twice.
        if (m_camera != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // After a refusal the permission is not asked for again during this activity's life;
            // only the tip changes.
            if (m_cameraDenied) {
                m_tip.setText("未获得相机权限，请从相册选择二维码图片");
                return;
            }
            // This returns without opening the camera. If access is granted, the next onResume
            // calls this method again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
            return;
        }
        try {
            // 没有后置摄像头时 open 返回 null
            m_camera = Camera.open();
            if (m_camera == null) {
                m_tip.setText("未检测到摄像头，请从相册选择二维码图片");
                return;
            }
            // Rotates the preview by 90 degrees to match the activity's display.
            m_camera.setDisplayOrientation(90);
            m_camera.setPreviewDisplay(m_holder);
            m_camera.startPreview();
            // Starts the capture and decode loop with the first frame.
            m_requestFrame();
        } catch (IOException | RuntimeException e) {
            M_ZLog.log("打开摄像头失败：" + e.getMessage());
            // Releases a camera that opened but failed while setting up the preview, so a later
            // call can try again.
            m_closeCamera();
            m_tip.setText("无法打开摄像头，请从相册选择二维码图片");
        }
    }

    private void m_closeCamera() {
        if (m_camera != null) {
            m_camera.setOneShotPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }

    /** 取一帧预览（NV21）交给识别线程 */
    private void m_requestFrame() {
        // Nothing is armed while the camera or the decode thread is missing, so the loop stops by
        // itself after pause.
        if (m_camera == null || m_decodeHandler == null) {
            return;
        }
        // A one-shot callback delivers a single frame; the next one is only requested after this
        // frame fails to decode.
        m_camera.setOneShotPreviewCallback((data, camera) -> {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (m_decodeHandler != null) {
                m_decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
            }
        });
    }

    /** 识别线程：识别一帧，成功回主线程给出结果，否则通知主线程取下一帧 */
    private void m_decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The whole frame is passed as the crop region. Only the luminance plane at the start
            // of the NV21 data is read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = m_reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 本帧没有可识别的码
        } finally {
            // Runs on success and on failure, so no state from this frame carries over into the
            // next decode.
            m_reader.reset();
        }
        if (result != null) {
            final String text = result.getText();
            // Runs on the main thread, because m_onScanResult starts activities and calls finish.
            m_handler.post(() -> m_onScanResult(text));
        } else {
            Message.obtain(m_handler, R.id.decode_failed).sendToTarget();
        }
    }

    private void m_openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_ALBUM);
        } catch (ActivityNotFoundException e) {
            m_toast("没有可用的相册");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick that carries an image Uri is decoded; cancelling the pick
        // does nothing.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = m_loadBitmap(data.getData());
            Result result = new M_BitmapDecoder(this).getRawResult(bitmap);
            if (result == null) {
                m_toast("未发现二维码");
            } else {
                m_onScanResult(result.getText());
            }
        }
    }

    /** 读相册图片，长边超过 1024 的按 2 的幂缩小 */
    private Bitmap m_loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Halves the image by powers of two until the long side is at most 1024. Example:
            // 4000x3000 gives 4000/2 = 2000 (still too large) and 4000/4 = 1000, so sample = 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
                sample *= 2;
            }
            // A new Options object turns off inJustDecodeBounds, so this second pass decodes the
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void m_onScanResult(String text) {
        // A frame result and an album result can both arrive; once one of them has finished the
        // activity, any later one is ignored.
        if (isFinishing()) {
            return;
        }
        M_ZLog.log("扫码结果：" + text);
        // getCallingActivity is non-null only when this screen was started for a result, so the
        // text goes back to the caller.
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("scan_result", text);
            setResult(RESULT_OK, data);
        } else {
            Intent intent;
            if (text.startsWith("http://") || text.startsWith("https://")) {
                intent = new Intent(this, M_FromUrlActivity.class);
                intent.setData(Uri.parse(text));
            } else {
                intent = new Intent(this, M_ScannerSimpleResultActivity.class);
                intent.putExtra("scan_result", text);
            }
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 授权后回到 onResume 时打开相机
        if (requestCode == REQUEST_CODE_CAMERA
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // Records the refusal so that m_openCamera will not request the permission again.
            m_cameraDenied = true;
            m_tip.setText("未获得相机权限，请从相册选择二维码图片");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when this callback arrives after it is already
        // open.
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
        // The next onResume will wait for surfaceCreated again before it opens the camera.
        m_hasSurface = false;
    }
}
