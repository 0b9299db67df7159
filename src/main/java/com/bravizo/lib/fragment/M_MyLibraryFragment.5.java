package com.bravizo.lib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的书架
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {
    public static Handler m_Handler;
    private RecyclerView m_my_library_grid;
    private RecyclerView m_my_library_list;
    public M_MyLibraryDocGridViewAdapter m_adapter;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    private BaseQuickAdapter.RequestLoadMoreListener m_loadMoreListener;
    List<M_Lib> m_grid_libs = new ArrayList<>();     //当前加载的数据
    /**
     * Starts as the same list object as m_grid_libs, so until it is reassigned, changes to the
     * shelf list also show here.
     */
    List<M_Lib> m_show_libs = m_grid_libs;   //展示的数据
    List<M_Lib> m_latest_doc_list = new ArrayList<>();
    List<M_Lib> m_download_doc_list = new ArrayList<>();

    private EditText m_my_library_search_input;
    private PullToRefreshView m_my_lib_pull_to_refresh;

    public boolean m_isTimerRunning = true;
    public boolean m_hasLoaded = false;
    public Timer m_Timer = new Timer();

    boolean m_is_list_mode = false;

    private int m_curpage = 1;
    private double m_endSort = 0;
    private int m_endType = 0;
    /**
     * Page size is six rows of the grid, e.g. 3 columns gives 18 items per request.
     */
    private int m_number = M_AppContext.m_document_grid_column * 6;
    private boolean m_lib_loading = false;

    private void m_loadDownloadData() {
        M_Doc88Api.m_getDownloadDoc(1, 1, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                try {
                    M_ZLog.log("downloadDoc" + responseInfo);
                    List<M_Doc> temp_docs = M_DocJsonParser.m_getMyDocList(responseInfo);
                    m_download_doc_list.clear();
                    if (temp_docs.size() > 0) {
                        if (m_download_doc_list == null) m_download_doc_list = new ArrayList<>();
                        for (M_Doc doc : temp_docs) {
                            M_Lib m_lib = new M_Lib();
                            m_lib.setM_p_id(doc.getP_id());
                            m_lib.setM_name(doc.getTitle());
                            m_lib.setM_username(M_AppContext.getM_user().getUsername());
                            m_lib.setM_create_date(new Date());
                            m_lib.setM_type(0);
                            M_DocLib docLib = new M_DocLib();
                            docLib.setImage(doc.getImage());
                            docLib.setTitle(doc.getTitle());
                            docLib.setPagecount(doc.getPagecount());
                            docLib.setPage(doc.getPage());
                            docLib.setDocformat(doc.getDocformat());
                            docLib.setP_code(doc.getP_code());
                            docLib.setP_id(doc.getP_id());
                            m_lib.setM_doc(docLib);

                            m_download_doc_list.add(m_lib);
                        }
                    }

                    // The download label in the recent header is shown only when at least one
                    // downloaded doc was parsed.
                    if (m_download_doc_list.size() == 0) {
                        m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setVisibility(View.GONE);
                    } else {
                        m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Exception error, Request msg) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh animation so it does not keep running after the fragment is paused.
        m_my_lib_pull_to_refresh.setRefreshing(false);
    }

    public void timerTask() {
        M_ZLog.log("启动local cache fragment计时器");
        // Runs on the Timer thread, first at once and then every 1000 ms. m_checkCacheDoc is
        // called off the main thread here, and all UI work goes through m_Handler, which must be
        // set before this is scheduled.
        m_Timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (m_isTimerRunning) {
                    m_checkCacheDoc(m_grid_libs);
                    m_Handler.sendEmptyMessage(1);
                } else {
                    m_Handler.sendEmptyMessage(2);
                }
                if (M_AppContext.m_cache_data_change) {
                    M_ZLog.log("更新cache列表");
                    m_Handler.sendEmptyMessage(3);
                }
                // Message 4 is sent on every tick, whatever the other flags are.
                m_Handler.sendEmptyMessage(4);
            }
        }, 0L, 1000L);
    }

    private void m_setDocs() {

        if (m_adapter != null) {
            // Search results are pushed to the grid adapter only while the search area is visible.
            if (m_my_library_search_input_area.getVisibility() != View.GONE) {
                m_adapter.setNewData(m_show_libs);
                m_adapter.m_setLibs(m_show_libs);
                m_adapter.loadMoreEnd();
            }

        }

        if (!m_is_list_mode) {
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_my_library_list.setVisibility(View.GONE);
            // Pull-to-refresh is enabled only when the visible list is scrolled to the top.
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
        } else {
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
        }

        // The no-data placeholder appears only when both the shelf list and the recent list are
        // empty.
        if ((m_grid_libs == null || m_grid_libs.size() == 0) && (m_latest_doc_list == null || m_latest_doc_list.size() == 0)) {
            m_show_no_data();
        } else {
            m_my_lib_background_hide.setVisibility(View.GONE);
            m_remove_placeholder_view();
        }
    }

    private void m_show_no_data() {
        m_my_lib_background_hide.setVisibility(View.VISIBLE);
        m_remove_placeholder_view();
        m_show_placeholder_no_data_btn("去道客文库添加文档", new M_BaseActivity.M_NoData_btnClick() {
            @Override
            public void m_click_do() {
                final Activity activity = getActivity();
                if (activity instanceof M_MainActivity) {
                    Intent intent = new Intent(activity, M_SearchDocBookActivity.class);
                    // The trimmed search text is passed on only when it is non-empty.
                    if (m_my_library_search_input.getText().toString().trim().length() > 0) {
                        intent.putExtra("my_library_search_keywords", m_my_library_search_input.getText().toString().trim());
                    }
                    ((M_MainActivity) activity).m_onHomeClick(null);
                    intent.putExtra("search_type", "doc");
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void m_show_no_network() {
        m_remove_placeholder_view();
        m_show_placeholder_disconnet_internet_view(new M_BaseFragment.M_DisconnectInternetLayoutClick() {
            @Override
            public void m_click_do() {
                M_MyLibraryFragment.this.m_remove_placeholder_view();
            }
        });
    }


    private void m_setListDocs() {

        if (m_listAdapter != null) {
            // With the search area hidden, the list adapter shows the full shelf list instead of
            // m_show_libs.
            if (m_my_library_search_input_area.getVisibility() != View.GONE) {
                m_listAdapter.setNewData(m_show_libs);
                m_listAdapter.m_setLibs(m_show_libs);
            } else {
                m_listAdapter.setNewData(m_grid_libs);
                m_listAdapter.m_setLibs(m_grid_libs);
            }
        }
        if (m_is_list_mode) {
            m_my_library_list.setVisibility(View.VISIBLE);
            m_my_library_grid.setVisibility(View.GONE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
        } else {
            m_my_library_list.setVisibility(View.GONE);
            m_my_library_grid.setVisibility(View.VISIBLE);
            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
        }

    }

    /**
     * 下拉刷新，默认全部刷新
     */
    public void m_reload() {
        // Resets the paging cursor and re-enables load-more on both adapters, because a previous
        // last page turned it off.
        m_hasLoaded = false;
        m_curpage = 1;
        m_endSort = 0;
        m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
        m_adapter.setEnableLoadMore(true);
        m_adapter.loadMoreComplete();
        m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
        m_listAdapter.setEnableLoadMore(true);
        m_listAdapter.loadMoreComplete();
        m_loadData();
    }

    public void m_loadData() {
        // Only one shelf load runs at a time. The flag is cleared in onPostExecute, in onFailure,
        // and in the no-network branch.
        if (!m_lib_loading) {
            m_lib_loading = true;
            if (M_AppContext.isDefaultUser()) {
                m_onlyLoadLocalData();
            } else {
                if (M_BaseUtil.isNetworkAvailable()) {
                    // Requests m_number items after the cursor (m_endSort, m_endType). Page 1 uses
                    // the values reset in m_reload.
                    M_Doc88Api.m_folder_docListNew(M_BaseUtil.m_formatNum(m_endSort), m_number + "", "1", m_endType + "", new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(final String m_response) {
                            // Stops the pull-to-refresh spinner as soon as the response arrives,
                            // before parsing starts.
                            m_my_lib_pull_to_refresh.setRefreshing(false);
                            new AsyncTask<Void, Void, String>() {

                                List<M_Lib> cur_libs = new ArrayList<>();
                                boolean m_is_last_page;
                                int m_cur_page;

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // Captures the page number on the main thread before the
                                    // background work starts, because onPostExecute increments
                                    // m_curpage and a later load must not change what this task
                                    // treats as page 1.
                                    m_cur_page = m_curpage;
                                }

                                @Override
                                protected String doInBackground(Void... Voids) {
                                    try {
                                        cur_libs = M_LibParser.m_getRootLibs(new JSONArray(m_response));
                                        if (cur_libs.size() == 0) {
                                            m_is_last_page = true;
                                        }
                                        if (cur_libs.size() > 0) {
                                            // Page 1 has no upper sort bound, so the local range
                                            // starts at Double.MAX_VALUE; later pages start at the
                                            // sort of the last item already shown. The range then
                                            // runs down to the sort of the last server item.
                                            double m_start_sort = Double.MAX_VALUE;
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                m_start_sort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                            }
                                            double end = cur_libs.get(cur_libs.size() - 1).getM_sort();
                                            // Order matters. Stale non-local docs and empty
                                            // folders in the range are deleted first, then the
                                            // remaining local entries are listed. The server page
                                            // is saved only after that listing, so from_local
                                            // holds only what was already stored before this
                                            // response.
                                            M_LibLoadHelper.m_deleteAllNotLocalDoc("0", m_start_sort, end);
                                            M_LibLoadHelper.m_deleteAllEmptyFolder("0", m_start_sort, end);
                                            List<M_Lib> from_local = M_LibLoadHelper.m_listBySort("0", m_start_sort, end);
                                            M_LibLoadHelper.m_saveLibs(cur_libs);
                                            cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, from_local);
                                        }
                                        // On the last page the range is taken from the start bound
                                        // to -1.0 instead of to a server sort, so local items
                                        // below the last server item are also merged in.
                                        if (m_is_last_page) {
                                            double m_start_sort = Double.MAX_VALUE;
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                m_start_sort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                            }
                                            M_LibLoadHelper.m_deleteAllNotLocalDoc("0", m_start_sort, -1.0);
                                            M_LibLoadHelper.m_deleteAllEmptyFolder("0", m_start_sort, -1.0);
                                            List<M_Lib> temps = M_LibLoadHelper.m_listBySort("0", m_start_sort, -1.0);
                                            // Only later pages can overlap what is already shown.
                                            // A local item counts as a duplicate when both its
                                            // name and its sort equal an item in m_grid_libs. The
                                            // sorts are compared exactly with ==.
                                            if (m_cur_page != 1 && m_grid_libs != null && m_grid_libs.size() > 0) {
                                                //获取重复的条目
                                                List<M_Lib> del = new ArrayList<>();
                                                for (M_Lib m : temps) {
                                                    for (M_Lib tt : m_grid_libs) {
                                                        if (tt.getM_name().equals(m.getM_name()) && tt.getM_sort() == m.getM_sort()) {
                                                            del.add(m);
                                                            break;
                                                        }
                                                    }
                                                }
                                                //去除
                                                if (del.size() > 0) temps.removeAll(del);
                                            }
                                            cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, temps);
                                        }
                                        m_checkCover(cur_libs);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The result string is ignored. onPostExecute runs even after
                                    // a JSONException, with cur_libs still empty or as parsed so
                                    // far.
                                    return "do";
                                }

                                @Override
                                protected void onPostExecute(String r) {
                                    super.onPostExecute(r);
                                    //检查下载文件
                                    m_checkCacheDoc(cur_libs);

                                    // Page 1 replaces the whole shelf list; any other page appends
                                    // to the end.
                                    if (m_cur_page == 1) {
                                        m_grid_libs.clear();
                                        m_grid_libs.addAll(cur_libs);
                                    } else {
                                        m_grid_libs.addAll(m_grid_libs.size(), cur_libs);
                                    }
                                    // The page counter advances even when this page returned
                                    // nothing.
                                    m_curpage++;
                                    // The next request continues from the last shown item's sort
                                    // and type. If the list is empty, the previous cursor values
                                    // are kept.
                                    if (m_grid_libs.size() > 0) {
                                        m_endSort = m_grid_libs.get(m_grid_libs.size() - 1).getM_sort();
                                        m_endType = m_grid_libs.get(m_grid_libs.size() - 1).getM_type();
                                    }
                                    // Cleared before the views are refreshed, so a load-more
                                    // triggered by the refresh is not dropped by the m_lib_loading
                                    // guard.
                                    m_lib_loading = false;
                                    m_setListDocs();
                                    m_setDocs();

                                    if (m_adapter != null) m_adapter.notifyDataSetChanged();
                                    if (m_listAdapter != null) m_listAdapter.notifyDataSetChanged();

                                    // Load-more is turned off on both adapters after the last
                                    // page; m_reload turns it back on.
                                    if (m_is_last_page) {
                                        m_adapter.loadMoreEnd();
                                        m_adapter.setEnableLoadMore(false);
                                        m_listAdapter.loadMoreEnd();
                                        m_listAdapter.setEnableLoadMore(false);
                                        M_ZLog.log("书架最后一页");
                                    } else {
                                        m_adapter.loadMoreComplete();
                                        m_adapter.setEnableLoadMore(true);
                                        m_listAdapter.loadMoreComplete();
                                        m_listAdapter.setEnableLoadMore(true);
                                    }
                                    m_printSort("load");
                                    // Each flag is written and committed before its action runs.
                                    // This makes every action run at most once, even if the call
                                    // it starts fails. READER_FIRST_IN_LIB is per install, while
                                    // the other two keys add the username and so apply once per
                                    // user.
                                    SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Activity.MODE_PRIVATE);
                                    if (sp.getBoolean("READER_FIRST_IN_LIB", true)) {
                                        SharedPreferences.Editor e = sp.edit();
                                        e.putBoolean("READER_FIRST_IN_LIB", false);
                                        e.commit();
                                        m_getWapHistory();
                                    }
                                    if (!M_AppContext.isDefaultUser()) {
                                        if (sp.getBoolean("USER_FIRST_IN_LIB" + M_AppContext.getM_user().getUsername(), true)) {
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("USER_FIRST_IN_LIB" + M_AppContext.getM_user().getUsername(), false);
                                            e.commit();
                                            m_getFootprint(1);
                                        }
                                        if (!sp.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false)) {
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), true);
                                            e.commit();
                                            m_addDefaultUserDoc();
                                        }
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                        @Override
                        public void onFailure(Exception error, Request msg) {
                            m_lib_loading = false;
                            if (m_is_list_mode) {
                                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                            } else {
                                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                            }
                            if (isAdded()) {
                                M_Toast.showToast(getContext(), getString(R.string.network_error));
                            }
                            // On any request failure the shelf falls back to the locally stored
                            // data.
                            m_onlyLoadLocalData();
                        }
                    });

                    //loadDownloadDoc
                    m_loadDownloadData();


                } else {
                    m_lib_loading = false;
                    if (m_is_list_mode) {
                        m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    } else {
                        m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    }
                    if (isAdded()) {
                        M_Toast.showToast(getContext(), getString(R.string.network_error));
                    }
                    m_onlyLoadLocalData();
                }

            }
        }
        // Runs on every call, including when a load was already in progress and nothing new
        // started.
        M_BaseActivity m_main = (M_BaseActivity) getActivity();
        if (m_main != null) m_main.m_hideWaiting();
    }

    View m_my_lib_background_hide;
    public RelativeLayout m_my_library_search_input_area;

    private View m_recentlyHeader;


    private void m_uploadLibrary() {
        // The JSON is built only for logging; m_updateShelf is called without it.
        M_ZLog.log(m_getLibraryJson(m_grid_libs).toString());
        M_ShelfRecordUtil.m_updateShelf();
    }

    /**
     * A null list gives an empty array. If a put fails, the partly filled object is still added.
     */
    private JSONArray m_getLibraryJson(List<M_Lib> m_libs) {
        JSONArray array = new JSONArray();
        if (m_libs != null) {
            for (M_Lib m_lib : m_libs) {
                JSONObject json = new JSONObject();
                try {
                    json.put("id", m_lib.getM_online_id());
                    json.put("sort", m_lib.getM_sort());
                    json.put("type", m_lib.getM_type());
                    // type 1 is a folder: serialize its documents recursively
                    if (m_lib.getM_type() == 1) {
                        json.put("docs", m_getLibraryJson(m_lib.getM_docs()));
                    } else {
                        json.put("p_id", m_lib.getM_p_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(json);
            }
        }
        return array;
    }
}
