/*
 * Runs a paged keyword search over the user's documents through M_Doc88Api, shows the results in a
 * RecyclerView, and opens a tapped result in a text or MuPDF reader. onCreate reads the search
 * type from the intent and builds the adapter. It then loads the local library list, and only once
 * that finishes does it place any "search_content" extra in the input and search it. Each search
 * fetches page m_curpage, parses the JSON, marks documents already in m_list_libs on a background
 * thread, and appends them to m_search_doc_list. Load-more repeats the search with the current
 * input text, so results accumulate page by page.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.adapter.M_AddLibFromDoc88Adapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnBooklistItemClickListener;
import com.bravizo.lib.listener.M_OnDocClickItemListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_LibLoader;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_SearchMyDocActivity extends M_SearchBaseActivity implements M_OnDocClickItemListener.M_ToStartActivity, M_OnBooklistItemClickListener.M_ToStartActivity {
    /**
     * The same list object is handed to the adapter, so clearing and adding here changes what the
     * adapter shows once it is refreshed.
     */
    private List<M_Doc> m_search_doc_list = new ArrayList<>();

    /**
     * Blocks overlapping requests; it is set when a request starts and reset when the response is
     * handled.
     */
    private boolean m_isGetting = false;

    DbUtils m_dbUtils;
    /**
     * Taken from the "search_type" intent extra; it picks both the input hint and the category
     * code sent to the API.
     */
    private String m_search_type;
    /**
     * Filled by M_LibLoader and compared by p_id to flag search results that are already in a
     * library.
     */
    List<M_Lib> m_list_libs = new ArrayList<>();

    M_AddLibFromDoc88Adapter m_adapter;
    /**
     * Trimmed input text last read by load-more; m_clearList sets it back to null.
     */
    public String m_cur_search_str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views are inherited; this screen lists documents, so the book list is hidden.
        m_search_book_doc_list.setVisibility(View.GONE);
        m_search_doc_lv.setVisibility(View.VISIBLE);

        m_dbUtils = M_AppContext.getDbUtils();
        m_search_type = getIntent().getStringExtra("search_type");

        // The adapter must exist before m_initRV attaches it and before m_initView can start a
        // search that calls it.
        m_initRVAdapter();
        m_initRV();
        m_initView();
    }

    /**
     * 初始化RecyclerView的Adapter
     */
    private void m_initRVAdapter() {
        m_adapter = new M_AddLibFromDoc88Adapter(this, m_search_doc_list, m_list_libs);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //防止重复点击
                if (!M_AppContext.isClicking()) {
                    String p_code = m_search_doc_list.get(position).getP_code();
                    String p_id = m_search_doc_list.get(position).getP_id();

                    // Treats p_code as a local file path when its fourth-from-last character is a
                    // dot, i.e. it ends in a three-letter extension. "/sdcard/a.txt" gives
                    // substring "." and takes this branch, while a name ending in ".docx" falls
                    // through to the cached-document branch.
                    if (p_code.substring(p_code.length() - 4, p_code.length() - 3).equals(".")) {
                        Uri uri = Uri.parse(p_code);

                        Intent intent;
                        // A path ending in "txt" (any case) goes to the text reader; every other
                        // local extension goes to the MuPDF activity.
                        if (uri.getPath().toLowerCase().endsWith("txt")) {
                            intent = new Intent(M_SearchMyDocActivity.this, M_TxtReaderActivity.class);
                        } else {
                            intent = new Intent(M_SearchMyDocActivity.this, M_MuPDFActivity.class);
                        }

                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("p_code", p_code);
                        startActivity(intent);
                        M_ZLog.log("读取本地文档，文档路径：" + p_code);
                    } else {
                        // For a remote document the reader is pointed at the cached file <save
                        // path>/doc88/cache/<p_code>/doc.ybs. p_id is passed along as well, and
                        // the activity is started through m_startActivityForResult.
                        String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator;
                        Uri uri = Uri.parse(path + "doc." + "ybs");
                        Intent intent = new Intent(M_SearchMyDocActivity.this, M_MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("p_code", p_code);
                        intent.putExtra("p_id", p_id);
                        m_startActivityForResult(intent);
                        M_ZLog.log("读取doc88文档，p_code：" + p_code);
                    }

                }
            }
        });
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more re-reads the input box rather than reusing the last keywords; an empty
                // box ends loading with no request.
                m_cur_search_str = m_search_doc_input.getText().toString().trim();
                if (m_cur_search_str == null || m_cur_search_str.equals("")) {
                    //没有满足加载条件
                    m_adapter.loadMoreEnd();
                } else {
                    m_searchByKeywords(m_cur_search_str);
                }
            }
        }, m_search_doc_lv);
    }

    /**
     * 初始化RecyclerView
     */
    private void m_initRV() {
        m_search_doc_lv.setAdapter(m_adapter);
        m_search_doc_lv.setHasFixedSize(true);
        // 1 = 垂直方向
        m_search_doc_lv.setLayoutManager(new M_MyLinearLayoutManager(this, 1, false));
    }

    /**
     * 设置界面
     */
    private void m_initView() {
        // The auto-search runs only in m_onPost, so that m_checkDoc has the loaded libraries to
        // compare against.
        M_LibLoader.m_loadLocalData(m_list_libs, new M_LibLoader.M_LoaderListener() {
            @Override
            public void m_onPost() {
                Intent intent = getIntent();
                String content = intent.getStringExtra("search_content");
                if (content != null && content.length() != 0) {
                    m_search_doc_input.setText(content);
                    m_searchByKeywords(content);
                }
            }
        });

        // Unrecognised types fall back to the "my documents" hint.
        switch (m_search_type) {
            case "share":
                m_search_doc_input.setHint("搜索公开文档");
                break;
            case "my_doc":
                m_search_doc_input.setHint("搜索我的文档");
                break;
            case "collect":
                m_search_doc_input.setHint("搜索收藏文档");
                break;
            case "private":
                m_search_doc_input.setHint("搜索私有文档");
                break;
            case "download":
                m_search_doc_input.setHint("搜索下载文档");
                break;
            default:
                m_search_doc_input.setHint("搜索我的文档");
                break;
        }

        m_search_doc_input.requestFocus();
    }

    /**
     * 设置搜索结果界面
     */
    @Override
    public void m_setSearchResultView() {
        //显示已经添加的标记
        if (m_adapter != null) {
            // The adapter gets the list twice, first to show the added-to-library markers and then
            // as its displayed data.
            m_adapter.m_setDocs(m_search_doc_list);
            m_adapter.setNewData(m_search_doc_list);
        }
    }

    @Override
    public void m_clearList() {
        // Resets the query and the results; m_curpage is not changed here.
        m_cur_search_str = null;
        m_search_doc_list.clear();
    }

    /**
     * 添加搜索结果
     */
    private void m_addDocView(List<M_Doc> m_docs) {
        // Appends in server order after any earlier pages.
        if (m_docs.size() > 0) {
            for (M_Doc doc : m_docs) {
                m_search_doc_list.add(doc);
            }
        }
    }

    /**
     * 根据关键字搜索
     */
    @Override
    public void m_searchByKeywords(String keywords) {
        super.m_searchByKeywords(keywords);

        // Without a network it only shows a toast; neither m_isGetting nor the page counter
        // changes.
        if (!M_BaseUtil.isNetworkAvailable()) {
            M_Toast.showToast(this, "请检查网络状态", Toast.LENGTH_SHORT);
            return;
        }

        // Calls that arrive while a request is in flight are dropped rather than queued.
        if (!m_isGetting) {
            m_isGetting = true;

            m_hide_history();

            M_RequestCallBack callBack = new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    M_ZLog.log("m_searchDoc=" + data);
                    // A page-1 response replaces the list; later pages are appended.
                    if (m_curpage == 1) {
                        m_search_doc_list.clear();
                    }
                    try {
                        List<M_Doc> m_docs = M_DocJsonParser.m_getMyDocList(data);
                        // Non-empty results are checked and appended asynchronously. An empty page
                        // ends load-more and shows a toast. In both cases m_curpage advances, so
                        // the next request asks for the following page.
                        if (m_docs.size() > 0) {
                            m_checkDoc(m_docs);
                        } else {
                            m_hideWaiting();
                            m_adapter.loadMoreEnd();
                            M_Toast.showToast(getApplicationContext(), "没有找到相关文档");
                        }
                        m_curpage++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_hideWaiting();
                        m_adapter.loadMoreFail();
                    }
                    m_isGetting = false;
                }

                @Override
                public void onFailure(Exception error, Request request) {
                    // The flag is reset so a retry can start, and m_curpage stays the same.
                    m_isGetting = false;
                    M_ZLog.log("m_searchDoc=搜索失败");
                    m_hideWaiting();
                    m_adapter.loadMoreFail();
                }
            };

            // Each type maps to a category code: share "4", my_doc "2", private "3", collect "5",
            // download "6". The default case only sets a hint and sends no request.
            switch (m_search_type) {
                case "share":
                    m_search_doc_input.setHint("公开文档");
                    M_Doc88Api.m_searchMyDoc(keywords, "4", "" + m_curpage, callBack);
                    break;
                case "my_doc":
                    m_search_doc_input.setHint("我的文档");
                    M_Doc88Api.m_searchMyDoc(keywords, "2", "" + m_curpage, callBack);
                    break;
                case "collect":
                    m_search_doc_input.setHint("收藏文档");
                    M_Doc88Api.m_searchMyDoc(keywords, "5", "" + m_curpage, callBack);
                    break;
                case "private":
                    m_search_doc_input.setHint("私有文档");
                    M_Doc88Api.m_searchMyDoc(keywords, "3", "" + m_curpage, callBack);
                    break;
                case "download":
                    m_search_doc_input.setHint("下载文档");
                    M_Doc88Api.m_searchMyDoc(keywords, "6", "" + m_curpage, callBack);
                    break;
                default:
                    m_search_doc_input.setHint("我的文档");
                    break;
            }
        }
    }

    /**
     * On a background thread, compares every result's p_id with every library's p_id and sets the
     * added flag at the first match. On the UI thread it then appends the results, clears
     * m_isGetting and refreshes the adapter.
     */
    private void m_checkDoc(final List<M_Doc> m_docs) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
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

                m_addDocView(m_docs);
                m_isGetting = false;
                m_setSearchResultView();
                m_hideWaiting();
            }
        }.execute();
    }


}
