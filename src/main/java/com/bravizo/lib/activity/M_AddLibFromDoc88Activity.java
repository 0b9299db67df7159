/*
 * Lets the signed-in user browse their remote documents in one of five modes and see which ones
 * are already in the local library. On start and on refresh, m_loadLocalData reads the user's
 * library rows from the database into m_list_libs. When that finishes, m_loadDoc asks M_Doc88Api
 * for the current mode's page, and m_checkDoc flags fetched documents whose p_id matches a library
 * row before appending them. Mode switches go through m_reloadDoc, which resets paging and bumps
 * m_load_seq so callbacks from earlier loads drop their results. The "collect" mode instead shows
 * folders in a second list, fetched in a single request.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_AddLibFromDoc88FolderRVAdapter;
import com.bravizo.lib.adapter.M_AddLibFromDoc88RVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Folder;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.parser.M_FolderParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Acts as the load-more listener for both adapters and as the click handler for every button wired
 * in onCreate.
 */
public class M_AddLibFromDoc88Activity extends M_BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener{
	private RecyclerView m_fro_doc88_list;
	/**
	 * One of "my_doc", "private", "share", "collect" or "download"; any other value makes
	 * m_switchMode send no request.
	 */
	private String m_mode = "my_doc";
	/**
	 * 1-based page number for the next request; advanced only after a page parses, and reset to 1
	 * by m_reloadDoc.
	 */
	private int m_page = 1;
	/**
	 * Sort order passed unchanged to every paged API call; nothing in this class changes it.
	 */
	private int m_order = 1;
	private TextView m_fro_doc88_title;
	private View m_hide_view;
	private View m_fro_doc88_menu;
	M_AddLibFromDoc88RVAdapter m_adapter;
	private FrameLayout m_disconnect_internet_layout;
	private FrameLayout m_no_data_layout;
	private View m_fro_doc88_search;
	/**
	 * True while m_loadLocalData runs in the background; m_loadDoc returns without requesting
	 * while it is set, so documents are not checked against a half-filled library list.
	 */
	private boolean m_isGettingLocal = false;
	/**
	 * Generation counter for document loads. Each callback captures the value current when its
	 * request started, and m_reloadDoc increments it. A response that was captured at 3 but
	 * arrives when the field is 4 is ignored rather than appended to the new mode's list.
	 */
	private int m_load_seq = 0;
	private RecyclerView m_fro_doc88_folder_list;
	M_AddLibFromDoc88FolderRVAdapter m_folder_adapter;

	/**
	 * Backing list of the document adapter, which holds this same object, so it is cleared and
	 * appended to rather than replaced.
	 */
	List<M_Doc> m_show_doc_list = new ArrayList<M_Doc>();
	List<M_Folder> m_show_folder_list = new ArrayList<M_Folder>();
	/**
	 * Library rows of the current user, shared by both adapters and read by m_checkDoc to mark
	 * documents already added.
	 */
	List<M_Lib> m_list_libs = new ArrayList<M_Lib>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_lib_fro_doc88);
		m_fro_doc88_list = (RecyclerView)findViewById(R.id.fro_doc88_list);
        m_fro_doc88_folder_list = (RecyclerView)findViewById(R.id.fro_doc88_folder_list);
		m_fro_doc88_title = (TextView)findViewById(R.id.fro_doc88_title);
		m_hide_view = findViewById(R.id.fro_doc88_hide_view);
		m_fro_doc88_menu = findViewById(R.id.fro_doc88_menu);
		m_disconnect_internet_layout = (FrameLayout)findViewById(R.id.add_lib_fro_doc88_disconnect_internet_layout);
		m_no_data_layout = (FrameLayout)findViewById(R.id.add_lib_fro_doc88_no_data_layout);
		m_fro_doc88_search = findViewById(R.id.fro_doc88_search);
		findViewById(R.id.fro_doc88_my_doc).setOnClickListener(this);
		findViewById(R.id.fro_doc88_private_doc).setOnClickListener(this);
		findViewById(R.id.fro_doc88_shared_doc).setOnClickListener(this);
		findViewById(R.id.fro_doc88_collected_doc).setOnClickListener(this);
		findViewById(R.id.fro_doc88_download_doc).setOnClickListener(this);
		findViewById(R.id.fro_doc88_mode_btn).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.add_lib_fro_doc88_disconnect_internet_layout).setOnClickListener(this);
		findViewById(R.id.fro_doc88_search).setOnClickListener(this);
		// The adapters must exist before m_initRecyclerView attaches them to the lists.
		m_initAdapter();
		m_initRecyclerView();
		// The intent extra picks the starting mode; m_setMode only updates the title and search
		// button, and the first request waits for the local load.
		m_mode = getIntent().getStringExtra("mode");
		if(m_mode == null){
			m_mode = "my_doc";
		}
		m_setMode(m_mode);
		if(M_BaseUtil.isNetworkAvailable()){
			if(m_disconnect_internet_layout.getVisibility() != View.GONE){
				m_disconnect_internet_layout.setVisibility(View.GONE);
			}
			// Starts the local load; its completion triggers the first m_loadDoc, so no request is
			// sent here.
			m_loadLocalData();
		}else{
			// Offline: show the retry layout, whose click runs m_clickToRefresh, and hide the
			// no-data layout so the two do not overlap.
			m_disconnect_internet_layout.setVisibility(View.VISIBLE);
			if(m_no_data_layout.getVisibility() != View.GONE){
				m_no_data_layout.setVisibility(View.GONE);
			}
		}
	}
	private void m_initAdapter(){
		// Both adapters get m_list_libs so each row can show whether its item is already in the
		// library.
		m_adapter = new M_AddLibFromDoc88RVAdapter(this,m_show_doc_list,m_list_libs);
		m_adapter.setEnableLoadMore(true);
		// Load-more is bound to each list's RecyclerView; both route to onLoadMoreRequested, which
		// fetches according to the current mode.
		m_adapter.setOnLoadMoreListener(this,m_fro_doc88_list);

		m_folder_adapter = new M_AddLibFromDoc88FolderRVAdapter(this,m_show_folder_list,m_list_libs);
		m_folder_adapter.setEnableLoadMore(true);
		m_folder_adapter.setOnLoadMoreListener(this,m_fro_doc88_folder_list);
	}
	private void m_initRecyclerView() {
		if (m_fro_doc88_list != null) {
			M_MyLinearLayoutManager layoutManager=new M_MyLinearLayoutManager(this, RecyclerView.VERTICAL,false);
			m_fro_doc88_list.setLayoutManager(layoutManager);
			m_fro_doc88_list.setAdapter(m_adapter);
			m_fro_doc88_list.setHasFixedSize(true);
		}
		if (m_fro_doc88_folder_list != null) {
			M_MyLinearLayoutManager layoutManager=new M_MyLinearLayoutManager(this, RecyclerView.VERTICAL,false);
			m_fro_doc88_folder_list.setLayoutManager(layoutManager);
			m_fro_doc88_folder_list.setAdapter(m_folder_adapter);
			m_fro_doc88_folder_list.setHasFixedSize(true);
		}

	}

	/**
	 * Reloads m_list_libs off the main thread, then starts the document request from onPostExecute
	 * on the main thread. A database error is only printed; the list may then be partly or fully
	 * empty, and the request still goes ahead.
	 */
	public void m_loadLocalData() {
		m_isGettingLocal = true;
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... params) {
				try {
					// Cleared first so a repeated refresh does not duplicate library rows.
					m_list_libs.clear();
					List<M_Lib> temp_list_libs = m_loadAllDocLib();
					if (temp_list_libs != null) {
						for(int i = 0 ;i < temp_list_libs.size();i++){
							m_list_libs.add(temp_list_libs.get(i));

						}

					}
				} catch (DbException e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				m_isGettingLocal = false;
				m_loadDoc();
			}
		}.execute();
	}
	/**
	 * Reads the current user's library rows whose type column equals "0", ordered by sort_d, and
	 * attaches its M_DocLib record to each TYPE_DOC row. Returns an empty list rather than null
	 * when the query yields nothing.
	 */
	private List<M_Lib> m_loadAllDocLib() throws DbException{
		List<M_Lib> itemList =  M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class)
				.where("username", "=", M_AppContext.getM_user().getUsername())
				.and("type", "=", 0+"").orderBy("sort_d",true));
		if(itemList != null){
			for (M_Lib item_lib:itemList) {
				if(item_lib.getM_type() == M_Lib.TYPE_DOC){
					item_lib.setM_doc(m_loadDocLib(item_lib));
				}
			}
		}

		if(itemList == null){
			itemList = new ArrayList<M_Lib>();
		}
		return itemList;
	}
	/**
	 * Looks up the M_DocLib record by file_path when the row has a non-empty path, otherwise by
	 * p_id, in both cases limited to the current user; the result may be null when no record
	 * matches.
	 */
	private M_DocLib m_loadDocLib(M_Lib item) throws DbException{
		if(item.getM_file_path() != null&&item.getM_file_path().length() > 0){
			return M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
					.where("username", "=", M_AppContext.getM_user().getUsername())
					.and("file_path", "=", item.getM_file_path()));
		}
		return M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
				.where("username", "=", M_AppContext.getM_user().getUsername())
				.and("p_id", "=", item.getM_p_id()));
	}
	/**
	 * Starts a fresh load for the current mode. It hides the status layouts, returns to page 1 and
	 * invalidates in-flight callbacks through m_load_seq. It also empties both lists and
	 * re-enables load-more, since an earlier loadMoreEnd would otherwise stop the new list from
	 * paging.
	 */
	public void m_reloadDoc(){
		if(m_no_data_layout.getVisibility() == View.VISIBLE){
			m_no_data_layout.setVisibility(View.GONE);
		}
		if(m_disconnect_internet_layout.getVisibility() == View.VISIBLE){
			m_disconnect_internet_layout.setVisibility(View.GONE);
		}
		m_page = 1;
		m_load_seq++;
		m_show_doc_list.clear();
		m_show_folder_list.clear();
		if(m_adapter != null){
			m_adapter.setNewData(m_show_doc_list);
			m_adapter.setEnableLoadMore(true);
		}
		if(m_folder_adapter != null){
			m_folder_adapter.setNewData(m_show_folder_list);
			m_folder_adapter.setEnableLoadMore(true);
		}
		m_loadDoc();
	}


	/**
	 * Builds the callback for the current mode and sends the request: paged modes show the
	 * document list, and "collect" shows the folder list.
	 */
	public void m_loadDoc(){
		if(m_isGettingLocal){
			return;
		}
		// Captured so the paged callback can tell whether a reload happened while its request was
		// in flight.
		final int load_seq = m_load_seq;
		M_RequestCallBack<String> callback = null;
		if(m_mode.equals("collect")){
			m_fro_doc88_list.setVisibility(View.GONE);
			m_fro_doc88_folder_list.setVisibility(View.VISIBLE);
			callback = new M_RequestCallBack<String>() {

				public void onSuccess(String result) {
					M_ZLog.log("get_folder="+result);
					try {
						// The parser's result replaces the folder list object, and m_setFolderView
						// then hands that new object to the adapter.
						m_show_folder_list = M_FolderParser.m_getFolderList(result);
						m_setFolderView();
						if(m_folder_adapter != null){
							// All folders arrive in one response, so paging ends at once.
							m_folder_adapter.loadMoreEnd();
						}
					} catch (JSONException e) {
						if(m_folder_adapter != null){
							m_folder_adapter.loadMoreFail();
						}
						if(m_show_doc_list.size() == 0){
							if(m_no_data_layout.getVisibility() != View.VISIBLE){
								m_no_data_layout.setVisibility(View.VISIBLE);
							}
						}else{
							if(m_no_data_layout.getVisibility() != View.GONE){
								m_no_data_layout.setVisibility(View.GONE);
							}
						}
						e.printStackTrace();
					}
				}
				// A network failure only marks load-more as failed; the status layouts are left as
				// they are.
				public void onFailure(Exception error, Request request) {
					m_folder_adapter.loadMoreFail();
				}
			};
		}else{
			m_fro_doc88_list.setVisibility(View.VISIBLE);
			m_fro_doc88_folder_list.setVisibility(View.GONE);
			callback = new M_RequestCallBack<String>() {

				public void onSuccess(String result) {
					// Stale response from before a reload; dropping it keeps the old mode's
					// documents and page count out of the new list.
					if(load_seq != m_load_seq){
						return;
					}
					try {
						M_ZLog.log("当前是第"+m_page+"页,排序方式为"+m_order+",mode为："+m_mode);
						List<M_Doc> m_get_doc_list = M_DocJsonParser.m_getMyDocList(result);
						m_checkDoc(m_get_doc_list);
						// Advanced as soon as the page parses, so the next load-more asks for the
						// following page: page 1 parses, m_page becomes 2, and the next request
						// sends 2.
						m_page++;
					} catch (JSONException e) {
						// A parse error fails load-more; the no-data layout is shown only when no
						// document has been loaded yet.
						if(m_adapter != null){
							m_adapter.loadMoreFail();
						}
						if(m_show_doc_list.size() == 0){
							if(m_no_data_layout.getVisibility() != View.VISIBLE){
								m_no_data_layout.setVisibility(View.VISIBLE);
							}
						}else{
							if(m_no_data_layout.getVisibility() != View.GONE){
								m_no_data_layout.setVisibility(View.GONE);
							}
						}
						e.printStackTrace();
					}
				}

				public void onFailure(Exception error, Request request) {
					m_adapter.loadMoreFail();
				}
			};
		}
		m_switchMode(m_mode, callback);
	}
	private void m_setFolderView(){
		if(m_folder_adapter != null){
			m_folder_adapter.setNewData(m_show_folder_list);
		}
	}

	/**
	 * An empty page ends paging and shows the no-data layout if the list is still empty.
	 * Otherwise, in the background, each fetched document whose p_id equals a library row's p_id
	 * gets its added flag set to 1. The page is then appended on the main thread, but only if no
	 * reload has happened since.
	 */
	private void m_checkDoc(List<M_Doc> m_docs){
		// Read again because this check runs after the callback's own; a reload during the
		// background pass is caught in onPostExecute.
		final int load_seq = m_load_seq;
		if(m_docs.size() == 0){
			if(m_adapter != null){
				m_adapter.loadMoreEnd();
			}
			if(m_show_doc_list.size() == 0){
				if(m_no_data_layout.getVisibility() != View.VISIBLE){
					m_no_data_layout.setVisibility(View.VISIBLE);
				}
			}else{
				if(m_no_data_layout.getVisibility() != View.GONE){
					m_no_data_layout.setVisibility(View.GONE);
				}
			}
		}else{
			new AsyncTask<Void, Void, String>() {
				protected String doInBackground(Void... params) {
					for (M_Doc item : m_docs) {
						for (M_Lib item_lib : m_list_libs) {
							// The inner loop stops at the first matching library row, so each
							// document is flagged at most once.
							if (item.getP_id().equals(item_lib.getM_p_id())) {
								item.setM_is_added_to_lib(1);
								M_ZLog.log(item.getP_id() + "已存在");
								break;
							}
						}
					}
					return null;
				}
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(load_seq != m_load_seq){
						return;
					}
					m_addDocView(m_docs);
				}
			}.execute();

		}
	}
	/**
	 * Appends the page and completes load-more, or ends paging when the page is empty, then passes
	 * the list to the adapter again so it redraws.
	 */
	private void m_addDocView(List<M_Doc> m_docs){
		if(m_docs.size() > 0){
			for(M_Doc item:m_docs){
				m_show_doc_list.add(item);
			}
			if(m_adapter != null){
				m_adapter.loadMoreComplete();
			}
		}else{
			if(m_adapter != null){
				m_adapter.loadMoreEnd();
			}
		}
		m_setDocView();
	}
	private void m_setDocView(){
		if(m_adapter != null){
			m_adapter.setNewData(m_show_doc_list);
		}
	}

	/**
	 * Sends the request for the given mode using the current order and page. "private" adds a
	 * fixed argument 1, "share" adds the filter "all", and "collect" ignores order and page. A
	 * mode matching none of the five sends nothing, so the callback never runs.
	 */
	public void m_switchMode(String m_mode,M_RequestCallBack<String> callback){
		if (m_mode.equals("my_doc")) {
			M_Doc88Api.m_getMyDoc(m_order, m_page, callback);
		}
		if (m_mode.equals("private")) {
			M_Doc88Api.m_getPrivateDoc(m_order, m_page, 1, callback);
		}
		if (m_mode.equals("share")) {
			M_Doc88Api.m_getShareDoc(m_order, m_page, "all", callback);
		}
		if (m_mode.equals("collect")) {
			M_Doc88Api.m_getFolders(callback);
		}
		if (m_mode.equals("download")) {
			M_Doc88Api.m_getDownloadDoc(m_order, m_page, callback);
		}

	}
	/**
	 * Switches mode by name through the click handlers, which reload; unlike a menu click, it
	 * leaves the menu as it is.
	 */
	public void m_switchMode(String m_mode){
		if (m_mode.equals("my_doc")) {
			m_onMyDocClick();
		}
		if (m_mode.equals("private")) {
			m_onPrivateDocClick();
		}
		if (m_mode.equals("share")) {
			m_onSharedDocClick();
		}
		if (m_mode.equals("collect")) {
			m_onCollectedDocClick();
		}
		if (m_mode.equals("download")) {
			m_onDownloadDocClick();
		}

	}
	
	/**
	 * Only updates the title and search button for the given mode; it neither stores the mode nor
	 * loads anything. Null is treated as empty, which matches no mode and leaves the views
	 * unchanged.
	 */
	public void m_setMode(String m_mode){
		if(m_mode == null){
			m_mode = "";
		}
		if (m_mode.equals("my_doc")) {
			m_fro_doc88_title.setText("我的文档");
			m_fro_doc88_search.setVisibility(View.VISIBLE);
		}
		if (m_mode.equals("private")) {
			m_fro_doc88_title.setText("私有文档");
			m_fro_doc88_search.setVisibility(View.VISIBLE);
		}
		if (m_mode.equals("share")) {
			m_fro_doc88_title.setText("公开文档");
			m_fro_doc88_search.setVisibility(View.VISIBLE);
		}
		if (m_mode.equals("collect")) {
			m_fro_doc88_title.setText("收藏文档");
			m_fro_doc88_search.setVisibility(View.GONE);
		}
		if (m_mode.equals("download")) {
			m_fro_doc88_title.setText("下载文档");
			m_fro_doc88_search.setVisibility(View.GONE);
		}
	}
	/**
	 * Menu-item variant that switches mode and then fades the menu out; the same pairing is
	 * repeated for each mode below.
	 */
	private void m_onMyDocClick(View view) {
		m_onMyDocClick();
		m_hide_menu();
	}
	/**
	 * The search button is shown for "my_doc", "private" and "share" and hidden for "collect" and
	 * "download".
	 */
	private void m_onMyDocClick(){
		m_fro_doc88_title.setText("我的文档");
		m_mode = "my_doc";
		m_fro_doc88_search.setVisibility(View.VISIBLE);
		m_reloadDoc();
	}

	private void m_onPrivateDocClick(View view){
		m_onPrivateDocClick();
		m_hide_menu();
	}
	private void m_onPrivateDocClick() {
		m_fro_doc88_title.setText("私有文档");
		m_mode = "private";
		m_fro_doc88_search.setVisibility(View.VISIBLE);
		m_reloadDoc();
	}
	private void m_onSharedDocClick(View view){
		m_onSharedDocClick();
		m_hide_menu();
	}
	private void m_onSharedDocClick() {
		m_fro_doc88_title.setText("公开文档");
		m_mode = "share";
		m_fro_doc88_search.setVisibility(View.VISIBLE);
		m_reloadDoc();
	}
	private void m_onCollectedDocClick(View view){
		m_onCollectedDocClick();
		m_hide_menu();
	}
	private void m_onCollectedDocClick() {
		m_fro_doc88_title.setText("收藏文档");
		m_mode = "collect";
		m_fro_doc88_search.setVisibility(View.GONE);
		m_reloadDoc();
	}
	private void m_onDownloadDocClick(View view){
		m_onDownloadDocClick();
		m_hide_menu();
	}
	private void m_onDownloadDocClick() {
		m_fro_doc88_title.setText("下载文档");
		m_mode = "download";
		m_fro_doc88_search.setVisibility(View.GONE);
		m_reloadDoc();
	}
	/**
	 * Fades the dimming overlay and the menu in over 300 ms; tapping the overlay while the menu is
	 * visible closes it.
	 */
	public void m_show_menu(View v){
		m_hide_view.setVisibility(View.VISIBLE);
		AlphaAnimation set_anim=new AlphaAnimation(0, 1);
		set_anim.setDuration(300);
		m_hide_view.startAnimation(set_anim);
		m_fro_doc88_menu.setVisibility(View.VISIBLE);
		AlphaAnimation menu_anim=new AlphaAnimation(0, 1);
		menu_anim.setDuration(300);
		m_fro_doc88_menu.startAnimation(menu_anim);
		m_hide_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_fro_doc88_menu.getVisibility() == View.VISIBLE){
					m_hide_menu();
				}
				
			}
		});
		
	}
	/**
	 * Fades the overlay and the menu out over 300 ms and sets each to GONE only when its own fade
	 * ends, so both stay on screen until then.
	 */
	public void m_hide_menu(){
		AlphaAnimation set_anim=new AlphaAnimation(1, 0);
		set_anim.setDuration(300);
		set_anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				m_hide_view.setVisibility(View.GONE);
				
			}
		});
		m_hide_view.startAnimation(set_anim);
		m_fro_doc88_menu.setVisibility(View.VISIBLE);
		AlphaAnimation menu_anim=new AlphaAnimation(1, 0);
		menu_anim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				m_fro_doc88_menu.setVisibility(View.GONE);
				
			}
		});
		menu_anim.setDuration(300);
		m_fro_doc88_menu.startAnimation(menu_anim);
		
	}
	/**
	 * Ends the screen with result code 2, which the calling activity receives with its result.
	 */
	private void m_goBack(View view){
		setResult(2);
		finish();
	}
	/**
	 * The back key is handled by m_goBack and reported as not consumed; other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			m_goBack(null);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Retry after going offline. m_loadLocalData sets m_isGettingLocal, so the m_loadDoc inside
	 * m_reloadDoc returns at once, while m_reloadDoc still resets the page, the lists and
	 * m_load_seq. The actual request is sent when the local load finishes, and the retry layout
	 * hides itself.
	 */
	private void m_clickToRefresh(View view){
		if(M_BaseUtil.isNetworkAvailable()){
			m_loadLocalData();
			m_reloadDoc();
			view.setVisibility(View.GONE);
		}else{
			M_Toast.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
		}
		
	}
	/**
	 * Records an analytics event, then, when a network is available, opens M_SearchMyDocActivity
	 * with the current mode as "search_type".
	 */
	private void m_clickToSearch(View view){
		MobclickAgent.onEvent(this,"my_lib_import_doc_fro_doc88_search_click");
		if(M_BaseUtil.isNetworkAvailable()){
			Intent intent = new Intent(this,M_SearchMyDocActivity.class);
			intent.putExtra("search_type", m_mode);
			startActivity(intent);
		}else{
			M_Toast.showToast(this, getString(R.string.network_error), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Shared by both lists; m_loadDoc chooses the list and the request from m_mode.
	 */
	@Override
	public void onLoadMoreRequested() {
		m_loadDoc();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fro_doc88_my_doc) {
			m_onMyDocClick(view);
		} else if (view.getId() == R.id.fro_doc88_private_doc) {
			m_onPrivateDocClick(view);
		} else if (view.getId() == R.id.fro_doc88_shared_doc) {
			m_onSharedDocClick(view);
		} else if (view.getId() == R.id.fro_doc88_collected_doc) {
			m_onCollectedDocClick(view);
		} else if (view.getId() == R.id.fro_doc88_download_doc) {
			m_onDownloadDocClick(view);
		} else if (view.getId() == R.id.fro_doc88_mode_btn) {
			m_show_menu(view);
		} else if (view.getId() == R.id.back) {
			m_goBack(view);
		} else if (view.getId() == R.id.add_lib_fro_doc88_disconnect_internet_layout) {
			m_clickToRefresh(view);
		} else if (view.getId() == R.id.fro_doc88_search) {
			m_clickToSearch(view);
		}

	}
}
