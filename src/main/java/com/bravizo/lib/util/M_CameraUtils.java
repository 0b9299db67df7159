/*
 * Static helpers for the legacy android.hardware.Camera API: opening a camera by id, matching its
 * display orientation to the screen, and choosing the supported preview size closest in shape to a
 * given point. A caller opens the camera first, since the other two methods need that camera or
 * its parameters.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera;

public class M_CameraUtils {
    public static Camera openCamera(int id) {
        try {
            return Camera.open(id);
        } catch (Exception e) {
            // Any exception from Camera.open gives null, so callers must check the result before
            // using it.
            return null;
        }
    }

    public static void followScreenOrientation(Context c, Camera camera) {
        // Any orientation other than portrait or landscape leaves the display orientation as it
        // was.
        switch (c.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                camera.setDisplayOrientation(90);
                return;
            case Configuration.ORIENTATION_LANDSCAPE:
                camera.setDisplayOrientation(0);
                return;
            default:
                return;
        }
    }

    public static Point getBestCameraResolution(Camera.Parameters para, Point point) {
        float tmp;
        // The first size whose ratio differs by less than this starting value is taken, and
        // because the test is strict, the earlier of two equal matches wins.
        float diff = 100.0f;
        float x_d_y = ((float) point.x) / ((float) point.y);
        Camera.Size best = null;
        for (Camera.Size s : para.getSupportedPreviewSizes()) {
            // Height over width is compared with x over y; for example, a 1080x1920 point gives
            // 0.5625, and a 1920x1080 size gives 1080/1920 = 0.5625, a difference of 0.
            tmp = Math.abs((((float) s.height) / ((float) s.width)) - x_d_y);
            if (tmp < diff) {
                diff = tmp;
                best = s;
            }
        }
        return new Point(best.width, best.height);
    }
}
