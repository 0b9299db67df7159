/*
 * Lets the user crop a picture into a square icon and upload it. The image path arrives in the
 * "path" intent extra and is decoded at reduced size, turned upright using its EXIF orientation,
 * and shown in the crop view. Save crops the selection, scales it to 152 by 152, writes it to
 * M_Doc88Api.m_localIconFile and uploads that file. The activity finishes with RESULT_OK only when
 * the server's JSON reply has result 1. Cancel finishes it at once.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.open.crop.CropImageView4;

import java.io.File;
import java.lang.ref.SoftReference;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_CropIconActivityBackup extends M_BaseActivity {
    CropImageView4 mCropImage;
    File m_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cropicon_backup);
        String path = getIntent().getStringExtra("path");
        mCropImage = (CropImageView4) findViewById(R.id.cropImg);
        android.graphics.BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;   //采样率越大，导入的图片就越小

        // 按照EXIF方向旋转图片
        int orientation = M_BitMapUtils.getExifOrientation(path);
        Bitmap originalBitmap;
        // Only orientations of 90, 180 and 270 are rotated. Any other value, including the one for
        // an unrotated photo, decodes the file as it is.
        if (orientation != 90 && orientation != 180 && orientation != 270) {

            originalBitmap = BitmapFactory.decodeFile(path, options);
        } else {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap m_reBitmal = BitmapFactory.decodeFile(path, options);

            // The rotation matrix is applied over the full decoded size, so a 90 or 270 turn swaps
            // the sides. For example, a 400x300 decoded bitmap becomes 300x400.
            originalBitmap = Bitmap.createBitmap(BitmapFactory.decodeFile(path, options), 0, 0,
                    m_reBitmal.getWidth(), m_reBitmal.getHeight(), matrix, true);
        }

        BitmapDrawable originalDrawable = new BitmapDrawable(originalBitmap);

        mCropImage.setDrawable(originalDrawable, 300, 300);   //设置需要裁剪的图片

        findViewById(R.id.crop_image_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The saved icon is always 152 by 152, whatever size the crop frame had on
                    // screen.
                    SoftReference<Bitmap> m_sr = new SoftReference<Bitmap>(M_BitMapUtils.bitmapZoomBySize(mCropImage.getCropImage(), 152, 152));

                    M_ZLog.log(M_Doc88Api.m_localIconFile);
                    m_pic = M_BitMapUtils.saveBitmap(m_sr, M_Doc88Api.m_localIconFile);

                    M_ZLog.log(m_pic.getPath().toString());

                    // The upload is asynchronous, so the result is handled only in the callbacks
                    // below.
                    M_Doc88Api.m_uploadIcon(m_pic.getPath(), new M_RequestCallBack<String>() {

                        @Override
                        public void onSuccess(String data) {
                            M_ZLog.log("传完图片了，打印：：：：：" + data);
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int result = jsonObject.getInt("result");
                                // Any result other than 1 leaves the activity open, so the user
                                // can press save again.
                                if (result == 1) {
                                    Intent intent = new Intent();
                                    // The result is set before finish() so the calling activity
                                    // receives RESULT_OK.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    M_Toast.showToast(getBaseContext(), "头像上传成功！", Toast.LENGTH_SHORT);
                                } else {
                                    M_Toast.showToast(getBaseContext(), "头像上传失败，请重试", Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                // This also catches a reply that is not JSON or has no "result"
                                // key.
                                e.printStackTrace();
                                m_toast("头像上传失败");
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request r) {
                            // A network failure is only logged. The user sees no message and the
                            // screen stays open.
                            M_ZLog.log("上传失败:" + e.toString());
                        }
                    });

                } catch (IllegalArgumentException ile) {
                    ile.printStackTrace();
                    M_Toast.showToast(getBaseContext(), "确保正确登录，并且不要让框框超出边界哦！", Toast.LENGTH_SHORT);
                }
            }
        });

        findViewById(R.id.crop_image_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller the default RESULT_CANCELED.
                finish();
            }
        });
    }
}
