// STAND-IN for the XG push SDK (not served; no push service here).
package com.tencent.android.tpush;

/** Stand-in for XG push's XGPushRegisterResult (the SDK is not served): the device token of a registration. */
public class XGPushRegisterResult {

    private final String m_token;

    public XGPushRegisterResult(String token) {
        m_token = token;
    }

    public String getToken() {
        return m_token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [token=" + m_token + "]";
    }
}
