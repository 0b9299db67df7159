/*
 * Lists the documents of one remote folder, identified by the intent extras, and marks each one
 * whose p_id matches a locally stored library entry. Startup loads the current user's local
 * library entries on a background task. Only when that finishes does it fetch page m_page of the
 * folder. Each parsed page is checked against the local entries off the main thread, appended to
 * m_show_doc_list and shown by a lazily created adapter, whose load-more callback requests the
 * next page. m_isGettingLocal holds back fetching until m_list_libs is filled, and leaving the
 * screen returns result 2.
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
import com.bravizo.lib.adapter.M_AddLibFromDoc88RVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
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

public class M_AddLibFromFolderActivity extends M_BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {


    private RecyclerView m_fro_doc88_list;
    private TextView m_fro_doc88_title;
    private View m_hide_view;
    private View m_fro_doc88_menu;
    /**
     * Only passed to the search screen as search_type and written to the log; nothing here changes
     * it.
     */
    private String m_mode = "my_doc";
    private FrameLayout m_disconnect_internet_layout;
    private FrameLayout m_no_data_layout;
    private View m_fro_doc88_search;
    private String m_mf_name;
    private String m_mf_id;
    private int m_doc_num;
    /**
     * Next page to request: starts at 1, moves forward only after a page parses, and goes back to
     * 1 in m_reloadDoc.
     */
    private int m_page = 1;
    private int m_order = 1;

    /**
     * Reads the folder name, id and doc_num extras. With a network, it hides the offline view and
     * starts the local load, which leads into the first page request. Without one, it shows the
     * offline view, which retries when tapped, and hides the no-data view so the two never
     * overlap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_lib_fro_folder);
        m_fro_doc88_list = findViewById(R.id.fro_doc88_list);
        m_fro_doc88_title = findViewById(R.id.fro_doc88_title);
        m_hide_view = findViewById(R.id.fro_doc88_hide_view);
        m_fro_doc88_menu = findViewById(R.id.fro_doc88_menu);
        m_disconnect_internet_layout = findViewById(R.id.add_lib_fro_doc88_disconnect_internet_layout);
        m_no_data_layout = findViewById(R.id.add_lib_fro_doc88_no_data_layout);
        m_fro_doc88_search = findViewById(R.id.fro_doc88_search);
        findViewById(R.id.fro_doc88_mode_btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add_lib_fro_doc88_disconnect_internet_layout).setOnClickListener(this);
        findViewById(R.id.fro_doc88_search).setOnClickListener(this);
        //设置线性布局
        M_MyLinearLayoutManager linearLayoutManager = new M_MyLinearLayoutManager(this);
        m_fro_doc88_list.setLayoutManager(linearLayoutManager);
        m_mf_name = getIntent().getStringExtra("mf_name");
        m_mf_id = getIntent().getStringExtra("mf_id");
        m_doc_num = getIntent().getIntExtra("doc_num", 0);

        m_fro_doc88_title.setText(m_mf_name);

        if (M_BaseUtil.isNetworkAvailable()) {
            if (m_disconnect_internet_layout.getVisibility() != View.GONE) {
                m_disconnect_internet_layout.setVisibility(View.GONE);
            }
            m_loadLocalData();//加载本地数据
        } else {
            //无网络
            m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            if (m_no_data_layout.getVisibility() != View.GONE) {
                m_no_data_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is set before the task starts, so any m_loadDoc call made in the meantime is
     * dropped. The list is refilled in doInBackground, and the request is made from onPostExecute
     * on the main thread once the flag is cleared.
     */
    public void m_loadLocalData() {
        m_isGettingLocal = true;
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    m_list_libs.clear();
                    List<M_Lib> list = m_loadAllDocLib();
                    for (int i = 0; i < list.size(); i++) {
                        m_list_libs.add(list.get(i));
                    }
                } catch (DbException e) {
                    // A database error leaves m_list_libs empty or partly filled; fetching still
                    // goes ahead, so affected documents are just not marked as added.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_isGettingLocal = false;
                m_loadDoc();
            }
        };
        task.execute();
    }

    /**
     * Returns the current user's library rows with type "0", ordered on sort_d, and attaches the
     * matching M_DocLib to each TYPE_DOC entry; a null query result becomes an empty list so
     * callers can loop without checks.
     */
    private List<M_Lib> m_loadAllDocLib() throws DbException {
        List<M_Lib> list = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class)
                .where("username", "=", M_AppContext.getM_user().getUsername())
                .and("type", "=", "0")
                .orderBy("sort_d", true));
        if (list != null) {
            for (M_Lib lib : list) {
                if (lib.getM_type() == M_Lib.TYPE_DOC) {
                    lib.setM_doc(m_loadDocLib(lib));
                }
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Looks up the user's first M_DocLib by file path when the entry has a non-empty one,
     * otherwise by p_id; returns null when no row matches.
     */
    private M_DocLib m_loadDocLib(M_Lib lib) throws DbException {
        if (lib.getM_file_path() != null && lib.getM_file_path().length() > 0) {
            M_DocLib docLib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("file_path", "=", lib.getM_file_path()));
            return docLib;
        } else {
            M_DocLib docLib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("p_id", "=", lib.getM_p_id()));
            return docLib;
        }
    }


    /**
     * Built on the first render in m_setDocView and null before that, which is why every use
     * checks for null.
     */
    M_AddLibFromDoc88RVAdapter m_adapter;

    //从第一页重新加载文档
    public void m_reloadDoc() {
        // Hides both status overlays, goes back to page 1, empties the shown list and turns
        // load-more back on, since an empty page may have ended it, before fetching.
        if (m_no_data_layout.getVisibility() == View.VISIBLE) {
            m_no_data_layout.setVisibility(View.GONE);
        }
        if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
            m_disconnect_internet_layout.setVisibility(View.GONE);
        }
        m_page = 1;
        m_show_doc_list.clear();
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
            m_adapter.setEnableLoadMore(true);
        }
        m_loadDoc();
    }

    /**
     * True while m_loadLocalData is refilling m_list_libs; m_loadDoc does nothing while it is set.
     */
    private boolean m_isGettingLocal = false;

    /**
     * Requests page m_page of folder m_mf_id. On success the page goes to m_checkDoc and m_page
     * grows by one, so the first load asks for page 1, the next load-more for page 2, and so on. A
     * parse error leaves m_page unchanged and shows the no-data view only if nothing is listed
     * yet.
     */
    public void m_loadDoc() {
        if (!m_isGettingLocal) {
            M_RequestCallBack cb = new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        M_ZLog.log("当前是第" + m_page + "页,排序方式为" + m_order + ",mode为：" + m_mode);
                        List<M_Doc> doc_list = M_DocJsonParser.m_getMyDocList(s);
                        m_checkDoc(doc_list);
                        m_page++;
                    } catch (JSONException e) {
                        if (m_show_doc_list.size() == 0) {
                            if (m_no_data_layout.getVisibility() != View.VISIBLE) {
                                m_no_data_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (m_no_data_layout.getVisibility() != View.GONE) {
                                m_no_data_layout.setVisibility(View.GONE);
                            }
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    if (m_adapter != null) {
                        m_adapter.loadMoreFail();
                    }
                    if (m_show_doc_list.size() == 0) {
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    e.printStackTrace();
                }
            };
            M_Doc88Api.m_getFolderResult(m_mf_id, m_page, cb);
        }
    }

    /**
     * Every document shown so far, in page order; the adapter is built over this same list object.
     */
    List<M_Doc> m_show_doc_list = new ArrayList<>();

    //判断文档是否已经添加到书籍夹中
    private void m_checkDoc(final List<M_Doc> m_docs) {
        // An empty page means the folder has nothing more: load-more is ended, and the no-data
        // view appears only if no earlier page supplied any documents.
        if (m_docs.size() == 0) {
            //没有数据
            if (m_adapter != null) {
                m_adapter.loadMoreComplete();
                m_adapter.loadMoreEnd();
            }
            if (m_show_doc_list.size() == 0) {
                if (m_no_data_layout.getVisibility() != View.VISIBLE) {
                    m_no_data_layout.setVisibility(View.VISIBLE);
                }
            } else {
                if (m_no_data_layout.getVisibility() != View.GONE) {
                    m_no_data_layout.setVisibility(View.GONE);
                }
            }
            return;
        }
        // Compares every fetched document with every local entry on a background thread and marks
        // a document as added when its p_id equals an entry's p_id; the first match is enough,
        // hence the break.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                for (M_Doc doc : m_docs) {
                    for (M_Lib lib : m_list_libs) {
                        if (doc.getP_id().equals(lib.getM_p_id())) {
                            doc.setM_is_added_to_lib(1);
                            M_ZLog.log(doc.getP_id() + "已存在");
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Appending happens on the main thread after marking, so the list only ever
                // receives documents whose added flag is already set.
                m_addDocView(m_docs);
                if (m_adapter != null) {
                    m_adapter.loadMoreComplete();
                }
            }
        };
        task.execute();

    }

    private void m_addDocView(final List<M_Doc> list) {
        if (list.size() > 0) {
            for (M_Doc doc : list) {
                m_show_doc_list.add(doc);
            }
            if (m_adapter != null) {
                m_adapter.loadMoreComplete();
            }
        } else {
            if (m_adapter != null) {
                m_adapter.loadMoreComplete();
                m_adapter.loadMoreEnd(true);
            }
        }
        m_setDocView();
    }

    /**
     * The first call builds the adapter over m_show_doc_list and m_list_libs and registers this
     * activity for load-more, so reaching the end of the list calls onLoadMoreRequested; later
     * calls reattach the adapter and redraw.
     */
    private void m_setDocView() {
        if (m_adapter == null) {
            m_adapter = new M_AddLibFromDoc88RVAdapter(this, m_show_doc_list, m_list_libs);
            m_adapter.setOnLoadMoreListener(this, m_fro_doc88_list);//设置上拉加载监听
            m_fro_doc88_list.setAdapter(m_adapter);
            m_fro_doc88_list.setHasFixedSize(true);
        } else {
            m_fro_doc88_list.setAdapter(m_adapter);
            m_fro_doc88_list.setHasFixedSize(true);
            m_adapter.notifyDataSetChanged();
        }
    }

    public void m_show_menu(View view) {
        // Fades the overlay and the menu in over 300 ms; tapping the overlay while the menu is
        // visible closes the menu.
        m_hide_view.setVisibility(View.VISIBLE);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        m_hide_view.startAnimation(aa);
        m_fro_doc88_menu.setVisibility(View.VISIBLE);
        AlphaAnimation aa1 = new AlphaAnimation(0, 1);
        aa1.setDuration(300);
        m_fro_doc88_menu.startAnimation(aa1);
        m_hide_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_fro_doc88_menu.getVisibility() == View.VISIBLE) {
                    m_hide_menu();
                }
            }
        });
    }

    //隐藏菜单
    public void m_hide_menu() {
        // Fades both views out over 300 ms and sets each one to GONE only in its onAnimationEnd,
        // so they stay on screen for the whole fade.
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration(300);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view.startAnimation(aa);
        // Kept visible so the fade-out can play before onAnimationEnd hides the menu.
        m_fro_doc88_menu.setVisibility(View.VISIBLE);
        AlphaAnimation aa1 = new AlphaAnimation(1, 0);
        aa1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_fro_doc88_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aa1.setDuration(300);
        m_fro_doc88_menu.startAnimation(aa1);
    }

    /**
     * The current user's local library entries, refilled by m_loadLocalData; used for the added
     * check and also handed to the adapter.
     */
    List<M_Lib> m_list_libs = new ArrayList<>();

    private void m_goBack(View view) {
        // Result code 2 goes back to the caller both from the back button and from the back key.
        setResult(2);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through m_goBack so the result is set; returning false skips the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                m_goBack(null);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void m_clickToRefresh(View view) {
        if (M_BaseUtil.isNetworkAvailable()) {
            //点击刷新后，判断网络是否连入，然后根据是否连入，显示/隐藏 断网样式取消刷新标签
            m_loadLocalData();//加载本地数据
            m_reloadDoc();//加载文档
            view.setVisibility(View.GONE);
        } else {
            //无网络显示
            M_Toast.showToast(M_AddLibFromFolderActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    //搜索按钮
    private void m_clickToSearch(View view) {
        // Logs an analytics event, then opens the search screen with m_mode as search_type, or
        // shows a network-error toast when offline.
        MobclickAgent.onEvent(M_AddLibFromFolderActivity.this, "my_lib_import_doc_fro_doc88_search_click");
        if (M_BaseUtil.isNetworkAvailable()) {
            Intent intent = new Intent(M_AddLibFromFolderActivity.this, M_SearchMyDocActivity.class);
            intent.putExtra("search_type", m_mode);
            startActivity(intent);
        } else {
            M_Toast.showToast(M_AddLibFromFolderActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        m_loadDoc();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fro_doc88_mode_btn) {
            m_show_menu(v);
        } else if (v.getId() == R.id.back) {
            m_goBack(v);
        } else if (v.getId() == R.id.add_lib_fro_doc88_disconnect_internet_layout) {
            m_clickToRefresh(v);
        } else if (v.getId() == R.id.fro_doc88_search) {
            m_clickToSearch(v);
        }
    }
}
