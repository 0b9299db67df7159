/*
 * Password-recovery form: the confirm button turns blue once both username and email have text,
 * and tapping it sends both, trimmed, to M_Doc88Api.m_forgetPass. A result of 1 shows the server
 * message, starts M_FindPasswordSuccessActivity with the same two values and closes this screen.
 * Any other result only shows the message. With no network, or when the request fails, a
 * network-error toast is shown.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_FindPasswordActivity extends M_BaseActivity {
	
	private EditText m_find_password_username;
	private EditText m_find_password_email;
	private TextView m_find_password_cofirm_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		m_find_password_username = (EditText) findViewById(R.id.find_password_username);
		m_find_password_email = (EditText) findViewById(R.id.find_password_email);
		m_find_password_cofirm_btn = (TextView) findViewById(R.id.find_password_cofirm_btn);

		findViewById(R.id.find_password_cofirm_btn).setOnClickListener(this::m_toFindPasswordSuccess);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
		m_initView();
	}
	
	private void m_initView(){
		// Both watchers run the same check on both fields, since editing either one can change
		// whether the form is complete.
		m_find_password_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// length() counts untrimmed text, so a field holding only spaces counts as filled.
				// The colour is only visual: m_toFindPasswordSuccess does not check the fields.
				if(m_find_password_username.length()>0 && m_find_password_email.length()>0){
					m_find_password_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
				}else{
					m_find_password_cofirm_btn.setBackgroundResource(R.color.btn_light_green);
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
		
		m_find_password_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(m_find_password_username.length()>0 && m_find_password_email.length()>0){
					m_find_password_cofirm_btn.setBackgroundResource(R.color.doc88_blue);
				}else{
					m_find_password_cofirm_btn.setBackgroundResource(R.color.btn_light_green);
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
	
	public void m_toFindPasswordSuccess(View v){
		// Checked first, so an offline tap shows the same network_error toast as a failed request
		// without sending anything.
		if(M_BaseUtil.isNetworkAvailable()){
			M_Doc88Api.m_forgetPass(m_find_password_username.getText().toString().trim(), m_find_password_email.getText().toString().trim(), new M_RequestCallBack<String>() {
				@Override
				public void onSuccess(String json) {
					try {
						JSONObject responseObj = new JSONObject(json);
						int result = M_JsonUtil.m_getInt(responseObj, "result");
						// Only result 1 moves on; the "message" value is shown in both branches.
						if(result == 1){
							m_toast(M_JsonUtil.m_getString(responseObj, "message"));
							Intent intent = new Intent(M_FindPasswordActivity.this , M_FindPasswordSuccessActivity.class);
							// The trimmed values that were sent are passed on, so the next screen
							// can show the email and resend the request.
							intent.putExtra("find_password_email", m_find_password_email.getText().toString().trim());
							intent.putExtra("find_password_username", m_find_password_username.getText().toString().trim());
							startActivity(intent);
							// Finishing removes this form from the back stack, so back from the
							// success screen does not return here.
							finish();
						}else{
							m_toast(M_JsonUtil.m_getString(responseObj, "message"));
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed is only logged; the user sees no message.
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
	
	public void m_goBack(View v){
		finish();
	}
}
