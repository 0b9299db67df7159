/*
 * Lets the user edit a shared document's title, description, download price, category and whether
 * it can be downloaded, then sends them all in one edit request. onCreate first fills the form
 * from intent extras through m_handleView, then fetches the document's info. On success,
 * m_handleView runs again with the server values and m_initCategory looks up the category names
 * for the label. Tapping the category row opens a two-wheel popup: m_initCategoryOne loads
 * top-level categories into wheel 0, and each wheel-0 pick calls m_initCategoryTwo to load its
 * children into wheel 1. m_onFinishClick sends m_category_2's id when one is picked, else m_pcid.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_WheelView;
import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.model.M_WheelData;
import com.bravizo.lib.parser.M_CategoryParser;
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.leaking.slideswitch.SlideSwitch;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档分享设置
 */
public class M_PersonalMyDocToShareActivityBackup extends M_BaseActivity {
	
	/**
	 * m_is_download is what m_onFinishClick sends; it starts true and the server data and the
	 * slide switch change it. m_can_download is set from the server data.
	 */
	private SlideSwitch m_my_doc_to_public_if_down;
	private TextView m_my_doc_to_public_category_text;
	private EditText m_my_doc_to_public_title;
	private EditText m_my_doc_to_public_content;
	private EditText m_my_doc_to_public_price_text;
	private String m_p_code;
	private String m_p_id;
	private String m_title;
	private String m_description;
	private int m_p_price;
	private JSONObject m_doc_info;
	boolean m_is_download = true;
	private boolean m_can_download = true;
	private String m_pcid;
	
	/**
	 * Set only around the info request and cleared in both callbacks, so the waiting view is
	 * hidden whether the request succeeds or fails.
	 */
	private boolean m_isInfoGetting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_my_doc_to_share);
		m_initView();
		// These extras only seed the form; the info request, if it succeeds, replaces title,
		// description and pcid, and the price for p_download values 0 to 2. A missing p_price
		// gives 0, which shows as an empty price box.
		m_p_code = getIntent().getStringExtra("p_code");
		m_p_id = getIntent().getStringExtra("p_id");
		m_title = getIntent().getStringExtra("title");
		m_description = getIntent().getStringExtra("description");
		m_p_price = getIntent().getIntExtra("p_price", 0);
		m_pcid = getIntent().getStringExtra("pcid");
		// First pass, with m_doc_info still null: shows the extras' values and requests the
		// keyboard on the price box.
		m_handleView();
		if(!m_isInfoGetting){
			m_showWaiting();
			m_isInfoGetting = true;
			M_ZLog.log("m_p_id=" + m_p_id);
			M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>(){

				@Override
				public void onSuccess(String result) {
					M_ZLog.log(result);
					try {
						// A parse failure skips both m_handleView and m_initCategory, so the
						// extras' values stay on screen and the category label is not filled.
						m_doc_info = new JSONObject(result);
						// Each call of m_handleView adds a TextWatcher, so after this second pass
						// the description box has two; the slide listener, by contrast, is
						// replaced.
						m_handleView();
						// Must come after m_handleView, which has just set m_pcid from pc_id.
						m_initCategory();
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
	}
	private void m_initView() {
		m_my_doc_to_public_if_down = (SlideSwitch) findViewById(R.id.my_doc_to_public_if_down);
		m_my_doc_to_public_category_text = (TextView) findViewById(R.id.my_doc_to_public_category_text);
		m_my_doc_to_public_title = (EditText) findViewById(R.id.my_doc_to_public_title);
		m_my_doc_to_public_content = (EditText) findViewById(R.id.my_doc_to_public_content);
		m_my_doc_to_public_price_text = (EditText) findViewById(R.id.my_doc_to_public_price_text);
		findViewById(R.id.my_doc_to_public_category).setOnClickListener(M_PersonalMyDocToShareActivityBackup.this::m_set_category);
		findViewById(R.id.finish).setOnClickListener(M_PersonalMyDocToShareActivityBackup.this::m_onFinishClick);
		findViewById(R.id.back).setOnClickListener(M_PersonalMyDocToShareActivityBackup.this::m_goBack);
	}
	
	/**
	 * Pushes the fields into the form; when m_doc_info is set, server fields overwrite the fields
	 * first. p_download 0 turns downloads off and takes p_download_score as the price; 1 turns
	 * them on with price 0; 2 turns them on with the score as the price. Any other value leaves
	 * m_can_download and m_p_price as they were.
	 */
	private void m_handleView() {
		if(null != m_doc_info){
			try {
				m_title = M_JsonUtil.m_getString(m_doc_info,"p_name");
				m_description = M_JsonUtil.m_getString(m_doc_info, "p_intro");
				if(0 == M_JsonUtil.m_getInt(m_doc_info,"p_download")){
					m_can_download = false;
					m_p_price = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
				}else if(1 == M_JsonUtil.m_getInt(m_doc_info,"p_download")){
					m_can_download = true;
					m_p_price = 0;
				}else if(2 == M_JsonUtil.m_getInt(m_doc_info, "p_download")){
					m_can_download = true;
					m_p_price = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
				}
				m_pcid = M_JsonUtil.m_getString(m_doc_info, "pc_id");
				// From here on, only the slide listener changes m_is_download.
				m_is_download = m_can_download;
				// The listener (set again below) would toast as if the user had flipped the switch.
				m_my_doc_to_public_if_down.setSlideListener(null);
				m_my_doc_to_public_if_down.setState(m_can_download);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		m_my_doc_to_public_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the text to 500 characters. setText fires this watcher again, but the
				// shortened text fails the check, so it runs only once more.
				if(m_my_doc_to_public_content.getText().toString().length() > 500){
					m_my_doc_to_public_content.setText(m_my_doc_to_public_content.getText().toString().substring(0,500));
					m_toast("文档描述不能超过500字", Toast.LENGTH_SHORT);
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
		m_my_doc_to_public_title.setText(m_title);
		m_my_doc_to_public_content.setText(m_description);
		// 0 is shown as an empty box, so p_download 1, which forces price 0, always leaves the
		// price empty.
		if(0 == m_p_price){
			m_my_doc_to_public_price_text.setText("");
		}else{
			m_my_doc_to_public_price_text.setText(m_p_price + "");
		}
		m_my_doc_to_public_price_text.requestFocus();
		// Puts the cursor after the last character, e.g. after "20" at position 2.
		Selection.setSelection(m_my_doc_to_public_price_text.getText(), m_my_doc_to_public_price_text.getText().length());
		// The keyboard is requested only on the first pass, before server data has arrived.
		if(null == m_doc_info)
			showSoftInputView();
		// Installed last, so that setState above ran with no listener attached; from here on, each
		// flip sets m_is_download and shows a toast.
		m_my_doc_to_public_if_down.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				m_is_download = true;
				M_Toast.showToast(getBaseContext(), "允许下载", Toast.LENGTH_SHORT);
			}
			
			@Override
			public void close() {
				m_is_download = false;
				M_Toast.showToast(getBaseContext(), "禁止下载", Toast.LENGTH_SHORT);
			}
		});
	}
	/**
	 * Rebuilt on every tap of the category row; the loaders below assume it exists.
	 */
	M_WheelBottomBoardPopupWindow m_popup_window;
	/**
	 * Current top-level and child picks; they outlive each popup and feed the label and
	 * m_onFinishClick.
	 */
	M_WheelData m_category_1,m_category_2;
	/**
	 * Rows shown in wheel 0 and wheel 1, rebuilt on each load.
	 */
	List<M_WheelData> m_categorys_1;
	List<M_WheelData> m_categorys_2;
	
	
	
	/**
	 * Looks up the category by m_pcid and seeds both picks from the first array element:
	 * pc_u_id/pc_u_name give the parent, pc_id/pc_name give the child. A parent id of "0" shows
	 * only the child name; otherwise the label is "Parent/Child". An empty array, a parse error or
	 * a failure leaves the label and picks unchanged.
	 */
	public void m_initCategory(){
		M_Doc88Api.m_getCategoryById(m_pcid,new M_RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray array = new JSONArray(result);
					if(array.length() > 0){
						JSONObject j = array.getJSONObject(0);
						if(null != j){
							m_category_1 = new M_WheelData();
							m_category_1.m_id = M_JsonUtil.m_getString(j, "pc_u_id");
							m_category_1.m_name = M_JsonUtil.m_getString(j, "pc_u_name");
							m_category_2 = new M_WheelData();
							m_category_2.m_id = M_JsonUtil.m_getString(j, "pc_id");
							m_category_2.m_name= M_JsonUtil.m_getString(j, "pc_name");
							if(null != m_category_1 && null != m_category_2){
								if("0".equals(m_category_1.m_id))
									m_my_doc_to_public_category_text.setText(m_category_2.m_name);
								else
									m_my_doc_to_public_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
			}});
	}
	/**
	 * Loads top-level categories into wheel 0. With no current pick, row 0 is selected; with a
	 * pick, the row whose id matches is selected. If no row matches, nothing is selected and
	 * doSelection is not called.
	 */
	public void m_initCategoryOne() {
		M_Doc88Api.m_getCategoryOne(new M_RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					List<M_Category> categorys = M_CategoryParser.m_getCategory(result);
					m_categorys_1 = new ArrayList<M_WheelData>();
					for(M_Category category : categorys){
						M_WheelData data = new M_WheelData();
						data.m_name = category.m_name;
						data.m_id = category.m_id;
						m_categorys_1.add(data);
					}
					m_popup_window.setData(0, m_categorys_1);
					if(null != m_category_1){
						for(int i = 0; i < m_categorys_1.size(); i++ ){
							if(m_categorys_1.get(i).m_id.equals(m_category_1.m_id)){
								// Swaps in the list's own object, so the pick is the very entry
								// shown in wheel 0.
								m_category_1 = m_categorys_1.get(i);
								int m_i = m_categorys_1.indexOf(m_category_1);
								m_popup_window.setSeledtion(0, m_i);
								m_popup_window.doSelection(0);
								return;
							}
						}
					}else{
						m_popup_window.setSeledtion(0, 0);
						m_popup_window.doSelection(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
			}});
	}
	/**
	 * This fills wheel 1 with the children of the given category. The current m_category_2 is
	 * re-selected by id. If it is not among the new children, the first child is selected.
	 */
	public void m_initCategoryTwo(M_Category category) {
		// With no current child pick, row 0 is selected but m_category_2 stays null until wheel 1
		// reports a selection.
		M_Doc88Api.m_getCategoryTwo(category.m_id, new M_RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					List<M_Category> categorys = M_CategoryParser.m_getCategory(result);
					m_categorys_2 = new ArrayList<M_WheelData>();
					for(M_Category category : categorys){
						M_WheelData data = new M_WheelData();
						data.m_name = category.m_name;
						data.m_id = category.m_id;
						m_categorys_2.add(data);
					}
					m_popup_window.setData(1, m_categorys_2);
					if(null != m_category_2){
						for(int i = 0; i < m_categorys_2.size(); i++){
							if(m_categorys_2.get(i).m_id.equals(m_category_2.m_id)){
								m_category_2 = m_categorys_2.get(i);
								int m_i = m_categorys_2.indexOf(m_category_2);
								m_popup_window.setSeledtion(1, m_i);
								return;
							}
						}
						// An empty child list makes m_category_2 null, so m_onFinishClick falls
						// back to m_pcid.
						m_category_2 = m_categorys_2.isEmpty() ? null : m_categorys_2.get(0);
						m_popup_window.setSeledtion(1, 0);
					}else{
						m_popup_window.setSeledtion(1, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
			}});
	}
	public void m_goBack(View view) {
		finish();
	}
	/**
	 * Sends the form as shown: the price box text goes as typed, even empty. The fifth argument is
	 * always an empty string.
	 */
	public void m_onFinishClick(View view){
		m_title = m_my_doc_to_public_title.getText().toString();
		m_description = m_my_doc_to_public_content.getText().toString();
		// A child picked in the popup overrides the category from the server or the extras.
		if(null != m_category_2)
			m_pcid = m_category_2.m_id;
		M_Doc88Api.m_editDoc(m_p_id, m_p_code, m_title, m_description, "", m_my_doc_to_public_price_text.getText().toString(), m_pcid, m_is_download, new M_RequestCallBack<String>(){

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject j = new JSONObject(result);
					if(1 == M_JsonUtil.m_getInt(j, "result")){
						m_toast("设置成功");
						// Result code 1 tells the caller the edit was saved; any other response
						// stays on this screen with a failure toast.
						setResult(1);
						finish();
					}else{
						m_toast("设置失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					m_toast("设置失败");
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
				e.printStackTrace();
				m_toast("设置失败");
			}
			
		});
	}
	/**
	 * A new popup is built on every tap, so earlier choices carry over only through m_category_1
	 * and m_category_2.
	 */
	public void m_set_category(View view) {
		m_popup_window = new M_WheelBottomBoardPopupWindow(M_PersonalMyDocToShareActivityBackup.this);
		m_popup_window.setM_wheel_num(2);
		m_popup_window.setM_onHideClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_removeHideView();
			}
		});
		// Each wheel-0 pick reloads wheel 1 with that category's children.
		m_popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, M_WheelData category) {
				m_category_1 = category;
				M_Category m_category = new M_Category();
				m_category.m_name = m_category_1.m_name;
				m_category.m_id = m_category_1.m_id;
				m_initCategoryTwo(m_category);
			}
		});
		m_popup_window.setListener(1, new M_WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, M_WheelData category) {
				m_category_2 = category;
			}
		});
		// Only updates the label; the pick is already held in m_category_2. Unlike m_initCategory,
		// this always shows "Parent/Child", even when the parent id is "0".
		m_popup_window.setM_onFinishClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != m_category_1 && null != m_category_2)
					m_my_doc_to_public_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
			}
		});
		
		m_showHideView();
		m_popup_window.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Loading starts after the popup is shown; the wheels fill when the response arrives.
		m_initCategoryOne();
	}
	/**
	 * Toggles the keyboard only when the window's soft input mode is not already
	 * SOFT_INPUT_STATE_VISIBLE and some view holds focus, here the price box focused in
	 * m_handleView.
	 */
	public void showSoftInputView() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");   
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            if (getCurrentFocus() != null)
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
}
