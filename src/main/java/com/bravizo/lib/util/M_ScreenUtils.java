/*
 * Detects a display cutout from the decor view's window insets and inherits the other screen
 * helpers.
 */
package com.bravizo.lib.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import com.bravizo.pdfscan.utils.M_DOC88ScreenUtils;

/**
 * 屏幕相关辅助类，getScreenSize 见 M_DOC88ScreenUtils。
 */
public class M_ScreenUtils extends M_DOC88ScreenUtils {

    /**
     * 是否刘海屏（窗口已附着时由系统给出的 DisplayCutout 判断）
     */
    public static boolean hasNotchScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Before the decor view is attached, getRootWindowInsets returns null and the result
            // is false; below Android P the result is always false.
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
