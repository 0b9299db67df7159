/*
 * Posts a status message that shares one document, whose p_id, title and cover image come from the
 * launching intent. The text box is capped at 260 characters. Submit sends the text, with the id
 * prefixed by "p_", through M_Doc88Api.m_addUserState, and on result 1 the screen closes with
 * result code 1. The m_is_uploading flag keeps one request in flight and is cleared on both reply
 * paths.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_NewsDocPublishActivity extends M_BaseActivity {

	private ChatEditText m_news_public_content;
	private ImageView m_news_public_content_doc_image;
	private TextView m_news_public_content_doc_title;
	
	/**
	 * Id of the shared document; submit does nothing without it.
	 */
	private String m_p_id;
	private String m_title;
	private String m_image;
	private boolean m_is_uploading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_news_doc);
		m_news_public_content=(ChatEditText)this.findViewById(R.id.news_public_content);
		m_news_public_content_doc_image=(ImageView)this.findViewById(R.id.news_public_content_doc_image);
		m_news_public_content_doc_title=(TextView)this.findViewById(R.id.news_public_content_doc_title);
		this.findViewById(R.id.news_public_confirm_btn).setOnClickListener(this::m_submit);
		
		this.findViewById(R.id.back).setOnClickListener(this::onBackClick);
		
		m_p_id=this.getIntent().getStringExtra("p_id");
		m_title=this.getIntent().getStringExtra("title");
		m_image=this.getIntent().getStringExtra("image");
		
		// The cover loads asynchronously from the image URL passed in.
		Picasso.with(this).load(m_image).into(m_news_public_content_doc_image);
		m_news_public_content_doc_title.setText(m_title);
		
		m_news_public_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Limit the status text to 260 characters
				if(m_news_public_content.getText().toString().length()>260){
					// Setting the trimmed text fires this watcher again, but the second pass is
					// within the limit and stops.
					m_news_public_content.setText(m_news_public_content.getText().toString().substring(0, 260));
					M_Toast.showToast(M_NewsDocPublishActivity.this, "状态不能超过260字", Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * The analytics event is logged on every tap, before any check. Empty text gets a toast, while
	 * a request already in flight or a missing p_id returns silently.
	 */
	public void m_submit(View view) {
		MobclickAgent.onEvent(this, "personal_my_state_add_confir_click");
		if (m_news_public_content.getText().toString().length() == 0) {
			m_toast("状态内容不能为空");
			return;
		}
		if (!m_is_uploading) {
		} else {
			return;
		}
		if(m_p_id==null) return;
		m_is_uploading = true;
		M_RequestCallBack mr = new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String s) {
				M_ZLog.log(s);
				try {
					JSONObject jo = new JSONObject(s);
					// Any server msg is shown first; only result 1 closes the screen, and other
					// results leave the text in place for another try.
					if (jo.has("msg")) {
						m_toast(jo.getString("msg"), Toast.LENGTH_SHORT);
					}
					if (jo.getInt("result") == 1) {
						M_NewsDocPublishActivity.this.setResult(1);
						M_NewsDocPublishActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the catch, so a reply that isn't valid JSON still allows a retry.
				m_is_uploading = false;
			}

			@Override
			public void onFailure(Exception arg0, Request arg1) {
				M_Toast.showToast(M_NewsDocPublishActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
				m_is_uploading = false;
			}
		};
		M_Doc88Api.m_addUserState(m_news_public_content.getText().toString(), "p_"+ m_p_id, mr);
	}
	public void onBackClick(View view){
		finish();
	}
}
