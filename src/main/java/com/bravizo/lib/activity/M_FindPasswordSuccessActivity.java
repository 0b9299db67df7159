/*
 * Confirmation screen after a recovery request. It shows the email handed over by
 * M_FindPasswordActivity, can repeat the same m_forgetPass request, and can open M_LoginActivity
 * with the username and email. Both values come only from the starting intent, so they are null if
 * it lacks them.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_FindPasswordSuccessActivity extends M_BaseActivity {
	private TextView m_email_txt;
	private String m_find_password_email ;
	private String m_find_password_username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password_success);
		
		m_email_txt = (TextView) findViewById(R.id.find_password_email);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
		findViewById(R.id.find_password_cofirm_btn).setOnClickListener(this::m_goLogin);
		findViewById(R.id.find_password_resend).setOnClickListener(this::m_resend_email);

		m_find_password_email = getIntent().getStringExtra("find_password_email");
		m_find_password_username = getIntent().getStringExtra("find_password_username");
		m_email_txt.setText(m_find_password_email);
	}
	
	public void m_goBack(View v){
		finish();
	}
	
	public void m_goLogin(View v){
		Intent intent = new Intent(M_FindPasswordSuccessActivity.this,M_LoginActivity.class);
		intent.putExtra("find_password_email", m_find_password_email);
		intent.putExtra("find_password_username", m_find_password_username);
		// M_LoginActivity is singleTask: the login under this screen comes back (onNewIntent) and this screen closes.
		startActivity(intent);
	}
	
	public void m_resend_email(View v){
		if(M_BaseUtil.isNetworkAvailable()){
			// Sends the values received from the previous screen unchanged, so a resend repeats
			// the first request.
			M_Doc88Api.m_forgetPass(m_find_password_username, m_find_password_email, new M_RequestCallBack<String>() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject responseObj = new JSONObject(json);
						int result = M_JsonUtil.m_getInt(responseObj, "result");
						// Both branches show the server's message and the screen stays open either
						// way; the result decides nothing else here.
						if(result == 1){
							m_toast(M_JsonUtil.m_getString(responseObj, "message"));
						}else{
							m_toast(M_JsonUtil.m_getString(responseObj, "message"));
						}
					} catch (JSONException e) {
						// A malformed reply is only logged.
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Exception arg0, Request arg1) {
					m_toast(getString(R.string.network_error));
				}
			});
		}else{
			m_toast(getString(R.string.network_error));
		}
	}
}
