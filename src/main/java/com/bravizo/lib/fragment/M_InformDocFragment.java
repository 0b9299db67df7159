/*
 * Complaint form with four selectable reasons, each mapped to a numeric type code, plus a
 * description capped at 512 characters with a live counter. Confirm requires a reason and sends
 * p_code from the activity intent, the description and the type code through m_saveComplaint. When
 * the server reports result 1, the activity finishes; the server's message is shown as a toast in
 * either case. A static instance is kept by getInstance and cleared by m_destory.
 */
package com.bravizo.lib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class M_InformDocFragment extends M_BaseFragment {
	private View m_fragment_view;
	private ChatEditText m_infor_description;
	private TextView m_infor_description_count;
	public static M_InformDocFragment m_fragment;
	private View m_infor_select_1_area,m_infor_select_2_area,m_infor_select_3_area,m_infor_select_4_area;
	private ImageView m_infor_select_1,m_infor_select_2,m_infor_select_3,m_infor_select_4;
	/**
	 * 0 means no reason chosen, and confirm refuses to submit until a reason click sets one of the
	 * codes 11, 7, 13 or 12.
	 */
	private int m_c_type = 0;
	private String m_p_code = "";
	/**
	 * Copy of the description, refreshed in afterTextChanged; this copy is what gets submitted.
	 */
	private String m_evidence = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is reused on later calls, while the views are bound again each time.
		if (m_fragment_view==null) {

			m_fragment_view = inflater.inflate(R.layout.fragment_infor_doc, null);
		}
		m_infor_select_1_area = m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_1_area);
		m_infor_select_2_area = m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_2_area);
		m_infor_select_3_area = m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_3_area);
		m_infor_select_4_area = m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_4_area);
		
		m_infor_select_1 = (ImageView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_1);
		m_infor_select_2 = (ImageView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_2);
		m_infor_select_3 = (ImageView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_3);
		m_infor_select_4 = (ImageView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_select_4);
		
		m_infor_description = (ChatEditText) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_description);
		m_infor_description_count  = (TextView) m_bindView(this.getActivity(), m_fragment_view,R.id.infor_description_count);
		m_bindView(this.getActivity(), m_fragment_view, R.id.infor_confir_btn).setOnClickListener(this::m_onConfirmClick);
		
		
		// Read from the hosting activity's intent, not from fragment arguments.
		m_p_code = this.getActivity().getIntent().getStringExtra("p_code");
		m_initView();
		return m_fragment_view;
	}
	
	private void m_initView(){
		m_infor_select_1.setImageResource(R.mipmap.icon_check_circle);
		m_infor_select_2.setImageResource(R.mipmap.icon_check_circle);
		m_infor_select_3.setImageResource(R.mipmap.icon_check_circle);
		m_infor_select_4.setImageResource(R.mipmap.icon_check_circle);
		
		m_infor_select_1_area.setOnClickListener(m_onSelectItemClick);
		m_infor_select_2_area.setOnClickListener(m_onSelectItemClick);
		m_infor_select_3_area.setOnClickListener(m_onSelectItemClick);
		m_infor_select_4_area.setOnClickListener(m_onSelectItemClick);
		
		// Each view creation clears the chosen reason and the description, so a reused view starts
		// blank.
		m_c_type = 0;
		m_infor_description.setText("");
		m_infor_description.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int start, int before, int count) {
				// When the text passes 512 characters it is cut back to 512. That setText calls
				// this watcher again with 512 characters, which does not pass the limit, so the
				// cut stops there. The cursor goes to the end of the inserted text, capped at 512.
				// Example: pasting 20 characters at start 500 gives 520, so the cursor is set to
				// 512.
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
				// Also runs after the truncating setText, so both the saved text and the counter
				// reflect the cut value, for example "512/512".
				m_evidence = m_infor_description.getText().toString();
				m_infor_description_count.setText(m_infor_description.getText().length()+"/512");
			}
		});
	}
	

	/**
	 * Creates an instance only when none is stored; m_destory clears it so the next call builds a
	 * new one.
	 */
	public static M_InformDocFragment getInstance() {
		if (m_fragment == null) {
			m_fragment = new M_InformDocFragment();
		}
		return m_fragment;

	}
	
	/**
	 * One listener serves all four reason areas and tells them apart by view id.
	 */
	View.OnClickListener m_onSelectItemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// All four icons are reset first so that only the clicked reason is shown as checked.
			m_infor_select_1.setImageResource(R.mipmap.icon_check_circle);
			m_infor_select_2.setImageResource(R.mipmap.icon_check_circle);
			m_infor_select_3.setImageResource(R.mipmap.icon_check_circle);
			m_infor_select_4.setImageResource(R.mipmap.icon_check_circle);
			
			int id = arg0.getId();
			if (id == R.id.infor_select_1_area) {
				m_infor_select_1.setImageResource(R.mipmap.icon_check_circle_checked_green);
				m_c_type = 11;
			} else if (id == R.id.infor_select_2_area) {
				m_infor_select_2.setImageResource(R.mipmap.icon_check_circle_checked_green);
				m_c_type = 7;
			} else if (id == R.id.infor_select_3_area) {
				m_infor_select_3.setImageResource(R.mipmap.icon_check_circle_checked_green);
				m_c_type = 13;
			} else if (id == R.id.infor_select_4_area) {
				m_infor_select_4.setImageResource(R.mipmap.icon_check_circle_checked_green);
				m_c_type = 12;
			}
		}
	};
	
	private void m_onConfirmClick(View arg0){
		if(m_c_type==0){
			m_toast("请选择举报原因");
			return ;
		}
		// The type code is sent as a string, and the two empty strings fill the name and phone
		// slots that the rights form supplies.
		M_Doc88Api.m_saveComplaint(m_p_code, m_evidence, (m_c_type+""), "", "",new M_RequestCallBack<String>() {
			
			@Override
			public void onSuccess(String arg0) {
				try {
					JSONObject obj= new JSONObject(arg0);
					// Only result 1 closes the activity; any other result leaves the form open.
					// The message toast runs in both cases.
					if(M_JsonUtil.m_getInt(obj, "result") == 1){
						Activity activity = M_InformDocFragment.this.getActivity();
						if(activity!=null){
							activity.finish();
						}
					}
					m_toast(M_JsonUtil.m_getString(obj, "message"));
				} catch (JSONException e) {
					e.printStackTrace();
					// getString needs the fragment to be attached to its activity, so the error
					// toast is skipped once it has been removed.
					if(isAdded()){
						m_toast(getString(R.string.network_error));
					}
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
	 * Clears the static instance so the next getInstance creates a fresh fragment.
	 */
	public static void m_destory() {
		m_fragment = null;
	}
}
