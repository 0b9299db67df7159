/*
 * Bitmap helpers added to an inherited base. They scale by factor or to a fixed size, read a
 * photo's EXIF rotation in degrees, fit a size into a box while keeping its aspect ratio, and take
 * a quarter-size snapshot of an activity's window. No state is kept between calls.
 */
package com.bravizo.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;

import com.bravizo.pdfscan.utils.M_DOC88BitMapUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缩放、截屏与 EXIF 方向；bitmapZoomByWidth、saveBitmap、m_recycle 见 M_DOC88BitMapUtils。
 */
public class M_BitMapUtils extends M_DOC88BitMapUtils {

    public static Bitmap bitmapZoomByScale(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, so scaled pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap bitmapZoomBySize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** 照片的 EXIF 旋转角度：0、90、180、270 */
    public static int getExifOrientation(String path) {
        try {
            // Mirrored and transposed orientation values fall to the default case and report 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A missing or unreadable file is logged and treated as not rotated.
            M_ZLog.w(e);
            return 0;
        }
    }

    /**
     * 等比缩放到 maxWidth×maxHeight 之内，结果在 "width"、"height" 两项里。
     */
    public static Map<String, Integer> m_scaleSize(int width, int height, int maxWidth, int maxHeight) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // When the source size is unknown or not positive, the whole box is returned.
        if (width <= 0 || height <= 0) {
            map.put("width", maxWidth);
            map.put("height", maxHeight);
            return map;
        }
        // Takes the smaller ratio so that both sides fit: 400×200 in a 100×100 box gives scale
        // 0.25 and a result of 100×50.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        // The cast truncates toward zero, so a side can come out up to one pixel short.
        map.put("width", (int) (width * scale));
        map.put("height", (int) (height * scale));
        return map;
    }

    /** 当前窗口的缩小截图（宽高各 1/4），用作模糊背景 */
    public static Bitmap shotWindowToSmallBitmap(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Kept at 1 pixel or more, since createBitmap rejects a zero width or height, as happens
        // before the view is laid out.
        int width = Math.max(1, view.getWidth() / 4);
        int height = Math.max(1, view.getHeight() / 4);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Matches the quarter-size bitmap, so the whole window is drawn into it.
        canvas.scale(0.25f, 0.25f);
        view.draw(canvas);
        return bitmap;
    }
}
