/*
 * Shows the signed-in user's reading history as an expandable list grouped by a friendly date
 * label, and lets the user open or delete entries. m_loadFootprint fetches one server page,
 * m_getFootprintDoc turns its "doc" array into M_ReadingLog objects, and m_mergeReadingLog
 * combines them with local database rows on a background thread. m_addDocToGroups then buckets the
 * result by date label, and m_setGroupsView binds it to the list. m_loadToken, m_isGetting and
 * m_isEnd are shared by these steps: a reload bumps the token so that late callbacks are dropped,
 * and the two flags stop paging that overlaps or runs past the end. In edit mode, taps fill
 * m_selected_docs, which the adapter also holds; deleting removes matching local rows, sends the
 * selected p_ids to the server, and then reloads.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalFootprintAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_MobiToEpubLoadDialog;
import com.bravizo.lib.diyview.M_MyExpandableListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.mdtopdf.export.M_FileFactory;
import com.bravizo.lib.model.M_FootprintGroup;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CacheZipUtils;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.foobnix.libmobi.LibMobi;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalFootprintActivity extends M_BaseActivity {
    /**
     * Next server page to request. Starts at 1, is reset by a reload, and only advances after a
     * merge yields at least one entry.
     */
    private int m_page = 1;
    /**
     * True from the start of a request until its callback or merge finishes. It stops repeated
     * bottom-border events from starting overlapping loads.
     */
    private boolean m_isGetting = false;
    /**
     * Set when a merge returns nothing or a request fails. Paging then stays stopped until
     * m_reloadFootprint clears it.
     */
    public boolean m_isEnd = false;
    /**
     * Generation counter. Each async step captures it and ignores its own result if a reload has
     * incremented it in the meantime.
     */
    private int m_loadToken = 0;


    /**
     * One group per date label, in the order labels first appear. The adapter is given this same
     * list instance, so the code clears and appends to it instead of replacing it.
     */
    private List<M_FootprintGroup> m_groups = new ArrayList<>();

    // 刷新
    private PullToRefreshView m_pull_to_refresh;
    /**
     * Custom expandable list that also reports when scrolling reaches its top or bottom border.
     */
    private M_MyExpandableListView m_personal_footprint_groups;
    private M_PersonalFootprintAdapter m_adapter;
    //编辑的控件
    private TextView m_personal_footprint_edit, m_personal_footprint_finish, m_personal_footprint_delete_btn;
    /**
     * Selection shared with the adapter. Membership tests use List.contains, so they rely on
     * M_ReadingLog equality.
     */
    private List<M_ReadingLog> m_selected_docs = new ArrayList<>();


    /**
     * Blocks a second delete tap while one is running. Every success and failure path resets it.
     */
    private boolean m_isDeleting = false;
    /**
     * Comma-joined p_id list built during the background delete step and read by the server delete
     * call, for example "5,9".
     */
    private StringBuffer m_p_ids;
    /**
     * Progress dialog for file conversions, kept as a field so the completion callbacks can
     * dismiss it.
     */
    private M_MobiToEpubLoadDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_footprint);
        // Views must be bound before the listeners below can be attached to them.
        m_initView();
        // Saves the group's expanded state into the model so m_setGroupsView can restore it after
        // a refresh. In edit mode, a header tap toggles the selection of the whole group instead.
        m_personal_footprint_groups.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (m_personal_footprint_groups.isGroupExpanded(groupPosition)) {
                    m_groups.get(groupPosition).m_is_child_visable = false;
                } else {
                    m_groups.get(groupPosition).m_is_child_visable = true;
                }
                if (m_adapter.isM_selected_mode()) {
                    // A group counts as fully selected when every one of its docs is already
                    // selected. An empty group also counts as fully selected.
                    boolean isAllSelect = true;
                    for (M_ReadingLog m_doc : m_groups.get(groupPosition).m_docs) {
                        if (!m_selected_docs.contains(m_doc)) {
                            isAllSelect = false;
                            break;
                        }
                    }
                    // A fully selected group is deselected doc by doc. The delete button turns
                    // grey once nothing is left; for example, tapping a header twice on a group of
                    // three selects, then clears, all three.
                    if (isAllSelect) {
                        for (M_ReadingLog m_doc : m_groups.get(groupPosition).m_docs) {
                            if (m_selected_docs.contains(m_doc)) {
                                m_selected_docs.remove(m_doc);
                                if (m_selected_docs.size() == 0) {
                                    m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_gray_dd));
                                    m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.doc88_gray_99));
                                } else {
                                    m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_blue));
                                    m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.white));
                                }
                            }
                        }
                    } else {
                        // Otherwise only the missing docs are added. A partly selected group
                        // becomes fully selected without creating duplicate entries.
                        for (M_ReadingLog m_doc : m_groups.get(groupPosition).m_docs) {
                            if (!m_selected_docs.contains(m_doc)) {
                                m_selected_docs.add(m_doc);
                                m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_blue));
                                m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.white));
                            }
                        }
                    }
                    m_adapter.notifyDataSetChanged();
                    // Consuming the click keeps edit-mode header taps from collapsing the group.
                    return true;
                }
                // Outside edit mode, returning false lets the list expand or collapse the group as
                // usual.
                return false;
            }
        });
        m_personal_footprint_groups.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                M_ReadingLog doc = m_groups.get(groupPosition).m_docs.get(childPosition);
                // In edit mode a child tap toggles one doc. The delete button's colours show
                // whether anything is still selected.
                if (m_adapter.isM_selected_mode()) {
                    if (m_selected_docs.contains(doc)) {
                        m_selected_docs.remove(doc);
                        if (m_selected_docs.size() == 0) {
                            m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_gray_dd));
                            m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.doc88_gray_99));
                        } else {
                            m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_blue));
                            m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.white));
                        }
                    } else {
                        m_selected_docs.add(doc);
                        m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_blue));
                        m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.white));
                    }
                    m_adapter.notifyDataSetChanged();
                } else {
                    //本地书籍
                    if (doc.getM_file_path() != null && doc.getM_file_path().length() > 0) {
                        String uriPath = doc.getM_file_path();
                        String docFormat = doc.getDocformat().toLowerCase();
                        M_ZLog.log("本地文件路径为：" + uriPath);
                        // Formats that need conversion are checked first. Each branch returns
                        // early after starting its conversion.
                        if (M_FileManageTools.isMobiToEpub(doc.getDocformat())) {
                            mobiToEpub(doc);
                            return false;
                        }
                        if (docFormat.toLowerCase().endsWith("md")) {
                            mdToPdf(doc);
                            return false;
                        }

                        Intent intent;
                        // A txt file opens in the text reader only when its p_code fails
                        // m_isP_code; every other local file opens in the MuPDF reader.
                        if (docFormat.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(doc.getP_code())) {//(本地txt)
                            intent = new Intent(M_PersonalFootprintActivity.this, M_TxtReaderActivity.class);

                        } else {
                            intent = new Intent(M_PersonalFootprintActivity.this, M_MuPDFActivity.class);
                        }
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.parse(uriPath);
                        M_ZLog.log("uri解析之后，路径为" + uri.getPath());
                        intent.setData(uri);
                        // The raw path string is passed as an extra alongside the parsed URI set
                        // as the intent data.
                        intent.putExtra("local_path", uriPath);
                        startActivity(intent);
                    } else {
                        M_OnDocClickListener m_click = new M_OnDocClickListener(doc, M_PersonalFootprintActivity.this);
                        m_click.onClick(v);
                    }


                }
                return false;
            }
        });

        // Reaching the bottom asks for the next page. m_loadFootprint's own guard ignores the
        // request while a load runs or after the end.
        m_personal_footprint_groups.m_setOnBorderListener(new M_OnBorderListener() {
            @Override
            public void m_onTop() {

            }

            @Override
            public void m_onBottom() {
                m_loadFootprint();
            }
        });

        m_pull_to_refresh.setEnabled(true);
        m_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Acts after a 1000 ms delay and reloads only if the view is still refreshing.
                // When offline, it stops the spinner, shows a retry placeholder only if nothing is
                // listed yet, and shows a toast.
                m_pull_to_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (M_BaseUtil.isNetworkAvailable()) {
                            if (m_pull_to_refresh.getRefreshing()) {
                                m_reloadFootprint();
                            }
                        } else {
                            m_pull_to_refresh.setRefreshing(false);
                            if (m_groups.size() == 0) {
                                m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                                    @Override
                                    public void m_click_do() {
                                        m_reloadFootprint();
                                    }
                                });
                            }
                            M_Toast.showToast(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Binds the views and routes the back, delete, edit and finish clicks to their handlers
     * through method references.
     */
    private void m_initView() {
        m_personal_footprint_groups = (M_MyExpandableListView) findViewById(R.id.personal_footprint_groups);
        m_personal_footprint_edit = (TextView) findViewById(R.id.personal_footprint_edit);
        m_personal_footprint_finish = (TextView) findViewById(R.id.personal_footprint_finish);
        m_personal_footprint_delete_btn = (TextView) findViewById(R.id.personal_footprint_delete_btn);
        m_pull_to_refresh = (PullToRefreshView) findViewById(R.id.pull_to_refresh);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_footprint_delete_btn).setOnClickListener(this::m_deleteFootprint);
        findViewById(R.id.personal_footprint_edit).setOnClickListener(this::m_editFootPrint);
        findViewById(R.id.personal_footprint_finish).setOnClickListener(this::m_editFinish);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pull-to-refresh is switched on again on every resume.
        m_pull_to_refresh.setEnabled(true);

    }

    /**
     * Resets paging and bumps the token so any in-flight response is ignored, clears the list and
     * selection, then loads page 1. Clearing m_isGetting lets the new request start even while an
     * older one is still pending.
     */
    private void m_reloadFootprint() {
        m_isEnd = false;
        m_isGetting = false;
        m_loadToken++;
        m_page = 1;
        m_groups.clear();
        m_selected_docs.clear();
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
        m_loadFootprint();
    }

    private void m_loadFootprint() {
        // Does nothing while a load is running or after the last page.
        if (m_isGetting || m_isEnd) {
            return;
        }
        m_isGetting = true;
        // The spinner is stopped here because the waiting indicator takes over.
        if (m_pull_to_refresh.getRefreshing()) {
            m_pull_to_refresh.setRefreshing(false);
        }
        m_showWaiting();
        if (m_groups == null) {
            m_groups = new ArrayList<M_FootprintGroup>();
        }
        // The first page always starts from an empty list and an empty selection.
        if (m_page == 1) {
            m_groups.clear();
            m_selected_docs.clear();
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
        // Captured so each callback can tell whether it belongs to the current load.
        final int token = m_loadToken;
        M_Doc88Api.m_getFootprint(m_page, new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String m_response) {
                if (token != m_loadToken) {
                    return;
                }
                try {
                    M_ZLog.log("curpage:" + m_page);
                    JSONObject obj = new JSONObject(m_response);
                    JSONArray doc = obj.getJSONArray("doc");
                    // m_isGetting stays true here; it is only cleared in the merge's
                    // onPostExecute.
                    m_mergeReadingLog(m_getFootprintDoc(doc));
                } catch (JSONException e) {
                    // On a parse error the flags are reset but m_isEnd is left unchanged, so the
                    // next bottom event requests the same page again.
                    e.printStackTrace();
                    m_pull_to_refresh.setRefreshing(false);
                    M_ZLog.log("json 解析异常");
                    m_toast("系统异常，请退出后重试");
                    m_isGetting = false;
                    m_pull_to_refresh.setRefreshing(false);
                    m_hideWaiting();
                }
            }

            @Override
            public void onFailure(Exception arg0, Request request) {
                if (token != m_loadToken) {
                    return;
                }
                // A failure ends paging until a reload. The retry placeholder appears only when no
                // entries are shown.
                m_isGetting = false;
                m_isEnd = true;
                if (null == m_groups || m_groups.size() == 0) {
                    m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                        @Override
                        public void m_click_do() {
                            m_reloadFootprint();
                        }
                    });
                }
                m_toast(getString(R.string.network_error));
                m_pull_to_refresh.setRefreshing(false);
                m_hideWaiting();
            }
        });
    }

    /**
     * Maps each object in the array to an M_ReadingLog. "time" and "p_upload_time" are seconds
     * multiplied by 1000 to get milliseconds, so 1700 becomes 1,700,000 ms. Each entry gets the
     * current user's username so it matches local rows. Throws JSONException if an element is not
     * an object.
     */
    public List<M_ReadingLog> m_getFootprintDoc(JSONArray array) throws JSONException {
        int size = array.length();
        M_ZLog.i("ZCM_JSON", "Size:" + size);
        List<M_ReadingLog> docs = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject document = array.getJSONObject(i);
            M_ReadingLog doc = new M_ReadingLog();
            doc.setM_nick_name(M_JsonUtil.m_getString(document, "nick_name"));
            doc.setP_id(M_JsonUtil.m_getString(document, "p_id"));
            doc.setTitle(M_JsonUtil.m_getString(document, "p_name"));
            doc.setPagecount(M_JsonUtil.m_getInt(document, "p_pagecount"));
            doc.setDocformat(M_JsonUtil.m_getString(document, "p_doc_format"));
            doc.setP_code(M_JsonUtil.m_getString(document, "p_code"));
            doc.setM_view_count(M_JsonUtil.m_getString(document, "p_view_num"));
            doc.setDate(new Date(M_JsonUtil.m_getLong(document, "time") * 1000));
            doc.setM_p_upload_time(new Date(M_JsonUtil.m_getLong(document, "p_upload_time") * 1000));
            doc.setM_is_collect(M_JsonUtil.m_getInt(document, "is_collect"));
            doc.setUsername(M_AppContext.getM_user().getUsername());
            docs.add(doc);
        }
        return docs;
    }

    /**
     * Runs on a background thread and combines one online page with the local rows that fall in
     * the same time window. Only the latest load's result is applied on the main thread.
     */
    private void m_mergeReadingLog(List<M_ReadingLog> m_onlineReadingLogs) {
        final int token = m_loadToken;
        new AsyncTask<Void, Void, List<M_ReadingLog>>() {
            @Override
            protected List<M_ReadingLog> doInBackground(Void... voids) {
                List<M_ReadingLog> m_docs = new ArrayList<>();
                List<M_ReadingLog> m_localReadingLogs = new ArrayList<>();
                Date onlineStartTime = null;
                // Window is [endDate, onlineStartTime). The start is the date of the last doc
                // already listed, or now when the list is empty. The end is the date of this
                // page's last entry, or one day before the start when the page is empty. For
                // example, last listed 10:00 and page ends 08:00 gives local rows from 08:00 up
                // to, but not including, 10:00.
                try {
                    //获取当前groups的最后一个doc的时间
                    if (m_groups.size() > 0) {
                        List<M_ReadingLog> m_log = m_groups.get(m_groups.size() - 1).m_docs;
                        onlineStartTime = m_log.get(m_log.size() - 1).getDate();
                    }
                    if (onlineStartTime == null) {
                        onlineStartTime = new Date(System.currentTimeMillis());
                    }
                    Date endDate;
                    if (m_onlineReadingLogs.size() > 0) {
                        endDate = m_onlineReadingLogs.get(m_onlineReadingLogs.size() - 1).getDate();
                    } else {
                        endDate = new Date(onlineStartTime.getTime() - 24 * 3600 * 1000);
                    }
                    m_localReadingLogs = M_AppContext.getDbUtils().findAll(Selector.from(M_ReadingLog.class)
                            .where("username", "=", M_AppContext.getM_user().getUsername())
                            .and("date", "<", onlineStartTime).and("date", ">=", endDate)
                            .orderBy("date", true));
                } catch (DbException e) {
                    // A database error leaves the local list empty, so the merge continues with
                    // online entries only.
                    e.printStackTrace();
                }
                // Online page empty: local rows not already listed are added. A row is marked
                // collected when its p_code fails m_isP_code or it has a file path. If both lists
                // are empty, the result is empty and paging ends.
                if (m_onlineReadingLogs.size() == 0 && m_localReadingLogs.size() > 0) {
                    for (M_ReadingLog log : m_localReadingLogs) {
                        if (!m_isLoaded(log)) {
                            if (!(M_BaseUtil.m_isP_code(log.getP_code())) || log.getM_file_path() != null && log.getM_file_path().length() > 0) {
                                log.setM_is_collect(1);
                            }
                            m_docs.add(log);
                        }
                    }
                } else if (m_onlineReadingLogs.size() > 0 && m_localReadingLogs.size() == 0) {
                    // Local window empty: the online page is used unchanged.
                    m_docs.addAll(m_onlineReadingLogs);
                } else if (m_onlineReadingLogs.size() > 0 && m_localReadingLogs.size() > 0) {

                    //合并
                    HashMap<String, M_ReadingLog> pCodeAndFile = new HashMap<>();
                    for (M_ReadingLog log : m_localReadingLogs) {
                        if (!m_isLoaded(log)) {
                            if (M_BaseUtil.m_isP_code(log.getP_code())) {
                                if (log.getM_file_path() == null || log.getM_file_path().length() <= 0) {
                                    pCodeAndFile.put(log.getP_code(), log);
                                    continue;
                                }
                            }
                            if (log.getM_file_path() != null && log.getM_file_path().length() > 0) {
                                log.setM_is_collect(1);
                                if (M_BaseUtil.m_isP_code(log.getP_code())) {
                                    pCodeAndFile.put(log.getP_code(), log);
                                } else {
                                    pCodeAndFile.put(log.getM_file_path(), log);
                                }
                            }
                        }
                    }
                    // Online entries replace local ones with the same p_code. They first inherit
                    // the local file path and format, so tapping them opens the local copy.
                    for (M_ReadingLog log : m_onlineReadingLogs) {

                        if (pCodeAndFile.containsKey(log.getP_code())) {
                            M_ReadingLog readingLog = pCodeAndFile.get(log.getP_code());
                            if (readingLog != null) {
                                log.setM_file_path(readingLog.getM_file_path());
                                log.setDocformat(readingLog.getDocformat());
                            }
                        }
                        pCodeAndFile.put(log.getP_code(), log);
                    }
                    m_docs.addAll(pCodeAndFile.values());
                    // Newest first by date. Collections.sort is stable, so entries with equal
                    // dates keep their map iteration order. Only this merge branch is sorted.
                    Collections.sort(m_docs, (o1, o2) -> {
                        if (o1.getDate().before(o2.getDate())) {
                            return 1;
                        } else if (o1.getDate().after(o2.getDate())) {
                            return -1;
                        } else {
                            return 0;
                        }
                    });
                }
                return m_docs;
            }

            @Override
            protected void onPostExecute(List<M_ReadingLog> docs) {
                super.onPostExecute(docs);
                if (token != m_loadToken) {
                    return;
                }
                M_ZLog.log("m_docs size:" + docs.size());
                if (docs.size() > 0) {
                    m_addDocToGroups(docs);
                    M_ZLog.log("m_groups size:" + m_groups.size());
                    m_setGroupsView();
                    m_page++;
                } else {
                    m_isEnd = true;
                    if (m_groups.size() == 0) {
                        m_setGroupsView();
                    }
                }
                m_isGetting = false;
                m_pull_to_refresh.setRefreshing(false);
                m_hideWaiting();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * True when the log has a valid p_code and a listed doc shares it. As a side effect, the
     * listed doc takes on the log's file path and format. Logs without a valid p_code never count
     * as loaded.
     */
    private boolean m_isLoaded(M_ReadingLog log) {
        for (M_FootprintGroup group : m_groups) {
            for (M_ReadingLog doc : group.m_docs) {
                if (M_BaseUtil.m_isP_code(log.getP_code()))
                    if (doc.getP_code() != null && doc.getP_code().equals(log.getP_code())) {
                        doc.setM_file_path(log.getM_file_path());
                        doc.setDocformat(log.getDocformat());
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * Labels each doc with getFriendlyDate and appends it to the group with that label. If no such
     * group exists, a new expanded group is added at the end, so group order follows the order of
     * the incoming docs.
     */
    private void m_addDocToGroups(List<M_ReadingLog> m_docs) {
        if (m_groups == null) {
            m_groups = new ArrayList<>();
        }
        for (M_ReadingLog doc : m_docs) {
            String date = M_DateUtils.getFriendlyDate(doc.getDate().getTime());
            M_FootprintGroup m_group = m_findGroupByDate(date);
            if (m_group == null) {
                m_group = new M_FootprintGroup();
                m_group.m_date = date;
                m_group.m_is_child_visable = true;
                m_groups.add(m_group);
            }
            m_group.m_docs.add(doc);
        }
    }

    /**
     * Linear search by label string. Returns null when no group matches or the list is null.
     */
    private M_FootprintGroup m_findGroupByDate(String date) {
        if (m_groups != null) {
            for (M_FootprintGroup group : m_groups) {
                if (date.equals(group.m_date)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Creates the adapter lazily with the shared group and selection lists; later calls only
     * notify it. An empty list shows the no-data placeholder and leaves edit mode. Otherwise each
     * group whose saved flag is set is expanded.
     */
    private void m_setGroupsView() {
        if (m_adapter == null) {
            m_adapter = new M_PersonalFootprintAdapter(M_PersonalFootprintActivity.this, m_groups, m_selected_docs);
            m_personal_footprint_groups.setAdapter(m_adapter);
        } else {
            m_adapter.notifyDataSetChanged();
        }
        if (m_groups == null || m_groups.size() == 0) {
            m_show_placeholder_no_data_view();
            m_editFinish(null);
        } else {
            m_remove_placeholder_view();

            for (int i = 0; i < m_groups.size(); i++) {
                if (m_groups.get(i).m_is_child_visable) {
                    m_personal_footprint_groups.expandGroup(i);
                }
            }

        }
    }

    /**
     * Logs an analytics event and refuses to start with no data. A non-empty list means
     * m_setGroupsView has already created the adapter. Pull-to-refresh is disabled because a
     * reload clears m_selected_docs. Every group is expanded so each doc can be tapped.
     */
    private void m_editFootPrint(View view) {
        MobclickAgent.onEvent(M_PersonalFootprintActivity.this, "personal_my_footprint_edit_click");
        if (m_groups.size() == 0) {
            m_toast("没有数据呀亲～");
            return;
        }
        m_pull_to_refresh.setEnabled(false);
        for (int i = 0; i < m_groups.size(); i++) {
            m_groups.get(i).m_is_child_visable = true;
            m_personal_footprint_groups.expandGroup(i);
        }
        m_personal_footprint_edit.setVisibility(View.GONE);
        m_personal_footprint_finish.setVisibility(View.VISIBLE);
        m_personal_footprint_delete_btn.setVisibility(View.VISIBLE);
        m_adapter.setM_selected_mode(true);
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Converted output is named from the title's hashCode, so a hash of -42 gives "-42". If the
     * target file exists, the reader opens at once. Otherwise a new thread waits 800 ms, runs the
     * LibMobi conversion, then starts the reader and dismisses the dialog. The dialog is shown
     * only when getM_last_modified exceeds 18*1024*1024.
     */
    private void mobiToEpub(M_ReadingLog doc) {
        String uriPath = doc.getM_file_path();
        int outName = doc.getTitle().hashCode();

        File f = new File(new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath(), "" + outName).getPath() + outName + ".epub");
        Intent m_intent = new Intent(M_PersonalFootprintActivity.this, M_MuPDFActivity.class);

        m_intent.setAction(Intent.ACTION_VIEW);
        // The reader gets the conversion flag, the output path and the original path, p_id and
        // p_code.
        m_intent.putExtra("isMobiToEpub", true);
        m_intent.putExtra("outUriPath", f.getPath());


        m_intent.setData(Uri.parse(uriPath));


        m_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_intent.putExtra("p_id", doc.getP_id());
        m_intent.putExtra("p_code", doc.getP_code());
        m_intent.putExtra("local_path", uriPath);


        if (!f.exists()) {
            if (doc.getM_last_modified() > 18 * 1024 * 1024) {
                dialog = new M_MobiToEpubLoadDialog();
                dialog.show(getSupportFragmentManager(), "M_MobiToEpubLoadDialog");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(800);
                        LibMobi.convertToEpub(uriPath, new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath(), "" + outName).getPath());
                        startActivity(m_intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }).start();
        } else {
            startActivity(m_intent);
        }
        M_ZLog.e("mobi 跳转了");

    }

    /**
     * Output goes to the cache book directory as "<title>.pdf" and is reused if it already exists.
     * Otherwise the dialog is shown and M_FileFactory.produce converts the file. Success opens the
     * reader; an exception only dismisses the dialog.
     */
    private void mdToPdf(M_ReadingLog doc) {
        String uriPath = doc.getM_file_path();
        String outName = doc.getTitle();

        String absolutePath = new File(M_CacheZipUtils.CACHE_BOOK_DIR.getPath()).getPath();

        File f = new File(absolutePath + "/" + outName + ".pdf");


        Intent m_intent = new Intent(M_PersonalFootprintActivity.this, M_MuPDFActivity.class);

        m_intent.setAction(Intent.ACTION_VIEW);
        // Uses the same extra flag and output-path keys as the mobi conversion.
        m_intent.putExtra("isMobiToEpub", true);
        m_intent.putExtra("outUriPath", f.getPath());

        m_intent.setData(Uri.parse(uriPath));

        m_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_intent.putExtra("p_id", doc.getP_id());
        m_intent.putExtra("p_code", doc.getP_code());
        m_intent.putExtra("local_path", uriPath);


        if (!f.exists()) {
            dialog = new M_MobiToEpubLoadDialog();
            dialog.show(getSupportFragmentManager(), "M_MobiToEpubLoadDialog");

            try {
                M_FileFactory.produce(M_PersonalFootprintActivity.this, new File(uriPath), absolutePath, outName, new M_FileFactory.OnFileCallBack() {
                    @Override
                    public void onSuccess(File file) {
                        startActivity(m_intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onException() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (dialog != null) {
                    dialog.dismiss();
                }
                m_toast("文件不存在");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }


        } else {
            startActivity(m_intent);
        }


    }

    /**
     * Leaves edit mode, restores the buttons, clears the selection and turns adapter selection
     * off. The view parameter is unused, so m_setGroupsView can pass null.
     */
    private void m_editFinish(View view) {
        m_pull_to_refresh.setEnabled(true);
        m_personal_footprint_edit.setVisibility(View.VISIBLE);
        m_personal_footprint_finish.setVisibility(View.GONE);
        m_personal_footprint_delete_btn.setVisibility(View.GONE);
        m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_gray_dd));
        m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.doc88_gray_99));
        m_adapter.setM_selected_mode(false);
        m_selected_docs.clear();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Refuses while a delete is running or when nothing is selected. For each selected doc, the
     * background step looks for a local row with the same p_code, file path, title and format,
     * deletes all matches in one call, and collects p_ids. For example, two server entries with
     * ids 5 and 9 plus one local-only file give m_p_ids "5,9".
     */
    public void m_deleteFootprint(View view) {
        if (m_isDeleting) {
            return;
        }
        m_isDeleting = true;
        MobclickAgent.onEvent(M_PersonalFootprintActivity.this, "personal_my_footprint_delete_click");
        List<M_ReadingLog> m_localToDelete = new ArrayList<>();
        List<M_ReadingLog> m_onlineToDelete = new ArrayList<>();
        if (m_selected_docs == null || m_selected_docs.size() == 0) {
            m_isDeleting = false;
            m_toast("请选择要删除的足迹");
        } else {
            new AsyncTask<Void, Integer, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    m_p_ids = new StringBuffer();
                    for (int i = 0; i < m_selected_docs.size(); i++) {
                        M_ReadingLog doc = m_selected_docs.get(i);
                        M_ReadingLog findDoc = null;
                        try {
                            findDoc = M_AppContext.getDbUtils().findFirst(Selector.from(M_ReadingLog.class).where("p_code", "=", doc.getP_code())
                                    .and("file_path", "=", doc.getM_file_path()).and("title", "=", doc.getTitle())
                                    .and("docformat", "=", doc.getDocformat()));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        if (findDoc != null) {
                            m_localToDelete.add(findDoc);
                        }
                        if (doc.getP_id() != null && doc.getP_id().length() > 0) {
                            m_onlineToDelete.add(doc);
                            if (m_p_ids.length() != 0) {
                                m_p_ids.append(",");
                            }
                            m_p_ids.append(doc.getP_id());
                        }
                    }
                    if (m_localToDelete.size() > 0) {
                        try {
                            M_AppContext.getDbUtils().deleteAll(m_localToDelete);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The server is called only when at least one selected doc has a p_id.
                    // Otherwise the local delete alone counts as success.
                    if (m_onlineToDelete.size() > 0) {
                        m_deleteFootprint();
                    } else {
                        m_deleteSuccess();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends the joined ids. A "result" of 1 counts as success; any other value, bad JSON or a
     * network failure shows a toast. Local rows have already been removed by this point in every
     * case.
     */
    private void m_deleteFootprint() {
        M_Doc88Api.m_deleteFootprint(m_p_ids.toString(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String m_response) {
                M_ZLog.log("m_response=" + m_response);
                try {
                    JSONObject obj = new JSONObject(m_response);
                    if (obj.getInt("result") == 1) {
                        m_deleteSuccess();
                    } else {
                        m_isDeleting = false;
                        m_toast("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_isDeleting = false;
                    m_toast("删除失败");
                }
            }

            @Override
            public void onFailure(Exception arg0, Request request) {
                m_isDeleting = false;
                m_toast("删除失败");
            }

        });
    }

    /**
     * Clears the selection and guard, reloads from page 1, and greys the delete button.
     */
    private void m_deleteSuccess() {
        m_selected_docs.clear();
        m_isDeleting = false;
        m_reloadFootprint();
        m_toast("删除成功");
        m_personal_footprint_delete_btn.setBackground(getResources().getDrawable(R.color.doc88_gray_dd));
        m_personal_footprint_delete_btn.setTextColor(getResources().getColor(R.color.doc88_gray_99));
    }

    /**
     * Stops both loading indicators before closing.
     */
    private void m_goBack(View view) {
        m_pull_to_refresh.setRefreshing(false);
        m_hideWaiting();
        finish();
    }

    @Override
    protected void onPause() {
        m_pull_to_refresh.setRefreshing(false);
        m_hideWaiting();
        super.onPause();
    }
}
