/*
 * Shows the signed-in user's account security screen, with phone, WeChat and national network
 * identity bindings, plus an entry to change the password. m_loadBindInfo fills the three binding
 * flags, ids and status texts from three independent server queries, and the click handlers read
 * those flags to choose between a bind flow and an unbind flow. WeChat binding is asynchronous
 * across components: weixinRequest sends an authorization request, and M_ThirdPartLoginReceiver
 * waits for a WEIXINBIND broadcast that carries the profile, then calls m_do_weixin_bind. The
 * receiver is registered in onCreate and unregistered in onDestroy, so a broadcast is handled only
 * while this activity exists.
 */
package com.bravizo.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.wh.auth.OnCallBack;
import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_EditDialog;
import com.bravizo.lib.dialog.M_WaitingDialog;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心
 */

public class M_PersonalSafeActivity extends M_BaseActivity {
    private DbUtils m_dbUtils;
    private TextView m_personal_setting_safe_login_name;
    private TextView m_personal_setting_safe_phone_text;
    private TextView m_personal_setting_safe_weixin_text;
    private TextView m_personal_setting_safe_email_text;
    private TextView m_personal_setting_safe_auth_text;
    private LinearLayout m_personal_setting_safe_password_parent;
    /**
     * Created and registered in onCreate. It is unregistered in onDestroy only when non-null,
     * which covers an onCreate that failed before the assignment.
     */
    M_ThirdPartLoginReceiver m_receiver;
    private IWXAPI api;
    /**
     * Action string that the receiver filter listens for and that onReceive checks again before it
     * reads any extras.
     */
    public static final String WEIXINBIND = "com.bravizo.lib.WEIXINLOGIN";
    /**
     * Created anew on each weixinRequest call. It is dismissed when WeChat is not installed, when
     * any WEIXINBIND broadcast arrives, and right after m_do_weixin_bind queues its request.
     */
    M_WaitingDialog m_waitingDialog;
    /**
     * Written only by the type "0" callback in m_loadBindInfo. m_onWeixinClick uses the flag to
     * pick unbind or bind, and the id is what the unbind request sends. Until the first reply
     * arrives the values stay false and empty, so a tap made that early takes the bind path.
     */
    private boolean isWeiXinBind = false;
    private String weixinBindId = "";

    /**
     * Same pattern for the type "2" query, which drives the phone row and m_onPhoneNumber.
     */
    private boolean isPhoneBind = false;
    private String phoneBindId = "";
    /**
     * Same pattern for the type "4" query, which drives the identity row; m_onAuthClick and
     * unBindAuth read these values.
     */
    private boolean isAuthBind = false;
    private String authBindId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before m_initView, because every findViewById there looks up
        // views in this content.
        setContentView(R.layout.activity_personal_safe);
        m_initView();
        m_dbUtils = M_AppContext.getDbUtils();

        // getM_user() is dereferenced with no null check, so a user must already be set in
        // M_AppContext when this screen opens.
        m_personal_setting_safe_login_name.setText(M_AppContext.getM_user().getUsername());

        // The password row is hidden when the USER_WX preference is true, or when the stored
        // password equals "". Otherwise it is shown. A null password fails the equals check and
        // therefore also shows the row.
        if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("USER_WX", false)){
            m_personal_setting_safe_password_parent.setVisibility(View.GONE);
        }else if("".equals(M_AppContext.getM_user().getPassword())){
            m_personal_setting_safe_password_parent.setVisibility(View.GONE);
        }else{
            m_personal_setting_safe_password_parent.setVisibility(View.VISIBLE);
        }


        // Registration happens here, before any weixinRequest can run, so the WEIXINBIND broadcast
        // always has a live receiver while the screen exists.
        m_receiver = new M_ThirdPartLoginReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WEIXINBIND);
        // From API 33 the RECEIVER_NOT_EXPORTED flag keeps other apps from sending to this
        // receiver. On older versions the receiver instead requires senders to hold the
        // package-scoped permission named on the else branch. The null handler makes onReceive run
        // on the main thread, where the dialog and toast calls are allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(m_receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(m_receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after the phone
        // binding or password reset screens, so the flags and status texts reflect server state.
        m_loadBindInfo();
    }

    /**
     * Looks up the views, wires each row to its handler through a method reference, and starts an
     * initial status load.
     */
    private void m_initView(){
        m_personal_setting_safe_login_name = findViewById(R.id.personal_setting_safe_login_name);
        m_personal_setting_safe_phone_text = findViewById(R.id.personal_setting_safe_phone_text);
        m_personal_setting_safe_weixin_text = findViewById(R.id.personal_setting_safe_weixin_text);
        m_personal_setting_safe_email_text = findViewById(R.id.personal_setting_safe_email_text);
        m_personal_setting_safe_auth_text = findViewById(R.id.personal_setting_safe_auth_text);

        m_personal_setting_safe_password_parent = findViewById(R.id.personal_setting_safe_password_parent);

        // Each handler takes a View so that it matches View.OnClickListener.
        findViewById(R.id.personal_setting_safe_phone).setOnClickListener(this::m_onPhoneNumber);
        findViewById(R.id.personal_setting_safe_auth).setOnClickListener(this::m_onAuthClick);
        findViewById(R.id.personal_setting_safe_weixin).setOnClickListener(this::m_onWeixinClick);
        findViewById(R.id.personal_setting_safe_password).setOnClickListener(this::m_onPasswordClick);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        m_loadBindInfo();
    }

    /**
     * 查询
     */
    private void m_loadBindInfo(){
        // Fires three requests at once, one per binding type, and each callback updates only its
        // own row, flag and id. Replies may arrive in any order. On failure nothing changes, so
        // the previous flag and text stay in place.
        M_Doc88Api.m_get_bind_info("2", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_response) {
                try {
                    JSONObject m_json = new JSONObject(m_response);
                    // When bind_if is 1, the id is stored and the flag is set. Any other value,
                    // such as 0, marks the row unbound but leaves the old id in the field. A
                    // missing key makes getInt throw, the catch swallows it, and the row keeps its
                    // prior state.
                    if(m_json.getInt("bind_if") == 1){
                        phoneBindId = m_json.getString("bind_id");
                        m_personal_setting_safe_phone_text.setText("已绑定");
                        isPhoneBind = true;
                    }else{
                        m_personal_setting_safe_phone_text.setText("未绑定");
                        isPhoneBind = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception m_exception, Request m_request) {

            }
        });

        // Type "0" feeds the WeChat row, weixinBindId and isWeiXinBind.
        M_Doc88Api.m_get_bind_info("0", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_response) {
                try {
                    JSONObject m_json = new JSONObject(m_response);
                    if(m_json.getInt("bind_if") == 1){
                        weixinBindId = m_json.getString("bind_id");
                        m_personal_setting_safe_weixin_text.setText("已绑定");
                        isWeiXinBind = true;
                    }else{
                        m_personal_setting_safe_weixin_text.setText("未绑定");
                        isWeiXinBind = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception m_exception, Request m_request) {

            }
        });

        // Type "4" feeds the identity row, authBindId and isAuthBind. The raw reply is also
        // logged.
        M_Doc88Api.m_get_bind_info("4", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_response) {
                LogUtils.e("查询绑定国网："+m_response);
                try {
                    JSONObject m_json = new JSONObject(m_response);
                    if(m_json.getInt("bind_if") == 1){
                        authBindId = m_json.getString("bind_id");
                        m_personal_setting_safe_auth_text.setText("已绑定");
                        isAuthBind = true;
                    }else{
                        m_personal_setting_safe_auth_text.setText("未绑定");
                        isAuthBind = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception m_exception, Request m_request) {

            }
        });
    }


    public void onBackClick(View view) {
        // Closes the screen without setting a result.
        finish();
    }

    /**
     * 修改密码
     * @param view
     */
    private void m_onPasswordClick(View view){
        // Records an analytics event before the dialog opens.
        MobclickAgent.onEvent(M_PersonalSafeActivity.this, "personal_setting_safe_reset_password_click");
        RelativeLayout m_dialog_layout=(RelativeLayout)LayoutInflater.from(M_PersonalSafeActivity.this).inflate(R.layout.dialog_edit,null);
        final EditText m_info_input=(EditText)m_dialog_layout.findViewById(R.id.message);
        M_EditDialog.Builder builder= new M_EditDialog.Builder(M_PersonalSafeActivity.this);

        builder.setTitle("验证原密码").setContentView(m_dialog_layout)
                .setInfo("为了保障您的数据安全，修改密码前请填写原始密码").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // toString() on an Editable never returns null, so the check that matters
                        // is length > 0. Empty input shows the "密码不能为空" toast and sends no
                        // request.
                        if(m_info_input.getText().toString()!=null && m_info_input.getText().toString().length()>0) {
                            // The server verifies the typed password. Only result 1 opens the
                            // reset screen, which receives the same text as old_password. Any
                            // other result shows the "密码错误" toast, and a network failure shows the
                            // network error string.
                            M_Doc88Api.m_check_password(m_info_input.getText().toString(), new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String m_response) {
                                    try {
                                        JSONObject m_json = new JSONObject(m_response);
                                        if(M_JsonUtil.m_getInt(m_json,"result")==1){
                                            Intent m_intent = new Intent(M_PersonalSafeActivity.this, M_PersonalSafeResetPassword.class);
                                            m_intent.putExtra("old_password", m_info_input.getText().toString());
                                            // Starts the reset screen for a result, with request
                                            // code 729.
                                            startActivityForResult(m_intent, 729);
                                        }
                                        else
                                            m_toast("密码错误");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Exception m_exception, Request m_request) {
                                    m_toast(getResources().getString(R.string.network_error));
                                }
                            });
                        }
                        else
                        {
                            m_toast("密码不能为空");
                        }
                        // Runs on every confirm press, right after the request is queued and not
                        // after the reply. The callback still reads m_info_input, and that view
                        // object keeps its text after the dialog closes.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 绑定手机
     * @param view
     */
    private void m_onPhoneNumber(View view){
        // Both branches open the same screen. The "type" extra is "unbind" when isPhoneBind is
        // true and "bind" otherwise, so the choice depends on the last loaded status.
        if(isPhoneBind){
            Intent m_intent = new Intent(this, M_PersonalSafeBindingPhoneActivity.class);
            m_intent.putExtra("type", "unbind");
            startActivity(m_intent);
        }else {
            Intent m_intent = new Intent(this, M_PersonalSafeBindingPhoneActivity.class);
            m_intent.putExtra("type", "bind");
            startActivity(m_intent);
        }
    }

    /**
     * 国网绑定
     * @param view
     */
    private void m_onAuthClick(View view){
        // Already bound: this skips authorization and goes straight to the unbind confirmation.
        // Otherwise the user must confirm before the identity authorization starts.
        if(isAuthBind){
            unBindAuth();
            return;
        }
        M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(this);
        m_builder.setTitle("提示").setMessage("绑定国家网络身份需要使用国家身份认证APP进行授权，是否继续？").setPositiveButton("继续",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Parameters for WAuthService: app id, channel number, service agreement
                        // number, and the trailing int 1.
                        WParams pPar = new WParams(
                                // 应用id
                                "YOUR_WAUTH_APP_ID",
                                // 渠道号
                                "0001",
                                // 服务协议号
                                "YOUR_WAUTH_SERVICE_ID",
                                1
                        );

                        WAuthService pWAuthService = new WAuthService(M_PersonalSafeActivity.this, pPar);
                        // The result comes back asynchronously. Only result code "C0000000" goes
                        // further; any other code is only logged, and no message is shown to the
                        // user.
                        pWAuthService.getAuthResult(new OnCallBack() {
                            @Override
                            public void onResult(Result result) {
                                M_ZLog.e("网络身份认证："+result.getResultCode());
                                if ("C0000000".equals(result.getResultCode())) {
                                    // 认证用户加密身份信息
                                    String m_idCard = result.getResultData().getIdCardAuthData();
                                    // 认证用户解密密码信息
                                    String m_key = result.getResultData().getCertPwdData();
                                    String m_extra = result.getResultData().getExtrasData();

                                    // Sends the encrypted identity data and the key data to the
                                    // server. A result of "1" or "2" moves on to binding, and any
                                    // other result shows the server's msg. The extras value read
                                    // above is not sent.
                                    M_Doc88Api.m_autgLoginInfo(m_idCard, m_key, new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String m_response) {

                                            try {
                                                JSONObject m_result = new JSONObject(m_response);

                                                String result = M_JsonUtil.m_getString(m_result, "result");
                                                String msg = M_JsonUtil.m_getString(m_result, "msg");
                                                if("1".equals(result) || "2".equals(result)){
                                                    String m_pid_token =  M_JsonUtil.m_getString(m_result, "pidTokenId");
                                                    // Binds type "4" using the pidTokenId from the
                                                    // previous reply. On success it shows the server's
                                                    // message and reloads the statuses; on failure it
                                                    // shows the network error toast.
                                                    M_Doc88Api.m_account_bind("4", m_pid_token, null, new M_RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(String s) {
                                                            try {
                                                                m_toast(M_JsonUtil.m_getString(new JSONObject(s), "message"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            m_loadBindInfo();
                                                        }

                                                        @Override
                                                        public void onFailure(Exception m_exception, Request m_request) {
                                                            m_toast(getResources().getString(R.string.network_error));
                                                        }
                                                    });
                                                }else{
                                                    m_toast(msg);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Exception m_exception, Request m_request) {
                                            m_toast(getResources().getString(R.string.network_error));
                                        }
                                    });
                                }
                            }
                        });
                        // Closes the confirm dialog as soon as authorization starts; the result
                        // callbacks run later.
                        dialogInterface.dismiss();
                    }
                });
        m_builder.setNegativeButton("再想想",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        m_builder.create().show();
    }


    /**
     * Asks for confirmation, then unbinds type "4" using authBindId from the last status load. On
     * success it shows the server message and reloads, which turns the flag back to false once the
     * server reports it unbound.
     */
    private void unBindAuth(){
        M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(this);
        m_builder.setTitle("提示").setMessage("确定解除国家网络身份绑定吗？").setPositiveButton("解除绑定",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A JSON parse error in the reply skips both the toast and the reload, so the row
                // keeps showing bound until the next onResume.
                M_Doc88Api.m_account_unbind("4", authBindId, null, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String m_response) {
                        try {
                            JSONObject m_json = new JSONObject(m_response);
                            m_toast(M_JsonUtil.m_getString(m_json, "message"));
                            m_loadBindInfo();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception m_exception, Request m_request) {
                        m_exception.printStackTrace();
                        m_toast(getResources().getString(R.string.network_error));
                    }
                });
                dialogInterface.dismiss();
            }
        }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Colors are applied after the buttons are set up, on the same builder, and before
        // create().
        m_builder.setPositiveButtonColor(R.color.doc88_blue).setNegativeButtonColor(R.color.doc88_gray_99);
        m_builder.create().show();
    }

    /**
     * 绑定、解绑微信
     * @param view
     */
    private void m_onWeixinClick(View view){
        // When bound, this confirms and then unbinds type "0" using weixinBindId, refreshing on
        // success. When not bound, it confirms and then hands off to weixinRequest.
        if(isWeiXinBind){
            M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(this);
            m_builder.setTitle("提示").setMessage("确定解除微信绑定吗？").setPositiveButton("解除绑定",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    M_Doc88Api.m_account_unbind("0", weixinBindId, null, new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String m_response) {
                            try {
                                JSONObject m_json = new JSONObject(m_response);
                                m_toast(M_JsonUtil.m_getString(m_json, "message"));
                                m_loadBindInfo();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception m_exception, Request m_request) {
                            m_exception.printStackTrace();
                            m_toast(getResources().getString(R.string.network_error));
                        }
                    });
                    dialogInterface.dismiss();
                }
            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            m_builder.setPositiveButtonColor(R.color.doc88_blue).setNegativeButtonColor(R.color.doc88_gray_99);
            m_builder.create().show();
        }else{
            M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(this);
            m_builder.setTitle("提示").setMessage("绑定微信需要使用微信进行授权，是否继续？").setPositiveButton("继续",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Passes null because weixinRequest never reads its View parameter.
                    weixinRequest(null);
                    dialogInterface.dismiss();
                }
            });
            m_builder.setNegativeButton("再想想",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            m_builder.create().show();
        }

    }

    public void weixinRequest(View view) {
        // Shows a waiting dialog, then sends a WeChat SendAuth request with the userinfo scope. No
        // reply comes back through this method. The dialog stays up until the receiver gets a
        // WEIXINBIND broadcast, or until m_do_weixin_bind runs.
        MobclickAgent.onEvent(M_PersonalSafeActivity.this, "login_weixin_btn_click");
        m_waitingDialog = new M_WaitingDialog.Builder(this).create();
        m_waitingDialog.show();
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // SendAuth echoes the state string back in its response, so "doc88_bind" marks this
        // request.
        req.state = "doc88_bind";
        // A new IWXAPI is created on each call, using the app-wide WeChat app id.
        api = WXAPIFactory.createWXAPI(this, M_AppContext.wxAppId, false);
        if (api.isWXAppInstalled()) {
            api.sendReq(req);
        } else {
            // WeChat is not installed: a long toast is shown, no request is sent, and the waiting
            // dialog is closed here because no broadcast will come.
            M_Toast.showToast(this,"对不起，您没有安装微信",Toast.LENGTH_LONG);
            m_waitingDialog.dismiss();
        }
    }

    /**
     * 微信回调返回主线程
     */
    public class M_ThirdPartLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The waiting dialog is closed for every WEIXINBIND broadcast, whether it reports
            // success or failure. Only success == 1 goes on to bind. A missing extra defaults to 0
            // and is treated as a failure, with no message shown.
            if(WEIXINBIND.equals(intent.getAction())){
                if(m_waitingDialog != null && m_waitingDialog.isShowing()) {
                    m_waitingDialog.dismiss();
                }
                if(intent.getIntExtra("success", 0) == 1){
                    // Each profile extra is read as a String. An absent extra is null and is
                    // passed on unchanged.
                    String m_nickname = intent.getStringExtra("nickname");
                    String m_headimgurl = intent.getStringExtra("headimgurl");
                    String m_openid = intent.getStringExtra("openid");
                    String m_sex = intent.getStringExtra("sex");
                    String m_city = intent.getStringExtra("city");
                    String m_country = intent.getStringExtra("country");
                    String m_province = intent.getStringExtra("province");
                    String m_unionid = intent.getStringExtra("unionid");

                    m_do_weixin_bind(m_nickname, m_headimgurl, m_openid, m_sex, m_city, m_country, m_province, m_unionid);
                }
            }
        }
    }

    private void m_do_weixin_bind(final String m_nickname, final String m_headimgurl, final String m_openid, String m_sex, String m_city, String m_country, String m_province, String m_unionid) {

        // Binds type "0" with the unionid as the bound id, along with the nickname, avatar, openid
        // and location fields.
        M_Doc88Api.m_account_bind("0", m_unionid, null, m_nickname, m_headimgurl, m_openid, m_sex, m_city, m_country, m_province, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_response) {
                // The reload runs before parsing, so the rows refresh even when the reply is not
                // valid JSON.
                m_loadBindInfo();
                try {
                    JSONObject m_json = new JSONObject(m_response);
                    // Both branches show the server's message, so the result value only affects
                    // which branch runs, not what the user sees.
                    if(M_JsonUtil.m_getInt(m_json,"result")==1){
                        m_toast(M_JsonUtil.m_getString(m_json,"message"));
                    }
                    else{
                        m_toast(M_JsonUtil.m_getString(m_json, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception m_exception, Request m_request) {
                m_toast(getResources().getString(R.string.network_error));
            }
        });

        // These lines run as soon as the request is queued, so the waiting dialog closes and the
        // "绑定中" toast appears before the server answers. The success callback's message toast
        // follows later.
        m_hideWaiting();
        if (m_waitingDialog != null)
            m_waitingDialog.dismiss();
        m_toast("绑定中");
    }

    private void m_parse_result(String m_response){
        try {
            m_hideWaiting();
            JSONObject m_json = new JSONObject(m_response);
            int m_result = m_json.getInt("result");
            if (m_result == 1) {
                String login_name = M_JsonUtil.m_getString(m_json, "login_name");
                if (login_name==null||login_name.length()==0){
                    MobclickAgent.onEvent(M_PersonalSafeActivity.this, "login_weixin_success");
                }else{
                    MobclickAgent.onEvent(M_PersonalSafeActivity.this, "login_normal_success");
                }
                M_User m_user = new M_User();
                m_user.setUsername(login_name);
                M_User m_user2 = m_dbUtils.findFirst(Selector.from(M_User.class).where("username", "=", login_name));
                if (m_user2 != null) {
                    m_user = m_user2;
                }
                m_user.setHead_icon(M_JsonUtil.m_getString(m_json, "face"));
                m_user.setLogindate(new Date());
                m_user.setNickname(M_JsonUtil.m_getString(m_json, "nick_name"));
                m_user.setPassword("");
                m_user.setTokenid(M_JsonUtil.m_getString(m_json, "tokenId"));
                m_user.setAccess_token(M_JsonUtil.m_getString(m_json, "access_token"));
                m_user.setAccess_token_life(M_JsonUtil.m_getLong(m_json, "time"));
                m_user.setM_member_id(M_JsonUtil.m_getString(m_json, "member_id"));
                m_user.setM_pidToken(M_JsonUtil.m_getString(m_json,"pidTokenId"));
                if (m_user2 != null) {
                    m_dbUtils.update(m_user);
                } else {
                    m_dbUtils.save(m_user);
                }
                if (m_json.has("message")) {
                    m_toast(m_json.getString("message"));
                }
                M_AppContext.setM_user(m_user);

                SharedPreferences.Editor editor = M_AppContext.getAppctx()
                        .getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE)
                        .edit();
                editor.putBoolean("READER_AUTOLOGIN", true);
                editor.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                editor.putBoolean("USER_WX", true);
                editor.putString("VIP_EXPIRE",M_JsonUtil.m_getString(m_json,"vip_expire"));
                if(m_json.has("recharge")){
                    if(m_json.getInt("recharge")==1)
                        editor.putBoolean("READER_CAN_RECHARGE", true);///是否可以充值
                    else
                        editor.putBoolean("READER_CAN_RECHARGE", false);///是否可以充值
                }else
                    editor.putBoolean("READER_CAN_RECHARGE", true);///是否可以充值

                if(m_json.has("vip_limit")){
                    if(m_json.getInt("vip_limit")==1)
                        editor.putBoolean("SHOW_VIP_ENTRANCE", true);///是否APP前台显示会员
                    else
                        editor.putBoolean("SHOW_VIP_ENTRANCE", false);///是否APP前台显示会员
                }else
                    editor.putBoolean("SHOW_VIP_ENTRANCE", false);///是否APP前台显示会员

                if(M_JsonUtil.m_getInt(m_json,"is_vip")==1)
                    editor.putBoolean("VIP_STATE",true);
                else
                    editor.putBoolean("VIP_STATE",false);

                editor.commit();
                m_goBack(null);

            } else if (m_result == 3) {
                m_toast(m_json.getString("message"));
            }
            else if(m_result==4)
            {
                m_toast(m_json.getString("message"));
            }
            else{
                if(m_json.has("message"))
                    m_toast(m_json.getString("message"));
            }
            if(m_waitingDialog != null)
                m_waitingDialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    public void m_goBack(View view) {
        // Sets result 778 when M_AppContext reports the default user and 779 otherwise. It does
        // not call finish, so the screen stays open.
        if(M_AppContext.isDefaultUser()){
            setResult(778);
        }else{
            setResult(779);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the registration in onCreate. Without this the
        // receiver would outlive the activity, and later broadcasts would touch its dismissed
        // views and dialogs.
        if(m_receiver != null){
            unregisterReceiver(m_receiver);
        }
    }
}
