// REPLACEMENT for notchlib (com.smarx.notchlib, not served).
package com.smarx.notchlib;

import android.app.Activity;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Replacement for notchlib's NotchScreenManager (com.smarx.notchlib, not served): reads the
 * window's display cutout (Android 9+) once the activity's window is laid out and reports whether
 * the screen has a notch and where, as the library does on Android 9 and later.
 */
public class NotchScreenManager {

    private static final NotchScreenManager s_instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return s_instance;
    }

    public void getNotchInfo(Activity activity, final INotchScreen.NotchScreenCallback notchScreenCallback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    info.hasNotch = true;
                    info.notchRects = cutout.getBoundingRects();
                }
                notchScreenCallback.onResult(info);
            }
        });
    }
}
