/*
 * Shows the documents of one book list fetched from the server, lets the user select the ones not
 * yet downloaded, and on confirm creates a server folder named after the book list and adds the
 * selected documents to it. onCreate reads the book id, code, title and password from the intent
 * and starts one fetch, whose callback appends the parsed documents to m_doc_list and refreshes
 * the adapter. The selection lives in m_select_doc_list, which is also handed to the adapter.
 * m_selectAll posts an M_ToBookListBatchDownloadActivity event, which this activity itself
 * receives in m_showNumSelect to update the count and the select-all label. A download runs
 * m_downloadAll, then the network check, then m_groupNew, which chains a folder request and an
 * add-document request and finishes the activity on success.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocBookViewChooseAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.diyview.M_MyFixedListView;
import com.bravizo.lib.listener.M_DocOperationListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocCache;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_ToBookListBatchDownloadActivity;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class M_BookListBatchDownloadActivity extends M_BaseActivity implements M_DocOperationListener.M_DocSelectInterface, View.OnClickListener {
	
    M_MyFixedListView m_book_list_docs;
	TextView m_batch_download_total_count;
	TextView m_batch_download_has_chose;
	View m_batch_download_select_all;
	TextView m_batch_download_select_all_txt;
	TextView m_batch_download_total_download;
	ImageView m_batch_download_select_all_image;
	
	String m_book_id;
	String m_book_code;
	String m_book_title;
	
	private String m_password;
	/**
	 * Fetch state: m_isGetting is true while a request is in flight, and both fetch failure paths
	 * decrement m_page.
	 */
	private int m_page = 1;
	private boolean m_isGetting = false;
	
    List<M_Doc> m_doc_list = new ArrayList<M_Doc>();
    /**
     * Handed to the adapter when it is built; m_selectAll edits this list in place and then
     * notifies the adapter.
     */
    List<M_Doc> m_select_doc_list = new ArrayList<M_Doc>();
    M_DocBookViewChooseAdapter m_adapter;
    public DbUtils m_dbUtils;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_download);
		m_book_list_docs = (M_MyFixedListView) findViewById(R.id.booklist_info_docs);
		m_batch_download_total_count = (TextView) findViewById(R.id.batch_download_total_count);
		m_batch_download_has_chose = (TextView) findViewById(R.id.batch_download_has_chose);
		m_batch_download_select_all = findViewById(R.id.batch_download_select_all);
		m_batch_download_select_all_txt = (TextView) findViewById(R.id.batch_download_select_all_txt);
		m_batch_download_total_download = (TextView) findViewById(R.id.batch_download_total_download);
		m_batch_download_select_all_image = (ImageView) findViewById(R.id.batch_download_select_all_image);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.batch_download_select_all).setOnClickListener(this);
		findViewById(R.id.batch_download_total_download).setOnClickListener(this);
		
		// Registered here and unregistered in onDestroy, so m_showNumSelect receives events only
		// while the activity exists.
		EventBus.getDefault().register(this);
		
		// The field is public, so the null check keeps any value set before onCreate.
		if(m_dbUtils == null){
			m_dbUtils = M_AppContext.getDbUtils();
		}
		
		m_book_id = getIntent().getStringExtra("book_id");
		 m_book_code = getIntent().getStringExtra("book_code");
		m_book_title = getIntent().getStringExtra("book_title");
		m_password = getIntent().getStringExtra("book_list_password");
		M_ZLog.log("m_book_id=" + m_book_id);
	
		 m_binderService();
		 m_getDocViewFromNet();
	}
	private void m_binderService() {

	}
	/**
	 * 从网络获取书单的文档列表
	 */
	public void m_getDocViewFromNet(){
		// Set before the request; cleared by m_addDocView after the list is shown, or by either
		// failure path.
		m_isGetting = true;
		M_RequestCallBack callback = new M_RequestCallBack<String>() {
			@Override
			public void onSuccess(String response) {
				M_ZLog.log("m_getDocViewFromNet:" + response);	
				try {
					// A response that fails to parse takes the same path as a network failure, and
					// no documents are added.
					m_addDocView(M_DocJsonParser.m_getBooklistDocList(response));
				} catch (JSONException e) {
					//恢复
					m_page --;
					m_isGetting = false;
					e.printStackTrace();
				}

			}
			@Override
			public void onFailure(Exception e, Request request) {
				m_isGetting = false;
				m_page --;
			}
		};
		M_Doc88Api.m_bookDetail(m_book_id, m_book_code , m_password, callback);
	}
	
	/**
	 * 获取结果，添加到列表中
	 * @param docs
	 */
	private void m_addDocView(List<M_Doc> docs) {
		M_ZLog.log("m_addDocView");
		M_ZLog.log("m_docs.size=" + docs.size());
		
			// Appends rather than replaces, so documents from every successful fetch accumulate,
			// and duplicates are not filtered.
			for(M_Doc doc : docs)
				m_doc_list.add(doc);

		
		m_setDocView();
		m_isGetting = false;
	}
	/**
	 * 设置显示列表个数和列表
	 */
	private void m_setDocView() {
		
		// The adapter is created on the first result and reused afterwards, getting the list again
		// through m_setDocs.
		if(m_adapter == null) {
			m_adapter = new M_DocBookViewChooseAdapter(this, m_doc_list, m_select_doc_list);
			m_book_list_docs.setAdapter(m_adapter);
		}
		
		m_adapter.m_setDocs(m_doc_list);
		
		// For example, 12 documents show "共12篇".
		m_batch_download_total_count.setText("共" + m_doc_list.size() + "篇");
		
		m_batch_download_select_all.setEnabled(true);
		m_batch_download_total_download.setEnabled(true);
	}
	
	
	public void m_onBackClick(View v) {
		finish();
	}
	
	@Override
	public boolean m_isTheDocDownload(M_Doc doc) {
		M_DocCache docCache = null;
		try {
			docCache = m_dbUtils.findFirst(
					Selector.from(M_DocCache.class).where("p_code", "=", doc.getP_code())
							.and("username", "=", M_AppContext.getM_user().getUsername())
							.and("type", "=", 7));
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
		if(docCache != null){
			return true;
		}
		return false;
	}
	
	/**
	 * 全选
	 * @param v
	 */
	public void m_selectAll(View v) {
		// libs is the same list object as m_select_doc_list, so both clear calls empty one list.
		List<M_Doc> libs = m_select_doc_list;
		
		// The branch is chosen by the label text, not by the selection. For example, with 5 listed
		// documents, 2 downloaded and 1 already selected, the else branch adds the other 2 and the
		// selection holds 3.
		if(m_batch_download_select_all_txt.getText().equals("取消全选")){
			m_select_doc_list.clear();
			libs.clear();
		}else {
			 for(M_Doc lib : m_doc_list){
					if(m_isTheDocDownload(lib))
						continue;
					if(!libs.contains(lib)){
						libs.add(lib);
					}
				}
		 }
	    // The label becomes "取消全选" only when every listed document not yet downloaded is
	    // selected. An empty list always shows "全选".
	    if(m_isAllSelected()){
	    	m_batch_download_select_all_txt.setText("取消全选");
	    	m_batch_download_select_all_image.setImageResource(R.mipmap.icon_check_box_checked);
	    	
	    } else {
			m_batch_download_select_all_txt.setText("全选");
			m_batch_download_select_all_image.setImageResource(R.mipmap.icon_check_box);
			
		}
	    // EventBus's default delivery calls m_showNumSelect right away on this thread, which sets
	    // "已选N篇" and recomputes the label.
	    EventBus.getDefault().post(new M_ToBookListBatchDownloadActivity(libs.size()));
		 if(m_adapter != null){
	       	 m_adapter.notifyDataSetChanged();
	        }
	}
	/**
	 * True when something is selected and every listed document not yet downloaded is among it.
	 */
    private boolean m_isAllSelected() {
    	// Each check queries the database, so this runs one query per listed document whose
    	// selection it has to test.
    	for(M_Doc doc : m_doc_list){
    		if(!m_isTheDocDownload(doc) && !m_select_doc_list.contains(doc))
    			return false;
    	}
    	// For example, if every listed document is already downloaded, the loop passes but the
    	// empty selection makes this false.
    	return m_select_doc_list.size() != 0;
    }

	 /**
     * 获取已有p_id的在线文档
     * @param libs
     * @return
     */
    public List<M_Lib> m_getOnLineLibs(List<M_Lib> libs){
    	// Keeps only entries with a non-null, non-empty p_id; a null input gives an empty list.
    	List<M_Lib> ls = new ArrayList<M_Lib>();
    	if(libs != null){
    		for(M_Lib lib :libs){
    			if(lib.getM_p_id() != null && lib.getM_p_id().length() > 0 )
    				ls.add(lib);
    		}
    	}
    	return ls;
    }
	
	/**
	 * 下载全部
	 * @param v
	 */
	public void m_downloadAll(View v) {
		
		// A default user with 10 or more stored entries that have a p_id gets a login dialog and
		// nothing is downloaded. A database error is only logged, and the download goes on.
		if(M_AppContext.isDefaultUser()){
			try {
				List<M_Lib> libs = m_getOnLineLibs(M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername())));
				//收藏数已经超过上限，提示登陆
				if(libs.size() >= 10){
					M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(this);
			        builder.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
			        builder.create().show();
			        return;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			
		}
		
		// An empty selection stops here with a toast, before any network check or request.
		if(m_select_doc_list.size() == 0){
			m_toast("请选择要下载的文档");
			return;
		}
		M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否下载？", "下载" , "再想想", new M_BaseUtil.DoNetworkListener() {
			
			@Override
			public void todo() {
				m_groupNew(m_book_title, m_select_doc_list);
			}
		});
	}
	
	/**
	 * Two requests in sequence: create a folder named name, then add the documents' p_ids to the
	 * folder id read from its response. Success shows a toast, posts M_ToRefreshLib and finishes.
	 * Each failure shows "下载失败，请重试" and leaves the activity open. The outer catch only logs
	 * exceptions thrown while the first request is issued.
	 */
	public void m_groupNew(final String name, final List<M_Doc> m_selected_libs) {
		try {
			M_Doc88Api.m_folder_addFolder(name, new M_RequestCallBack<String>() {
				@Override
				public void onSuccess (String response) {
					M_ZLog.log(response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// When called from m_downloadAll, m_selected_libs is m_select_doc_list
						// itself, so the ids come from the selection as it stands when the folder
						// response arrives.
						M_Doc88Api.m_folder_addDoc( m_getPIds(m_selected_libs),
								M_JsonUtil.m_getString(jsonObject, "id"),
								new M_RequestCallBack<String>() {

									@Override
									public void onSuccess (String result) {
										M_Toast.showToast(M_BookListBatchDownloadActivity.this, "请到我的文库查看", Toast.LENGTH_SHORT);
										EventBus.getDefault().post(new M_ToRefreshLib());
										
										finish();
									}
									@Override
									public void onFailure (Exception e, Request request) {
										M_Toast.showToast(M_BookListBatchDownloadActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT);
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
						M_Toast.showToast(M_BookListBatchDownloadActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure (Exception e, Request request) {
					M_Toast.showToast(M_BookListBatchDownloadActivity.this, "下载失败，请重试", Toast.LENGTH_SHORT);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the p_ids with commas and no trailing comma: ids 11, 12, 13 give "11,12,13", and an
	 * empty list gives "".
	 */
	public static String m_getPIds (List<M_Doc> m_select_libs) {
		StringBuilder stringBuilder = new StringBuilder();
		for (M_Doc lib : m_select_libs) {
			if (stringBuilder.length() > 0)
				stringBuilder.append(",");
			stringBuilder.append(lib.getP_id());
		}
		return stringBuilder.toString();
	}

	/**
	 * False for an empty list or when any entry has TYPE_DIR; true otherwise.
	 */
	public boolean m_groupable (List<M_Lib> m_selected_libs) {
		for (M_Lib lib : m_selected_libs) {
			if (lib.getM_type() == M_Lib.TYPE_DIR)
				return false;
		}
		return m_selected_libs.size() != 0;
	}
	
	@Subscribe
	public void m_showNumSelect(M_ToBookListBatchDownloadActivity event) {
		 // Uses the count carried by the event, while the label comes from recomputing the
		 // selection against the list.
		 m_batch_download_has_chose.setText("已选" + event.getNum_select() + "篇");
		 // Compares the selection with the documents not yet downloaded, so after a single pick or
		 // unpick the select-all label matches the selection. An empty selection shows "全选".
		 if(!m_isAllSelected()){
			 m_batch_download_select_all_txt.setText("全选");
			 m_batch_download_select_all_image.setImageResource(R.mipmap.icon_check_box);
		 }else {
			 m_batch_download_select_all_txt.setText("取消全选");
			 m_batch_download_select_all_image.setImageResource(R.mipmap.icon_check_box_checked);
		 }
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops events reaching an activity that is being
		// torn down.
		EventBus.getDefault().unregister(this);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.back){
			m_onBackClick(view);
		}else if(view.getId() == R.id.batch_download_select_all){
			m_selectAll(view);
		}else if(view.getId() == R.id.batch_download_total_download){
			m_downloadAll(view);
		}
	}
	
	
}
