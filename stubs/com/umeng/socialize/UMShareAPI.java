// STAND-IN for the Umeng share SDK (not served; no WeChat/QQ client or share service here).
package com.umeng.socialize;

import android.content.Context;

/**
 * Stand-in for Umeng share's UMShareAPI (the Umeng share SDK is not served): the app only releases
 * it when a reader screen closes; the stand-in holds nothing to release.
 */
public class UMShareAPI {

    private static UMShareAPI s_instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (s_instance == null) {
            s_instance = new UMShareAPI();
        }
        return s_instance;
    }

    public void release() {
    }
}
