/*
 * Lists the current user's downloaded documents from the local database and keeps their progress,
 * speed and state live by polling an app-wide download service once a second. m_init builds the
 * lists and adapter and then calls m_loadData, which reads the database, sorts, fills the adapter
 * and starts the poll timer. Each tick copies progress, speed and state from the download service
 * into m_list_docs on the main thread, re-sorts it and sends UPDATE_PROGRESS so the handler
 * refreshes the adapter and the "downloading" header. A select mode with animated top and bottom
 * bars lets the user select documents, then share them through a FileProvider chooser, delete them
 * from the database, or start or pause downloads in bulk.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.adapter.M_DocDownloadListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_DocDownloadDetailsFragment extends M_BaseFragment {
    /**
     * Shared instance used by getInstance, replaced by getNewInstance and cleared by m_destroy.
     */
    public static M_DocDownloadDetailsFragment m_fragment;
    /**
     * Message codes for MyHandler: UPDATE_PROGRESS is sent after every poll tick, STOP_TIMER
     * cancels polling and RELOAD_DOC re-reads the database.
     */
    public static final int UPDATE_PROGRESS = 1;
    public static final int STOP_TIMER = 2;
    public static final int RELOAD_DOC = 3;
    private ViewGroup m_fragment_view;
    /**
     * Static, and reassigned by every m_init; the poll timer posts its work through it.
     */
    private static Handler m_Handler;
    private RecyclerView m_rv;
    private M_DocDownloadListAdapter m_listAdapter;
    DbUtils m_dbUtils;
    private List<M_DocDownload> m_list_docs;
    /**
     * The same list object is handed to the adapter, so the adapter and this fragment see the same
     * selection; it is cleared and refilled in place and never replaced.
     */
    private List<M_DocDownload> m_list_selected_docs;
    private TextView m_action_bar_edit_text_btn;
    private LinearLayout m_doc_download_top_operation_bar;
    private LinearLayout m_doc_download_botto_operation_bar;
    private TextView m_doc_download_downloading_text;
    private View m_doc_download_downloading_top_are;
    private TextView m_doc_download_select_all;
    private TextView m_doc_download_selected_text;
    private TextView m_doc_download_operation_bar_delete;

    /**
     * Runs on the main thread and receives the UPDATE_PROGRESS message that each poll tick sends
     * after it has updated and sorted m_list_docs.
     */
    private class MyHandler extends Handler {
        private final WeakReference<M_DocDownloadDetailsFragment> m_fragment;

        public MyHandler(M_DocDownloadDetailsFragment fragment) {
            m_fragment = new WeakReference<M_DocDownloadDetailsFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the fragment can no longer touch its views, for example when
            // a tick arrives after it is detached.
            if (m_isNotAvailable()) return;
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    if(m_fragment.get() != null && m_fragment.get().m_listAdapter != null){
                        m_fragment.get().m_listAdapter.setNewData(m_list_docs);
                    }
                    // The header count is the number of entries in the download service's run map,
                    // not a count taken from m_list_docs.
                    M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
                        m_doc_download_downloading_text.setText("正在下载("+m_dds.getM_downloadRuns().size()+")");
                    });
                    // state 2: download finished
                    if(m_list_docs.size() > 0 && m_list_docs.get(m_list_docs.size() - 1).getM_state() != 2){
                        // The last item is not finished here, and because m_order_list always puts
                        // state 1 last, this means at least one document is still pending or
                        // running. An empty list or an all-finished list hides the header.
                        m_doc_download_downloading_top_are.setVisibility(View.VISIBLE);
                    }else{
                        m_doc_download_downloading_top_are.setVisibility(View.GONE);
                    }
                    break;
                // Sets the field to null as well as cancelling, so that the next
                // m_createCheckTimer starts from nothing.
                case STOP_TIMER:
                    if(m_fragment.get().m_checkTimer != null){
                        m_fragment.get().m_checkTimer.cancel();
                        m_fragment.get().m_checkTimer = null;
                    }
                    break;
                // m_loadData replaces m_list_docs with fresh database rows and also restarts the
                // poll timer.
                case RELOAD_DOC:
                    m_fragment.get().m_loadData();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Creates the fragment lazily on the first call and returns that same object until m_destroy
     * or getNewInstance changes the static field.
     */
    public static M_DocDownloadDetailsFragment getInstance() {
        if (m_fragment == null) {
          m_fragment = new  M_DocDownloadDetailsFragment();
        }
        return m_fragment;
    }
    public void m_destroy(){
        m_fragment = null;
    }
    /**
     * Always builds a new fragment and makes it the shared instance, so later getInstance calls
     * return it.
     */
    public static  M_DocDownloadDetailsFragment getNewInstance(){
        m_fragment = new M_DocDownloadDetailsFragment();
        return m_fragment;
    }
    /**
     * Shares one document's file through the system chooser. It returns without doing anything
     * while a click is being debounced, while permission must still be requested, or when the
     * fragment has no activity.
     */
    public void m_transfer(M_DocDownload doc){
        if(M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission() || (getActivity() == null)) return;

        File file = new File(doc.getM_file_path());
        // The FileProvider authority is the package name followed by ".fileprovider", so it must
        // match the provider declared under that name.
        Uri fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(intent, "发送源文件"));
    }
    /**
     * Shares every given document at once. Callers must pass at least one document, because the
     * single-file branch reads fileUris.get(0).
     */
    public void m_transfer(List<M_DocDownload> docs){
        if(m_isNotAvailable()) return;
        if(M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission()) return;
        List<Uri> fileUris = new ArrayList<>();
        for (int i = 0; i< docs.size(); i++) {
            if(getActivity() != null){
                File file = new File(docs.get(i).getM_file_path());
                fileUris.add(FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName()+".fileprovider", file));
            }
        }
        // Two or more URIs use ACTION_SEND_MULTIPLE with a URI array list. Exactly one URI uses
        // plain ACTION_SEND, as in the single-document overload.
        boolean isMultiple = fileUris.size() > 1;

        Intent intent = new Intent(isMultiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        if (isMultiple) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>) fileUris);
        } else {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
        }
        startActivity(Intent.createChooser(intent, "发送源文件"));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and then reused when the fragment's view is
        // recreated, although the views are bound and listeners attached again on every call.
        if (m_fragment_view == null) {
            m_fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_doc_download_details, null);
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view, savedInstanceState);
        }
        m_rv = m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_list);
        m_action_bar_edit_text_btn = m_bindView(getActivity(),  m_fragment_view,R.id.action_bar_edit_text_btn);

        m_doc_download_top_operation_bar = m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_top_operation_bar);
        m_doc_download_botto_operation_bar = m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_botto_operation_bar);

        m_doc_download_downloading_text = m_bindView(getActivity(),m_fragment_view,R.id.doc_download_downloading_text);
        m_doc_download_downloading_top_are = m_bindView(getActivity(),m_fragment_view,R.id.doc_download_downloading_top_are);
        m_doc_download_select_all = m_bindView(getActivity(),m_fragment_view,R.id.doc_download_select_all);
        m_doc_download_selected_text = m_bindView(getActivity(),m_fragment_view,R.id.doc_download_selected_text);
        m_doc_download_operation_bar_delete = m_bindView(getActivity(),m_fragment_view,R.id.doc_download_operation_bar_delete);

        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_select_all).setOnClickListener(this::m_onSelectAllClick);
        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_cancel).setOnClickListener(this::m_edit_cancel);

        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_operation_bar_group).setOnClickListener(this::m_onTransferClick);
        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_operation_bar_delete).setOnClickListener(this::m_onDeleteClick);

        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_operation_all_start).setOnClickListener(this::m_onStartAllClick);
        m_bindView(getActivity(),  m_fragment_view,R.id.doc_download_operation_all_pause).setOnClickListener(this::m_onPauseAllClick);
        // m_init needs the views bound above, because its later steps attach the adapter to m_rv.
        m_init();
        return m_fragment_view;
    }
    /**
     * Written by m_createCheckTimer, MyHandler's STOP_TIMER case and onDestroy. A value that is
     * not null means polling is running.
     */
    public Timer m_checkTimer;
    /**
     * Only one timer polls at a time: any previous one is cancelled before the new one starts. The
     * task fires immediately and then every 1000 ms; its work is posted to the handler, so the
     * list is changed on the main thread and UI work is left to the handler.
     */
    private void m_createCheckTimer(){
        // Without this, every m_loadData (for example after RELOAD_DOC) would add another timer
        // that updates the same list in parallel.
        if(m_checkTimer != null){
            m_checkTimer.cancel();
        }
        m_checkTimer = new Timer();
        m_checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                m_Handler.post(() -> {
                if(m_isNotAvailable()) return;
                M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
                // The getM_dds callback mutates the documents in place, so the adapter sees the
                // new values on its next refresh.
                for (M_DocDownload d: m_list_docs) {
                    Map<String, Float>  m_download_progress_map = m_dds.getM_download_progress_map();

                    // A document with no entry in the progress or speed map is reset to 0, so a
                    // paused or removed download shows zero progress and speed rather than its
                    // last value.
                    if(m_download_progress_map.containsKey(d.getP_code())){
                        d.setM_progress(m_download_progress_map.get(d.getP_code()));
                    }else{
                        d.setM_progress(0);
                    }

                    Map<String,Long> m_download_speed_map = m_dds.getM_download_speed_map();

                    if( m_download_speed_map.containsKey(d.getP_code())){
                        d.setM_speed(m_download_speed_map.get(d.getP_code()));
                    }else{
                        d.setM_speed(0L);
                    }

                    // a queued new download (state 0) moves to state 1
                    if(m_dds.getM_downloadRuns().containsKey( d.getP_code()) && d.getM_state() == 0){
                        d.setM_state(1);
                    }

                    // The finished map wins over the run-map rule above, so a completed download
                    // takes its final state from the service even if it was marked 1 earlier in
                    // this tick.
                    Map<String,M_DocDownload> m_finishedDoc = m_dds.getM_finishedDoc();
                    if(m_finishedDoc.containsKey(d.getP_code())){
                        M_DocDownload finishedDoc = m_finishedDoc.get(d.getP_code());
                        if(finishedDoc != null){
                            d.setM_state(finishedDoc.getM_state());
                        }
                    }
                }
                // The list is re-sorted every tick because states change here. A document that has
                // just finished therefore moves into the finished group before UPDATE_PROGRESS
                // redraws the list.
                m_order_list(m_list_docs);
                m_Handler.sendEmptyMessage(UPDATE_PROGRESS);
                });
                });
            }
        }, 0,1000);
    }

    @Override
    public void onDestroy() {
        // Stops the one-second task so that it no longer posts work through the static handler
        // once the fragment is destroyed.
        if(m_checkTimer != null){
            m_checkTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The steps inside the callback depend on their order: m_initData creates the lists and
     * m_dbUtils, m_initRVAdapter wraps those lists, m_initView attaches the adapter, and
     * m_loadData fills it and starts polling.
     */
    private void m_init() {
        if (m_isNotAvailable()) return;
        // The handler is created before the download service is requested, so that it already
        // exists when m_loadData starts the timer.
        m_Handler = new MyHandler(this);
        M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
            m_initData();
            m_initRVAdapter();
            m_initView();
            m_loadData();
        });
    }

    /**
     * Asks the server for the document's download URL and, when the result is 1, stores the URL on
     * the document and queues it in the download service. Other results and malformed JSON queue
     * nothing, and a failed request only logs the network-error string.
     */
    public void m_addToDds(M_DocDownload m_doc) {
        M_Doc88Api.m_getDownload(m_doc.getP_code(), m_doc.getM_file_id(),m_doc.getM_work_id(), new M_RequestCallBack<String>() {

            @Override
            public void onSuccess(String m_json) {
                try {
                    JSONObject json = new JSONObject(m_json);
                    if (json.getInt("result") == 1) {
                        m_doc.setM_download_url(M_JsonUtil.m_getString(json,"data"));
                        // The fragment is checked again after the response arrives, because
                        // getActivity() is needed to reach the service.
                        if(m_isNotAvailable()) return;
                        M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
                            m_dds.m_addToDownloadList(m_doc);
                        });
                    } else {
                        json.getInt("result");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                if(m_isNotAvailable()) return;
                M_ZLog.log(getString(R.string.network_error));
            }
        });
    }

    /**
     * Removes the document from the download service's list, which is how a running download is
     * paused.
     */
    public void m_removeFromDds(M_DocDownload doc){
        if(m_isNotAvailable()) return;
        M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
            m_dds.m_removeFromDownloadList(doc);
        });
    }

    /**
     * Replaces m_list_docs with the rows stored for the logged-in user's username. If the query
     * throws, the previous list is kept and shown again.
     */
    private void m_loadData() {
        try {
            m_list_docs = m_dbUtils.findAll(Selector.from(M_DocDownload.class).where("username", "=", M_AppContext.getM_user().getUsername()));
            // no M_DocDownload table yet (nothing ever listed): an empty list
            if (m_list_docs == null) m_list_docs = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The list is sorted before the adapter gets it, so the finished count and the
        // first-finished flags are set before the list is drawn.
        m_order_list(m_list_docs);
        m_listAdapter.setNewData(m_list_docs);
        if(m_list_docs.size() == 0){
            m_show_placeholder_no_data_view("您还没有下载文档到本地，快去下载吧～");
        }else{
            m_remove_placeholder_view();
        }
        // Each reload starts polling again; the previous timer is cancelled inside.
        m_createCheckTimer();
    }

    // sorts by state (2 first, 1 last) and marks the first finished item
    private void m_order_list(List<M_DocDownload> list) {
        if (list != null) {
            // The comparator puts state 2 before every other state and state 1 after every other
            // state. State 0 therefore sits between them, for example states [1,0,2] become
            // [2,0,1].
            Collections.sort(list, (o, t1) -> {
                if (o.getM_state() == 2) {
                    return (t1.getM_state() == 2) ? 0 : -1;
                } else if (o.getM_state() == 1) {
                    return (t1.getM_state() == 1) ? 0 : 1;
                } else{
                    if(t1.getM_state() == 1){
                        return -1;
                    }else if (t1.getM_state() == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }
        // This walk goes from the end to the start and counts state-2 items. A finished item is
        // marked first-finished when it is the last element or the element after it is not
        // finished.
        int downloadFinishCount = 0;
        for (int i = list.size() -1; i >=0 ; i--) {
            M_DocDownload m_doc = list.get(i);
            if(m_doc.getM_state() == 2){
                downloadFinishCount ++;
                // With states [2,2,0,1], index 1 is marked true because the next item has state 0,
                // and index 0 is marked false, so the finished count is 2. The flag is left
                // unchanged on items that are not finished.
                if(i == list.size() - 1){
                    m_doc.setM_first_finished(true);
                }else{
                    if(list.get(i + 1).getM_state() != 2){
                        m_doc.setM_first_finished(true);
                    }else{
                        m_doc.setM_first_finished(false);
                    }
                }
            }
        }
        // This uses m_listAdapter, so m_order_list must not run before m_initRVAdapter has created
        // the adapter.
        m_listAdapter.setM_download_finish_count(downloadFinishCount);
        M_ZLog.log("downloadFinishCount:"+downloadFinishCount);
    }
    /**
     * Both lists start empty here. The database handle is fetched only once, so a reused fragment
     * keeps its first m_dbUtils.
     */
    private void m_initData() {
        m_list_docs = new ArrayList<>();
        m_list_selected_docs = new ArrayList<>();
        if (null == m_dbUtils)
            m_dbUtils = M_AppContext.getDbUtils();
    }

    /**
     * The adapter receives the selection list itself, so changes made in this fragment show up in
     * it.
     */
    private void m_initRVAdapter() {
        m_listAdapter = new M_DocDownloadListAdapter(this,m_list_docs,m_list_selected_docs);
        m_listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps are ignored outside select mode. Inside it, a tap toggles the tapped item's
                // selection.
                if(m_listAdapter.isM_selected_mode()){
                    m_onSelectBoxClick(position);
                }
            }
        });
    }

    /**
     * Works as a toggle. With 3 documents and 1 selected, all 3 become selected. With 3 of 3
     * selected, the selection is cleared. With no documents, 0 >= 0 so the selection is simply
     * cleared.
     */
    private void m_onSelectAllClick(View view) {
        if (m_list_selected_docs.size() >= m_list_docs.size()) {
            m_list_selected_docs.clear();
        } else {
            m_list_selected_docs.clear();
            m_list_selected_docs.addAll(m_list_docs);
        }
        m_setSelectAllText(m_list_selected_docs);
        m_listAdapter.m_setSelectList(m_list_selected_docs);
    }

    private void m_setSelectAllText(List<M_DocDownload> list) {
        // The label offers "select all" until every document is selected, and then offers "cancel
        // select all". The counter below always shows the selection size.
        if (list.size() == 0 || list.size() < m_list_docs.size()) {
            m_doc_download_select_all.setText("全选");
        } else {
            m_doc_download_select_all.setText("取消全选");
        }
        m_doc_download_selected_text.setText("已选定"+list.size()+"个");

        // getActivity() is needed for the colour and drawable lookups, so the delete button is
        // restyled only while the fragment is attached. It looks active when at least one item is
        // selected.
        if(isAdded()){
            if (list.size() > 0) {
                m_doc_download_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                m_doc_download_operation_bar_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_blue_btn));
            } else {
                m_doc_download_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
                m_doc_download_operation_bar_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_botto_option_bar));
            }
        }
    }

    /**
     * Adds the document at the given position to the selection or removes it, using contains and
     * remove and therefore M_DocDownload's equals. A position past the end changes nothing but
     * still refreshes the adapter and the labels.
     */
    public void m_onSelectBoxClick(int position) {
        if (m_list_docs.size() > position) {
            M_DocDownload m_doc = m_list_docs.get(position);
            if (m_list_selected_docs.contains(m_doc)) {
                m_list_selected_docs.remove(m_doc);
            } else {
                m_list_selected_docs.add(m_doc);
            }
        }
        m_listAdapter.m_setSelectList(m_list_selected_docs);
        m_setSelectAllText(m_list_selected_docs);
    }

    private void m_initView() {
        m_initRV();
    }

    private void m_initRV() {
        m_rv.setAdapter(m_listAdapter);
        // The third argument is passed through to M_MyLinearLayoutManager unchanged.
        m_rv.setLayoutManager(new M_MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
    }


    /**
     * Enters select mode: the adapter switches its item behaviour, both operation bars slide in,
     * and the full list is redrawn.
     */
    public void m_edit() {
        m_listAdapter.setM_selected_mode(true);
        m_show_operation_bar();
        m_listAdapter.notifyDataSetChanged();
    }

    public void m_edit_cancel(View view) {
        // A visible bottom bar is the sign that select mode is on, so calling this when not
        // editing does nothing.
        if(m_doc_download_botto_operation_bar.getVisibility() == View.VISIBLE){
            m_listAdapter.setM_selected_mode(false);
            m_hide_operation_bar();
            m_list_selected_docs.clear();
            m_setSelectAllText(m_list_selected_docs);
            m_listAdapter.m_setSelectList(m_list_selected_docs);
        }
    }

    /**
     * Each bar is made visible first and then animated into place over 300 ms. The bottom bar
     * starts one full height below its position and the top bar one height above it.
     */
    private void m_show_operation_bar() {
        TranslateAnimation am = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        am.setDuration(300);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_doc_download_botto_operation_bar.setVisibility(View.VISIBLE);
        m_doc_download_botto_operation_bar.startAnimation(am);

        // The start Y of -1 makes the top bar slide down from above, while the bottom bar slides
        // up from below.
        TranslateAnimation am1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        am1.setDuration(300);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        m_doc_download_top_operation_bar.setVisibility(View.VISIBLE);
        m_doc_download_top_operation_bar.startAnimation(am1);
    }

    /**
     * Slides both bars out over 300 ms, in the opposite directions to m_show_operation_bar.
     */
    private void m_hide_operation_bar() {
        // 使用补间动画后，其实并没有改变view的属性
        // 所以等到动画执行完毕之后, 在补间动画的监听器中隐藏view

        TranslateAnimation am3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        am3.setDuration(300);
        am3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                m_doc_download_botto_operation_bar.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The bottom bar stays VISIBLE while it animates and is set to GONE only when its
        // animation ends, so calling m_show_operation_bar within those 300 ms could still be
        // undone by that listener.
        m_doc_download_botto_operation_bar.startAnimation(am3);

        TranslateAnimation am4 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        am4.setDuration(300);
        am4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_doc_download_top_operation_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // After the top bar's animation starts, the host activity's own top bar is shown again.
        // The cast below requires the host to be M_DownloadUploadManagerActivity.
        m_doc_download_top_operation_bar.startAnimation(am4);
        ((M_DownloadUploadManagerActivity)getActivity()).m_showTopBar();
    }


    /**
     * Shares the selection and then leaves select mode, whether or not m_transfer's own guards let
     * the chooser open. With nothing selected, it only shows a toast.
     */
    private void m_onTransferClick(View view) {
        if(m_list_selected_docs.size() > 0){
            m_transfer(m_list_selected_docs);
            // The selection is cleared only after m_transfer has built its URIs, because
            // m_transfer reads this same list.
            m_list_selected_docs.clear();
            m_setSelectAllText(m_list_selected_docs);
            m_listAdapter.setM_selected_mode(false);
            m_hide_operation_bar();
            m_listAdapter.setNewData(m_list_docs);
        }else{
            M_Toast.showToast(getContext(),"请选择要发送的文件");
        }
    }

    /**
     * Deletes each selected row from the database and from m_list_docs, then leaves select mode
     * and shows the empty placeholder if no documents remain.
     */
    private void m_onDeleteClick(View view) {
        if(m_list_selected_docs.size() > 0){
           for (M_DocDownload d: m_list_selected_docs) {
               try {
                   // A failed delete is only printed, and the item is still removed from the
                   // in-memory list below, so it appears again on the next m_loadData.
                   M_AppContext.getDbUtils().delete(d);
               } catch (DbException e) {
                   e.printStackTrace();
               }
               // The current list is changed in place. Removal uses M_DocDownload's equals, as the
               // selection does.
               m_list_docs.remove(d);
           }
            m_list_selected_docs.clear();
            m_setSelectAllText(m_list_selected_docs);
            m_listAdapter.setM_selected_mode(false);
            m_hide_operation_bar();
            m_listAdapter.setNewData(m_list_docs);
            // This repeats m_loadData's empty check so that deleting the last item shows the
            // placeholder without a reload.
            if(m_list_docs.size() == 0){
                m_show_placeholder_no_data_view("您还没有下载文档到本地，快去下载吧～");
            }else{
                m_remove_placeholder_view();
            }
        }else{
            M_Toast.showToast(getContext(),"请选择要删除的文件");
        }
    }


    /**
     * Queues every document still in state 0, using the same debounce and permission guards as
     * sharing.
     */
    private void m_onStartAllClick(View view) {
        if(m_isNotAvailable()) return;
        if(M_AppContext.isClicking()) return;
        if(m_isNeedRequestPermission()) return;
        M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
            for (M_DocDownload m_doc: m_list_docs) {
                // Documents in state 1 are already running and documents in state 2 are finished,
                // so only state 0 is queued; the next poll tick moves queued ones to state 1.
                if(m_doc.getM_state() == 0){
                    m_dds.m_addToDownloadList(m_doc);
                }
            }
        });

    }

    /**
     * Pauses every document in state 1 by removing it from the service. The next poll tick then
     * finds no progress or speed entry for it and resets both to 0.
     */
    private void m_onPauseAllClick(View view) {
        if(m_isNotAvailable()) return;
        M_AppContext.getM_dds(getActivity().getApplication(),m_dds -> {
            for (M_DocDownload m_doc: m_list_docs) {
                if(m_doc.getM_state() == 1){
                    m_dds.m_removeFromDownloadList(m_doc);
                }
            }
        });
    }
}
