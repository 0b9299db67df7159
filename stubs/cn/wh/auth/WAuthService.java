// STAND-IN for the network-ID sign-in SDK cn.wh.auth (not served; no ID service here).
package cn.wh.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

/**
 * Stand-in for the network-ID sign-in SDK's WAuthService (the SDK and the national network-ID
 * service it talks to are not served). No identity can be verified here, so every request ends,
 * on the main thread, with the result code RESULT_UNAVAILABLE and no data: the app treats any
 * code but "C0000000" as "not signed in".
 */
public class WAuthService {

    public static final String RESULT_UNAVAILABLE = "UNAVAILABLE";

    private final Activity m_activity;
    private final WParams m_params;

    public WAuthService(Activity activity, WParams params) {
        m_activity = activity;
        m_params = params;
    }

    public void getAuthResult(final OnCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new Result(RESULT_UNAVAILABLE, new Result.ResultData(null, null, null)));
            }
        });
    }
}
