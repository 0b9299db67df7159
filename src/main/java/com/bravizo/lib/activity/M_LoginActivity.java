/*
 * Runs a login screen with two modes, account/password and phone/SMS code, switched by two top
 * tabs that swap which input layout is visible; every later step reads that visibility to decide
 * which fields to check and send. A login press validates the visible fields and asks the server
 * for a captcha init string. A "0" goes straight to m_login; anything else is sliced into a start
 * position, a server time, a key and two setup characters, and a drag popup opens. The popup's
 * drag result is encoded and checked, and a pass leads to m_login, which builds an encrypted
 * payload for m_doLogin. m_parse_result then stores the user in the local database and preferences
 * and closes the screen with a result code.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.popup.M_CheckPopupWindow;
import com.bravizo.lib.util.M_Base64ForCheck;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CountDownTimerUtils;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_UUIDUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_LoginActivity extends M_BaseActivity {
    EditText m_login_username;
    EditText m_login_password;
    ImageView m_login_email_clean;
    ImageView m_login_password_show;
    TextView m_login_cofirm_btn;
    TextView m_login_tip;

    LinearLayout m_account_login_area;
    LinearLayout m_mobile_login_area;

    TextView m_mobild_code_show;
    EditText m_mobild_number;
    EditText m_mobild_code;
    TextView m_mobile_cofirm_btn;

    TextView m_login_top_account_login_btn;
    TextView m_login_top_mobile_login_btn;

    /**
     * Created once in m_initCheckPopup and reused for every attempt; m_onLoginBtnClick resets it
     * with m_init before each showing.
     */
    M_CheckPopupWindow m_checkPopupWindow;
    private String m_find_password_email;
    private String m_find_password_username;
    /**
     * m_check_time and m_key are filled from the captcha init string in m_onLoginBtnClick and read
     * later by the drag callback, so they always belong to the most recent init; m_data holds the
     * last JSON sent for checking.
     */
    private String m_data, m_check_time, m_key;
    private DbUtils m_dbUtils;
    /**
     * False at start; each tap on the eye icon flips it after switching the password field's
     * transformation, so the first tap shows plain text.
     */
    boolean m_bDisplayFlg = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // onNewIntent runs when this instance receives a new intent, so the username is
            // written straight into the field instead of through m_initView; a missing extra gives
            // null, which TextView.setText shows as an empty field.
            m_find_password_email = intent.getStringExtra("find_password_email");
            m_find_password_username = intent.getStringExtra("find_password_username");
            m_login_username.setText(m_find_password_username);
        }
    }

    @Override
    protected void onCreate(Bundle saveBundle) {
        super.onCreate(saveBundle);
        // Every view must be bound before the listeners below are attached and before m_initView
        // reads the input fields.
        setContentView(R.layout.activity_login);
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

        // Account mode is the default; m_onAccountLoginBtnClick restores this same state and tab
        // coloring.
        m_account_login_area.setVisibility(View.VISIBLE);
        m_mobile_login_area.setVisibility(View.GONE);

        m_login_top_account_login_btn = (TextView) findViewById(R.id.login_top_account_login_btn);
        m_login_top_mobile_login_btn = (TextView) findViewById(R.id.login_top_mobile_login_btn);

        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));

        // 添加点击事件
        findViewById(R.id.login_cofirm_btn).setOnClickListener(this::m_onLoginBtnClick);
        findViewById(R.id.login_email_clean).setOnClickListener(this::m_onCleanClick);
        findViewById(R.id.login_password_show).setOnClickListener(this::onShowPwdBtnClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.login_to_find_password).setOnClickListener(this::m_toFindPassword);
        m_login_top_account_login_btn.setOnClickListener(this::m_onAccountLoginBtnClick);
        m_login_top_mobile_login_btn.setOnClickListener(this::m_onMobildLoginBtnClick);
        m_mobild_code_show.setOnClickListener(this::m_onMobildCodeShowClick);
        m_mobile_cofirm_btn.setOnClickListener(this::m_onLoginBtnClick);


        // The database handle must be set before m_initView, which queries it for the last user;
        // the popup must exist before any login press can show it.
        m_dbUtils = M_AppContext.getDbUtils();
        m_initCheckPopup();
        m_initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void m_initCheckPopup() {
        m_checkPopupWindow = new M_CheckPopupWindow(this);
        // Every way the popup closes goes through this listener, so the hidden overlay view added
        // by m_showHideView is always removed on dismiss.
        m_checkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                m_removeHideView();
            }
        });
        m_checkPopupWindow.setM_OnGetDragData(new M_CheckPopupWindow.M_OnGetDragData() {
            @Override
            public void m_onDragFinish(String[] m_DragData, int m_DragTime1, long m_DragTime2, int m_DragTime3, long m_DragTime4) {

                JSONObject json = new JSONObject();
                try {
                    json.put("key", m_key);
                    json.put("serverTime", m_check_time);
                    json.put("startX", "" + m_DragTime1);
                    json.put("startTime", "" + m_DragTime2);
                    json.put("endX", "" + m_DragTime3);
                    json.put("endTime", "" + m_DragTime4);
                    // Joins the drag samples with commas and no trailing separator, e.g.
                    // {"a","b","c"} gives "a,b,c"; an empty array gives an empty data string.
                    StringBuffer m_buffer = new StringBuffer();
                    for (int m_i = 0; m_i < m_DragData.length; m_i++) {
                        if (m_i != 0) {
                            m_buffer.append(",");
                        }
                        m_buffer.append(m_DragData[m_i]);
                    }
                    json.put("data", m_buffer.toString());
                    m_data = json.toString();

                    M_ZLog.log(m_data);

                    // M_Base64ForCheck was set up with the two characters taken from the init
                    // string, so this encoding only matches what the server expects after that
                    // init has run.
                    M_Doc88Api.m_captcha_check(new String(M_Base64ForCheck.encode(m_data.getBytes())), new M_RequestCallBack<String>() {

                        @Override
                        public void onFailure(Exception arg0, Request request) {
                            m_showTips(getResources().getString(R.string.network_error));
                            m_checkPopupWindow.dismiss();
                            m_hideWaiting();
                            m_removeHideView();
                        }

                        @Override
                        public void onSuccess(String m_response) {
                            M_ZLog.log("m_response=" + m_response);
                            try {
                                JSONObject m_json = new JSONObject(m_response);
                                int m_check_result = m_json.getInt("result");
                                // A result of 1 moves on to m_login while the popup stays open;
                                // m_parse_result or m_login's failure path dismisses it later. Any
                                // other value closes the popup and clears the waiting state.
                                if (m_check_result == 1) {
                                    m_login();
                                } else {
                                    m_showTips("校验失败");
                                    m_checkPopupWindow.dismiss();
                                    m_hideWaiting();
                                    m_removeHideView();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Attaches watchers that keep the clear icon and the confirm button color in step with the
     * typed text, then fills in the most recently used username.
     */
    private void m_initView() {
        m_login_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // s is the username text: the clear icon shows only while it is non-empty.
                if (s.length() > 0) {
                    if (m_login_email_clean.getVisibility() != View.VISIBLE) {
                        m_login_email_clean.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (m_login_email_clean.getVisibility() != View.GONE) {
                        m_login_email_clean.setVisibility(View.GONE);
                    }
                }
                // The confirm button turns blue only when both fields have text; it stays
                // clickable either way, and empty fields are caught in m_onLoginBtnClick.
                if (m_login_username.length() > 0
                        && m_login_password.length() > 0) {
                    m_login_cofirm_btn
                            .setBackgroundResource(R.color.doc88_blue);
                } else {
                    m_login_cofirm_btn
                            .setBackgroundResource(R.color.btn_light_blue);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Applies the same color rule when the password changes; it leaves the clear icon alone
        // because that icon belongs to the username field.
        m_login_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (m_login_username.length() > 0
                        && m_login_password.length() > 0) {
                    m_login_cofirm_btn
                            .setBackgroundResource(R.color.doc88_blue);
                } else {
                    m_login_cofirm_btn
                            .setBackgroundResource(R.color.btn_light_blue);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Prefill happens only when no username was passed in from the find-password flow.
        if (m_find_password_username == null || m_find_password_username.length() == 0) {
            try {
                // The true flag sorts logindate in descending order, so findFirst returns the user
                // whose last login is newest; m_parse_result sets that date on each successful
                // login.
                M_User m_user = m_dbUtils.findFirst(Selector
                        .from(M_User.class).orderBy(
                                "logindate", true));
                if (m_user != null) {
                    m_login_username.setText(m_user
                            .getUsername());
                    // Moves the cursor to the end of the prefilled name.
                    Editable etext = m_login_username.getText();
                    Selection.setSelection(etext,
                            etext.length());
                    // setText above already fired the username watcher; this repeats the same
                    // two-field color rule.
                    if (m_login_username.length() > 0
                            && m_login_password.length() > 0) {
                        m_login_cofirm_btn
                                .setBackgroundResource(R.color.doc88_blue);
                    } else {
                        m_login_cofirm_btn
                                .setBackgroundResource(R.color.btn_light_blue);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switching tabs changes only visibility and tab colors; text typed in either mode is kept.
     */
    public void m_onAccountLoginBtnClick(View v) {
        m_account_login_area.setVisibility(View.VISIBLE);
        m_mobile_login_area.setVisibility(View.GONE);

        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
    }

    public void m_onMobildLoginBtnClick(View v) {

        m_account_login_area.setVisibility(View.GONE);
        m_mobile_login_area.setVisibility(View.VISIBLE);

        m_login_top_account_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_gray_33));
        m_login_top_mobile_login_btn.setTextColor(ContextCompat.getColor(this, R.color.doc88_blue));

    }


    /**
     * Sends an SMS code request only for a number of at least 11 characters; no digit check is
     * made, so "1380013" (7 chars) gets the toast and any 11-character text passes.
     */
    public void m_onMobildCodeShowClick(View v) {
        if (m_mobild_number != null) {
            final String m_number = m_mobild_number.getText().toString();
            if (m_number.length() < 11) {
                this.m_toast("请检查手机号");
            } else {

                // The 60-second countdown (one tick per 1000 ms) on the code button starts before
                // any request and keeps running whatever the response.
                M_CountDownTimerUtils m_time = new M_CountDownTimerUtils(m_mobild_code_show, 60000L, 1000L);
                m_time.start();

                // The server time is fetched first because it goes inside the encrypted payload.
                M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String m_time) {
                        try {
                            JSONObject m_json = new JSONObject();
                            m_json.put("time", m_time);

                            // Uses the app device ID, or the Wi-Fi MAC address when that is null;
                            // if no WifiManager is available uuid stays null, and JSONObject.put
                            // with a null value removes the key, so the payload then has no uuid.
                            String m_uuid = M_AppContext.DEVICEID;

                            if (m_uuid == null) {
                                WifiManager wifi = (WifiManager) getApplicationContext()
                                        .getSystemService(WIFI_SERVICE);
                                if (wifi != null) {
                                    m_uuid = wifi.getConnectionInfo().getMacAddress();
                                }
                            }

                            m_json.put("uuid", m_uuid);
                            m_json.put("phone", m_number);

                            // The JSON is turned into bytes with the default charset, passed
                            // through desEncrypt with LOGIN_KEY, then Base64-encoded with NO_WRAP
                            // so the result is one line with no newlines.
                            byte[] m_json_data = m_json.toString().getBytes();
                            byte[] m_desdata = M_BaseUtil.desEncrypt(m_json_data, M_BaseUtil.LOGIN_KEY);
                            String m_fen = new String(Base64.encodeToString(m_desdata,
                                    Base64.NO_WRAP));

                            // The phone number is sent both as a plain argument and inside the
                            // encrypted payload.
                            M_Doc88Api.m_sendCode(m_number, m_fen, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String m_result) {
                                    M_ZLog.log(m_result);
                                    m_toast("已发送");
                                }

                                @Override
                                public void onFailure(Exception arg0, Request request) {
                                    m_toast("发送失败");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // If the server time cannot be fetched, nothing is shown and no code is
                    // requested, while the countdown started above keeps running.
                    @Override
                    public void onFailure(Exception arg0, Request request) {
                    }
                });
            }
        }

    }

    public void m_onLoginBtnClick(View v) {
        if (M_BaseUtil.isNetworkAvailable()) {
            // The visible layout decides which pair of fields must be non-empty; the first empty
            // one shows a tip and stops the login.
            if (m_mobile_login_area.getVisibility() == View.VISIBLE) {

                if (m_mobild_number.getText().length() == 0) {
                    m_showTips("手机号不能为空");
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

            // The waiting indicator and overlay come up before the request, so each failure and
            // reject path below has to hide or remove them again.
            m_showWaiting();
            m_showHideView();
            M_Doc88Api.m_captcha_init(new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String m_response) {
                    M_ZLog.log("m_response=" + m_response);
                    try {
                        JSONObject m_callback1 = new JSONObject(m_response);
                        // getString throws JSONException when "data" is missing, which the catch
                        // below only logs.
                        String m_code = m_callback1.getString("data");
                        if (m_code != null) {
                            // An init value of exactly "0" skips the drag captcha and logs in
                            // directly.
                            if ("0".equals(m_code)) {
                                m_login();
                            } else {
                                // Slices fixed positions: chars 0–1 give the start position, 2–14
                                // the 13-character check time, 15–29 the 15-character key, 30–31
                                // two setup characters. A string shorter than 32 characters makes
                                // substring throw StringIndexOutOfBoundsException, which the
                                // JSONException catch does not handle.
                                String m_startStr = m_code.substring(0, 2);
                                m_check_time = m_code.substring(2, 15);
                                m_key = m_code.substring(15, 30);
                                String m_code1 = m_code.substring(30, 32);
                                M_ZLog.log("m_startStr=" + m_startStr);
                                M_ZLog.log("m_timeStr=" + m_check_time);
                                M_ZLog.log("m_key=" + m_key);
                                M_ZLog.log("m_code=" + m_code1);
                                // Each of the two setup characters goes separately into
                                // M_Base64ForCheck.init, which must happen before the drag
                                // callback encodes its result.
                                String m_ast = m_code1.substring(0, 1);
                                String m_sss = m_code1.substring(1, 2);
                                M_Base64ForCheck.init(m_ast, m_sss);
                                // The popup is reset, then given the first two characters as an
                                // int; for example "07" gives 7, and text that is not a number
                                // makes parseInt throw.
                                m_checkPopupWindow.m_init();
                                m_checkPopupWindow.m_setStartPosition(Integer.parseInt(m_startStr));
                                InputMethodManager imm = (InputMethodManager) M_LoginActivity.this
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hides the keyboard so it does not cover the popup; flag 2 is
                                // InputMethodManager.HIDE_NOT_ALWAYS.
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(
                                            m_login_password.getWindowToken(), 2);
                                }
                                m_check();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // On network failure no popup was shown yet, so only the waiting indicator and
                // overlay are cleared.
                @Override
                public void onFailure(Exception arg0, Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                    m_removeHideView();
                }
            });

        } else {
            // When offline no request is made; the error is shown as a toast because the tip view
            // belongs to the form.
            M_Toast.showToast(M_LoginActivity.this,
                    getString(R.string.network_error), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Shows the drag popup centered over the root view, swaps the waiting indicator for the
     * overlay again, and leaves that overlay for the popup's dismiss listener to remove.
     */
    private void m_check() {
        m_checkPopupWindow.showAtLocation((View) findViewById(R.id.main),
                Gravity.CENTER, 0, 0);
        m_hideWaiting();
        m_showHideView();
    }

    /**
     * Reached either from a "0" captcha init or from a passed drag check; it fetches server time,
     * builds the encrypted login payload, and hands everything to m_doLogin.
     */
    public void m_login() {
        M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_time) {
                try {
                    JSONObject m_json = new JSONObject();
                    m_json.put("time", m_time);

                    // Starts with the account fields; in mobile mode the phone number becomes the
                    // login name and the SMS code takes the password's place.
                    String m_loginName = m_login_username.getText().toString();
                    String m_password = m_login_password.getText().toString();

                    if (m_mobile_login_area.getVisibility() == View.VISIBLE) {
                        m_loginName = m_mobild_number.getText().toString();
                        m_password = m_mobild_code.getText().toString();
                    }

                    String m_uuid = M_AppContext.DEVICEID;

                    if (m_uuid == null) {
                        WifiManager wifi = (WifiManager) getApplicationContext()
                                .getSystemService(WIFI_SERVICE);
                        if (wifi != null) {
                            m_uuid = wifi.getConnectionInfo().getMacAddress();
                        }
                    }

                    // The payload carries time, login name, password and uuid, and is encrypted
                    // and encoded the same way as the SMS code request.
                    m_json.put("login_name", m_loginName);
                    m_json.put("password", m_password);
                    m_json.put("uuid", m_uuid);

                    byte[] m_json_data = m_json.toString().getBytes();
                    byte[] m_desdata = M_BaseUtil.desEncrypt(m_json_data, M_BaseUtil.LOGIN_KEY);
                    String m_fen = new String(Base64.encodeToString(m_desdata,
                            Base64.NO_WRAP));

                    // Both the plain values and the encrypted string are passed on; the phone path
                    // sends all of them, while the account path sends only m_fen.
                    m_doLogin(m_loginName, m_password, m_uuid, m_fen);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed time fetch closes the popup and clears the waiting state so the user can
            // try again.
            @Override
            public void onFailure(Exception arg0, Request request) {
                m_showTips(getResources().getString(R.string.network_error));
                m_checkPopupWindow.dismiss();
                m_hideWaiting();
                m_removeHideView();
            }
        });
    }

    /**
     * 执行登录操作
     */
    public void m_doLogin(String m_loginName, String m_loginPasswd, String m_deviceID, String m_fen) {
        // Records an analytics event and, when the app device ID is still empty, sets it from
        // M_UUIDUtil. The m_deviceID argument was worked out earlier in m_login, so a new ID set
        // here does not change this request.
        MobclickAgent.onEvent(this, "login_normal_btn_click");
        M_ZLog.i("ZCM", "开始执行");
        m_showWaiting();
        if (M_AppContext.DEVICEID == null || M_AppContext.DEVICEID.length() == 0) {
            M_AppContext.DEVICEID = M_UUIDUtil.getUUID();
        }
        if (m_mobile_login_area.getVisibility() == View.VISIBLE) {
            M_Doc88Api.m_loginByPhone(m_loginName, m_loginPasswd, m_deviceID, m_fen, new M_RequestCallBack<String>() {

                @Override
                public void onSuccess(String m_result) {
                    // Phone logins save an empty password in the local user record; the SMS code
                    // is not stored.
                    String m_userName = m_mobild_number.getText().toString();
                    String m_password = "";
                    m_parse_result(m_result, m_userName, m_password);
                }

                @Override
                public void onFailure(Exception arg0, Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                }
            });
        } else {
            // Account login sends only the encrypted payload; the username and password for the
            // local record are read again from the fields when the response arrives.
            M_Doc88Api.m_login(m_fen, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String m_result) {
                    String m_userName, m_password;
                    m_userName = m_login_username.getText().toString();
                    m_password = m_login_password.getText().toString();
                    m_parse_result(m_result, m_userName, m_password);
                }

                @Override
                public void onFailure(Exception arg0, Request request) {
                    m_showTips(getResources().getString(R.string.network_error));
                    m_hideWaiting();
                }
            });
        }
        M_ZLog.i("ZCM", "执行完毕");
    }

    /**
     * Handles both login paths. Result 1 saves the user, preferences and app-wide user, then
     * closes the screen; results 3 and 4 show the server message; any other result shows a message
     * only if one is present.
     */
    private void m_parse_result(String m_result, String m_userName, String m_password) {
        JSONObject m_json;
        try {
            // The waiting indicator is hidden first, whatever the result.
            m_hideWaiting();
            m_json = new JSONObject(m_result);

            int m_log_result = m_json.getInt("result");

            if (m_log_result == 1) {
                // A non-empty username records the normal-success event and an empty one the other
                // event; the phone path passes the phone number, so it counts as non-empty.
                if (m_userName != null && m_userName.length() != 0) {
                    MobclickAgent.onEvent(M_LoginActivity.this, "login_normal_success");
                } else {
                    MobclickAgent.onEvent(M_LoginActivity.this, "login_weixin_success");
                }
                M_User m_user = new M_User();
                m_user.setUsername(m_userName);
                // Looks up a stored row by username so a repeat login updates that row instead of
                // inserting another one.
                M_User m_db_user = m_dbUtils.findFirst(Selector
                        .from(M_User.class).where("username", "=",
                                m_userName));
                if (m_db_user != null) {
                    m_user = m_db_user;
                }
                // Response fields are read through M_JsonUtil; logindate is set to now, which
                // makes this user the one m_initView prefills next time.
                m_user.setHead_icon(M_JsonUtil.m_getString(m_json, "face"));
                m_user.setLogindate(new Date());
                m_user.setNickname(M_JsonUtil.m_getString(m_json, "nick_name"));
                // The password comes from the caller: the typed password for account login, an
                // empty string for phone login.
                m_user.setPassword(m_password);
                m_user.setTokenid(M_JsonUtil.m_getString(m_json, "tokenId"));
                m_user.setAccess_token(M_JsonUtil.m_getString(m_json, "access_token"));
                m_user.setAccess_token_life(M_JsonUtil.m_getLong(m_json, "time"));
                m_user.setM_member_id(M_JsonUtil.m_getString(m_json, "member_id"));
                m_user.setM_pidToken(M_JsonUtil.m_getString(m_json, "pidTokenId"));
                if (m_db_user != null) {
                    m_dbUtils.update(m_user);
                } else {
                    m_dbUtils.save(m_user);
                }
                if (m_json.has("message")) {
                    m_showTips(m_json.getString("message"));
                }
                // The app-wide user must be set before the preference writes below, because the
                // import-flag key reads its username through getM_user.
                M_AppContext.setM_user(m_user);
                SharedPreferences m_setting = M_AppContext
                        .getAppctx()
                        .getSharedPreferences("READER_SETTINGS",
                                MODE_PRIVATE);
                SharedPreferences.Editor m_edit = m_setting.edit();

                // The import flag key ends with the username, so a user "u1" gets
                // "READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATAu1", reset to false on each login.
                m_edit.putBoolean("READER_AUTOLOGIN", true);
                m_edit.putBoolean(
                        "READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA"
                                + M_AppContext.getM_user().getUsername(),
                        false);

                m_edit.putString("VIP_EXPIRE",
                        M_JsonUtil.m_getString(m_json, "vip_expire"));
                // Can-recharge is true only when "recharge" is present and equals 1; a missing key
                // or any other value stores false.
                if (m_json.has("recharge")) {
                    if (m_json.getInt("recharge") == 1) {
                        m_edit.putBoolean("READER_CAN_RECHARGE", true);
                    } else {
                        m_edit.putBoolean("READER_CAN_RECHARGE", false);
                    }
                } else {
                    m_edit.putBoolean("READER_CAN_RECHARGE", false);
                }

                // Uses the same rule for vip_limit: true only for a present value of 1.
                if (m_json.has("vip_limit")) {
                    if (m_json.getInt("vip_limit") == 1) {
                        m_edit.putBoolean("SHOW_VIP_ENTRANCE", true);
                    } else {
                        m_edit.putBoolean("SHOW_VIP_ENTRANCE", false);
                    }
                } else {
                    m_edit.putBoolean("SHOW_VIP_ENTRANCE", false);
                }
                // VIP state is true only when is_vip reads as 1 through M_JsonUtil.
                if (M_JsonUtil.m_getInt(m_json, "is_vip") == 1) {
                    m_edit.putBoolean("VIP_STATE", true);
                } else {
                    m_edit.putBoolean("VIP_STATE", false);
                }

                // apply writes the preferences in the background; m_goBack then sets the result
                // code and finishes the activity.
                m_edit.apply();
                m_goBack(null);
            } else if (m_log_result == 3) {
                m_showTips(m_json.getString("message"));
            } else if (m_log_result == 4) {
                m_showTips(m_json.getString("message"));
            } else {
                if (m_json.has("message")) {
                    m_showTips(m_json.getString("message"));
                }
            }
            // Reached for every result code unless an exception is thrown first; dismissing also
            // fires the listener that removes the overlay.
            m_checkPopupWindow.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a tip that fades in over 500 ms, stays 1000 ms, fades out over 500 ms and then becomes
     * GONE, about 2 seconds in total; each call starts fresh animations on the same view.
     */
    private void m_showTips(String m_str) {
        m_login_tip.setText(m_str);
        m_login_tip.setVisibility(View.VISIBLE);
        AlphaAnimation m_a1 = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation m_aa2 = new AlphaAnimation(1.0f, 0.0f);
        m_a1.setDuration(500);
        m_aa2.setDuration(500);
        m_aa2.setStartOffset(1000);
        m_a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The fade-out starts only after the fade-in ends; its start offset supplies the
                // 1000 ms pause while fully visible.
                m_login_tip.startAnimation(m_aa2);
            }
        });
        m_aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                m_login_tip.setVisibility(View.GONE);
            }
        });
        m_login_tip.startAnimation(m_a1);

    }

    // 登录邮箱清空
    public void m_onCleanClick(View v) {
        // Clears the password too; the watchers then hide the icon and switch the confirm button
        // back to the light color.
        m_login_email_clean.setVisibility(View.GONE);
        m_login_username.setText("");
        m_login_password.setText("");
    }

    // 点击小眼睛显示、隐藏密码
    public void onShowPwdBtnClick(View v) {
        if (!m_bDisplayFlg) {
            // 显示密码
            m_login_password
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            String pwd = m_login_password.getText().toString();
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            m_login_password.setSelection(pwd.length());
            m_login_password_show
                    .setImageResource(R.mipmap.icon_login_show_password);
        } else {
            // 隐藏密码
            m_login_password.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            String pwd = m_login_password.getText().toString();
            m_login_password.setSelection(pwd.length());
            m_login_password_show
                    .setImageResource(R.mipmap.icon_login_hide_password);
        }
        m_bDisplayFlg = !m_bDisplayFlg;
    }

    /**
     * 返回
     */
    public void m_goBack(View v) {
        // Both the back button and a successful login end here; the result code is 778 when
        // M_AppContext.isDefaultUser() is true and 779 otherwise, so the caller can tell the two
        // cases apart.
        if (M_AppContext.isDefaultUser()) {
            setResult(778);
        } else {
            setResult(779);
        }
        finish();
    }

    /**
     * 找回密码
     */
    public void m_toFindPassword(View v) {
        // Opens the find-password screen without requesting a result; that flow can return a
        // username through onNewIntent.
        Intent m_intent = new Intent(this, M_FindPasswordActivity.class);
        startActivity(m_intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
