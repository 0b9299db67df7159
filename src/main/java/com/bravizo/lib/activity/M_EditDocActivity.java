/*
 * Provides a screen for editing a document's title, description, tags, category and download
 * setting, and sends the edits through M_Doc88Api. onCreate reads the "p_id" and "p_code" extras
 * and calls m_loadInfo. When that load succeeds, it fills the form, resolves the names of the
 * current category with m_initCategory, and makes sure the category tree is loaded for the picker.
 * Two bottom wheel popups write to shared fields: m_category_1/m_category_2 hold the chosen parent
 * and child category, and m_download_category_id and m_is_download hold the download setting.
 * m_editDocConfirm reads those fields, and when the server returns a result of 1 it sets result
 * code 1 and finishes.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_WheelView.OnWheelViewListener;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_CategoryManager;
import com.bravizo.lib.util.M_CategoryManager.OnCategoryReady;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.leaking.slideswitch.SlideSwitch;
import com.leaking.slideswitch.SlideSwitch.SlideListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_EditDocActivity extends M_BaseActivity implements OnClickListener{
	
	private EditText m_edit_doc_title;
	
	private EditText m_edit_doc_description;
	
	private TextView m_edit_doc_category_text;
	
	private TextView m_edit_doc_tags;
	
	private View m_edit_doc_download_price_parent;
	
	private EditText m_edit_doc_price;
	
	private TextView m_edit_doc_price_text;
	
	private SlideSwitch m_edit_doc_share_doc88_circle_switch;
	
	
	/**
	 * Assigned here but never read in this class.
	 */
	private boolean m_is_private = false;
	
	
	List<M_WheelData> m_categorys_1;
	
	List<M_WheelData> m_categorys_2;

	M_WheelData m_category_1;
	
	M_WheelData m_category_2;
	
	M_WheelBottomBoardPopupWindow m_category_popup_window;
	
    /**
     * Tracks the share switch. Confirm allows downloads only while this is true and the download
     * mode is not "2".
     */
    boolean m_is_download = true;
	
    /**
     * Holds the id of the mode currently highlighted in the download wheel. Because each mode's id
     * equals its list position, the same value also indexes the list when the wheel is finished.
     */
    private int m_download_index = 1;
    
    /**
     * Holds the committed download mode ("0", "1" or "2"), which confirm sends. The default "1"
     * means the price text is sent unless the user picks another mode.
     */
    private String m_download_category_id = "1";
    
	private String m_p_id = "";
	
	private String m_p_code = "";
	
	private String m_title = "";
	
	private String m_description = "";
	
	private String m_keyword = "";
	
	private String m_p_price = "";
	
	/**
	 * Holds the price text from just before the download popup opened, so it can be put back in
	 * the price field whatever mode is chosen.
	 */
	private String m_temp_price = "100";
	
	public static final int EDIT_DOC = 1;
	
	List<M_Category> m_categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_doc);
		m_edit_doc_title = (EditText)findViewById(R.id.edit_doc_title);
		m_edit_doc_description = (EditText)findViewById(R.id.edit_doc_description);
		m_edit_doc_category_text = (TextView)findViewById(R.id.edit_doc_category_text);
		m_edit_doc_tags = (TextView)findViewById(R.id.edit_doc_tags);
		m_edit_doc_price = (EditText)findViewById(R.id.edit_doc_price);
		m_edit_doc_price_text = (TextView)findViewById(R.id.edit_doc_price_text);
		m_edit_doc_download_price_parent = findViewById(R.id.edit_doc_download_price_parent);
		m_edit_doc_share_doc88_circle_switch = (SlideSwitch)findViewById(R.id.edit_doc_share_doc88_circle_switch);
		findViewById(R.id.edit_doc_price_text).setOnClickListener(this);
		findViewById(R.id.edit_doc_category_parent).setOnClickListener(this);
		findViewById(R.id.edit_doc_confirm).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		m_p_id = getIntent().getStringExtra("p_id");
		m_p_code = getIntent().getStringExtra("p_code");
		m_initView();
		m_loadInfo();
	}
	
	/**
	 * Can run twice: once from onCreate with the empty defaults, and again after the info request
	 * fills the fields. Each run attaches the switch listener again and overwrites whatever is in
	 * the inputs.
	 */
	private void m_initView(){
		m_edit_doc_share_doc88_circle_switch.setSlideListener(new SlideListener() {
			@Override
			public void open() {
				m_edit_doc_download_price_parent.setVisibility(View.VISIBLE);
				m_is_download = true;
			}
			
			@Override
			public void close() {
				m_edit_doc_download_price_parent.setVisibility(View.GONE);
				m_is_download = false;
			}
		});
		m_edit_doc_title.setText(m_title);
		m_edit_doc_description.setText(m_description);
		m_edit_doc_price.setText(m_p_price);
		m_edit_doc_tags.setText(m_keyword);
	}
	
	private boolean m_isInfoGetting = false;
	
	private void m_loadInfo(){
		// Guards against a second request while one is in flight. The flag is cleared on both
		// success and failure, so a later call can load again.
		if (m_isInfoGetting) {
			return;
		}
		m_showWaiting();
		m_isInfoGetting = true;
		M_ZLog.log("m_p_id="+m_p_id);
		M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				M_ZLog.log(result);
				try {
					m_doc_info = new JSONObject(result);
					m_title = M_JsonUtil.m_getString(m_doc_info, "p_name");
					m_description = M_JsonUtil.m_getString(m_doc_info, "p_intro");
					// Replaces the p_code taken from the intent with the server's value, and
					// confirm sends that value.
					m_p_code = M_JsonUtil.m_getString(m_doc_info, "p_code");
					m_p_price = M_JsonUtil.m_getString(m_doc_info, "p_download_score");
					m_pcid = M_JsonUtil.m_getString(m_doc_info, "pc_id");
					m_keyword = M_JsonUtil.m_getString(m_doc_info, "p_keyword");
					
					// Runs after all fields are parsed so the form shows the loaded values. A
					// JSONException partway through skips these calls, but the flag and waiting
					// view are still reset below.
					m_initView();
					m_initCategory();
					m_initCategoryWheel();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_isInfoGetting = false;
				m_hideWaiting();
			}

			@Override
			public void onFailure(Exception e, Request request) {
				m_isInfoGetting = false;
				m_hideWaiting();
			}
		});
	}
	
	private void m_initCategoryWheel() {
		// If the cached tree is null or empty, a load is started and m_categories is filled once
		// it is ready. Until then, m_editDocCategory refuses to open.
		m_categories = M_CategoryManager.m_getCategories();
		if (m_categories == null || m_categories.size() == 0) {
			M_CategoryManager.m_initCategory(new OnCategoryReady() {	
				@Override
				public void onReady() {
					m_categories = M_CategoryManager.m_getCategories();
				}
			});
		}
	}
	
	private JSONObject m_doc_info;
	
	private String m_pcid;
	
	public void m_initCategory(){
		// Looks up the document's current category by its pc_id. Only the first array element is
		// used, with pc_u_id/pc_u_name as the parent and pc_id/pc_name as the child.
		M_Doc88Api.m_getCategoryById(m_pcid, new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray.length()>0) {
						JSONObject object = jsonArray.getJSONObject(0);
						if (object != null) {
							m_category_1 = new M_WheelData();
							m_category_1.m_id = M_JsonUtil.m_getString(object, "pc_u_id");
							m_category_1.m_name = M_JsonUtil.m_getString(object, "pc_u_name");
							m_category_2 = new M_WheelData();
							m_category_2.m_id = M_JsonUtil.m_getString(object, "pc_id");
							m_category_2.m_name = M_JsonUtil.m_getString(object, "pc_name");
							if (m_category_1 != null && m_category_2 != null) {
								// A parent id of "0" is treated as having no parent, so only the
								// child name is shown. Otherwise the label reads "parent/child".
								if ("0".equals(m_category_1.m_id)) {
									m_edit_doc_category_text.setText(m_category_2.m_name);
								}else{
									m_edit_doc_category_text.setText(m_category_1.m_name+"/"+m_category_2.m_name);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
				
			}
		});
	}
	
	public void m_editDocPrice(View v){
		
        // Saves the current price text before the popup, so it can be restored after the mode
        // changes.
        m_temp_price =M_StringUtils.m_replaceBlank(m_edit_doc_price.getText().toString(),"");

		M_WheelBottomBoardPopupWindow window = new M_WheelBottomBoardPopupWindow(this);
		window.setM_wheel_num(1);
		window.setM_onHideClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_removeHideView();
			}
		});
		//category
		final List<M_WheelData> m_category = new ArrayList<M_WheelData>();
		M_WheelData freeDownload = new M_WheelData();
		freeDownload.m_id = "0";
		freeDownload.m_name = "免积分下载";
		m_category.add(freeDownload);
		
		M_WheelData iapDownload = new M_WheelData();
		iapDownload.m_id = "1";
		iapDownload.m_name = "积分下载";
		m_category.add(iapDownload);
		
		M_WheelData nonDownload = new M_WheelData();
		nonDownload.m_id = "2";
		nonDownload.m_name = "不允许下载";
		m_category.add(nonDownload);
		
		window.setData(0, m_category);
		//初始化分类
		if (m_download_index != 0) {
			window.setSeledtion(0, m_download_index);
		}else {
			if (m_download_category_id == null || m_download_category_id.equals("")) {
				window.setSeledtion(0, 1);
			}else {
				window.setSeledtion(0, Integer.parseInt(m_download_category_id));
			}
		}
		window.setListener(0, new OnWheelViewListener() {
			@Override
			public void onSelected(int m_position, M_WheelData data) {
				// The id is parsed as a position. This only works while the three entries keep ids
				// "0", "1", "2" in list order.
				m_download_index = Integer.parseInt(data.m_id);
			}
		});
		
		window.setM_onFinishClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_edit_doc_price_text.setText(m_category.get(m_download_index).m_name);
				m_download_category_id = m_category.get(m_download_index).m_id;
				// Only mode "1" shows the price input. INVISIBLE keeps the field's layout space.
				// The text is restored in both branches, so switching back to "1" shows the
				// earlier price again.
				if (m_download_category_id.equals("1")) {
					m_edit_doc_price.setVisibility(View.VISIBLE);
					m_edit_doc_price.setText(m_temp_price);
				}else {
					m_edit_doc_price.setVisibility(View.INVISIBLE);
					m_edit_doc_price.setText(m_temp_price);
				}
			}
		});
		m_showHideView();
		window.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void m_editDocCategory(View v){
		// Only a null tree is refused here; an empty tree still opens the popup.
		if (m_categories == null) {
			m_toast("请稍候");
			return;
		}
		m_category_popup_window = new M_WheelBottomBoardPopupWindow(this);
		m_category_popup_window.setM_wheel_num(2);
		m_category_popup_window.setM_onHideClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_removeHideView();
			}
		});
		//选择一级分类
		m_category_popup_window.setListener(0, new OnWheelViewListener() {
			@Override
			public void onSelected(int m_position, M_WheelData data) {
				m_category_1 = data;
				for (M_Category m_categories_temp : m_categories) {
					if (m_category_1.m_id.equals(m_categories_temp.m_id)) {
						m_initCategoryTwo(m_categories_temp);
					}
				}
			}
		});
		m_category_popup_window.setListener(1, new OnWheelViewListener() {
			@Override
			public void onSelected(int m_position, M_WheelData data) {
				m_category_2 = data;
			}
		});
		
		// Updates only the label. The chosen categories are already stored by the wheel listeners
		// and are read at confirm.
		m_category_popup_window.setM_onFinishClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_category_1 != null && m_category_2 != null) {
					m_edit_doc_category_text.setText(m_category_1.m_name+"/"+m_category_2.m_name);
				}
			}
		});
		m_showHideView();
		m_category_popup_window.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Runs after the listeners are attached and m_category_popup_window is assigned, because
		// the parent listener it may trigger uses that window to fill the child wheel.
		m_initCategoryOne();
	}
	
	
	
	
	public void m_initCategoryOne(){
		m_categorys_1 = new ArrayList<M_WheelData>();
		for (M_Category category : m_categories) {
			M_WheelData share_category = new M_WheelData();
			share_category.m_name = category.m_name;
			share_category.m_id = category.m_id;
			m_categorys_1.add(share_category);
		}
		m_category_popup_window.setData(0, m_categorys_1);
		// Swaps the pre-selected parent for the matching list instance, matched by id, and selects
		// it. If no id matches, nothing is selected here, because the default-to-first branch is
		// reached only when m_category_1 is null.
		if (m_category_1 != null) {
			for (int i=0; i<m_categorys_1.size(); i++) {
				if (m_categorys_1.get(i).m_id.equals(m_category_1.m_id)) {
					m_category_1 = m_categorys_1.get(i);
					int position = m_categorys_1.indexOf(m_category_1);
					m_category_popup_window.setSeledtion(0, position);
					m_category_popup_window.doSelection(0);
					return;
				}
			}
		}else {//默认为第一个
			m_category_popup_window.setSeledtion(0, 0);
			m_category_popup_window.doSelection(0);
		}
	}
	
	public void m_initCategoryTwo(M_Category m_temp){
		m_categorys_2 = new ArrayList<M_WheelData>();
		for (M_Category category : m_temp.m_categories) {
			M_WheelData share_category = new M_WheelData();
			share_category.m_name = category.m_name;
			share_category.m_id = category.m_id;
			m_categorys_2.add(share_category);
		}
		m_category_popup_window.setData(1, m_categorys_2);
		// With no prior child, or one not in the new list, the first child becomes current and
		// position 0 is selected. Otherwise the match found by id is selected and the method
		// returns early.
		if (m_category_2 == null || !m_categorys_2.contains(m_category_2)) {
			m_category_2 = m_categorys_2.get(0);
		}else {
			for (int i=0; i<m_categorys_2.size(); i++) {
				if (m_categorys_2.get(i).m_id.equals(m_category_2.m_id)) {
					m_category_2 = m_categorys_2.get(i);
					int position = m_categorys_2.indexOf(m_category_2);
					m_category_popup_window.setSeledtion(1, position);
					return;
				}
			}
		}
		m_category_popup_window.setSeledtion(1, 0);

	}
	

	/**
	 * Only forwards to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void m_editDocConfirm(View v){
		if (m_edit_doc_title.getText().toString().trim().length() <= 0) {
			M_Toast.showToast(M_EditDocActivity.this, "请输入标题");
			return;
		}
		if (m_edit_doc_description.getText().toString().trim().length() <= 0) {
			M_Toast.showToast(M_EditDocActivity.this, "请输入描述");
			return;
		}
		if (m_category_1 == null || m_category_2 == null) {
			M_Toast.showToast(M_EditDocActivity.this, "请选择分类");
			return;
		}
		
		// Counts comma-separated pieces, so "a,b,c" gives 3 and an empty field gives 1. More than
		// 10 is rejected.
		String[] keywords = m_edit_doc_tags.getText().toString().split(",");
		if (keywords.length > 10) {
			M_Toast.showToast(M_EditDocActivity.this, "请输入不多于10个的标签");
			return;
		}
		
		// The price is checked only while its field is visible. For example, "0" and "" are
		// rejected, while "5" passes.
		if (m_edit_doc_price.getVisibility() == View.VISIBLE
				&& (m_edit_doc_price.getText().toString().length()<1 ||Integer.parseInt(m_edit_doc_price.getText().toString())<1)) {
			M_Toast.showToast(M_EditDocActivity.this, "请至少设置下载积分为1积分");
			return;
		}
		
		
		m_title = m_edit_doc_title.getText().toString().trim();
		m_description = m_edit_doc_description.getText().toString().trim();
		m_keyword = m_edit_doc_tags.getText().toString().trim();
		// The price text is sent only in mode "1" ("0" otherwise), and the category sent is the
		// child id. Download is allowed while the share switch is on and the mode is not "2".
		M_Doc88Api.m_editDoc(m_p_id, m_p_code, m_title, m_description, m_keyword, "1".equals(m_download_category_id) ? m_edit_doc_price.getText().toString() : "0", m_category_2.m_id, m_is_download && !"2".equals(m_download_category_id), new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int state = M_JsonUtil.m_getInt(object, "result");
					// Success requires the response's "result" to equal 1. Result code 1 is set
					// before finishing so the caller can see the edit was saved.
					if (state == 1) {
						m_toast("编辑成功");
						setResult(1);
						M_EditDocActivity.this.finish();
					}else {
						m_toast("编辑失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m_toast("编辑失败");
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
				e.printStackTrace();
				m_toast("编辑失败");
			}
		});
	}
	
	/**
	 * Closes without sending anything.
	 */
	public void m_goBack(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.edit_doc_price_text) {
			m_editDocPrice(v);
		}else if (v.getId() == R.id.edit_doc_category_parent) {
			m_editDocCategory(v);
		}else if (v.getId() == R.id.edit_doc_confirm) {
			m_editDocConfirm(v);
		}else if (v.getId() == R.id.back) {
			m_goBack(v);
		}
	}
}
