package com.bravizo.lib.fragment;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToBuyVipConfirmDialog;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.scanner.M_CaptureActivity;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Library screen showing the user's documents as a grid or a list, with local search, scanning,
 * downloads and edit mode. Both adapters read the shared lists m_grid_libs and m_show_libs.
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {
    DbUtils m_dbUtils;
    M_LibLoadHelper m_libLoadHelper;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    private RecyclerView m_my_library_grid;
    private RecyclerView m_my_library_list;
    public boolean m_hasLoaded = false;
    public static Handler m_Handler;
    private TextView m_my_library_operation_bar_group;
    public M_MyLibraryDocGridViewAdapter m_adapter;
    private View m_my_library_operation_bar_div;
    private EditText m_my_library_search_input;
    List<M_Lib> m_grid_libs;
    /**
     * Both fields start as the same list object, so clearing or filling m_grid_libs changes
     * m_show_libs too until a search assigns m_show_libs a new list.
     */
    List<M_Lib> m_show_libs = m_grid_libs = new ArrayList<>();
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;
    private PullToRefreshView m_my_lib_pull_to_refresh;
    private boolean m_lib_loading = false;

    /**
     * 仅加载本地数据
     */
    private void m_onlyLoadLocalData() {
        m_my_lib_pull_to_refresh.setRefreshing(false);
        // The shared list is emptied and both adapters are refreshed before the background load,
        // so no stale rows show while it runs.
        this.m_grid_libs.clear();
        m_listAdapter.loadMoreEnd();
        m_listAdapter.notifyDataSetChanged();
        m_adapter.loadMoreEnd();
        m_adapter.notifyDataSetChanged();
        new AsyncTask<Void, Void, String>() {
            List<M_Lib> cur_libs = new ArrayList<>();
            // Never set to false here, so a local-only load always ends with load-more disabled on
            // both adapters.
            boolean m_is_last_page = true;

            @Override
            protected String doInBackground(Void... voids) {
                // Results are merged into the empty cur_libs, so the loaded and sorted entries for
                // parent "0" become the whole new content.
                List<M_Lib> lib_docs = M_LibLoadHelper.m_listBySort("0", Double.MAX_VALUE, -1.0);
                cur_libs = M_LibLoadHelper.m_mergeAndSort(cur_libs, lib_docs);
                // Cover checks run on the worker thread. The cache check below runs in
                // onPostExecute on the UI thread.
                M_MyLibraryFragment.this.m_checkCover(cur_libs);
                return "do";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_checkCacheDoc(cur_libs);
                // Inserting at index size() appends, the same as addAll(cur_libs).
                m_grid_libs.addAll(m_grid_libs.size(), cur_libs);
                m_setListDocs();
                m_setDocs();
                if (M_MyLibraryFragment.this.m_adapter != null)
                    M_MyLibraryFragment.this.m_adapter.notifyDataSetChanged();
                if (M_MyLibraryFragment.this.m_listAdapter != null)
                    M_MyLibraryFragment.this.m_listAdapter.notifyDataSetChanged();
                if (m_is_last_page) {
                    m_listAdapter.loadMoreEnd();
                    m_listAdapter.setEnableLoadMore(false);
                    m_adapter.loadMoreEnd();
                    m_adapter.setEnableLoadMore(false);
                    M_ZLog.log("书架最后一页");
                }
                // Cleared only after both adapters have been refreshed with the new data.
                M_MyLibraryFragment.this.m_lib_loading = false;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches at most two pages. Page 1 chains to page 2, and any other page loads the reading log
     * from the local database.
     */
    private void m_getFootprint(final int page) {
        M_Doc88Api.m_getFootprint(page, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String r) {
                try {
                    JSONObject resJO = new JSONObject(r);
                    JSONArray rJA = resJO.getJSONArray("doc");
                    List<M_Doc> docs = M_DocJsonParser.m_getFootprintDoc(rJA);
                    for (M_Doc d : docs) {
                        try {
                            // A failed write for one document is logged and the loop goes on to
                            // the rest.
                            m_addFootprintToDB(d);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    if (page == 1) {
                        m_getFootprint(2);
                    } else {
                        m_loadReadingLogFromLocal();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                m_hideWaiting();
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    private void m_addFootprintToDB(M_Doc d) throws DbException {
        // Reading-log rows are keyed by the current username and p_code, so each user has at most
        // one row per document.
        M_ReadingLog dl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", d.getP_code()));
        if (dl == null) {
            dl = new M_ReadingLog();
            dl.setUsername(M_AppContext.getM_user().getUsername());
            dl.setDate(d.getDate());
            dl.setDocformat(d.getDocformat());
            dl.setImage(d.getImage());
            dl.setP_code(d.getP_code());
            dl.setP_id(d.getP_id());
            // New rows start at page 0.
            dl.setPage(0);
            dl.setPagecount(d.getPagecount());
            dl.setTitle(d.getTitle());
            m_dbUtils.save(dl);
            dl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", d.getP_code()));
        } else {
            dl.setDate(d.getDate());
            dl.setP_code(d.getP_code());
            dl.setP_id(d.getP_id());
            dl.setImage(d.getImage());
            // Only the "date" column is named in this update.
            m_dbUtils.update(dl, "date");
        }
    }

    /**
     * 从本地数据库加载图书馆数据，用来显示
     */
    public void m_loadLocalDataAndSearch() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // A new helper is created on each load, and the loaded list replaces m_grid_libs.
                M_MyLibraryFragment.this.m_libLoadHelper = new M_LibLoadHelper();
                m_grid_libs = m_libLoadHelper.m_loadLib("0", m_grid_libs);
                for (M_Lib l : m_grid_libs) {
                    // Entries without a single document are groups, and their documents become
                    // sub-items for display.
                    if (l.getM_doc() == null) {
                        l.setSubItems(l.getM_docs());
                    }
                }
                // Resets the shown list to the full list. Any active search filter is applied
                // again at the end of onPostExecute.
                m_show_libs = m_grid_libs;
                return "";
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_my_lib_pull_to_refresh.setRefreshing(false);
                // An empty or null library shows the no-network view when offline. Otherwise it
                // clears the placeholder and shows the no-data view.
                if (m_grid_libs == null || m_grid_libs.size() == 0) {
                    if (!M_BaseUtil.isNetworkAvailable()) {
                        m_show_no_network();
                    } else {
                        m_remove_placeholder_view();
                        if (!m_hasLoaded) {
                            m_hasLoaded = true;
                            M_AppContext.isDefaultUser();
                        }

                        if (m_grid_libs.size() == 0)
                            m_show_no_data();
                    }
                    // Replaces null with an empty list so later adapter and search code can
                    // iterate it.
                    if (m_grid_libs == null)
                        m_grid_libs = new ArrayList<M_Lib>();
                } else {
                    m_remove_placeholder_view();
                }
                m_setListDocs();
                SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Activity.MODE_PRIVATE);
                boolean READER_FIRST_IN_LIB = sp.getBoolean("READER_FIRST_IN_LIB", true);
                if (READER_FIRST_IN_LIB) {
                    SharedPreferences.Editor editor = sp.edit();
                    // The flag is committed before m_getWapHistory runs, so that call happens at
                    // most once per install whatever its outcome.
                    editor.putBoolean("READER_FIRST_IN_LIB", false);
                    editor.commit();
                    m_getWapHistory();
                }
                if (!M_AppContext.isDefaultUser()) {
                    // The key includes the username, so default-user documents are imported once
                    // per signed-in, non-default user.
                    boolean b = sp.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                    if (!b) {
                        SharedPreferences.Editor editor2 = sp.edit();
                        editor2.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), true);
                        editor2.commit();
                        m_addDefaultUserDoc();
                    }
                }
                // Cache and cover checks run off the UI thread, and the adapters are refreshed
                // when they finish.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        m_checkCacheDoc(m_grid_libs);
                        m_checkCover(m_grid_libs);
                        return "do";
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        if (m_adapter != null)
                            m_adapter.notifyDataSetChanged();
                        if (m_listAdapter != null)
                            m_listAdapter.notifyDataSetChanged();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                if (getActivity() != null)
                    ((M_BaseActivity) getActivity()).m_hideWaiting();
                // Runs the current search text again over the freshly loaded list.
                if (m_my_library_search_input != null && m_my_library_search_input.getText().toString() != null && m_my_library_search_input.getText().toString().length() > 0) {
                    m_loadLocalDataByKeywords(m_my_library_search_input.getText().toString());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Case-insensitive substring search over the loaded library. It fills m_show_libs on a worker
     * thread, then rebinds both views.
     */
    public void m_loadLocalDataByKeywords(final String m_keywords) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                M_MyLibraryFragment.this.m_show_libs = new ArrayList<M_Lib>();
                for (M_Lib l : m_grid_libs) {
                    // Type 0 entries match by document title. A group's matching documents are
                    // added one by one, and the group itself is not added. Type 1 entries match by
                    // name. Entries of any other type never appear in results.
                    if (l.getM_type() == 0) {
                        if (l.getM_doc() != null) {
                            if (l.getM_doc().getTitle().toLowerCase().contains(m_keywords.toLowerCase())) {
                                m_show_libs.add(l);
                            }
                        } else if (l.getM_docs() != null) {
                            for (M_Lib l2 : l.getM_docs()) {
                                if (l2.getM_doc().getTitle().toLowerCase().contains(m_keywords.toLowerCase())) {
                                    m_show_libs.add(l2);
                                }
                            }
                        }
                    } else if (l.getM_type() == 1) {
                        if (l.getM_name().toLowerCase().contains(m_keywords.toLowerCase()))
                            m_show_libs.add(l);
                    }
                }
                // The placeholder state goes through the handler as message 998, with arg1 1 for
                // no results and 0 otherwise, because doInBackground is off the UI thread.
                if(m_show_libs.size()==0)
                {
                    m_handle_placeholder_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = m_handle_placeholder_handler.obtainMessage(998);
                            msg.arg1 = 1;
                            m_handle_placeholder_handler.sendMessage(msg);
                        }
                    });
                }
                else
                {
                    m_handle_placeholder_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = m_handle_placeholder_handler.obtainMessage(998);
                            msg.arg1 = 0;
                            m_handle_placeholder_handler.sendMessage(msg);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_setDocs();
                m_setListDocs();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<M_Lib> m_loadLib(String parent_id, M_LibLoadHelper m_libLoadHelper) throws DbException {
        M_ZLog.log("m_parent_id=" + parent_id);
        List<M_Lib> final_libs = null;
        final_libs = m_libLoadHelper.m_loadLib(parent_id, m_grid_libs);
        return final_libs;
    }

    /**
     * Guard order: availability, click debounce, then permission. Each one returns silently.
     */
    public void m_to_scanner(View v) {
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        m_hide_menu();
        MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
        Intent i = new Intent();
        i.setClass(getActivity(), M_CaptureActivity.class);
        // Started from the activity, so request 713's result goes to the activity's
        // onActivityResult.
        getActivity().startActivityForResult(i, 713);
    }

    public void m_to_scanner2(View v)
    {
        // Runtime permission checks exist only on API 23 and above. Older versions launch
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                M_ToBuyVipConfirmDialog.Builder builder = new M_ToBuyVipConfirmDialog.Builder(getActivity());
                builder.setTitle("申请权限");
                builder.setMessage("此功能需要相机权限，用于扫描二维码");
                builder.setPositiveButton("前往申请", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // toCapture still runs its own permission guard after the dialog.
                        toCapture();
                    }
                });
                builder.create().show();
            }
            else
            {
                toCapture();
            }
        }
        else
        {
            toCapture();
        }
    }
    public void toCapture()
    {
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        m_hide_menu();
        MobclickAgent.onEvent(getActivity(), "my_lib_scanner_click");
        Intent i = new Intent();
        i.setClass(getActivity(), M_CaptureActivity.class);
        getActivity().startActivityForResult(i, 713);
    }

    public void m_to_search(View v) {
        MobclickAgent.onEvent(getActivity(), "my_lib_search_click");
        // Leaves selection, delete and drag modes before searching, so the grid is not left in
        // edit state under the search bar.
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            m_adapter.setM_selected_mode(false);
            m_recentDocAdapter.setM_delete_mode(false);
            m_adapter.disableDragItem();
            m_adapter.notifyDataSetChanged();
        }
        m_show_search_bar();
        m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Any scroll while searching disables pull-to-refresh.
                m_my_lib_pull_to_refresh.setEnabled(false);
                m_grid_scroll_do(recyclerView, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                m_my_lib_pull_to_refresh.setEnabled(false); m_list_scroll_do(recyclerView, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }


    /**
     * 跳转到下载详细记录
     *
     * @param v 点击的视图
     */
    public void m_to_download_details(View v) {
        if (m_isNotAvailable()) return;
        if (M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission())
            return;
        m_hide_menu();
        // Message 5 goes through the static m_Handler before the manager screen opens.
        m_Handler.sendEmptyMessage(5);
        Intent i = new Intent(getActivity(), M_DownloadUploadManagerActivity.class);
        // Started from the fragment, so request 734's result is delivered to this fragment.
        startActivityForResult(i, 734);
    }

    public void m_to_edit(View v) {
        MobclickAgent.onEvent(getActivity(), "my_lib_edit_click");
        // 根据当前显示的列表开启选择模式
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_my_library_operation_bar_group.setVisibility(View.VISIBLE);
                m_my_library_operation_bar_div.setVisibility(View.VISIBLE);
                m_adapter.setM_selected_mode(true);
                m_recentDocAdapter.setM_delete_mode(true);
                m_adapter.notifyDataSetChanged();
                m_recentDocAdapter.notifyDataSetChanged();
                m_adapter.disableDragItem();
                m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        m_my_lib_pull_to_refresh.setEnabled(false);
                        m_grid_scroll_do(recyclerView, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(true);
                m_listAdapter.notifyDataSetChanged();
                m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        m_my_lib_pull_to_refresh.setEnabled(false);
                        m_list_scroll_do(recyclerView, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
            }
        }
        m_show_operation_bar();
    }

}
