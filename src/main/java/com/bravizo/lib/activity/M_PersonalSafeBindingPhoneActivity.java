/*
 * Lets the user bind or unbind a phone number with an SMS verification code. initView reads the
 * "type" extra: "bind" selects binding, and any other value or a missing extra selects unbinding.
 * Requesting a code stores the typed number in phoneBindId, starts a countdown on the code button,
 * fetches the server time and sends an encrypted payload with the code request. Confirming sends
 * phoneBindId and the typed code to the bind or unbind API. A code must therefore be requested
 * before confirming, or phoneBindId is still the empty string it starts as.
 */
package com.bravizo.lib.activity;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CountDownTimerUtils;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalSafeBindingPhoneActivity extends M_BaseActivity{

    private TextView m_get_check_code;
    private EditText m_phone_number_edit;
    private EditText m_phone_code_edit;
    /**
     * Number captured when a code was last requested. Confirm sends this value, not the current
     * text of the number field, so editing the field after requesting a code does not change what
     * is bound.
     */
    private String phoneBindId="";
    /**
     * True binds and false unbinds. It is set once in initView from the launching intent.
     */
    private boolean doBind=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_safe_binding_phone);
        initView();
    }

    private void initView() {
        m_phone_number_edit= (EditText) findViewById(R.id.phone_number_edit);
        m_phone_code_edit= (EditText) findViewById(R.id.phone_code_edit);
        m_get_check_code= (TextView) findViewById(R.id.get_check_code);
        m_get_check_code.setOnClickListener(this::m_get_check_code);
        findViewById(R.id.confirm_btn).setOnClickListener(this::m_confirm);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        String type = getIntent().getStringExtra("type");
        // Calling equals on the literal lets a missing (null) extra fall through to unbind instead
        // of throwing.
        if("bind".equals(type)){
            doBind=true;
        }else {
            doBind=false;
        }
    }

    private void m_confirm(View view) {
        if(m_phone_code_edit==null){
            return;
        }
        String code = m_phone_code_edit.getText().toString();
        // Only emptiness is checked here. Whether the code is valid is decided by the server
        // response.
        if(code.length()==0){
            m_toast("请输出验证码");
            return;
        }
        if(doBind){
            // On result 1 the server message is shown and the screen closes. Any other result
            // shows the message and keeps the screen open for another try. A body that is not JSON
            // is only logged, with no toast.
            M_Doc88Api.m_account_bind("2", phoneBindId, code, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject   object=new JSONObject(response);
                        int   result= M_JsonUtil.m_getInt(object,"result");
                        if(result==1){
                            m_toast(M_JsonUtil.m_getString(object,"message"));
                            finish();
                        }else {
                            m_toast(M_JsonUtil.m_getString(object,"message"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("绑定失败");
                }
            });
        }else {
            // Handled the same way as binding; only the API call and the failure toast differ.
            M_Doc88Api.m_account_unbind("2",phoneBindId,code,new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject   object=new JSONObject(response);
                        int   result= M_JsonUtil.m_getInt(object,"result");
                        if(result==1){
                            m_toast(M_JsonUtil.m_getString(object,"message"));
                            finish();
                        }else {
                            m_toast(M_JsonUtil.m_getString(object,"message"));
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("解绑失败");
                }
            });
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    public void  m_get_check_code(View view){
        if(m_phone_number_edit==null){
            return;
        }
        String m_number = m_phone_number_edit.getText().toString();
        // Only a minimum length of 11 characters is checked. A 10-character entry is rejected,
        // while 12 or more characters, or non-digits, pass through to the request.
        if(m_number.length()<11){
            m_toast("请检查手机号");
        }else {
            // The timer is built on the code button with 60000 ms and a 1000 ms interval, and
            // started before any request is sent. It keeps running even if the time or send
            // request later fails.
            M_CountDownTimerUtils countDownTimerUtils = new M_CountDownTimerUtils(m_get_check_code,60000,1000);
            countDownTimerUtils.start();
            // Stored at this point so that confirm uses the exact number the code was sent to.
            phoneBindId=m_number;
            M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>(){
                @Override
                public void onSuccess(String time) {
                    // The payload holds the server time, a device id as "uuid" and the phone
                    // number. It is encrypted with M_BaseUtil.desEncrypt using LOGIN_KEY,
                    // Base64-encoded without line breaks, and sent alongside the plain number.
                    JSONObject     jsonObj = new JSONObject();
                    try {
                        jsonObj.put("time",time);
                        // Without a DEVICEID the Wi-Fi MAC address is used as uuid. If the Wi-Fi
                        // service is unavailable, mac stays null, and putting a null value into an
                        // org.json object leaves the "uuid" key out.
                        if (M_AppContext.DEVICEID == null) {
                            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                            String mac = null;
                            if (wifi != null) {
                                WifiInfo info = wifi.getConnectionInfo();
                                mac = info.getMacAddress();
                            }
                            jsonObj.put("uuid", mac);
                        } else {
                            jsonObj.put("uuid", M_AppContext.DEVICEID);
                        }
                        jsonObj.put("phone", m_number);
                        String code = new String(Base64.encodeToString(M_BaseUtil.desEncrypt(jsonObj.toString().getBytes(), M_BaseUtil.LOGIN_KEY), Base64.NO_WRAP));
                        M_Doc88Api.m_sendCode(m_number,code,new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String response) {
                                M_ZLog.log(response);
                                m_toast("已发送");
                            }
                            @Override
                            public void onFailure(Exception e, Request request) {
                                m_toast("发送失败");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("发送失败");
                }
            });
        }
    }
}
