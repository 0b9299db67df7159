/*
 * Asks the server whether a newer build of the app exists and reports the answer in one of three
 * ways: a toast saying the app is current, a supplied TextView turned into a download button, or
 * an upgrade dialog. The request runs asynchronously. Its callback looks up the current activity
 * at the moment the response arrives and acts only when that activity is the main screen or the
 * version-settings screen. A download starts by storing the package URL and checksum in the shared
 * app context and then starting the update service. Background checks limit how often the dialog
 * appears, using a stored version code and the time of the last prompt.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_PersonalSettingVersionActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_UpdateDialog;
import com.bravizo.lib.service.M_UpdateService;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.ok.M_RequestParams;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class M_CheckUtils{
	
	/**
	 * Background-or-foreground check with no label to update.
	 */
	public static void checkVersion(boolean isBackground) {
		checkVersion(null, isBackground);
	}
	/**
	 * 进入新版本检查
	 * @param m_tv    可空， 设置后， 有新版本tv变为立即更新 并 可点击
	 * @param isBackground     是否后台检查，后台检查时不提示检查结果，有新版本时弹出升级对话框
	 */
	public static void checkVersion(final TextView m_tv, final boolean isBackground){
		// With no network the method returns silently, so even a foreground check shows no toast.
		if (!M_BaseUtil.isNetworkAvailable()) return;
		if (!isBackground)M_Toast.showToast(M_AppContext.getCurActivity(), "新版本检查中", 0);
		M_ZLog.log("开始检测更新");
		M_OkHttpUtils m_okHttpUtils = M_AppContext.getOkHttpUtils();
		String url = M_AppContext.getWebRoot() + M_AppContext.getApiUrl();
		M_RequestParams params = new M_RequestParams();
		params.m_addBodyParameter("act", "check_new_version");
		// Sends the installed version code so the server can compare it with its latest build.
		params.m_addBodyParameter("old_version", "" + M_AppContext.VERSIONCODE);
		params.m_addBodyParameter("clientType", M_AppContext.m_getClientType());
		// Logs the parameters as a query string, but the request itself posts them in the body.
		M_ZLog.log(url + "?act=" + "check_new_version&old_version=" + M_AppContext.VERSIONCODE + "&clientType=" + M_AppContext.m_getClientType());
		m_okHttpUtils.m_postAsyn(url, params, new M_RequestCallBack<String>(){
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject m_jsonObject = new JSONObject(response);
					M_ZLog.log(response);
					// "message" holds the download URL, since it is later passed to setUpdateUrl.
					// If the key is missing, getString throws and the catch below ends the
					// callback with no user feedback.
					final String message = m_jsonObject.getString("message");
					final String m_md5 = M_JsonUtil.m_getString(m_jsonObject, "md5");
					String verionDescription = "发现新版本,建议立即更新使用.";
					// Falls back to the default text when "description" is absent or empty.
					if(m_jsonObject.has("description")&&m_jsonObject.getString("description").length()!=0){
						verionDescription = m_jsonObject.getString("description");
					}
					final String verionDescription1 = verionDescription;
					String version = M_JsonUtil.m_getString(m_jsonObject, "version_name");
					final String mVersion = version;
					String size = M_JsonUtil.m_getString(m_jsonObject, "size");
					final String mSize = size;
					// A missing version_code defaults to the installed version. If no check
					// version is stored either, both values are equal, so the background test
					// below fails.
					int versionCode = m_jsonObject.has("version_code") ? m_jsonObject.getInt("version_code") : M_AppContext.VERSIONCODE;
					// If the user has left both accepted screens by the time the response arrives,
					// the result is dropped without any message.
					if (m_jsonObject != null && M_AppContext.getCurActivity() != null
							&& (M_AppContext.getCurActivity() instanceof M_MainActivity ||
									M_AppContext.getCurActivity() instanceof M_PersonalSettingVersionActivity)	) {
						// A result of 1 means the server reports an update. Any other value is
						// treated as "already up to date".
						if (m_jsonObject.getInt("result") == 1) {
							SharedPreferences sharedPreferences = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
							// Defaults to the installed version code when nothing has been stored
							// under this key.
							int m_checkVersion = sharedPreferences.getInt("READER_LATEST_CHECK_VERSION", M_AppContext.VERSIONCODE);
							long m_checkTime = sharedPreferences.getLong("READER_LATEST_CHECK_TIME", 0);
							long m_now = System.currentTimeMillis();
							// Whole days since the last prompt, truncated by integer division. For
							// example, 8.9 days gives 8 and passes the "> 7" test, while 7.9 days
							// gives 7 and fails. A first run, with stored time 0, gives a very
							// large value.
							long m_deltaDay = (m_now - m_checkTime) / 1000 / 60 / 60 / 24;
							// A foreground check always goes on. A background check needs both a
							// server version above the stored one and more than seven whole days
							// since the last prompt.
							if((isBackground && versionCode > m_checkVersion && m_deltaDay > 7) || !isBackground){
								if (m_tv != null) {
									m_tv.setText("立即更新");
									m_tv.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {

											Intent updateIntent = new Intent(M_AppContext.getCurActivity(),
													M_UpdateService.class);
											// The URL and checksum are stored before the service
											// starts, so they are in place when it begins.
											M_AppContext.setUpdateUrl(message);
											M_AppContext.setUpdateMD5(m_md5);
											M_AppContext.getCurActivity().startService(
													updateIntent);
											((TextView)v).setText("正在下载更新，请稍候");
										}
									});
								}
								M_ZLog.log("有新版本");
								M_AppContext.isCheckedUpdate = true;
								// Only background checks show the dialog. Foreground checks rely
								// on the TextView, if one was given.
								if(isBackground){
									M_UpdateDialog.Builder builder = new M_UpdateDialog.Builder(M_AppContext.getCurActivity());
									builder.setTitle("软件升级").setMessage(verionDescription1);
									builder.setVersion("最新版本：" + mVersion);
									builder.setSize("版本大小：" + mSize);
									builder.setPositiveButton(
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent updateIntent = new Intent(M_AppContext.getCurActivity(),
															M_UpdateService.class);
													M_AppContext.setUpdateUrl(message);
													M_AppContext.setUpdateMD5(m_md5);
													M_AppContext.getCurActivity().startService(
															updateIntent);
													
												}
											});
									builder.setNegativeButton(
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
									builder.create().show();
									// Records the prompt time when the dialog is shown, whichever
									// button the user later presses. commit writes it
									// synchronously.
									SharedPreferences.Editor e = sharedPreferences.edit();
									e.putLong("READER_LATEST_CHECK_TIME", System.currentTimeMillis());
									e.commit();
								}
								
							}else{
								// A background check that is throttled or finds no newer version
								// stays silent.
								if(!isBackground){
									M_Toast.showToast(M_AppContext.getCurActivity(), "已经是最新版本", 0);
								}
							}
						} else {
							if(!isBackground){
								M_Toast.showToast(M_AppContext.getCurActivity(), "已经是最新版本", 0);
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Exception exception, Request request) {
				// Network failure is only logged and the user is not told.
				M_ZLog.log("网络访问失败");
			}
		});
	}
}
