/*
 * Login entry screen offering account login, registration, a WX authorization login and a network
 * identity login, and reporting the outcome to its caller with result code 778 or 779. Account
 * login and registration run as child activities with request code 777; a 779 result from them
 * closes this screen too. The WX flow ends in a WEIXINLOGIN broadcast caught by
 * M_ThirdPartLoginReceiver, and the identity flow ends in a server response. Both reach
 * m_parse_result, which stores the user in the local database, sets the app's current user and
 * reader preferences, then closes the screen.
 */
package com.bravizo.lib.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.wh.auth.OnCallBack;
import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.Result;
import cn.wh.auth.bean.WParams;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_LoginMainActivity extends M_BaseActivity{
	private DbUtils m_dbUtils;
	/**
	 * Action of the broadcast carrying the WX login outcome; the receiver listens only for this
	 * action, from onCreate until onDestroy.
	 */
	public static final String WEIXINLOGIN = "com.bravizo.lib.WEIXINLOGIN";
	M_ThirdPartLoginReceiver m_receiver;
	M_WaitingDialog m_waitingDialog;
	private IWXAPI api;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_main);
		findViewById(R.id.login_main_to_login).setOnClickListener(this::m_toLogin);
		findViewById(R.id.login_main_to_register).setOnClickListener(this::m_toRegister);
		findViewById(R.id.login_main_to_main).setOnClickListener(this::m_goBack);
		findViewById(R.id.login_main_to_wx_login).setOnClickListener(this::weixinLogin);
		findViewById(R.id.login_main_to_qq_login).setOnClickListener(this::netIdClickToLogin);
		m_dbUtils = M_AppContext.getDbUtils();
		m_receiver = new M_ThirdPartLoginReceiver();
		IntentFilter m_intentFilter = new IntentFilter();
		m_intentFilter.addAction(WEIXINLOGIN);
		// From Android 13 the receiver is registered as not exported; older versions instead
		// require a package-specific permission from senders.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(m_receiver, m_intentFilter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(m_receiver, m_intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}
	private void m_toLogin(View v){
		Intent m_intent = new Intent(this,M_LoginActivity.class);
		// Request code 777 is the one checked in onActivityResult.
		startActivityForResult(m_intent, 777);
	}
	private void m_toRegister(View v){
		Intent m_intent = new Intent(this,M_RegisterActivity.class);
		startActivityForResult(m_intent,777);
	}
	private void m_goBack(View v) {
		// 778 when M_AppContext reports the default user, otherwise 779; the caller tells the two
		// outcomes apart by this code.
		if(M_AppContext.isDefaultUser()) {
			setResult(778);
		}else {
			setResult(779);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through m_goBack so the caller always gets 778 or 779.
		m_goBack(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 779 from the login or register screen makes this screen finish as well, passing its
		// own result up.
		if(requestCode == 777 && resultCode == 779){
			m_goBack(null);
		}
	}

	/**
	 * 微信登陆
	 */
	public void weixinLogin(View view) {
		//发起微信授权
		MobclickAgent.onEvent(this, "login_weixin_btn_click");
		// The waiting dialog stays up until the WEIXINLOGIN broadcast or m_parse_result dismisses
		// it; if the WX app is not installed it is closed right here.
		m_waitingDialog = new M_WaitingDialog.Builder(this).create();
		m_waitingDialog.show();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "doc88_login";
		api = WXAPIFactory.createWXAPI(this, M_AppContext.wxAppId, false);
		if(api.isWXAppInstalled()){
			api.sendReq(req);
		}else{
			m_waitingDialog.dismiss();
			M_Toast.showToast(this,"对不起，您没有安装微信",Toast.LENGTH_LONG);
		}
	}

	/**
	 * 网络身份证快速登录
	 * @param view
	 */
	public void netIdClickToLogin(View view){
		// 参数一：商户号
		// 参数二：渠道
		// 参数三：序列号
		//参数四：当前环境 1正式环境 2测试环境
		String mchId = "YOUR_MCH_ID";
		String channelId = "0001";
		String custId = "YOUR_CUST_ID";
		int env = 1;
		final WParams wParams = new WParams(mchId,channelId,custId,env);
		WAuthService wAuthService = new WAuthService(this,wParams);
		M_ZLog.e("入参："+new Gson().toJson(wParams));
		wAuthService.getAuthResult(new OnCallBack() {
			@Override
			public void onResult(Result result) {
				M_ZLog.e("网络身份认证："+result.getResultCode());
				// Only the result code C0000000 continues; any other code ends the flow without a
				// message.
				if("C0000000".equals(result.getResultCode())){
					String idCardAuthData = result.getResultData().getIdCardAuthData();
					String certPwdData = result.getResultData().getCertPwdData();
					result.getResultData().getExtrasData();
					//请求我们自己的平台接口服务器解析数据 调用网络身份详情接口
					M_Doc88Api.m_autgLoginInfo(idCardAuthData, certPwdData, new M_RequestCallBack<String>() {
						@Override
						public void onSuccess(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String result = M_JsonUtil.m_getString(jsonObject, "result");
								String message = M_JsonUtil.m_getString(jsonObject, "msg");
								String pidTokenId = M_JsonUtil.m_getString(jsonObject, "pidTokenId");
								if("1".equals(result)){//如果成功进入登录逻辑
									m_parse_result(response,pidTokenId);
								}else if("2".equals(result)){//需要绑定已有账号或创建新账号
									showAuthDialog(pidTokenId);
								}else {//失败信息提示
									m_toast(message);
								}
							} catch (JSONException e) {
								// A response that is not valid JSON is rethrown as a
								// RuntimeException on the callback's thread.
								throw new RuntimeException(e);
							}
						}

						@Override
						public void onFailure(Exception ex, Request request) {

						}
					});
				}
			}
		});
	}
	/**
	 * 处理登录结果
	 * @param response
	 */
	private void m_parse_result(String response,String pidTokenId){
		try {
			// The waiting dialog is hidden first, whichever result follows.
			m_hideWaiting();
			JSONObject jsonObject = new JSONObject(response);
			int result = jsonObject.getInt("result");
			if(result==1){
				String username = M_JsonUtil.m_getString(jsonObject, "login_name");
				// An empty or missing login_name is counted as a WX login event, any other as a
				// normal login; the user is still looked up and saved under that name.
				if(username==null||username.length()==0){
					MobclickAgent.onEvent(M_LoginMainActivity.this, "login_weixin_success");
				}else{
					MobclickAgent.onEvent(M_LoginMainActivity.this, "login_normal_success");
				}
				M_User m_user = new M_User();
				m_user.setUsername(username);
				// An existing row with the same username is reused, so the setters below overwrite
				// it and update replaces it; otherwise a new row is saved.
				M_User m_db_user = m_dbUtils.findFirst(Selector.from(M_User.class).where("username", "=", username));
				if(m_db_user != null){
					m_user = m_db_user;
				}
				m_user.setHead_icon(M_JsonUtil.m_getString(jsonObject, "face"));
				m_user.setLogindate(new Date());
				m_user.setNickname(M_JsonUtil.m_getString(jsonObject,"nick_name"));
				// The password is stored as an empty string for every login that reaches this
				// method.
				m_user.setPassword("");
				m_user.setTokenid(M_JsonUtil.m_getString(jsonObject, "tokenId"));
				m_user.setAccess_token(M_JsonUtil.m_getString(jsonObject,"access_token"));
				m_user.setAccess_token_life(M_JsonUtil.m_getLong(jsonObject, "time"));
				m_user.setM_member_id(M_JsonUtil.m_getString(jsonObject,"member_id"));
				m_user.setM_pidToken(M_JsonUtil.m_getString(jsonObject,"pidTokenId"));
				if(m_db_user != null) {
					m_dbUtils.update(m_user);
				}else {
					m_dbUtils.save(m_user);
				}
				// The message is shown only when present, so the steps below always run.
				if(jsonObject.has("message")){
					m_toast(jsonObject.getString("message"));
				}
				M_AppContext.setM_user(m_user);
				// Preferences go to READER_SETTINGS: auto login on, the per-user import flag
				// cleared, USER_WX set and the VIP expiry copied.
				SharedPreferences.Editor m_editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit();
				m_editor.putBoolean("READER_AUTOLOGIN", true);
				m_editor.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
				m_editor.putBoolean("USER_WX", true);
				m_editor.putString("VIP_EXPIRE", M_JsonUtil.m_getString(jsonObject, "vip_expire"));
				// A missing recharge key counts as allowed; when present, only the value 1 allows
				// it.
				if(jsonObject.has("recharge")){
					if(jsonObject.getInt("recharge") == 1){
						m_editor.putBoolean("READER_CAN_RECHARGE",true);
					}else{
						m_editor.putBoolean("READER_CAN_RECHARGE",false);
					}
				}else{
					m_editor.putBoolean("READER_CAN_RECHARGE",true);
				}

				// Unlike recharge, a missing vip_limit hides the entrance; only the value 1 shows
				// it.
				if(jsonObject.has("vip_limit")){
					if(jsonObject.getInt("vip_limit")==1){
						m_editor.putBoolean("SHOW_VIP_ENTRANCE",true);
					}else{
						m_editor.putBoolean("SHOW_VIP_ENTRANCE",false);
					}
				}else{
					m_editor.putBoolean("SHOW_VIP_ENTRANCE",false);
				}

				if(M_JsonUtil.m_getInt(jsonObject, "is_vip")==1){
					m_editor.putBoolean("VIP_STATE",true);
				}else{
					m_editor.putBoolean("VIP_STATE",false);
				}
				// commit writes synchronously, so the settings are stored before m_goBack finishes
				// the activity.
				m_editor.commit();
				m_goBack(null);
			}else if(result == 3){
				m_toast(jsonObject.getString("message"));
			}else if(result == 4){
				m_toast(jsonObject.getString("message"));
			}else{
				if(jsonObject.has("message")){
					m_toast(jsonObject.getString("message"));
				}
			}
			if(m_waitingDialog!=null){
				m_waitingDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Offers two paths for the token: creating a new account calls the server with it and feeds
	 * the reply to m_parse_result, while binding opens M_BindUserNameActivity with the same token.
	 */
	private void showAuthDialog(String cardId){
		M_ConfirmDialog.Builder m_right_builder = new M_ConfirmDialog.Builder(M_LoginMainActivity.this);
		m_right_builder.setTitle("提示").setMessage("请选择绑定已有账号或者创建新账号")
				.setPositiveButton("创建新账号",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						M_Doc88Api.m_autgLogin(cardId, new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String response) {
								m_parse_result(response,cardId);
							}

							@Override
							public void onFailure(Exception ex, Request request) {

							}
						});
						dialog.dismiss();
					}
				}).setPositiveButtonColor(R.color.doc88_blue)
				.setNegativeButton("绑定已有账号", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				M_BindUserNameActivity.start(M_LoginMainActivity.this,cardId);
				dialog.dismiss();
			}
		}).setNegativeButtonColor(R.color.doc88_blue);
		m_right_builder.create().show();
	}

	public class M_ThirdPartLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The waiting dialog is dismissed for any outcome, but only success 1 passes the
			// response on, with an empty token.
			if(WEIXINLOGIN.equals(intent.getAction())){
				if(m_waitingDialog!=null&&m_waitingDialog.isShowing()){
					m_waitingDialog.dismiss();
				}
				int state = intent.getIntExtra("success",0);
				if(state==1){//登录成功
					String response = intent.getStringExtra("response");
					m_parse_result(response,"");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered here to match the registration made in onCreate.
		if(m_receiver!=null)
		unregisterReceiver(m_receiver);
	}
}
