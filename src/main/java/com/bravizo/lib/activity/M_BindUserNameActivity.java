/*
 * Binds the card id passed in the launching intent to either a username and password or a phone
 * number and SMS code. Two top tabs switch which input area is visible, and they also set
 * bindType. That visibility decides which fields are read, validated and sent. Both confirm
 * buttons call m_onLoginBtnClick, which calls the bind API and, on result 1, passes the response
 * to m_parse_result. m_parse_result saves or updates the local user row, sets the app's current
 * user, writes reader flags to shared preferences, and finishes with result code 778 or 779.
 */
package com.bravizo.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.popup.M_CheckPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CountDownTimerUtils;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_UUIDUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller launches this screen through start with request code 777 and receives 778 or 779 back
 * from m_goBack.
 */
public class M_BindUserNameActivity extends M_BaseActivity {
    TextView m_login_top_account_login_btn; //顶部账号登录按钮
    TextView m_login_top_mobile_login_btn;  //顶部手机号登录按钮

    LinearLayout m_mobile_login_area;  //手机号登录区域
    LinearLayout m_account_login_area; //账号登录区域

    EditText m_login_username;
    EditText m_login_password;
    ImageView m_login_password_show;
    ImageView m_login_email_clean;
    TextView m_login_cofirm_btn;
    TextView m_login_tip;

    EditText m_mobild_number;   //手机号
    EditText m_mobild_code;     //手机验证码
    TextView m_mobild_code_show;        //点击获取验证码按钮
    TextView m_mobile_cofirm_btn;   //手机号登录按钮


    private String m_find_password_username; //修改密码之后，跳回原点登录
    private String m_find_password_email; //修改密码之后，跳回原点登录

    private String m_check_time; //验机的时间
    private String m_data;         //验机的数据
    private String m_key;          //验机的key
    M_CheckPopupWindow m_checkPopupWindow;//验机窗口
    /**
     * False means the password is masked. Only onShowPwdBtnClick flips it, after swapping the
     * transformation method.
     */
    boolean m_bDisplayFlg = false; //密码显示标识
    private DbUtils m_dbUtils;
    /**
     * Read once in onCreate and may be null if the extra is missing. It is sent with every bind
     * request and stored as the user's pidToken on success.
     */
    private String cardId;
    /**
     * Holds "user" or "phone" and is sent as the bind type. It starts as "user" because onCreate
     * shows the account area first, and the two tab handlers keep it in step with the visible
     * area.
     */
    private String bindType = "user";

    /**
     * Uses startActivityForResult, so only an Activity caller can receive the 778 or 779 result
     * set in m_goBack.
     */
    public static void start(Activity activity,String cardId) {
        Intent intent = new Intent(activity, M_BindUserNameActivity.class);
        intent.putExtra("cardId", cardId);
        activity.startActivityForResult(intent, 777);
    }

    /**
     * Runs when an existing instance gets a new intent. It fills the username from the
     * find-password extras, and m_login_username must already be bound by onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            m_find_password_email = intent.getStringExtra("find_password_email");
            m_find_password_username = intent.getStringExtra("find_password_username");
            m_login_username.setText(m_find_password_username);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindusername);

        cardId =getIntent().getStringExtra("cardId");


        m_login_username = (EditText) findViewById(R.id.login_username);
        m_login_password = (EditText) findViewById(R.id.login_password);
        m_login_email_clean = (ImageView) findViewById(R.id.login_email_clean);
        m_login_password_show = (ImageView) findViewById(R.id.login_password_show);
        m_login_cofirm_btn = (TextView) findViewById(R.id.login_cofirm_btn);
        m_login_tip = (TextView) findViewById(R.id.login_tip);

        m_account_login_area = (LinearLayout) findViewById(R.id.account_login);
        m_mobile_login_area = (LinearLayout) findViewById(R.id.mobile_login);
        m_mobild_code_show = (TextView) findViewById(R.id.mobild_code_show);
        m_mobild_number = (EditText) findViewById(R.id.mobild_number);
        m_mobild_code = (EditText) findViewById(R.id.mobild_code);
        m_mobile_cofirm_btn = (TextView) findViewById(R.id.mobile_cofirm_btn);


        // The account area is shown first, matching the initial bindType of "user", and the tab
        // colours mark the account tab as active.
        m_account_login_area.setVisibility(View.VISIBLE);
        m_mobile_login_area.setVisibility(View.GONE);

        m_login_top_account_login_btn = (TextView) findViewById(R.id.login_top_account_login_btn);
        m_login_top_mobile_login_btn = (TextView) findViewById(R.id.login_top_mobile_login_btn);

        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));


        /*
        账户登陆区域
         */
        findViewById(R.id.login_cofirm_btn).setOnClickListener(this::m_onLoginBtnClick);
        findViewById(R.id.login_email_clean).setOnClickListener(this::m_onCleanClick);
        findViewById(R.id.login_password_show).setOnClickListener(this::onShowPwdBtnClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.login_to_find_password).setOnClickListener(this::m_toFindPassword);
        /*
        顶部区域
         */
        m_login_top_account_login_btn.setOnClickListener(this::m_onAccountLoginBtnClick);
        m_login_top_mobile_login_btn.setOnClickListener(this::m_onMobildLoginBtnClick);
        /*
        手机登陆区域
         */
        m_mobild_code_show.setOnClickListener(this::m_onMobildCodeShowClick);
        // Both confirm buttons share one handler, which tells the modes apart by checking whether
        // the mobile area is visible.
        m_mobile_cofirm_btn.setOnClickListener(this::m_onLoginBtnClick);

        // Must be assigned before m_initView, because m_initView queries the database for the last
        // user.
        m_dbUtils = M_AppContext.getDbUtils();


        m_initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Attaches watchers to the username and password fields and prefills the username from the
     * most recent login.
     */
    private void m_initView() {
        //判断输入框内容用于显示，隐藏叉号按钮
        m_login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the username has text, and the visibility is
                // set only when it actually changes.
                if (s.length() > 0) {
                    if (m_login_email_clean.getVisibility() != View.VISIBLE) {
                        m_login_email_clean.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (m_login_email_clean.getVisibility() != View.GONE) {
                        m_login_email_clean.setVisibility(View.GONE);
                    }
                }

                // The confirm button turns blue only when both fields have text. Each watcher
                // fires only for its own field, so this check is repeated in the password watcher
                // and after the prefill below.
                if (m_login_username.length() > 0 && m_login_password.length() > 0) {
                    m_login_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
                } else {
                    m_login_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //判断输入框内容
        m_login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (m_login_username.length() > 0 && m_login_password.length() > 0) {
                    m_login_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
                } else {
                    m_login_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On first creation only onNewIntent could have set this field, so it is still null here
        // and the prefill always runs from onCreate.
        if (m_find_password_username == null || m_find_password_username.length() == 0) {
            try {
                // In xUtils, orderBy with true sorts descending, so findFirst returns the user
                // with the latest logindate.
                M_User lastuser = (M_User) m_dbUtils.findFirst(Selector.from(M_User.class).orderBy("logindate", true));
                if (lastuser != null) {
                    m_login_username.setText(lastuser.getUsername());
                    // Moves the cursor to the end of the prefilled name so that typing appends to
                    // it.
                    Editable etable = m_login_username.getText();
                    if (etable instanceof Spannable) {
                        Selection.setSelection(etable, etable.length());
                    }
                    if (m_login_username.length() > 0 && m_login_password.length() > 0) {
                        m_login_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
                    } else {
                        m_login_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switching tabs keeps what was typed in the hidden area, but only the visible area is read
     * when submitting.
     */
    public void m_onAccountLoginBtnClick(View view) {
        bindType = "user";
        /*
        显示修改login区域
         */
        m_account_login_area.setVisibility(View.VISIBLE);
        m_mobile_login_area.setVisibility(View.GONE);

        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
    }

    public void m_onMobildLoginBtnClick(View view) {
        bindType = "phone";
        /*
        显示修改login区域
         */
        m_account_login_area.setVisibility(View.GONE);
        m_mobile_login_area.setVisibility(View.VISIBLE);
        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
    }

    /*
   * 发送手机号验证码
   *  按钮改变为倒计时60s，发送失败toast错误
   * */
    public void m_onMobildCodeShowClick(View view) {
        if (m_mobild_number != null) {
            String m_number = m_mobild_number.getText().toString();
            // Only the length is checked: "1234567890" (10 characters) is rejected, while 11 or
            // more characters of any kind pass.
            if (m_number.length() < 11) {
                m_toast("请检查手机号");
            } else {
                // The 60-second countdown, ticking every 1000 ms, starts before any request
                // result. It therefore also runs when the code fails to send.
                new M_CountDownTimerUtils(m_mobild_code_show, 60000L, 1000L).start();

                // Fetches the server time first so the encrypted payload carries the server's
                // clock. If this fails, only the "send failed" toast appears.
                M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String time) {
                        JSONObject object = new JSONObject();
                        try {
                            // object 是与服务器交互的field的key value对象
                            object.put("time", time);
                            String deviceid = M_AppContext.DEVICEID;
                            // When no app device id exists, the Wi-Fi MAC address is used. If
                            // WifiManager is null, deviceid stays null, and org.json's put with a
                            // null value leaves "uuid" out.
                            if (deviceid == null) {
                                WifiManager m_wifiManager = (WifiManager) M_BindUserNameActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                if (m_wifiManager != null) {
                                    WifiInfo info = m_wifiManager.getConnectionInfo();
                                    deviceid = info.getMacAddress();
                                }
                            }
                            object.put("uuid", deviceid);
                            object.put("phone", m_number);
                            // The payload goes JSON text, then bytes, then desEncrypt with
                            // LOGIN_KEY, then Base64 with NO_WRAP. NO_WRAP keeps the result on one
                            // line with no line breaks.
                            String buffer = new String(Base64.encodeToString(M_BaseUtil.desEncrypt(object.toString().getBytes(), M_BaseUtil.LOGIN_KEY), Base64.NO_WRAP));

                            // The phone number is sent both in plain form and inside the encrypted
                            // buffer.
                            M_Doc88Api.m_sendCode(m_number, buffer, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String json) {
                                    M_ZLog.log(json);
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

    /**
     * Sends the bind request for the visible mode. The typed values are captured now, so later
     * edits do not affect the request in flight.
     */
    public void m_onLoginBtnClick(View view) {
        String m_username = m_login_username.getText().toString();
        String m_password = m_login_password.getText().toString();
        // In phone mode the phone number takes the username slot and the SMS code takes the
        // password slot.
        if (m_mobile_login_area.getVisibility() == View.VISIBLE) {
            m_username = m_mobild_number.getText().toString();
            m_password = m_mobild_code.getText().toString();
        }
        // Connectivity is checked first. When offline, no validation runs and only the
        // network-error toast appears.
        if (M_BaseUtil.isNetworkAvailable()) {
            if (m_mobile_login_area.getVisibility() == View.VISIBLE) {
                if (m_mobild_number.getText().length() == 0) {
                    m_showTips("手机号不能为空");
                    return;
                }
                // Uses the same 11-character minimum as the code request, so a number accepted for
                // sending a code also passes here.
                if (m_mobild_number.getText().length() < 11) {
                    m_showTips("手机号输入不正确");
                    return;
                }
                if (m_mobild_code.getText().length() == 0) {
                    m_showTips("验证码不能为空");
                    return;
                }
            } else {
                if (m_login_username.getText().length() == 0) {
                    m_showTips("用户名不能为空");
                    return;
                }
                if (m_login_password.getText().length() == 0) {
                    m_showTips("密码不能为空");
                    return;
                }
            }

            // Every path after this point hides the waiting view: the failure callback and both
            // success branches, including the one through m_parse_result.
            m_showWaiting();

            // Effectively final copies so the anonymous callback can pass the submitted
            // credentials to m_parse_result.
            final String M_finalusername = m_username;
            final String M_finalpassword = m_password;
            M_Doc88Api.m_autgLoginName(cardId,
                    bindType,
                    m_username,
                    m_password,
                    new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    m_hideWaiting();
                    try {
                        JSONObject object = new JSONObject(json);
                        int res = M_JsonUtil.m_getInt(object, "result");
                        // Result 1 hands the raw json to m_parse_result with cardId as the
                        // pidToken. m_parse_result parses it again and stores the credentials.
                        if (res == 1) {
                            m_parse_result(json, M_finalusername, M_finalpassword, cardId);
                        } else {
                            // Any result other than 1 shows the server's message as a toast, and
                            // the screen stays open.
                            M_Toast.showToast(M_BindUserNameActivity.this, M_JsonUtil.m_getString(object, "message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(final Exception e, final Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                }
            });
        } else {
            M_Toast.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the check popup centred over the main layout and hides the waiting view.
     * m_checkPopupWindow must be non-null here, since nothing in this class creates it.
     */
    private void m_check() {
        m_checkPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
        m_hideWaiting();
        m_showHideView();
    }

    /**
     * Alternative login path: fetches the server time, builds an encrypted payload from the
     * visible mode's fields and device id, and passes it to m_doLogin. A failure to get the time
     * does nothing visible.
     */
    public void m_login() {
        M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String time) {
                JSONObject object = new JSONObject();
                try {
                    // object 是与服务器交互的field的key value对象
                    object.put("time", time);
                    String m_username = m_login_username.getText().toString();
                    String m_password = m_login_password.getText().toString();
                    if (m_mobile_login_area.getVisibility() == View.VISIBLE) {
                        m_username = m_mobild_number.getText().toString();
                        m_password = m_mobild_code.getText().toString();
                    }
                    String deviceid = M_AppContext.DEVICEID;
                    if (deviceid == null) {
                        WifiManager m_wifiManager = (WifiManager) M_BindUserNameActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        if (m_wifiManager != null) {
                            WifiInfo info = m_wifiManager.getConnectionInfo();
                            deviceid = info.getMacAddress();
                        }
                    }
                    // Key names here differ from the SMS payload: "login_name" and "password"
                    // instead of "phone".
                    object.put("login_name", m_username);
                    object.put("password", m_password);
                    object.put("uuid", deviceid);
                    String buffer = new String(Base64.encodeToString(M_BaseUtil.desEncrypt(object.toString().getBytes(), M_BaseUtil.LOGIN_KEY), Base64.NO_WRAP));
                    // The Base64 buffer becomes the signMap argument, which m_doLogin sends as the
                    // request signature.
                    m_doLogin(m_username, m_password, deviceid, buffer);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }


    //发送数据到服务端
    public void m_doLogin(final String m_username, String m_password, String deviceid, String signMap) {
        MobclickAgent.onEvent(this, "login_normal_btn_click");
        M_ZLog.i("ZCM", "开始执行");
        m_showWaiting();

        // Generates an app device id when there is none. The deviceid argument was read earlier,
        // so this request still uses the caller's value and only later calls see the new id.
        if (M_AppContext.DEVICEID == null || M_AppContext.DEVICEID.length() == 0) {
            M_AppContext.DEVICEID = M_UUIDUtil.getUUID();
        }
        if (m_mobile_login_area.getVisibility() == View.VISIBLE) { //手机号登录

            // The phone path stores an empty password and an empty pidToken on success.
            M_Doc88Api.m_loginByPhone(m_username, m_password, deviceid, signMap, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    String username = m_mobild_number.getText().toString();
                    m_parse_result(json, username, "","");
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                }
            });
        } else { //用户登录
            M_Doc88Api.m_login(signMap, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String json) {
                    // The account path reads the fields again when the response arrives, so edits
                    // made while waiting are what gets stored.
                    String username = m_login_username.getText().toString();
                    String pwd = m_login_password.getText().toString();
                    m_parse_result(json, username, pwd,"");
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                }
            });
        }
        // This logs right after the request is queued, before any response arrives.
        M_ZLog.i("ZCM", "执行完毕");

    }

    // 解析json数据
    private void m_parse_result(String json, String m_username, String password,String pidToken) {
        try {
            m_hideWaiting();
            JSONObject jsonObject = new JSONObject(json);
            int res = jsonObject.getInt("result");
            if (res == 1) {
                //表明登陆成功了
                if (m_username == null || m_username.length() == 0) {
                    MobclickAgent.onEvent(this, "login_weixin_success");
                } else {
                    MobclickAgent.onEvent(this, "login_normal_success");
                }
                // Looks up a row by username. If one exists, it is reused and updated; otherwise a
                // new row is built and saved. This keeps one row per username.
                M_User userToUpdate = new M_User();
                userToUpdate.setUsername(m_username);
                M_User tmpuser = (M_User) m_dbUtils.findFirst(Selector.from(M_User.class).where("username", "=", m_username));
                if (tmpuser != null) {
                    userToUpdate = tmpuser;
                }
                userToUpdate.setHead_icon(M_JsonUtil.m_getString(jsonObject, "face"));
                userToUpdate.setLogindate(new Date());
                userToUpdate.setNickname(M_JsonUtil.m_getString(jsonObject, "nick_name"));
                userToUpdate.setPassword(password);
                userToUpdate.setTokenid(M_JsonUtil.m_getString(jsonObject, "tokenId"));
                userToUpdate.setAccess_token(M_JsonUtil.m_getString(jsonObject, "access_token"));
                // The token lifetime comes from the response's "time" field.
                userToUpdate.setAccess_token_life(M_JsonUtil.m_getLong(jsonObject, "time"));
                userToUpdate.setM_member_id(M_JsonUtil.m_getString(jsonObject, "member_id"));
                userToUpdate.setM_pidToken(pidToken);
                if (tmpuser != null) {
                    m_dbUtils.update(userToUpdate);
                } else {
                    m_dbUtils.save(userToUpdate);
                }
                if (jsonObject.has("message")) {
                    m_showTips(jsonObject.getString("message"));
                }
                // The current user must be set before the editor block, because the per-user
                // preference key below reads its username from M_AppContext.
                M_AppContext.setM_user(userToUpdate);
                final SharedPreferences m_settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEdit = m_settings.edit();
                mEdit.putBoolean("READER_AUTOLOGIN", true);
                // The key is built per user, so username "abc" gives
                // "READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATAabc", reset to false at each login.
                mEdit.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                mEdit.putString("VIP_EXPIRE", M_JsonUtil.m_getString(jsonObject, "vip_expire"));
                // Recharge is enabled only when "recharge" is present and equals 1. A missing key
                // or a value such as 2 gives false, and the VIP entrance flag below follows the
                // same rule.
                if (jsonObject.has("recharge")) {
                    if (jsonObject.getInt("recharge") == 1) {
                        mEdit.putBoolean("READER_CAN_RECHARGE", true);
                    } else {
                        mEdit.putBoolean("READER_CAN_RECHARGE", false);
                    }
                } else {
                    mEdit.putBoolean("READER_CAN_RECHARGE", false);
                }
                if (jsonObject.has("vip_limit")) {
                    if (jsonObject.getInt("vip_limit") == 1) {
                        mEdit.putBoolean("SHOW_VIP_ENTRANCE", true);
                    } else {
                        mEdit.putBoolean("SHOW_VIP_ENTRANCE", false);
                    }
                } else {
                    mEdit.putBoolean("SHOW_VIP_ENTRANCE", false);
                }
                if (M_JsonUtil.m_getInt(jsonObject, "is_vip") == 1) {
                    mEdit.putBoolean("VIP_STATE", true);
                } else {
                    mEdit.putBoolean("VIP_STATE", false);
                }
                // apply writes asynchronously, so the preferences are already updated in memory
                // when m_goBack finishes the activity.
                mEdit.apply();

                // Closes the screen with a result code that depends on whether the now-current
                // user is the default one.
                m_goBack(null);
            } else if (res == 3) {
                m_showTips(jsonObject.getString("message"));
            } else if (res == 4) {
                m_showTips(jsonObject.getString("message"));
            } else if (jsonObject.has("message")) {
                m_showTips(jsonObject.getString("message"));
            }
            // Dismisses the check popup after any parsed result when one exists, but not after a
            // JSON or database error.
            if (m_checkPopupWindow != null) {
                m_checkPopupWindow.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            // Database errors are serialized with Gson into the log, and the screen stays open.
            M_ZLog.e("bug:" + new Gson().toJson(e));
        }
    }

    /**
     * Fades the tip in over 500 ms, holds it for 1000 ms through the second animation's start
     * offset, fades it out over 500 ms, and then hides it. That is about 2 seconds in all.
     */
    private void m_showTips(String tip) {
        m_login_tip.setText(tip);
        m_login_tip.setVisibility(View.VISIBLE);
        AlphaAnimation m_aa = new AlphaAnimation(0, 1);
        final AlphaAnimation m_aa2 = new AlphaAnimation(1, 0);
        m_aa.setDuration(500);
        m_aa2.setDuration(500);
        m_aa2.setStartOffset(1000);
        m_aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_login_tip.startAnimation(m_aa2);
            }
        });
        m_aa2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_login_tip.setVisibility(View.GONE);
            }
        });
        m_login_tip.startAnimation(m_aa);
    }

    /**
     * Clearing both fields triggers the watchers, which hide the clear button and dim the confirm
     * button again. Setting GONE here first just makes that immediate.
     */
    public void m_onCleanClick(View v) {
        m_login_email_clean.setVisibility(View.GONE);
        m_login_username.setText("");
        m_login_password.setText("");
    }

    /**
     * Switches the password between plain and masked text and resets the cursor to the end. The
     * icon is then updated to match the new state before the flag flips.
     */
    public void onShowPwdBtnClick(View v) {
        if (!m_bDisplayFlg) {
            m_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            String pswd = m_login_password.getText().toString();
            m_login_password.setSelection(pswd.length());
            m_login_password_show.setImageResource(R.mipmap.icon_login_show_password);

        } else {
            m_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            String pswd = m_login_password.getText().toString();
            m_login_password.setSelection(pswd.length());
            m_login_password_show.setImageResource(R.mipmap.icon_login_hide_password);
        }
        m_bDisplayFlg = !m_bDisplayFlg;
    }

    /**
     * Reports 778 when the app's current user is the default user and 779 otherwise, then
     * finishes. m_parse_result calls it with a null view after saving the user.
     */
    public void m_goBack(View view) {
        if (M_AppContext.isDefaultUser()) {
            setResult(778);
        } else {
            setResult(779);
        }
        finish();
    }

    /**
     * Opens the find-password screen on top of this one without requesting a result.
     */
    public void m_toFindPassword(View view) {
        startActivity(new Intent(this, M_FindPasswordActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
