/*
 * Receives the WeChat SDK's callbacks for login and share results and turns a successful login
 * into an app-wide broadcast. onResp exchanges the auth code for an access token, then for a
 * unionid, through two chained M_Doc88Api requests. The SendAuth state then picks m_weixinBind or
 * m_weixinLogin. Both send the WEIXINLOGIN broadcast limited to this app's package: bind carries
 * profile fields and login carries the server reply. Cancels and shares only show a toast.
 */
package com.bravizo.reader.hd.wxapi;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_UUIDUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调
 *
 */
public class WXEntryActivity extends M_BaseActivity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType() only when the user cancels, to choose between the login and
     * share cancel toasts; any other type shows no toast.
     */
    private static final int   RETURN_MSG_TYPE_LOGIN   = 1;
    private static final int    RETURN_MSG_TYPE_SHARE   = 2;
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument asks the SDK to check the calling app's signature.
        api = WXAPIFactory.createWXAPI(this, M_AppContext.wxAppId, true);

        api.registerApp(M_AppContext.wxAppId);

        // handleIntent parses the launch intent and calls back onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent when this instance is reused instead
        // of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK and ERR_USER_CANCEL are told apart; any other error code skips both branches
        // and just closes.
        if(resp.errCode== BaseResp.ErrCode.ERR_OK)
        {
            // Only an auth response starts the login chain; every other successful response, such
            // as a share, shows the share-success toast.
            if (resp instanceof SendAuth.Resp)
            {

                // Sends the one-time auth code; the reply is parsed as JSON and must hold both
                // openid and access_token, otherwise a login-failed toast is shown.
                M_Doc88Api.m_get_weixin_access_token(((SendAuth.Resp) resp).code, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String obj) {
                        try {
                            JSONObject json = new JSONObject(obj);
                            if(json.has("openid")&&json.has("access_token")){
                                // The second request uses openid and access_token to fetch the
                                // unionid. Every failure in either request, whether a parse error,
                                // a missing key or a network failure, ends in the same
                                // login-failed toast.
                                M_Doc88Api.m_get_weixin_unionid(json.getString("openid"), json.getString("access_token"), new M_RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(String obj) {
                                        try {
                                            JSONObject json = new JSONObject(obj);
                                            if(json.has("unionid")){
                                                M_ZLog.log("unionid:"+json.getString("unionid"));
                                                // The state string sent with the auth request
                                                // decides the route: exactly doc88_bind goes to
                                                // binding, and any other value, null included, goes
                                                // to login. The whole unionid reply is passed on,
                                                // not only the unionid.
                                                if ("doc88_bind".equals(((SendAuth.Resp) resp).state)) m_weixinBind(json);
                                                else m_weixinLogin(json);
                                            } else {
                                                M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, Request request) {
                                        M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                                    }
                                });

                            } else {
                                M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        M_Toast.showToast(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT);
                    }
                });



            }else{
                M_Toast.showToast(WXEntryActivity.this,"分享成功",Toast.LENGTH_SHORT);
            }

        } else if(resp.errCode== BaseResp.ErrCode.ERR_USER_CANCEL)
        {
            int type = resp.getType();
            switch(type)
            {
                case RETURN_MSG_TYPE_LOGIN:
                    M_Toast.showToast(WXEntryActivity.this,"取消登录",Toast.LENGTH_SHORT);
                    break;
                case RETURN_MSG_TYPE_SHARE:
                    M_Toast.showToast(WXEntryActivity.this,"取消分享",Toast.LENGTH_SHORT);
                    break;
            }
        }
        // Runs on every path right after the requests are started, so the token and unionid
        // callbacks finish after the activity is closed. m_weixinBind and m_weixinLogin send their
        // broadcasts through the application context, not through this activity.
        finish();
    }


    /** 绑定微信: M_PersonalSafeActivity的接收器读取这些字段 */
    public void m_weixinBind(JSONObject json){
        Intent intent = new Intent();
        intent.setAction("com.bravizo.lib.WEIXINLOGIN");
        intent.putExtra("success",1);
        // optString puts an empty string for any key missing from the reply, so receivers always
        // get all eight extras.
        for (String key : new String[]{"nickname", "headimgurl", "openid", "sex", "city", "country", "province", "unionid"}) {
            intent.putExtra(key, json.optString(key));
        }
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(M_AppContext.getAppctx().getPackageName());
        M_AppContext.getAppctx().sendBroadcast(intent);
    }

    public void m_weixinLogin(JSONObject json){

        try {
            // Adds the current Unix time in whole seconds as a string; for example, 1234567 ms
            // gives "1234". A JSON error here is only printed, and the login continues without the
            // time field.
            json.put("time",""+System.currentTimeMillis()/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String authString = json.toString();
        try {
            // The JSON text, time included, is encrypted with M_BaseUtil.desEncrypt and
            // Base64-encoded. Base64.DEFAULT inserts line breaks into long output.
            String base64_utf8 = Base64.encodeToString(M_BaseUtil.desEncrypt(authString.getBytes()),Base64.DEFAULT);
            // A null or empty device id is replaced with a generated UUID and stored back on
            // M_AppContext, so later calls reuse it.
            if(M_AppContext.DEVICEID == null || M_AppContext.DEVICEID.length() == 0){
                M_AppContext.DEVICEID = M_UUIDUtil.getUUID();
            }
            String macaddress = M_AppContext.DEVICEID;
            // The Wi-Fi MAC address is read only if DEVICEID is still null after the step above.
            if(macaddress == null){
                WifiManager cm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if(cm != null) macaddress = cm.getConnectionInfo().getMacAddress();
            }
            // On success, the raw server reply is broadcast with success=1 under the same action
            // that m_weixinBind uses, so receivers of that action get both bind and login results.
            M_Doc88Api.m_wx_login(base64_utf8,macaddress, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String obj) {
                    M_ZLog.log("m_weixinLogin res="+obj);
                    Intent intent = new Intent();
                    intent.setAction("com.bravizo.lib.WEIXINLOGIN");
                    intent.putExtra("success",1);
                    intent.putExtra("response",obj);
                    intent.setPackage(M_AppContext.getAppctx().getPackageName());
                    M_AppContext.getAppctx().sendBroadcast(intent);
                }

                @Override
                public void onFailure(Exception e, Request request) {
                }
            });

        } catch (Exception e) {
            // Any exception during encryption or request setup is only printed; no broadcast or
            // toast follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq arg0) {
    }
}
