/*
 * Provides one shared instance that measures the screen and locates views on it. Screen width and
 * height are read from the activity's default display once and cached in fields, and later calls
 * return the cached value. A null activity yields 0 and nothing is cached.
 */
package com.bravizo.lib.imagebrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

public class WindowUtil {

    private int screenWidth;
    private int screenHeight;

    /**
     * Holder class: the instance is created when getInstance first touches it, and class loading
     * makes that happen once.
     */
    private static class WindowUtilInstance {
        private static WindowUtil instance = new WindowUtil();
    }

    public static WindowUtil getInstance() {
        return WindowUtilInstance.instance;
    }

    private WindowUtil() {
    }

    // 获取屏幕宽
    public int getScreenWidth(Activity activity) {
        if (activity == null) return 0;
        // Zero means not yet measured, so the first nonzero width is returned to every later
        // caller, whatever activity it passes.
        if (screenWidth != 0) return screenWidth;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        return screenWidth;
    }

    // 获取屏幕高
    public int getScreenHeight(Activity activity) {
        if (activity == null) return 0;
        if (screenHeight != 0) return screenHeight;
        DisplayMetrics dm = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        screenHeight = dm.heightPixels;
        return screenHeight;
    }

    // 获取View的坐标（len = 2, x, y）
    public int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    /**
     * The context must be an Activity because it is cast directly, and any other context throws
     * ClassCastException. The result is the top edge of the visible frame in pixels.
     */
    public int getStateBarHeight(Context context){
        //decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
        // 通过DecorView获取到程序显示的区域，包括标题栏，但不包括状态栏。
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

}
