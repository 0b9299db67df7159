/*
 * Rights-holder complaint form that collects a name or organization and a phone number, and shows
 * the document filename taken from the activity intent. It also has a description field capped at
 * 512 characters with a live counter. The name and phone are copied into fields by text watchers.
 * Confirm checks that both are non-empty, then submits them with p_code, the description and the
 * fixed type 15 through m_saveComplaint. When the server reports result 1, the activity finishes,
 * and the server's message is shown as a toast.
 */
package com.bravizo.lib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.ChatEditText;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_InformRightFragment extends M_BaseFragment {
	private View m_fragment_view;
	private ChatEditText m_infor_description;
	private TextView m_infor_description_count,m_infor_doc_title;
	public static M_InformRightFragment m_fragment;
	/**
	 * Fixed complaint type; unlike the reason-based form, nothing on this screen changes it.
	 */
	private int m_c_type = 15;
	private String m_p_code = "";
	private String m_filename = "";
	private String m_evidence = "";
	/**
	 * Copies of the form fields, updated by the text watchers and read on confirm.
	 */
	private String m_name = "", m_phone = "", m_title = "";
	private EditText m_infor_right_name, m_infor_right_phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (m_fragment_view==null) {

			m_fragment_view = inflater.inflate(R.layout.fragment_infor_right, null);
		}
		m_infor_right_name = (EditText) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_right_name);
		m_infor_right_phone = (EditText) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_right_phone);
		m_infor_doc_title = (TextView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_doc_title);
		m_infor_description = (ChatEditText) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_right_description);
		m_infor_description_count  = (TextView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_right_description_count);
		m_bindView(this.getActivity(), m_fragment_view, R.id.infor_right_confir_btn).setOnClickListener(this::m_onConfirmClick);


		// Both p_code and filename come from the hosting activity's intent, not from fragment
		// arguments.
		m_p_code = this.getActivity().getIntent().getStringExtra("p_code");
		m_filename = this.getActivity().getIntent().getStringExtra("filename");
		m_initView();
		return m_fragment_view;
	}

	private void m_initView() {

		m_infor_right_name.setText("");
		m_infor_right_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// The first argument holds the field's whole current text, so m_name always
				// matches the field after each edit.
				m_name = arg0.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});
		m_infor_right_phone.setText("");
		m_infor_right_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// Keeps m_phone in step with the phone field in the same way m_name follows the
				// name field.
				m_phone = arg0.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});

		// Shows the filename read from the intent as the document title.
		m_infor_doc_title.setText(m_filename);
		
		
		
		
		m_infor_description.setText("");
		m_infor_description.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) {
				// Applies the same 512-character cut and cursor clamp as the reason-based form;
				// the nested setText makes this watcher run once more at 512 characters, and
				// nothing changes on that run.
				if(m_infor_description.getText().toString().length()>512){
					m_infor_description.setText(m_infor_description.getText().toString().substring(0, 512));
					M_Toast.showToast(getContext(),"请输入不多于512个字的描述");
					if((start+count)>512){
						m_infor_description.setSelection(512);
					}else{
						m_infor_description.setSelection(start+count);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				m_evidence = m_infor_description.getText().toString();
				m_infor_description_count.setText(m_infor_description.getText().length()+"/512");
			}
		});
	}
	

	public static M_InformRightFragment getInstance() {
		if (m_fragment == null) {
			m_fragment = new M_InformRightFragment();
		}
		return m_fragment;

	}
	
	private void m_onConfirmClick(View arg0){
		//判断
		if(m_name==null||m_name.length()==0){
			m_toast("单位／姓名 不能为空");
			return ;
		}
		if(m_phone==null||m_phone.length()==0){
			m_toast("电话／手机 不能为空");
			return ;
		}



		// Name and phone go in the two slots that the reason-based form leaves empty.
		M_Doc88Api.m_saveComplaint(m_p_code, m_evidence, (m_c_type+""), m_name, m_phone,new M_RequestCallBack<String>() {
			
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject obj= new JSONObject(arg0);
					if(M_JsonUtil.m_getInt(obj, "result") == 1){
						Activity activity = M_InformRightFragment.this.getActivity();
						if(activity!=null){
							activity.finish();
						}
					}
					m_toast(M_JsonUtil.m_getString(obj, "message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Exception arg0, Request arg1) {
				if(isAdded()){
					m_toast(getString(R.string.network_error));
				}
			}
		});
	}

	/**
	 * Clears the static instance so the next getInstance builds a new fragment.
	 */
	public static void m_destory() {
		m_fragment = null;
	}
}
