/*
 * Lists the user's own documents from the server page by page and lets the user pick some for a
 * book list. m_loadDocs fetches the next page for the current member, and the adapter's load-more
 * callback calls it again as the list is scrolled; m_isGetting keeps a single request in flight.
 * Confirm either returns the picks to the caller or opens M_AddBookListActivity, and a result of 1
 * from there closes this screen as well.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_AddBookFromMyDocLibListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_AddBookListFromMyDocActivity extends M_BaseActivity implements View.OnClickListener{
	private RecyclerView m_fro_my_doc_list;
	M_AddBookFromMyDocLibListViewAdapter m_adapter;
	private boolean m_isGetting = false;
	private boolean m_is_choose = false;
	private List<M_Doc> m_doc_list = new ArrayList<M_Doc>();
	/**
	 * Shared with the adapter, which receives it in its constructor; confirm reads whatever it
	 * holds.
	 */
	private List<M_Doc> m_selected_doc_list = new ArrayList<M_Doc>();
	private int m_page = 1;
	/**
	 * m_ob, m_om and m_folder_id are passed unchanged to the request for every page.
	 */
	public String m_ob = "1";
	public String m_om = "0";
	public String m_folder_id = null;
	private String m_member_id =  "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_book_list_fro_my_doc);
		m_fro_my_doc_list = (RecyclerView) findViewById(R.id.fro_my_doc_list);
		findViewById(R.id.from_my_doc_confirm_btn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// Taken from the logged-in user; every page request is made for this member.
		m_member_id = M_AppContext.getM_user().getM_member_id();
		m_init();
		m_initAdapter();
		m_initRecyclerView();
		m_loadDocs();
	}
	


	private void m_initAdapter() {
		m_adapter = new M_AddBookFromMyDocLibListViewAdapter(this, m_doc_list, true, m_selected_doc_list);
		m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			
			@Override
			public void onLoadMoreRequested() {
				// Without a network the request is skipped, a toast is shown and load-more is
				// marked failed. The page stays the same.
				if(M_BaseUtil.isNetworkAvailable()){
					m_loadDocs();
				}else{
					m_adapter.loadMoreFail();
					m_toast("当前网络状态不良，请检查网络环境");
				}
				
			}
		}, m_fro_my_doc_list);
		m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			}
		});
	}
	private void m_initRecyclerView() {
		m_fro_my_doc_list.setAdapter(m_adapter);
		m_fro_my_doc_list.setHasFixedSize(true);
		m_fro_my_doc_list.setLayoutManager(new M_MyLinearLayoutManager(this, M_MyLinearLayoutManager.VERTICAL, false));
	}
	private void m_init(){
		m_is_choose = getIntent().getBooleanExtra("is_choose", false);
	}
	private void m_loadDocs() {
		if (!m_isGetting) {
			m_isGetting = true;
			M_RequestCallBack callback = new M_RequestCallBack<String>() {

				@Override
				public void onSuccess(String info) {
					M_ZLog.log("holdings="+info);
					try {
						m_addDocView(M_DocJsonParser.m_getPersonalIndexDocList(info));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The page advances after any successful response, even one that failed to
					// parse, so that page is not requested again.
					m_page++;
					m_isGetting = false;
				}

				@Override
				public void onFailure(Exception error, Request request) {
					m_isGetting = false;
					// Load-more is marked failed and m_page is left unchanged, so the next
					// load-more asks for the same page.
					m_adapter.loadMoreFail();
					m_toast(getString(R.string.network_error));
				}
			};
			M_ZLog.log("请求馆藏");
			M_Doc88Api.m_personal_index_docs(m_page, m_member_id, m_ob, m_om, m_folder_id, callback, this);
		}
	}

	private void m_addDocView(List<M_Doc> docs) {
		// Handles three cases. Nothing on the first page shows the empty placeholder, and an empty
		// later page ends load-more. Otherwise the page is appended and the adapter is given the
		// whole list.
		if(docs.size() == 0 && m_doc_list.size() == 0){
			m_show_placeholder_no_data_view("咦～你还没有公开文档呢～");
		}else{
			m_remove_placeholder_view();
			for (M_Doc doc1 : docs) {
				m_doc_list.add(doc1);
			}
			if(docs.size() == 0){
				m_adapter.loadMoreEnd();
			}else{
				m_setDocView();
			}
		}

	}

	private void m_setDocView() {
		if(m_adapter != null){
			m_adapter.m_setDocs(m_doc_list);
			m_adapter.setNewData(m_doc_list);
		}
	}

	private void m_onConfirmClick(View view) {
		MobclickAgent.onEvent(this, "personal_my_booklist_create_add_fro_my_doc_confir_click");
		if (m_selected_doc_list.size() == 0) {
			m_toast("请选择文档");
		} else {
			// The selection is copied into a new ArrayList, so the extra carries that copy rather
			// than the list shared with the adapter.
			ArrayList<M_Doc> m_docs = new ArrayList<M_Doc>();
			for (M_Doc m_doc : m_selected_doc_list) {
				m_docs.add(m_doc);
			}
			if(m_is_choose){
				Intent data = new Intent();
				data.putExtra("my_docs", m_docs);
				// Code 1 is also what onActivityResult waits for from M_AddBookListActivity.
				setResult(1, data);
				finish();
			}else{
				Intent intent = new Intent(this, M_AddBookListActivity.class);
				intent.putExtra("my_docs", m_docs);
				intent.putExtra("from_type", 3);
				startActivityForResult(intent, 716);
			}
			
		} 
	}
	public void m_goBack(View view) {
		finish();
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
		if(v.getId() == R.id.from_my_doc_confirm_btn){
			m_onConfirmClick(v);
		}else if(v.getId() == R.id.back){
			m_goBack(v);
		}
		
	}
}
