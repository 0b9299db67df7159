// STAND-IN for the network-ID sign-in SDK cn.wh.auth (not served; no ID service here).
package cn.wh.auth;

import cn.wh.auth.bean.Result;

/** Stand-in for the network-ID sign-in SDK's OnCallBack (the SDK is not served): hears the result of a request. */
public interface OnCallBack {
    void onResult(Result result);
}
