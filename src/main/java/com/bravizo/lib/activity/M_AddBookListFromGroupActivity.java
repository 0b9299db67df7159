/*
 * Loads the user's folders from the local database, shows them in a list and lets the user pick
 * one as the source of a new book list. onCreate sets up the adapter with no data. m_loadLocalData
 * then reads the folders on a background thread, recursively attaching child folders or document
 * records, and fills the adapter on the main thread. Confirm keeps only the selected folder's
 * entries that carry a p_id and opens M_AddBookListActivity when at least three remain; a result
 * of 1 from that screen closes this one too.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_GroupListViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class M_AddBookListFromGroupActivity extends M_BaseActivity implements View.OnClickListener{
	private RecyclerView m_group_list;
	/**
	 * Null until the background load assigns it; onPostExecute turns a null into an empty list.
	 */
	private List<M_Lib> m_libs;
	private M_GroupListViewAdapter m_adapter;
	private boolean m_isGetting = false;
	DbUtils m_dbUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_book_list_fro_group);
		m_group_list = (RecyclerView) findViewById(R.id.fro_group_list);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.from_group_confir_btn).setOnClickListener(this);
		m_showWaiting();
		if (m_dbUtils == null) {
			m_dbUtils = M_AppContext.getDbUtils();
		}
		m_initAdapter();
		m_initRecyclerView();
		// The waiting view shown above is hidden again in onPostExecute.
		m_loadLocalData();
	}

	private void m_initAdapter(){
		m_adapter = new M_GroupListViewAdapter(this, m_libs);
	}
	private void m_initRecyclerView() {
		m_group_list.setAdapter(m_adapter);
		m_group_list.setHasFixedSize(true);
		m_group_list.setLayoutManager(new M_MyLinearLayoutManager(this, M_MyLinearLayoutManager.VERTICAL, false));
	}
	public void m_loadLocalData() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				try {
					m_libs = m_loadGroups("0");
					// keep only entries that refer to an online document
					for(M_Lib m_lib : m_libs){
						List<M_Lib> m_doc_libs = new ArrayList<M_Lib>();
						for(M_Lib m_doc_lib : m_lib.getM_docs()){
							
							if(m_doc_lib.getM_p_id() == null || m_doc_lib.getM_p_id().length() == 0){
								
							}else{
								m_doc_libs.add(m_doc_lib);
							}
						}
						m_lib.setM_docs(m_doc_libs);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				m_hideWaiting();
				if (m_libs == null) {
					m_libs = new ArrayList<M_Lib>();
				}
				if (m_libs.size() == 0) {
					M_Toast.showToast(M_AddBookListFromGroupActivity.this.getApplicationContext(), "您目前没有文件夹，请使用其他方式创建文辑", Toast.LENGTH_SHORT);
				} else {
					m_setGroupsView();
				}

			}

		}.execute();
	}
	private List<M_Lib> m_loadGroups(String m_parent_id) throws DbException {
		M_ZLog.log("m_parent_id="+m_parent_id);
		// Top level: the current user's rows with the given parent_id ("0" here) and type "1",
		// ordered by sort_d.
		List<M_Lib> libs = m_dbUtils.findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("parent_id", "=", m_parent_id).and("type", "=", "1").orderBy("sort_d", true));
		if (libs != null) {
			for (M_Lib lib : libs) {
				if (lib.getM_type() == M_Lib.TYPE_DOC) {
					lib.setM_doc(m_loadDocLib(lib));
				} else {
					// Children are found by the parent's public id when m_is_hd is set and by its
					// online id otherwise; m_loadLibs recurses down the tree from there.
					lib.setM_docs(m_loadLibs(M_AppContext.m_is_hd ? lib.getM_public_id() : lib.getM_online_id()));
				}
			}
		}
		return libs;
	}

	private List<M_Lib> m_loadLibs(String m_parent_id) throws DbException {
		M_ZLog.log("m_parent_id="+m_parent_id);
		// Unlike the top level, child rows are not filtered by type, so both documents and
		// sub-folders come back.
		List<M_Lib> libs = m_dbUtils.findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("parent_id", "=", m_parent_id).orderBy("sort_d", true));
		if (libs != null) {
			for (M_Lib lib : libs) {
				if (lib.getM_type() == M_Lib.TYPE_DOC) {
					lib.setM_doc(m_loadDocLib(lib));
				} else {
					lib.setM_docs(m_loadLibs(M_AppContext.m_is_hd ? lib.getM_public_id() : lib.getM_online_id()));
				}
			}
		}
		return libs;
	}
	private M_DocLib m_loadDocLib(M_Lib lib) throws DbException {
        // Looks up the document record by file path when the entry has one, otherwise by p_id,
        // taking the current user's first match.
        if (lib.getM_file_path() != null && lib.getM_file_path().length() > 0) {
            return (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("file_path", "=", lib.getM_file_path()));
        }
        return (M_DocLib) m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_id", "=", lib.getM_p_id()));
    }
	private void m_setGroupsView() {
		if(m_adapter != null){
			m_adapter.m_setLibs(m_libs);
			m_adapter.setNewData(m_libs);
		}
		m_hideWaiting();
	}
	public void m_goBack(View view){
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
	public void m_reference_ok(View view){
		MobclickAgent.onEvent(this, "personal_my_booklist_create_add_fro_group_confir_click");
		List<M_Lib> m_doc_libs = new ArrayList<M_Lib>();
		if (m_adapter.getM_selected_lib() != null) {
			// Re-filters the selected folder's entries by p_id and stores the result on the folder
			// before counting.
			for(M_Lib m_doc_lib : m_adapter.getM_selected_lib().getM_docs()){
				if(m_doc_lib.getM_p_id() == null || m_doc_lib.getM_p_id().length() == 0){
					
				}else{
					m_doc_libs.add(m_doc_lib);
				}
			}
			m_adapter.getM_selected_lib().setM_docs(m_doc_libs);
			// A folder needs at least 3 documents with a p_id. For example, 4 entries of which 2
			// lack a p_id leave 2, and the folder is refused.
			if(m_adapter.getM_selected_lib().getM_docs().size() < 3){
				m_toast("文件夹应至少包含3篇文档");
			}else{
				Intent intent = new Intent(this, M_AddBookListActivity.class);
				intent.putExtra("lib", m_adapter.getM_selected_lib());
				intent.putExtra("from_type", 2);
				// Request code 716 pairs with the check in onActivityResult.
				startActivityForResult(intent, 716);

			}

		} else {
			m_toast("请选择文件夹");
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			m_goBack(v);
		}else if(v.getId() == R.id.from_group_confir_btn){
			m_reference_ok(v);
		}
		
	}
}
