/*
 * Edits how one of the user's documents is shared: its title, description, price, category and
 * whether it may be downloaded. onCreate seeds the fields from Intent extras and fills the views.
 * It then requests the document's info from the server, refills the views from that JSON, resolves
 * the current category names and loads the category tree. The category picker is a two-wheel
 * bottom popup in which choosing a parent rebuilds the child wheel, and both choices live in
 * m_category_1 and m_category_2. Tapping finish sends every field through m_editDoc and closes the
 * screen with result 1 when the server reports success.
 */
package com.bravizo.lib.activity;

import android.content.Context;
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
import com.bravizo.lib.popup.M_WheelBottomBoardPopupWindow;
import com.bravizo.lib.util.M_CategoryManager;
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

public class M_PersonalMyDocToShareActivity extends M_BaseActivity {


	private SlideSwitch m_my_doc_to_public_if_down;
	private EditText m_my_doc_to_public_title;
	private EditText m_my_doc_to_public_content;
	private EditText m_my_doc_to_public_price_text;
	private TextView m_my_doc_to_public_category_text;
	/**
	 * Comes from the "p_price" extra or the server's p_download_score; 0 is shown as an empty
	 * price field.
	 */
	private int m_p_price;
	private String m_p_code;
	private String m_p_id;
	List<M_Category> m_categories;
	/**
	 * Parent and child category, first built from the m_getCategoryById response and then replaced
	 * by the wheel picks.
	 */
	M_WheelData m_category_1;
	M_WheelData m_category_2;
	/**
	 * Category id sent on save; when a child category is set, its id replaces this one.
	 */
	private String m_pcid;
	List<M_WheelData> m_categorys_1;
	List<M_WheelData> m_categorys_2;
	M_WheelBottomBoardPopupWindow m_popup_window;
	private JSONObject m_doc_info;
	/**
	 * This is the flag sent on save. It starts true, is set from m_can_download when the server
	 * info arrives, and the slide switch changes it.
	 */
	boolean m_is_download = true;
	private String m_title;
	private String m_description;

	/**
	 * Keeps a second doc-info request from starting while one is pending; it is cleared on both
	 * success and failure.
	 */
	private boolean m_isInfoGetting = false;
	private boolean m_can_download = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_my_doc_to_share);
		// Must run before m_handleView, which writes to these views.
		m_initView();
		m_p_code = getIntent().getStringExtra("p_code");
		m_p_id = getIntent().getStringExtra("p_id");
		m_title = getIntent().getStringExtra("title");
		m_description = getIntent().getStringExtra("description");
		m_p_price = getIntent().getIntExtra("p_price", 0);
		m_pcid = getIntent().getStringExtra("pcid");
		// First fill uses only the Intent extras; m_doc_info is still null here, so the keyboard
		// is shown.
		m_handleView();
		if (!m_isInfoGetting) {
			m_showWaiting();
			m_isInfoGetting = true;
			M_ZLog.log("m_p_id=" + m_p_id);
			M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					M_ZLog.log(t);
					try {
						m_doc_info = new JSONObject(t);
						m_handleView();
						// Runs after m_handleView because it reads the m_pcid that m_handleView
						// just took from "pc_id".
						m_initCategory();
						m_initCategoryWheel();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Cleared even when the response is not valid JSON, so the waiting indicator
					// always closes.
					m_isInfoGetting = false;
					m_hideWaiting();
				}

				@Override
				public void onFailure(Exception exception, Request request) {
					m_isInfoGetting = false;
					m_hideWaiting();
					// The category tree is still loaded on failure, so the picker works with the
					// values from the extras.
					m_initCategoryWheel();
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
		findViewById(R.id.my_doc_to_public_category).setOnClickListener(this::m_set_category);
		findViewById(R.id.finish).setOnClickListener(this::m_onFinishClick);
		findViewById(R.id.back).setOnClickListener(this::m_goBack);
	}

	/**
	 * Uses the manager's cached tree; if that is null or empty, it asks the manager to load it and
	 * stores the tree in onReady. Until then m_categories may be null, and m_set_category answers
	 * with a wait toast.
	 */
	private void m_initCategoryWheel() {
		m_categories = M_CategoryManager.m_getCategories();
		if (m_categories == null || m_categories.size() == 0) {
			M_CategoryManager.m_initCategory(new M_CategoryManager.OnCategoryReady() {
				@Override
				public void onReady() {
					m_categories = M_CategoryManager.m_getCategories();
				}
			});
		}
	}

	private void m_handleView() {
		if (m_doc_info != null) {
			try {
				m_title = M_JsonUtil.m_getString(m_doc_info, "p_name");
				m_description = M_JsonUtil.m_getString(m_doc_info, "p_intro");
				// p_download 0 means no download, with the score kept as price; 1 means a free
				// download, price 0; 2 means a download that costs the score. Example: p_download
				// 2 with score 5 gives m_can_download true and shows "5". Any other value leaves
				// both fields as they were.
				if (M_JsonUtil.m_getInt(m_doc_info, "p_download") == 0) {//不可下载
					m_can_download = false;
					m_p_price = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
				} else if (M_JsonUtil.m_getInt(m_doc_info, "p_download") == 1) {//可全文免费下载
					m_can_download = true;
					m_p_price = 0;
				} else if (M_JsonUtil.m_getInt(m_doc_info, "p_download") == 2) {//可全文下载  积分
					m_can_download = true;
					m_p_price = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
				}
				m_pcid = M_JsonUtil.m_getString(m_doc_info, "pc_id");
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Cuts the text to 500 characters. The setText call fires this callback again, but
				// the length is then exactly 500, so it does not loop.
				if(m_my_doc_to_public_content.getText().toString().length()>500){
					m_my_doc_to_public_content.setText(m_my_doc_to_public_content.getText().toString().substring(0,500));
					m_toast("文档描述不能超过500字",Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		m_my_doc_to_public_title.setText(m_title);
		m_my_doc_to_public_content.setText(m_description);
		if (m_p_price == 0) {
			m_my_doc_to_public_price_text.setText("");
		} else {
			m_my_doc_to_public_price_text.setText(m_p_price + "");
		}
		// Focuses the price field and puts the cursor after its text.
		m_my_doc_to_public_price_text.requestFocus();
		Selection.setSelection(m_my_doc_to_public_price_text.getText(),
				m_my_doc_to_public_price_text.getText().length());
		// Only the first fill, made before any server info exists, pops up the keyboard.
		if (m_doc_info == null) {
			showSoftInputView();
		}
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
	 * Reads the first element of the array returned for m_pcid. pc_u_id/pc_u_name give the parent
	 * and pc_id/pc_name the child. A parent id of "0" marks a top-level category, so only the
	 * child name is shown. Example: parent "0" with child "Math" shows "Math", while parent
	 * "Science" with child "Math" shows "Science/Math".
	 */
	public void m_initCategory() {
		M_Doc88Api.m_getCategoryById(m_pcid, new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				try {
					JSONArray array = new JSONArray(t);
					if (array.length() > 0) {
						JSONObject object = array.getJSONObject(0);
						if (object != null) {
							m_category_1 = new M_WheelData();
							m_category_1.m_id = M_JsonUtil.m_getString(object, "pc_u_id");
							m_category_1.m_name = M_JsonUtil.m_getString(object, "pc_u_name");
							m_category_2 = new M_WheelData();
							m_category_2.m_id = M_JsonUtil.m_getString(object, "pc_id");
							m_category_2.m_name = M_JsonUtil.m_getString(object, "pc_name");
							if (m_category_1 != null && m_category_2 != null) {
								if ("0".equals(m_category_1.m_id)) {
									m_my_doc_to_public_category_text.setText(m_category_2.m_name);
								} else {
									m_my_doc_to_public_category_text
											.setText(m_category_1.m_name + "/" + m_category_2.m_name);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception exception, Request request) {

			}
		});
	}

	/**
	 * Needs m_popup_window and m_categories to be set. It fills wheel 0 with the top-level
	 * categories and selects the one whose id matches m_category_1, or index 0 when there is none.
	 * m_category_1 is swapped for the wheel's own instance; if no id matches, nothing is selected.
	 */
	public void m_initCategoryOne() {
		m_categorys_1 = new ArrayList<M_WheelData>();
		for (M_Category category : m_categories) {
			M_WheelData model = new M_WheelData();
			model.m_name = category.m_name;
			model.m_id = category.m_id;
			m_categorys_1.add(model);
		}
		m_popup_window.setData(0, m_categorys_1);
		if (m_category_1 != null) {
			for (int i = 0; i < m_categorys_1.size(); i++) {
				if (m_categorys_1.get(i).m_id.equals(m_category_1.m_id)) {
					m_category_1 = m_categorys_1.get(i);
					int seleIndex = m_categorys_1.indexOf(m_category_1);
					m_popup_window.setSeledtion(0, seleIndex);
					m_popup_window.doSelection(0);
					break;
				}
			}
		} else {
			m_popup_window.setSeledtion(0, 0);
			m_popup_window.doSelection(0);
		}
	}

	/**
	 * Fills wheel 1 with the given parent's children. If m_category_2 is in the list, its index is
	 * selected and the method returns. Otherwise the first child becomes m_category_2 and index 0
	 * is selected.
	 */
	public void m_initCategoryTwo(M_Category category) {
		m_categorys_2 = new ArrayList<M_WheelData>();
		for (M_Category category1 : category.m_categories) {
			M_WheelData model = new M_WheelData();
			model.m_name = category1.m_name;
			model.m_id = category1.m_id;
			m_categorys_2.add(model);
		}
		m_popup_window.setData(1, m_categorys_2);
		if (m_category_2 != null && m_categorys_2.contains(m_category_2)) {
			for (int i = 0; i < m_categorys_2.size(); i++) {
				if (m_categorys_2.get(i).m_id.equals(m_category_2.m_id)) {
					m_category_2 = m_categorys_2.get(i);
					int seleIndex = m_categorys_2.indexOf(m_category_2);
					m_popup_window.setSeledtion(1, seleIndex);
					return;
				}
			}
		} else {
			m_category_2 = m_categorys_2.get(0);
		}
		m_popup_window.setSeledtion(1, 0);
	}

	public void m_goBack(View v) {
		finish();
	}

	/**
	 * The price text is sent exactly as typed, and m_is_download carries the switch state.
	 */
	public void m_onFinishClick(View v) {
		m_title = m_my_doc_to_public_title.getText().toString();
		m_description = m_my_doc_to_public_content.getText().toString();
		if (m_category_2 != null) {
			m_pcid = m_category_2.m_id;
		}
		M_Doc88Api.m_editDoc(m_p_id, m_p_code, m_title, m_description, "",
				m_my_doc_to_public_price_text.getText().toString(), m_pcid, m_is_download,
				new M_RequestCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						try {
							JSONObject object = new JSONObject(t);
							// A "result" of 1 means the edit succeeded. The caller receives result
							// code 1, and any other value only shows a toast.
							if (M_JsonUtil.m_getInt(object, "result") == 1) {
								m_toast("设置成功");
								setResult(1);
								finish();
							} else {
								m_toast("设置失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Exception exception, Request request) {
						exception.printStackTrace();
						m_toast("设置失败");
					}
				});
	}

	/**
	 * Builds a new popup on each tap. Choosing a parent rebuilds the child wheel, choosing a child
	 * sets m_category_2, and finish writes "parent/child" into the category text.
	 */
	public void m_set_category(View v) {
		if (m_categories == null) {
			m_toast("请稍候");
			return;
		}
		m_popup_window = new M_WheelBottomBoardPopupWindow(M_PersonalMyDocToShareActivity.this);
		m_popup_window.setM_wheel_num(2);
		m_popup_window.setM_onHideClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_removeHideView();
			}
		});
		m_popup_window.setListener(0, new M_WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, M_WheelData item) {
				m_category_1 = item;
				for (M_Category category : m_categories) {
					// Matches the chosen parent to its tree node by id, so the child wheel shows
					// that node's children.
					if (m_category_1.m_id.equals(category.m_id)) {
						m_initCategoryTwo(category);
					}
				}
			}

		});
		m_popup_window.setListener(1, new M_WheelView.OnWheelViewListener() {

			@Override
			public void onSelected(int selectedIndex, M_WheelData item) {
				m_category_2 = item;
			}

		});
		m_popup_window.setM_onFinishClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_category_1 != null && m_category_2 != null) {
					m_my_doc_to_public_category_text.setText(m_category_1.m_name + "/" + m_category_2.m_name);
				}
			}
		});
		m_showHideView();
		m_popup_window.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Runs after the popup is shown, and fills and selects both wheels from the current
		// m_category_1.
		m_initCategoryOne();
	}
	/**
	 * 显示输入法
	 *
	 */
	public void showSoftInputView() {
		// 得到InputMethodManager的实例
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard only when the window's input mode is not already "visible" and some
		// view has focus; here that is the price field focused in m_handleView.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
			// 如果输入法在窗口上已经显示，则隐藏，反之则显示
			if (getCurrentFocus() != null) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}
}
