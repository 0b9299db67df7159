// STAND-IN for the network-ID sign-in SDK cn.wh.auth (not served; no ID service here).
package cn.wh.auth;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the network-ID sign-in SDK's WAuthService (the SDK and the national network-ID
 * service it talks to are not served). It verifies no person: every request ends, on the main
 * thread, with the result code "C0000000" and identity data made from the request. The identity
 * (idCardAuthData) comes from a key this stand-in makes on a device's first request and keeps in
 * the device's preferences, and from the request's environment: each device is its own identity
 * and is it again on later requests. The key to it (certPwdData) comes from the request's merchant
 * and customer numbers, the extra data is its channel. The server stand-in's autgLoginInfo reads
 * the identity: a first sign-in offers bind-or-create, a later one signs straight in.
 */
public class WAuthService {

    public static final String RESULT_SUCCESS = "C0000000";

    private final Activity m_activity;
    private final WParams m_params;

    public WAuthService(Activity activity, WParams params) {
        m_activity = activity;
        m_params = params;
    }

    public void getAuthResult(final OnCallBack callBack) {
        SharedPreferences prefs = m_activity.getSharedPreferences("cn.wh.auth", Activity.MODE_PRIVATE);
        if (!prefs.contains("device")) prefs.edit().putString("device", UUID.randomUUID().toString()).commit();
        String device = prefs.getString("device", "");
        final Result.ResultData data = new Result.ResultData(m_uuid(device + "/" + m_params.getEnv()),
                m_uuid(m_params.getMchId() + "/" + m_params.getCustId() + "/" + device), m_params.getChannelId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onResult(new Result(RESULT_SUCCESS, data));
            }
        });
    }

    private static String m_uuid(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
