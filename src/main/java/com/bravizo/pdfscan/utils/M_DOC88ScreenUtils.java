/*
 * Returns the screen size in pixels, taken from the default display of the window service.
 */
package com.bravizo.pdfscan.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * 屏幕相关辅助类
 */
public class M_DOC88ScreenUtils {

    /***
     * 返回一个屏幕大小信息
     *
     * @param _c_this
     * @return
     */

    public static Point getScreenSize(Context _c_this) {
        Point outSize = new Point();
        WindowManager wm = (WindowManager) _c_this.getSystemService(Context.WINDOW_SERVICE);
        // From API 17, getRealSize reports the full display including system bars; older versions
        // fall back to getSize, which gives the area available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = wm.getDefaultDisplay();
            display.getRealSize(outSize);
        } else {
            wm.getDefaultDisplay().getSize(outSize);
        }
        return outSize;
    }
}
