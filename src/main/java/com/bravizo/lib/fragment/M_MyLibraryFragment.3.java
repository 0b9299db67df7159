package com.bravizo.lib.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyGridLayoutManager;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * My-library screen: a document grid with a recent-reading/download header, a list view, keyword
 * search and pull-to-refresh.
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {
    DbUtils m_dbUtils;
    private RecyclerView m_my_library_grid;
    public M_MyLibraryDocGridViewAdapter m_adapter;
    private RecyclerView m_recent_grid, m_download_grid;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    private View m_my_lib_background;
    private EditText m_my_library_search_input;
    private ImageView m_back_to_top;
    private PullToRefreshView m_my_lib_pull_to_refresh;
    private RecyclerView m_my_library_list;
    private ImageView m_my_library_import_feb;
    List<M_Lib> m_grid_libs = new ArrayList<M_Lib>();
    /**
     * This starts as the same list object as m_grid_libs, not a copy.
     */
    List<M_Lib> m_show_libs = m_grid_libs;
    public RelativeLayout m_layout_icon_my_library_none;
    //搜索后的close
    View m_input_clean;
    List<M_ReadingLog> m_latest = new ArrayList<M_ReadingLog>();
    /**
     * -1 together with a null m_lastReadLib means no last-read item is waiting for an update.
     */
    int m_lastReadPosition = -1;
    M_Lib m_lastReadLib = null;
    // 阅读记录-最新数据集合
    List<M_Lib> m_latest_doc_list = new ArrayList<>();
    List<M_Lib> m_download_doc_list = new ArrayList<>();
    boolean m_isGetting = false;
    private View m_recentlyHeader;
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter, m_downloadDocAdapter;
    View m_my_library_login_tip_bar;
    private int m_list_totalDy = 0;
    private int m_grid_totalDy = 0;
    public static M_MyLibraryFragment m_fragment;

    private void m_initRecentRV() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed for layout params, but attachToRoot is false because the grid
        // adapter adds this view as a header.
        m_recentlyHeader = inflater.inflate(R.layout.view_recently_reading_log, (ViewGroup) m_my_library_grid.getParent(), false);
        m_recent_grid = m_recentlyHeader.findViewById(R.id.recently_reading_log_grid);
        m_download_grid = m_recentlyHeader.findViewById(R.id.recently_download_grid);
        // The horizontal inner lists do not take part in nested scrolling with the outer vertical
        // grid.
        m_recent_grid.setNestedScrollingEnabled(false);
        m_download_grid.setNestedScrollingEnabled(false);
        m_recent_grid.setHasFixedSize(true);
        m_download_grid.setHasFixedSize(true);
        m_recent_grid.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        m_download_grid.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        m_recent_grid.setAdapter(m_recentDocAdapter);
        m_download_grid.setAdapter(m_downloadDocAdapter);
    }

    private void m_initView() {
        m_my_library_search_input.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当没有搜素内容的时候显示正常文档
                if (s.toString().length() == 0) {
                    if (m_my_library_grid.getVisibility() == View.VISIBLE) {
                        m_show_libs = m_grid_libs;
                    } else {
                        m_show_libs = m_grid_libs;
                    }
                    m_setDocs();
                    m_setListDocs();
                    // 隐藏无内容图标
                    m_layout_icon_my_library_none.setVisibility(View.GONE);

                    m_input_clean.setVisibility(View.GONE);
                } else {// 搜素内容的时候数据库查找，有数据显示列表
                    m_loadLocalDataByKeywords(s.toString());
                    m_input_clean.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        m_my_library_search_input
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Both the IME search action and a hardware Enter run the search.
                        // Returning true consumes the event.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH
                                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(m_my_library_search_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                            String m_keywords = m_my_library_search_input.getText().toString();
                            if (m_keywords.length() == 0) {
                                m_show_libs = m_grid_libs;
                                m_setDocs();
                                m_setListDocs();
                            } else {
                                m_loadLocalDataByKeywords(m_keywords);
                            }

                            return true;
                        }
                        return false;
                    }
                });
        m_my_lib_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // wait pull refresh
                m_my_lib_pull_to_refresh.postDelayed(new Runnable() {
                    public void run() {
                        // The reload runs after a 1 s delay and only if the view is still
                        // refreshing. A cancel within that second skips it.
                        if (m_my_lib_pull_to_refresh.getRefreshing()) {
                            m_pull_to_refresh();
                        }
                    }
                }, 1000L);
            }

            @Override
            public void onCancel() {
                m_my_lib_pull_to_refresh.setRefreshing(false);
            }
        });
        m_my_lib_background.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideSoftInputView();
                        break;
                }
                // Returning false lets the touch continue to other handlers. Only the keyboard is
                // dismissed.
                return false;
            }
        });
        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_my_library_grid.getVisibility() == View.VISIBLE) {
                    m_my_library_grid.scrollToPosition(0);
                    // The offsets are reset because scrollToPosition does not report the jump
                    // through onScrolled as a summed distance.
                    m_grid_totalDy = 0;
                } else {
                    m_my_library_list.scrollToPosition(0);
                    m_list_totalDy = 0;
                }
            }
        });
        m_initGridRecyclerView();
        m_initListRecyclerView();

        SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences(
                "READER_SETTINGS", 0);
        long _time = settings.getLong(
                "SUGGEST_LOGIN", 0);
        // 游客登录提示，每15天显示一次
        if (M_AppContext.isDefaultUser() == true && (System.currentTimeMillis() - _time) > 1296000000L) {
            settings.edit()
                    .putLong("SUGGEST_LOGIN",
                            System.currentTimeMillis()).apply();
            // 显示tip
            m_my_library_login_tip_bar.setVisibility(View.VISIBLE);
        } else {
            m_my_library_login_tip_bar.setVisibility(View.GONE);
        }

    }

    public void m_pull_to_refresh() {
        // The reload always runs. When offline, the spinner is also stopped here.
        m_reload();
        if (!M_BaseUtil.isNetworkAvailable()) {
            m_my_lib_pull_to_refresh.setRefreshing(false);
            // getString needs an attached fragment, so the toast is skipped after detach.
            if (isAdded()) {
                m_toast(getString(R.string.network_error));
            }
            // The no-network view replaces content only when there are no libraries and no
            // recent-reading header.
            if ((m_grid_libs == null || m_grid_libs.size() == 0) && m_adapter.getHeaderLayout() == null) {
                m_show_no_network();
            }
        }

    }

    private void m_initListRecyclerView() {
        final M_MyGridLayoutManager m_manager = new M_MyGridLayoutManager(getContext(), 1);
        m_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = m_listAdapter.getItemViewType(position);
                // View type 0 takes one span and other types take the full width. With a single
                // column, both are 1.
                if (type == 0) {
                    return 1;
                } else {
                    return m_manager.getSpanCount();
                }
            }
        });
        m_my_library_list.setLayoutManager(m_manager);
        m_my_library_list.setHasFixedSize(true);
        m_my_library_list.setAdapter(m_listAdapter);
        m_my_library_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pull-to-refresh is enabled only when the list cannot scroll further up, i.e. at
                // the top.
                m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                m_list_scroll_do(recyclerView, dy);
            }

        });
    }

    public void m_list_scroll_do(RecyclerView recyclerView, int dy) {
        m_list_totalDy += dy;
        M_ZLog.log("list_Height" + m_list_totalDy);
        // The back-to-top button appears after scrolling more than twice the view height, e.g.
        // past 1600 px for an 800 px list. The import button is hidden while it shows, so only one
        // of them is ever visible.
        if (m_list_totalDy > recyclerView.getHeight() * 2) {
            m_back_to_top.setVisibility(View.VISIBLE);
            m_my_library_import_feb.setVisibility(View.GONE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }


    public void m_initGridRecyclerView() {

        if (m_my_library_grid != null) {
            m_my_library_grid.setLayoutManager(new M_MyGridLayoutManager(getContext(), M_AppContext.m_document_grid_column));
            m_my_library_grid.setHasFixedSize(true);
            m_my_library_grid.setAdapter(m_adapter);
            m_my_library_grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }
            });
        }
    }

    public void m_grid_scroll_do(RecyclerView recyclerView, int dy) {
        View view = m_my_library_grid.getChildAt(0);
        // A zero dy with the first child's top at 0 means the grid is at the top. The accumulated
        // offset is reset so it cannot drift.
        if (dy == 0) {
            if (view != null && view.getTop() == 0) {
                m_grid_totalDy = 0;
            }
        } else if (dy != m_grid_totalDy) {
            m_grid_totalDy += dy;
        }
        if (m_grid_totalDy > recyclerView.getHeight() * 2) {
            m_back_to_top.setVisibility(View.VISIBLE);
            m_my_library_import_feb.setVisibility(View.GONE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
            m_my_library_import_feb.setVisibility(View.VISIBLE);
        }
    }


    private void m_loadReadingLogFromLocal() {
        // This guard prevents overlapping loads. Only onPostExecute resets it, so a load that
        // never completes blocks later ones.
        if (m_isGetting) {
            return;
        }
        m_isGetting = true;
        // The query runs on the thread pool. The UI lists are only touched in onPostExecute.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                try {
                    m_latest = m_dbUtils
                            .findAll(Selector
                                    .from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user().getUsername())
                                    .orderBy("date", true).limit(18));

                } catch (DbException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // If the query throws, m_latest keeps whatever it held before. A null is replaced
                // with an empty list so m_addDocView can iterate.
                if (m_latest == null) {
                    m_latest = new ArrayList<>();
                }
                if (m_latest_doc_list != null) {
                    m_latest_doc_list.clear();
                }
                m_addDocView();
                // A pending last-read item in the main grid takes its doc from the first entry of
                // the date-ordered log. It is then cleared so the update runs only once.
                if (m_lastReadLib != null && m_latest_doc_list.size() > 0) {
                    m_lastReadLib.setM_doc(m_latest_doc_list.get(0).getM_doc());
                    m_adapter.notifyDataSetChanged();
                    m_lastReadPosition = -1;
                    m_lastReadLib = null;
                }
                m_isGetting = false;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_addDocView() {
        if (m_latest_doc_list == null) {
            m_latest_doc_list = new ArrayList<>();
        }
        // The cap of 18 matches the query limit.
        for (int i = 0; i < m_latest.size() && i < 18; i++) {
            M_ReadingLog tmp = m_latest.get(i);
            M_DocLib doc = new M_DocLib();
            doc.setImage(tmp.getImage());
            doc.setTitle(tmp.getTitle());
            doc.setPagecount(tmp.getPagecount());
            doc.setPage(tmp.getPage());
            doc.setDocformat(tmp.getDocformat());
            doc.setP_code(tmp.getP_code());
            doc.setP_id(tmp.getP_id());
            doc.setM_file_path(tmp.getM_file_path());
            // p_code 不是有效编码时视为本地文件路径
            if (tmp.getP_code() != null && tmp.getP_code().length() > 0 && !M_BaseUtil.m_isP_code(tmp.getP_code())) {
                doc.setP_code("");
                if (tmp.getM_file_path() == null || tmp.getM_file_path().length() == 0) {
                    doc.setM_file_path(tmp.getP_code());
                    tmp.setM_file_path(tmp.getP_code());
                    tmp.setP_code("");
                    try {
                        // Persisting the moved path means the next load finds p_code empty and
                        // skips this conversion.
                        M_AppContext.getDbUtils().saveOrUpdate(tmp);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            M_Lib lib = new M_Lib();
            lib.setM_file_path(doc.getM_file_path());
            lib.setM_p_id(doc.getP_id());
            lib.setM_name(doc.getTitle());
            lib.setM_username(M_AppContext.getM_user().getUsername());
            lib.setM_create_date(tmp.getDate());
            lib.setM_type(0);
            lib.setM_parent_id("0");
            // A new random id is generated on every load, so these M_Lib entries never match
            // earlier loads by online or public id.
            lib.setM_online_id("doc88_" + UUID.randomUUID());
            lib.setM_public_id(lib.getM_online_id());
            lib.setM_member_id("0");
            lib.setM_doc(doc);
            m_latest_doc_list.add(lib);
        }
        m_setRecentlyDocView();
    }

    private void m_setRecentlyDocView() {
        // The header exists only while there is recent-reading history. When the history is empty,
        // the header and the download tab go away even if downloads exist.
        if (m_latest_doc_list != null && m_latest_doc_list.size() > 0) {
            // 设置数据
            m_remove_placeholder_view();
            m_recentDocAdapter.m_setLibs(m_latest_doc_list);
            m_recentDocAdapter.setNewData(m_latest_doc_list);

            //最近阅读更多文件列表
            if (m_latest_doc_list.size() > M_AppContext.m_document_grid_column && !M_AppContext.isDefaultUser()) {
                if (isAdded()) {
                    LinearLayout m_morePageLayout = m_getGoToPersonReadingLogLayout();
                    m_recentDocAdapter.removeAllFooterView();
                    m_recentDocAdapter.addFooterView(m_morePageLayout, -1, LinearLayout.HORIZONTAL);
                }

            } else {
                m_recentDocAdapter.removeAllFooterView();
            }
            m_downloadDocAdapter.m_setLibs(m_download_doc_list);
            m_downloadDocAdapter.setNewData(m_download_doc_list);

            if (m_download_doc_list.size() > M_AppContext.m_document_grid_column && !M_AppContext.isDefaultUser()) {
                if (isAdded()) {
                    LinearLayout m_morePageDownDocLayout = m_getGoToPersonDownloadDocLayout();
                    m_downloadDocAdapter.removeAllFooterView();
                    m_downloadDocAdapter.addFooterView(m_morePageDownDocLayout, -1, LinearLayout.HORIZONTAL);
                }
            } else {
                m_downloadDocAdapter.removeAllFooterView();
            }

            // Every load returns the header to the recent tab.
            m_recent_grid.setVisibility(View.VISIBLE);
            m_download_grid.setVisibility(View.GONE);
            if (m_fragment.isAdded()) {
                m_recentlyHeader.findViewById(R.id.reading_log_recently_txt)
                        .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                m_recentlyHeader.findViewById(R.id.reading_log_download_txt).setBackground
                        (ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
            }
            // The header and its tab listeners are attached only once. Later loads only refresh
            // the adapters' data.
            if (m_adapter.getHeaderLayoutCount() <= 0) {
                m_adapter.setHeaderView(m_recentlyHeader, 0);
                TextView m_read_recently_txt = m_recentlyHeader.findViewById(R.id.reading_log_recently_txt);
                m_read_recently_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_fragment.isAdded()) {
                            ((TextView) v).setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                            m_recentlyHeader.findViewById(R.id.reading_log_download_txt)
                                    .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
                            m_recent_grid.setVisibility(View.VISIBLE);
                            m_download_grid.setVisibility(View.GONE);
                        }
                    }
                });
                TextView m_download_recently_txt = m_recentlyHeader.findViewById(R.id.reading_log_download_txt);
                m_download_recently_txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_fragment.isAdded()) {
                            ((TextView) v).setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.drawable.bg_recently_text_select));
                            m_recentlyHeader.findViewById(R.id.reading_log_recently_txt)
                                    .setBackground(ContextCompat.getDrawable(m_fragment.getActivity(), R.color.doc88_default_bg_without_a));
                            m_recent_grid.setVisibility(View.GONE);
                            m_download_grid.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The adapter is set again after the header is added.
                m_my_library_grid.setAdapter(m_adapter);
            }

        } else {
            m_adapter.removeAllHeaderView();
        }
    }

}
