/*
 * Searches online documents by keyword, lists the results page by page and lets the user pick some
 * for a new book list. A search starts from the keyboard search action, or from each text edit
 * once a keyword has been set. Reaching the bottom of the list asks for the next page of the same
 * keyword. m_searchDoc shares m_curpage, m_isGetting and m_request_gen with its callbacks: a
 * successful page-1 reply replaces the result list, and later pages append to it. Confirm either
 * returns the picks to the caller or opens M_AddBookListActivity with them; a result of 1 from
 * that screen closes this one too.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocListViewForAddBooklistAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_AddBookListFromDoc88Activity extends M_BaseActivity implements View.OnClickListener{
	private EditText m_search_doc_input;
	M_DocListViewForAddBooklistAdapter m_adapter;
	M_MyListView m_search_doc_lv;
	ArrayList<M_Doc> m_search_doc_list = new ArrayList<M_Doc>();
	/**
	 * Handed to the adapter together with the results; confirm sends whatever it holds and refuses
	 * to go on while it is empty.
	 */
	ArrayList<M_Doc> m_select_doc_list = new ArrayList<M_Doc>();
	/**
	 * Next page to request; reset to 1 for a new keyword and advanced only after a reply parses.
	 */
	public int m_curpage = 1;
	/**
	 * Allows at most one page request at a time. It is set before the request and cleared in
	 * both callbacks; a new keyword clears it and starts its own request.
	 */
	private boolean m_isGetting = false;
	/** Counts the keyword searches; a reply to an earlier one is ignored. */
	private int m_request_gen = 0;
	public String m_cur_search_str;
	/**
	 * Read from the starting intent's is_choose extra; true makes confirm return the picks with
	 * setResult instead of opening the book list editor.
	 */
	private boolean m_is_choose = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_book_list_fro_doc88);
		m_search_doc_input = (EditText) findViewById(R.id.search_doc_input);
		m_search_doc_lv = (M_MyListView) findViewById(R.id.search_doc_list);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.from_doc88_confirm_btn).setOnClickListener(this);
		m_is_choose = getIntent().getBooleanExtra("is_choose", false);
		m_initView();
	}
	private void m_initView(){
		m_search_doc_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the text resets paging and drops the results, but starts no request.
				if(s.toString().length() == 0){
					m_curpage = 1;
					m_search_doc_list = new ArrayList<M_Doc>();
				}else{
					m_curpage = 1;
					// Searches only when a keyword was already set and the text now differs from
					// it; until the first search action m_cur_search_str is null, so typing alone
					// sends nothing. Bumping m_request_gen makes any reply still pending for the
					// old text be ignored.
					if(m_cur_search_str != null && !m_cur_search_str.equals(s.toString())){
						m_cur_search_str = s.toString();
						m_request_gen++;
						m_isGetting = false;
						m_searchDoc(m_cur_search_str);
					}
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
		 m_search_doc_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME search action or a hardware Enter key hides the keyboard and
				// starts a fresh search from page 1, even when the text is unchanged.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					MobclickAgent.onEvent(getBaseContext(), "personal_my_booklist_create_add_fro_doc88_search_click");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(m_search_doc_input.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					m_curpage = 1;
					m_request_gen++;
					m_isGetting = false;
					m_cur_search_str = m_search_doc_input.getText().toString();
					m_searchDoc(m_cur_search_str);
					return true;
				}
				return false;
			}
		});
		 m_search_doc_input.requestFocus();
		 m_search_doc_lv.setM_onBorderListener(new M_OnBorderListener() {
				
				@Override
				public void m_onTop() {
					
				}
				
				@Override
				public void m_onBottom() {
					// Loads the next page of the current keyword; m_searchDoc drops the call while
					// a request is still out.
					if(m_cur_search_str != null && m_cur_search_str.length() > 0){
						m_searchDoc(m_cur_search_str);
					}
				}
			});
		
	}
	
	
	public void m_searchDoc(String m_keyword) {
		// A null keyword is sent as an empty string.
		if(m_keyword == null){
			m_keyword = "";
		}
		if(!m_isGetting){
			m_isGetting = true;
			// Captures the search generation. For example, a search for one word is gen 1 and
			// typing another bumps it to 2, so a late reply tagged 1 returns at once and leaves
			// the newer state alone.
			final int gen = m_request_gen;
			M_RequestCallBack callback = new M_RequestCallBack<String>() {

				@Override
				public void onSuccess(String info) {
					M_ZLog.log("m_searchDoc="+info);
					if (gen != m_request_gen) return;
					// First page of a search: starting a new list keeps old results from staying
					// above the new ones.
					if(m_curpage == 1){
						m_search_doc_list = new ArrayList<M_Doc>();
					}
					try {
						m_addDocView(m_getDocList(info));
						// The page advances only when parsing succeeded, so a malformed reply is
						// asked for again at the same page.
						m_curpage ++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					m_isGetting = false;
				}

				@Override
				public void onFailure(Exception error, Request request) {
					if (gen != m_request_gen) return;
					m_isGetting = false;
				}
			};
			M_Doc88Api.m_search_doc(m_keyword, m_curpage, callback);
		}
	}
	private void m_addDocView(List<M_Doc> docs){
		// An empty page leaves both the list and the adapter as they were.
		if(docs.size() > 0){
			for(M_Doc doc : docs){
				m_search_doc_list.add(doc);
			}
			
			m_setDocView();
		}
	}
	private void m_setDocView() {
		// The adapter is built on the first results. After that it is handed the current list,
		// which may be a new object after a page-1 reply.
		if(m_adapter == null){
			m_adapter = new M_DocListViewForAddBooklistAdapter(this, m_search_doc_list, true, m_select_doc_list);
			m_search_doc_lv.setAdapter(m_adapter);
		}else{
			m_adapter.m_setDocs(m_search_doc_list);
			m_adapter.notifyDataSetChanged();
		}
		
	}
	private List<M_Doc> m_getDocList(String info) throws JSONException{
		M_ZLog.i("ZCM_JSON1", info);
		List<M_Doc> docs = new ArrayList<M_Doc>();
		// An empty body gives an empty list without parsing. Otherwise the body must be a JSON
		// array of objects with thumburl, title, pagecount, id, docformat and p_id, and a missing
		// key throws JSONException. The id field goes into p_code.
		if(info.length() > 0){
			JSONArray arr = new JSONArray(info);
			int cnt = arr.length();
			M_ZLog.i("ZCM_JSON", "Size:"+cnt);
			for(int i = 0; i < cnt; i ++){
				JSONObject json = arr.getJSONObject(i);
				M_Doc doc1 = new M_Doc();
				doc1.setImage(json.getString("thumburl"));
				doc1.setTitle(json.getString("title"));
				doc1.setPagecount(Integer.parseInt(json.getString("pagecount")));
				doc1.setP_code(json.getString("id"));
				doc1.setDocformat(json.getString("docformat"));
				doc1.setP_id(json.getString("p_id"));
				docs.add(doc1);
			}
			// Shown only when the reply was a JSON array with no items.
			if(docs.size() == 0){
				m_toast("对不起，没有找到您需要的文档");
			}
		}
		return docs;
	}
	public void m_goBack(View view){
		finish();
	}
	public void m_onCancelClick(View view){
		m_goBack(view);
	}
	public void m_fromDoc88ConfirmBtn(View view){
		if(m_select_doc_list.size() == 0){
			m_toast("请选择文档");
			return;
		}
		if(m_is_choose){
			Intent data = new Intent();
			data.putExtra("docs", m_select_doc_list);
			// Result code 1 is the same value onActivityResult expects back from
			// M_AddBookListActivity.
			setResult(1, data);
			finish();
		}else{
			Intent intent = new Intent(this,M_AddBookListActivity.class);
			intent.putExtra("docs", m_select_doc_list);
			intent.putExtra("from_type", 1);
			startActivityForResult(intent, 716);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 716: request code used when opening M_AddBookListActivity
		if(requestCode == 716 && resultCode == 1){
			setResult(1);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			m_goBack(v);
		}else if(v.getId() == R.id.from_doc88_confirm_btn){
			m_fromDoc88ConfirmBtn(v);
		}
		
	}
}
