// REPLACEMENT for notchlib (com.smarx.notchlib, not served).
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.List;

/**
 * Replacement for notchlib's INotchScreen (com.smarx.notchlib, not served): only the callback and
 * result types the app uses with NotchScreenManager.
 */
public interface INotchScreen {

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }
}
