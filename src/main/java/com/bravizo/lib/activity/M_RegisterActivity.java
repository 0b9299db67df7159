/*
 * Runs the account sign-up screen: it checks email, username and password locally, asks the server
 * whether a slider captcha is needed, and, when it is, shows the slider popup and sends the drag
 * data for checking. A passed or skipped check leads to fetching the server time, sealing the form
 * into a DES-encrypted, Base64 payload and posting the registration. On success the user row is
 * saved or updated, reader preferences are written and the basic-info screen is started with
 * request code 777. The captcha key, server time and M_Base64ForCheck setup are state filled by
 * the captcha init response and read later by the drag callback, so init must finish before any
 * drag result is submitted.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.popup.M_CheckPopupWindow;
import com.bravizo.lib.util.M_Base64ForCheck;
import com.bravizo.lib.util.M_BaseUtil;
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

public class M_RegisterActivity extends M_BaseActivity {
	private EditText m_register_email;
	private EditText m_register_username;
	private EditText m_register_password;
	private TextView m_register_tip;

	private ImageView m_register_email_clean;
	private ImageView m_register_password_show;
	private ImageView m_register_check_box_confir_privacy;
	private TextView m_register_cofirm_btn;

	/**
	 * Starts false, so registration is blocked until the privacy check box is tapped; each tap
	 * flips this flag and swaps the check icon.
	 */
	private boolean m_isConfirmPrivacy = false;

	private DbUtils m_dbUtils;

	// 滑动Check
	M_CheckPopupWindow m_checkPopupWindow;
	/**
	 * Server time cut from characters 2 to 14 of the captcha init data; sent back as serverTime in
	 * the drag payload.
	 */
	private String m_check_time;
	/**
	 * Captcha key cut from characters 15 to 29 of the init data; it must be set by
	 * m_check_username_ok before m_onDragFinish builds its payload.
	 */
	private String m_key;
	/**
	 * JSON drag payload before encoding; rewritten on every drag finish.
	 */
	private String m_data;
	
	private String m_edit_text;

	@Override
	protected void onCreate(Bundle m_savedInstanceState) {
		super.onCreate(m_savedInstanceState);
		setContentView(R.layout.activity_register);
		// Shared xUtils database, used after a successful registration to save or update the
		// M_User row.
		m_dbUtils = M_AppContext.getDbUtils();
		// The popup is built before the views are wired, so its listeners exist before any confirm
		// tap can reach m_check.
		m_initCheckPopup();
		m_initView();
	}
	
	@Override
	protected void onActivityResult(int m_requestCode, int m_resultCode,
			Intent m_data) {
		super.onActivityResult(m_requestCode, m_resultCode, m_data);
		// 777 is the code used to start M_RegisterBasicInfoActivity; when that screen ends with
		// 779 this one closes too, and m_goBack then reports 778 or 779 to its own caller.
		if (m_requestCode == 777 && m_resultCode == 779) {  //注册基础信息界面返回779时，此界面直接关闭。
			m_goBack(null);
		}
	}

	public void m_onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			m_goBack(view);
		} else if (id == R.id.register_password_show) {
			onShowPwdBtnClick(view);
		} else if (id == R.id.register_email_clean) {
			m_onCleanClick(view);
		} else if (id == R.id.register_to_agreement) {
			m_onToAgreementClick(view);
		} else if (id == R.id.register_privacy_protection) {
			onToPrivacyProtectionClick(view);
		} else if (id == R.id.register_cofirm_btn) {
			// The confirm button stays clickable whatever its color; only this flag decides
			// whether validation and the captcha step run.
			if(m_isConfirmPrivacy == true)
			{
				m_register_cofirm(view);
			}
			else
			{
				M_Toast.showToast(this, "请勾选同意并接受相关协议和政策");
			}
		} else if (id == R.id.register_check_box_confir_privacy) {
			if(m_isConfirmPrivacy == true)
			{
				m_isConfirmPrivacy = false;
				m_register_check_box_confir_privacy.setImageResource(R.mipmap.icon_check_circle);
			}
			else
			{
				m_isConfirmPrivacy = true;
				m_register_check_box_confir_privacy.setImageResource(R.mipmap.icon_check_circle_checked);
			}
		}
	}

	private void m_initView() {
		m_register_tip = (TextView) findViewById(R.id.register_tip);
		m_register_email = (EditText) findViewById(R.id.register_email);
		m_register_username = (EditText) findViewById(R.id.register_username);
		m_register_password = (EditText) findViewById(R.id.register_password);
		m_register_email_clean = (ImageView) findViewById(R.id.register_email_clean);
		m_register_password_show = (ImageView) findViewById(R.id.register_password_show);
		m_register_check_box_confir_privacy = (ImageView) findViewById(R.id.register_check_box_confir_privacy);
		m_register_cofirm_btn = (TextView) findViewById(R.id.register_cofirm_btn);
		findViewById(R.id.back).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_password_show).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_email_clean).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_to_agreement).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_privacy_protection).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_cofirm_btn).setOnClickListener(this::m_onClick);
		findViewById(R.id.register_check_box_confir_privacy).setOnClickListener(this::m_onClick);

		// Shows the clear icon only while the email has text; like the two watchers below, it
		// colors the confirm button dark blue only when all three fields are non-empty, which is
		// purely visual.
		m_register_email.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					if (m_register_email_clean.getVisibility() != View.VISIBLE) {
						m_register_email_clean.setVisibility(View.VISIBLE);
					}
				} else {
					if (m_register_email_clean.getVisibility() != View.GONE) {
						m_register_email_clean.setVisibility(View.GONE);
					}
				}
				
				if(m_register_email.length() > 0 && m_register_username.length() > 0  && m_register_password.length() > 0){
					m_register_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
				}
				else
				{
					m_register_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Leaving the email field starts the server availability check only when it has text; an
		// empty field gets a local tip instead.
		m_register_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 邮箱的判断
					if (m_register_email.getText().length() == 0) {
						m_showTips("邮箱不能为空");
					}
					else
					{
						m_check_email();
					}
				}
			}
		});

		// Same pattern for the username; no length rule is applied here, so a three-character name
		// still goes to m_check_username.
		m_register_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 用户名的判断
					if (m_register_username.getText().length() == 0) {
						m_showTips("用户名不能为空");
					}		
					else
					{
						m_check_username();
					}
				}
			}
		});

		// The password has no server check; losing focus only warns when it is empty.
		m_register_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// 密码的判断
					if (m_register_password.getText().length() == 0) {
						m_showTips("密码不能为空");
					}
				}
			}
		});
		
		m_register_username.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(m_register_email.length() > 0 && m_register_username.length() > 0  && m_register_password.length() > 0){
					m_register_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
				}
				else
				{
					m_register_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});		
		
		m_register_password.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(m_register_email.length() > 0 && m_register_username.length() > 0  && m_register_password.length() > 0){
					m_register_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
				}
				else
				{
					m_register_cofirm_btn.setBackgroundResource(R.color.btn_light_blue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void m_initCheckPopup() {
		m_checkPopupWindow = new M_CheckPopupWindow(this);
		// Any dismissal, by the user or by the failure paths below, removes the overlay shown by
		// m_showHideView.
		m_checkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						m_removeHideView();
					}
				});

		// Runs when the slider drag ends; builds the check payload from the key and server time
		// kept by m_check_username_ok plus the drag start and end positions and times, all stored
		// as strings.
		m_checkPopupWindow.setM_OnGetDragData(new M_CheckPopupWindow.M_OnGetDragData() {
			@Override
			public void m_onDragFinish(String[] m_position, int m_imgDragX,
					long m_imgDragTime, int m_lineEndX, long m_nowTime) {				
				JSONObject m_json = new JSONObject();
				try {
					m_json.put("key", m_key);
					m_json.put("serverTime", m_check_time);
					m_json.put("startX", "" + m_imgDragX);
					m_json.put("startTime", "" + m_imgDragTime);
					m_json.put("endX", "" + m_lineEndX);
					m_json.put("endTime", "" + m_nowTime);
					// Joins the track points with commas, e.g. {"10","12","15"} becomes
					// "10,12,15"; an empty array gives an empty string.
					StringBuffer m_sb = new StringBuffer();
					for (int i = 0; i < m_position.length; i++) {
						if (i != 0) {
							m_sb.append(",");
						}
						m_sb.append(m_position[i]);
					}
					m_json.put("data", m_sb.toString());
					m_data = m_json.toString();
					M_ZLog.log(m_data);
					byte[] m_data_bytes = m_data.getBytes();
					// Uses the state set by M_Base64ForCheck.init from the two code characters of
					// the current captcha, so a drag from an older init would be encoded with that
					// older setup.
					m_data_bytes = M_Base64ForCheck.encode(m_data_bytes);

					M_Doc88Api.m_captcha_check(new String(m_data_bytes), new M_RequestCallBack<String>() {
						@Override
						public void onSuccess(String m_response) {
							M_ZLog.log("m_response=" + m_response);
							try {
								JSONObject jsonObject = new JSONObject(m_response);
								int m_result = jsonObject.getInt("result");
								// Result 1 means the slide passed; the fields are read again here,
								// so edits made while the popup was open are what get sent.
								if (m_result == 1) {
									String m_email = m_register_email.getText().toString();
									String m_username = m_register_username.getText().toString();
									String m_password = m_register_password.getText().toString();
									m_register(m_email, m_username, m_password, "1");
								} 
								else {
									// On a failed slide the popup, waiting indicator and overlay
									// are all cleared so the user can tap confirm again and get a
									// fresh captcha.
									m_showTips("校验失败");
									m_checkPopupWindow.dismiss();
									m_hideWaiting();
									m_removeHideView();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Exception m_e, Request m_request) {
							m_toast("网络异常");
							m_checkPopupWindow.dismiss();
							m_hideWaiting();
							m_removeHideView();
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

// business --------------------------

	private void m_register_cofirm(View view) {
		// The analytics event is sent on every confirm tap, before any validation.
		MobclickAgent.onEvent(M_RegisterActivity.this, "register_btn_click");

		// 邮箱的判断
		if (m_register_email.getText().length() == 0) {
			m_showTips("邮箱不能为空");
			return;
		}
		// 用户名的判断
		if (m_register_username.getText().length() == 0) {
			m_showTips("用户名不能为空");
			return;
		} else {
			// Bounds are inclusive: 6 and 16 characters pass, 5 or 17 fail.
			if (m_register_username.length() < 6 || m_register_username.length() > 16) {
				m_showTips("请输入6到16个字符的范围内用户名");
				return;
			}
		}
		// 密码的判断
		if (m_register_password.getText().length() == 0) {
			m_showTips("密码不能为空");
			return;
		} else {
			if (m_register_password.getText().length() < 8) {
				m_showTips("密码不能少于8位");
				return;
			}
			//密码不能为纯数字
			String pwd = m_register_password.getText().toString();
			// Whole-string match, so "12345678" is rejected while "1234567a" passes.
			if(pwd.matches("[0-9]+")){
				m_showTips("请不要用纯数字来作为密码");
				return;
			}
		}
		
		// Despite its name this starts the captcha step; username availability is not checked
		// again here.
		m_check_username_ok();
	}
	
	private void m_check() {
		// Shows the slider centered over the root view; the waiting indicator is hidden but the
		// overlay stays until the popup's dismiss listener removes it.
		m_checkPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
		m_hideWaiting();
		m_showHideView();
	}

	/**
	 * 开始注册
	 */
	private void m_register(final String m_email, final String m_username, final String m_password, final String m_checkagreement) {
		// The server time is fetched first and placed in the payload as time; registration
		// continues only inside this callback.
		M_Doc88Api.m_get_service_time(new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				JSONObject jsonObject = new JSONObject();
				String deviceid = M_AppContext.DEVICEID;

				// The payload uuid falls back to the Wi-Fi MAC address when no device id is set;
				// m_doRegister then assigns a generated UUID for its separate device id argument,
				// so on that path the two values differ.
				if (deviceid == null) {
					WifiManager m_wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (m_wifiManager != null) {
						WifiInfo m_wifiInfo = m_wifiManager.getConnectionInfo();  
						deviceid = m_wifiInfo.getMacAddress(); 
					}
				}

				try {
					jsonObject.put("time", m_response);
					jsonObject.put("login_name", m_username);
					jsonObject.put("password", m_password);
					// re_password repeats the password because the form has no confirmation field.
					jsonObject.put("re_password", m_password);
					jsonObject.put("uuid", deviceid);
					jsonObject.put("email", m_email);

					String m_str = jsonObject.toString();					
					// DES-encrypts with M_BaseUtil.LOGIN_KEY, then Base64 with NO_WRAP, so the
					// payload is one line of ASCII with no newlines.
					byte[] m_data = M_BaseUtil.desEncrypt(m_str.getBytes(), M_BaseUtil.LOGIN_KEY);
					byte[] m_json = Base64.encodeToString(m_data, Base64.NO_WRAP).getBytes();
					String m_phpstr = new String(m_json);

					m_doRegister(m_phpstr, m_email, m_username, m_password, m_checkagreement);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception m_e, Request m_request) {
				m_toast("网络异常");
				m_checkPopupWindow.dismiss();
				m_hideWaiting();
				m_removeHideView();
			}
		});
	}

	public void m_doRegister(final String m_phpstr, final String m_email, final String m_loginname, final String m_password, final String m_checkagreement) {
		// Popup, waiting indicator and overlay are cleared before the request, so the register
		// call itself runs with no progress display.
		m_checkPopupWindow.dismiss();
		m_hideWaiting();
		m_removeHideView();
		// A null or empty device id is replaced with a generated UUID and kept in M_AppContext, so
		// later calls reuse it.
		if(M_AppContext.DEVICEID == null || M_AppContext.DEVICEID.length() == 0){
			M_AppContext.DEVICEID = M_UUIDUtil.getUUID();
		}
		
		M_Doc88Api.m_register(m_phpstr, m_email, m_loginname, m_password, m_checkagreement, M_AppContext.DEVICEID, new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				M_ZLog.log("onSuccess");
				try {
					JSONObject m_data_json = new JSONObject(m_response);
					int m_result = m_data_json.getInt("result");
					if (m_result == 1) {
						MobclickAgent.onEvent(M_RegisterActivity.this, "register_success");
						M_User u = new M_User();
						u.setUsername(m_loginname);
						// Looks up an existing row by login name so registering the same name
						// again updates that row instead of adding a second one.
						M_User user = m_dbUtils.findFirst(Selector.from(M_User.class).where("username", "=", m_loginname));
						if (user != null) {
							u = user;
						}
						// getString and getLong throw when face, nick_name, tokenId, access_token
						// or time is missing, which lands in the JSONException catch with nothing
						// saved and no screen change.
						u.setHead_icon(m_data_json.getString("face"));
						u.setLogindate(new Date());
						u.setNickname(m_data_json.getString("nick_name"));
						u.setPassword(m_password);
						u.setTokenid(m_data_json.getString("tokenId"));
						u.setAccess_token(m_data_json.getString("access_token"));
						u.setAccess_token_life(m_data_json.getLong("time"));
						u.setM_member_id(M_JsonUtil.m_getString(m_data_json, "member_id"));
						M_ZLog.log("当前用户的tokenid已设置");
						// The same flag from the lookup picks update or save, so the row id of an
						// existing user is kept.
						if (user != null) {
							m_dbUtils.update(u);
						} else {
							m_dbUtils.save(u);
						}
						if (m_data_json.has("message")) {
							m_toast(m_data_json.getString("message"));
						}
						// The new user becomes the app's current user before the preferences are
						// written and the next screen opens.
						M_AppContext.setM_user(u);
						
						//配置读取器是否可以收费
						SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						
						// READER_CAN_RECHARGE is written only when recharge is present: 1 gives
						// true, any other number false; without the key the stored value is left
						// unchanged.
						if(m_data_json.has("recharge")){
							if(m_data_json.getInt("recharge") == 1){
								editor.putBoolean("READER_CAN_RECHARGE", true);
							}
							else{
								editor.putBoolean("READER_CAN_RECHARGE", false);
							}
						}
						
						// Auto-login is always switched on after registering; commit writes the
						// preferences synchronously.
						editor.putBoolean("READER_AUTOLOGIN", true);
						editor.commit();
								
						Intent intent = new Intent(M_RegisterActivity.this, M_RegisterBasicInfoActivity.class);
						// Request code 777 is what onActivityResult matches to close this screen
						// along with the basic-info screen.
						startActivityForResult(intent, 777);	
					} 
					else {
						// Codes 2 to 8 only choose a log line; the user always sees the server's
						// message text, and a missing message throws into the catch with no tip.
						if (m_result == 2) {
							M_ZLog.log("用户名错误");
						} else if (m_result == 3) {
							M_ZLog.log("密码错误");
						} else if (m_result == 4) {
							M_ZLog.log("重复错误");
						} else if (m_result == 5) {
							M_ZLog.log("email错误");
						} else if (m_result == 6) {
							M_ZLog.log("验证码错误");
						} else if (m_result == 8){
							M_ZLog.log("注册失败，请联系网站QQ客服");
						}
						m_showTips(m_data_json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}				
			}

			@Override
			public void onFailure(Exception m_e, Request m_request) {
				m_toast("网络异常");
			}
		});
		M_ZLog.i("ZCM","执行完毕");
	}

	/**
	 * 注册前检测用户名是否存在
	 */
	public void m_check_username() {
		M_ZLog.log("m_check_username");
		M_Doc88Api.m_check_username(m_register_username.getText().toString(), new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				try {
					JSONObject m_data_json = new JSONObject(m_response);
					// Any result other than 1 shows the server message; on network failure nothing
					// is shown, so the check is advisory only.
					int m_result = M_JsonUtil.m_getInt(m_data_json, "result");
					if (m_result != 1) {
						m_showTips(M_JsonUtil.m_getString(m_data_json, "message"));
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception m_e, Request m_request) {

			}
		});
	}
	
	/**
	 * 初始化滑动校验，无需校验时直接注册
	 */
	public void m_check_username_ok() {
		M_ZLog.log("m_check_username");
		m_showWaiting();
		m_showHideView();
		M_Doc88Api.m_captcha_init(new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				M_ZLog.log("m_response=" + m_response);
				try {
					JSONObject m_json = new JSONObject(m_response);
					// data "0" means no slider is needed and registration goes ahead at once; any
					// other value is a fixed-width string sliced by position below.
					String m_data = m_json.getString("data");
					if (m_data != null) {						
						if ("0".equals(m_data)) {
							String m_email = m_register_email.getText().toString();
							String m_username = m_register_username.getText().toString();
							String m_password = m_register_password.getText().toString();
							
							m_register(m_email, m_username, m_password, "1");
						} else {
							// Layout by index: 0 to 1 start position, 2 to 14 server time (13
							// characters), 15 to 29 key (15 characters), 30 to 31 two code
							// characters; a value shorter than 32 characters throws
							// StringIndexOutOfBoundsException, which the JSONException catch does
							// not handle.
							String m_startStr = m_data.substring(0, 2);
							m_check_time = m_data.substring(2, 15);
							m_key = m_data.substring(15, 30);
							String m_code = m_data.substring(30, 32);
							M_ZLog.log("m_startStr=" + m_startStr);
							M_ZLog.log("m_timeStr=" + m_check_time);
							M_ZLog.log("m_key=" + m_key);
							M_ZLog.log("m_code=" + m_code);
							String m_A = m_code.substring(0, 1);
							String m_B = m_code.substring(1, 2);
							M_Base64ForCheck.init(m_A, m_B);
							m_checkPopupWindow.m_init();
							// The first two characters must be digits, since parseInt throws
							// NumberFormatException otherwise, e.g. "07" gives start position 7.
							m_checkPopupWindow.m_setStartPosition(Integer.parseInt(m_startStr));
							// Hides the keyboard so it does not cover the popup.
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
							    imm.hideSoftInputFromWindow(m_register_password.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
							}
							m_check();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception m_e, Request m_request) {
				// Clears both the waiting indicator and the overlay shown at the start of this
				// method, so confirm can be tapped again.
				m_toast("网络异常");
				m_hideWaiting();
				m_removeHideView();
			}
		});
	}

	/**
	 * 注册前检测邮箱是否存在
	 */
	public void m_check_email() {
		M_ZLog.log("m_check_username");
		// Same advisory check as m_check_username, for the email text; only a result other than 1
		// shows a tip.
		M_Doc88Api.m_check_email(m_register_email.getText().toString(), new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String m_response) {
				try {
					JSONObject m_data_json = new JSONObject(m_response);
					int m_result = M_JsonUtil.m_getInt(m_data_json, "result");
					if (m_result != 1) {
						m_showTips(M_JsonUtil.m_getString(m_data_json, "message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception m_e, Request m_request) {

			}
		});
	}

// UI --------------------------

	private void m_showTips(String m_message) {
		// Fades the tip in over 500 ms; when that ends the fade-out waits 1000 ms and then runs
		// 500 ms, so a tip stays on screen about 2 s before being set GONE.
		m_register_tip.setText(m_message);
		m_register_tip.setVisibility(View.VISIBLE);
        AlphaAnimation m_aa1 = new AlphaAnimation(0.0f, 1.0f);
        final AlphaAnimation m_aa2 = new AlphaAnimation(1.0f, 0.0f);
        m_aa1.setDuration(500);
        m_aa2.setDuration(500);
        m_aa2.setStartOffset(1000);
        m_aa1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation m_animation) {

			}

			@Override
			public void onAnimationRepeat(Animation m_animation) {

			}

			@Override
			public void onAnimationEnd(Animation m_animation) {
				m_register_tip.startAnimation(m_aa2);
			}
		});
        m_aa2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation m_animation) {

			}

			@Override
			public void onAnimationRepeat(Animation m_animation) {

			}

			@Override
			public void onAnimationEnd(Animation m_animation) {
				m_register_tip.setVisibility(View.GONE);
			}
		});
        m_register_tip.startAnimation(m_aa1);
	}
	
	/**
	 * 注册协议
	 */
	public void m_onToAgreementClick(View view) {
		// Opens the in-app web page for the registration agreement; the URL comes from
		// M_AppContext.
		Intent intent = new Intent(this, M_WebViewActivity.class);
		intent.putExtra("url", M_AppContext.m_register_web);
		intent.putExtra("title", "注册协议");
		startActivity(intent);
	}
	
	/**
	 * 隐私保护政策
	 */
	public void onToPrivacyProtectionClick(View view) {
		Intent intent = new Intent(this, M_WebViewActivity.class);
		intent.putExtra("url", M_AppContext.m_privacy_protection);
		intent.putExtra("title", "用户隐私保护政策");
		startActivity(intent);
	
	}
	
	/**
	 * Clears all three fields, not just the email; the text watchers then also switch the confirm
	 * button back to light blue.
	 */
	public void m_onCleanClick(View v) {
		m_register_email_clean.setVisibility(View.GONE);
		m_register_email.setText("");
		m_register_username.setText("");
		m_register_password.setText("");
	}
	
	/**
	 * False while the password is masked; flipped after every toggle, so the icon and mask state
	 * stay in step.
	 */
	boolean m_bDisplayFlg = false;
	/**
	 * 密码显示
	 */
	public void onShowPwdBtnClick(View view)
	{			
		if(m_bDisplayFlg == false){
			// The cursor is moved to the end after each switch so further typing continues after
			// the last character.
			m_register_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());		
			String pwd = m_register_password.getText().toString();			
			m_register_password.setSelection(pwd.length());
			m_register_password_show.setImageResource(R.mipmap.icon_login_show_password);
		}
		else{
			m_register_password.setTransformationMethod(PasswordTransformationMethod.getInstance());	
			String pwd = m_register_password.getText().toString();			
			m_register_password.setSelection(pwd.length());
			m_register_password_show.setImageResource(R.mipmap.icon_login_hide_password);
		}
		
		m_bDisplayFlg = !m_bDisplayFlg;
	}

	private void m_goBack(View view) {
		// Reports 778 when M_AppContext.isDefaultUser() is true and 779 otherwise, the same 779
		// that this screen treats as a signal to close when its own child returns it.
		if(M_AppContext.isDefaultUser() == true){
			setResult(778);
		}
		else{
			setResult(779);
		}
		
		finish();
	}
}
