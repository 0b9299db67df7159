/*
 * Shows the signed-in user's upload list for documents stored in the local database, with live
 * progress, bulk start/pause, multi-select delete and editing of documents. When the view is
 * created, the upload service is fetched first. Then the lists, adapter and RecyclerView are built
 * and rows are loaded from the DB. A one-second Timer posts a pass onto the shared Handler that
 * copies progress, speed and state from the service into the same list objects the adapter shows.
 * It then re-sorts the list and sends UPDATE_PROGRESS, which pushes the list to the adapter.
 * Selection state lives in one shared list that the adapter also holds.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.activity.M_EditDocActivity;
import com.bravizo.lib.adapter.M_DocUploadListAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class M_DocUploadDetailsFragment extends M_BaseFragment {

    /**
     * Message codes handled by MyHandler: UPDATE_PROGRESS refreshes rows and the uploading header,
     * STOP_TIMER cancels the polling timer, and RELOAD_DOC re-reads the DB through m_loadData.
     */
    public static final int UPDATE_PROGRESS = 1;
    public static final int STOP_TIMER = 2;
    public static final int RELOAD_DOC = 3;
    /**
     * Single shared instance handed out by getInstance; getNewInstance overwrites it and m_destroy
     * clears it.
     */
    public static M_DocUploadDetailsFragment m_fragment;
    private View m_fragment_view;
    /**
     * Replaced wholesale by m_loadData, so other code should not keep a reference to an older
     * list; the adapter is re-fed via setNewData each time.
     */
    private List<M_DocUpload> m_list_docs;
    /**
     * The same list object is given to the adapter and passed back through m_setSelectList, so it
     * is cleared and refilled in place rather than reassigned.
     */
    private List<M_DocUpload> m_list_selected_docs;
    private LinearLayout m_doc_upload_botto_operation_bar;
    private LinearLayout m_doc_upload_top_operation_bar;
    private RecyclerView m_rv;
    private M_DocUploadListAdapter m_listAdapter;
    private TextView m_doc_upload_select_all;
    private TextView m_doc_upload_selected_text;
    private TextView m_doc_upload_operation_bar_delete;
    private TextView m_doc_upload_uploading_text;
    private View m_doc_upload_uploading_top_are;

    /**
     * Static, so every instance shares the handler created by the latest m_init; the timer task
     * posts its work through it.
     */
    private static Handler m_Handler;
    public Timer m_checkTimer;

    DbUtils m_dbUtils;


    /**
     * Lazily creates the shared instance on first call and returns the same one afterwards.
     */
    public static M_DocUploadDetailsFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_DocUploadDetailsFragment();
        }
        return m_fragment;
    }

    public static M_DocUploadDetailsFragment getNewInstance() {
        m_fragment = new M_DocUploadDetailsFragment();
        return m_fragment;
    }


    public void m_destroy() {
        m_fragment = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once per instance and reused if the view is created again;
        // the binding and listener setup below still runs on every call.
        if (m_fragment_view == null) {
            /*
             *   最初时加载fragment的view
             */
            ViewGroup m_parent_container = ((ViewGroup) inflater.inflate(R.layout.fragment_doc_upload_details, null));
            // The inflated layout is passed to the base class as the container, and whatever view
            // it returns is the one bound and returned below.
            m_fragment_view = super.onCreateView(inflater, m_parent_container, savedInstanceState);

        }

        /*
         *    绑定view，设置事件
         */
        m_doc_upload_botto_operation_bar = (LinearLayout) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_botto_operation_bar);
        m_doc_upload_top_operation_bar = (LinearLayout) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_top_operation_bar);
        m_rv = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_list);
        m_doc_upload_uploading_text = (TextView) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_uploading_text);
        m_doc_upload_uploading_top_are = m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_uploading_top_are);
        m_doc_upload_select_all = (TextView) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_select_all);
        m_doc_upload_selected_text = (TextView) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_selected_text);
        m_doc_upload_operation_bar_delete = (TextView) m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_operation_bar_delete);
        m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_select_all).setOnClickListener(this::m_onSelectAllClick);


        m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_cancel).setOnClickListener(this::m_edit_cancel);
        m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_operation_bar_delete).setOnClickListener(this::m_onDeleteClick);
        m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_operation_all_start).setOnClickListener(this::m_onStartAllClick);
        m_bindView(getActivity(), m_fragment_view, R.id.doc_upload_operation_all_pause).setOnClickListener(this::m_onPauseAllClick);
        // Runs after every view is bound, because m_init's callback sets up the RecyclerView and
        // the adapter relies on these fields.
        m_init();
        return m_fragment_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the one-second polling so no further progress passes are posted once the view is
        // gone.
        if (m_checkTimer != null) {
            m_checkTimer.cancel();
            m_checkTimer = null;
        }
    }


    /**
     * 更新进度
     */
    private void m_createCheckTimer() {
        // Cancels any earlier timer so that reloading data never leaves two polling loops running.
        if (m_checkTimer != null) {
            m_checkTimer.cancel();
        }
        m_checkTimer = new Timer();
        TimerTask m_progressCheckTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Checked both on the timer thread and again inside the posted block, because the
                // fragment can become unavailable between scheduling and running.
                if (m_isNotAvailable()) return;
                // The Handler was built with the no-argument constructor in m_init, so this block
                // runs on the looper of the thread that called m_init, not on the Timer thread.
                m_Handler.post(() -> {
                if (m_isNotAvailable()) return;
                M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> {
                    for (M_DocUpload m_docUpload : m_list_docs) {
                        // Progress and speed maps are keyed by file path; a path missing from a
                        // map resets that value to zero, so a stopped or unknown upload shows 0
                        // rather than a stale value.
                        Map<String, Float> m_upload_progress_map = m_download_upload_service.getM_upload_progress_map();


                        if (m_upload_progress_map.containsKey(m_docUpload.getM_file_path())) {
                            float m_progress = m_upload_progress_map.get(m_docUpload.getM_file_path());
                            m_docUpload.setM_progress(m_progress);
                        } else {
                            m_docUpload.setM_progress(0f);
                        }


                        Map<String, Long> m_upload_speed_map = m_download_upload_service.getM_upload_speed_map();
                        if (m_upload_speed_map.containsKey(m_docUpload.getM_file_path())) {
                            long m_speed = m_upload_speed_map.get(m_docUpload.getM_file_path());
                            m_docUpload.setM_speed(m_speed);
                        } else {
                            m_docUpload.setM_speed(0L);
                        }
                        // Only a NOT_UPLOAD item is promoted to UPLOADING here; items in other
                        // states keep their state while the service reports them active.
                        if (m_download_upload_service.m_isTheDocUploading(m_docUpload.getM_file_path())) {
                            // 正在上传的文档
                            if (m_docUpload.getM_state() == M_DocUpload.STATE_NOT_UPLOAD) {
                                m_docUpload.setM_state(M_DocUpload.STATE_UPLOADING);
                            }
                        } else {
                            // For an upload the service lists as finished, the stored row is
                            // looked up by file path and username so that its p_code and p_id can
                            // be copied onto the in-memory item.
                            if (m_download_upload_service.getM_finishedDoc().containsKey(m_docUpload.getM_file_path())) {
                                try {
                                    M_DocUpload m_docUpload_db = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocUpload.class)
                                            .where("file_path", "=", m_docUpload.getM_file_path())
                                            .and("username", "=", M_AppContext.getM_user().getUsername()));
                                    m_docUpload.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
                                    m_docUpload.setP_code(m_docUpload_db.getP_code());
                                    m_docUpload.setP_id(m_docUpload_db.getP_id());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Any item carrying a non-empty p_id is treated as finished, whatever the
                        // service maps say.
                        if (m_docUpload.getP_id() != null && m_docUpload.getP_id().length() > 0) {
                            m_docUpload.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
                        }

                    }

                    // This work runs on the handler's thread. The list is reordered here, and the view
                    // update is posted to the handler, which refreshes the adapter.
                    m_order_list(m_list_docs);
                    m_Handler.sendEmptyMessage(UPDATE_PROGRESS);
                });
                });


            }

        };
        // Delay 0 and period 1000 ms: the first pass runs at once, then once a second until
        // cancelled.
        m_checkTimer.schedule(m_progressCheckTimerTask, 0, 1000);

    }


    /**
     * 加载view
     */
    private void m_init() {
        if (m_isNotAvailable()) return;
        // A new handler is created on each init and stored in the static field, so timer tasks
        // post to the latest one.
        m_Handler = new MyHandler(this);
        // Setup waits for the upload service callback. The order matters: the lists must exist
        // before the adapter wraps them, the adapter before it is set on the RecyclerView, and
        // both before m_loadData feeds rows and starts the timer.
        M_AppContext.getM_uds(getActivity().getApplication(), service -> {
            m_initData();
            m_initRVAdapter();
            m_initView();
            m_loadData();
        });
    }


    private void m_initData() {
        // Fresh lists on every init, so selection from an earlier view does not carry over.
        m_list_docs = new ArrayList<>();
        m_list_selected_docs = new ArrayList<>();
        if (m_dbUtils == null) {
            m_dbUtils = M_AppContext.getDbUtils();
        }
    }

    /**
     * 绑定适配器，设置点击事件
     */
    private void m_initRVAdapter() {
        m_listAdapter = new M_DocUploadListAdapter(this, m_list_docs, m_list_selected_docs);
        m_listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row taps do nothing outside selection mode; in selection mode they toggle that
                // row's checkbox.
                if (m_listAdapter.isM_selected_mode()) {
                    m_onSelectBoxClick(position);
                }
            }
        });
    }

    private void m_initView() {
        m_initRV();
    }

    /**
     * 设置列表的适配器和布局
     */
    private void m_initRV() {
        m_rv.setAdapter(m_listAdapter);
        // Arguments 1 and true are passed through unchanged to the project's layout manager.
        m_rv.setLayoutManager(new M_MyLinearLayoutManager(getContext(), 1, true));
    }

    /***
     * 加载数据
     */

    private void m_loadData() {
        try {
            // Only the current user's rows are loaded. If the query throws, m_list_docs keeps its
            // previous value, which on first load is the empty list from m_initData.
            m_list_docs = m_dbUtils.findAll(Selector.from(M_DocUpload.class).where("username", "=", M_AppContext.getM_user().getUsername()));
            // no M_DocUpload table yet (nothing ever listed): an empty list
            if (m_list_docs == null) m_list_docs = new ArrayList<>();
        } catch (DbException e) {
            e.printStackTrace();
        }

        m_order_list(m_list_docs);


        m_listAdapter.setNewData(m_list_docs);
        if (m_list_docs.size() == 0) {
            m_show_placeholder_no_data_view("您还没有上传文档到云端，快去上传吧～");
        } else {
            m_remove_placeholder_view();
        }

        // Loading always (re)starts polling, so a RELOAD_DOC message also restarts the timer.
        m_createCheckTimer();
    }

    /**
     * 处理列表的排序关系
     *
     * @param list
     */
    private void m_order_list(List<M_DocUpload> list) {
        if (list != null) {

            // The comparator puts finished items first and uploading items last, with every other
            // state between them. For example, [UPLOADING, NOT_UPLOAD, FINISH] sorts to [FINISH,
            // NOT_UPLOAD, UPLOADING]. Collections.sort is stable, so equal-rank items keep their
            // relative order.
            Collections.sort(list, (upload, upload1) -> {
                if (upload.getM_state() == M_DocUpload.STATE_UPLOAD_FINISH) {
                    if (upload1.getM_state() == M_DocUpload.STATE_UPLOAD_FINISH) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (upload.getM_state() == M_DocUpload.STATE_UPLOADING) {
                    if (upload1.getM_state() == M_DocUpload.STATE_UPLOADING) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    if (upload1.getM_state() == M_DocUpload.STATE_UPLOADING) {
                        return -1;
                    } else if (upload1.getM_state() == M_DocUpload.STATE_NOT_UPLOAD) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
        }


        int uploadFinishCount = 0;

        // Walks from the end and counts finished items. It marks a finished item as first-finished
        // when it is the last element or the next element is not finished. With [FINISH, FINISH,
        // NOT_UPLOAD] this gives index 1 true, index 0 false and a count of 2.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getM_state() == M_DocUpload.STATE_UPLOAD_FINISH) {
                uploadFinishCount++;
                if (i == (list.size() - 1)) {
                    list.get(i).setM_first_finished(true);
                } else {
                    if (list.get(i + 1).getM_state() != M_DocUpload.STATE_UPLOAD_FINISH) {
                        list.get(i).setM_first_finished(true);
                    } else {
                        list.get(i).setM_first_finished(false);
                    }
                }
            }
        }
        // The adapter receives the finished count on every sort, so each timer pass updates it
        // too.
        m_listAdapter.setM_upload_finish_count(uploadFinishCount);
        M_ZLog.log("uploadFinishCount:" + uploadFinishCount);

    }


    /**
     * 进入编辑模式
     */
    public void m_edit() {
        // Turns on checkbox mode and slides in both operation bars; the full refresh redraws every
        // row with a checkbox.
        m_listAdapter.setM_selected_mode(true);
        m_show_operation_bar();
        m_listAdapter.notifyDataSetChanged();
    }

    /**
     * 全选
     *
     * @param view
     */
    private void m_onSelectAllClick(View view) {


        // Acts as a toggle. With 3 docs, 3 selected clears the selection and 2 selected selects
        // all 3. An empty list (0 >= 0) just clears.
        if (m_list_selected_docs.size() >= m_list_docs.size()) {
            m_list_selected_docs.clear();
        } else {
            m_list_selected_docs.clear();
            m_list_selected_docs.addAll(m_list_docs);
        }
        m_setSelectAllText(m_list_selected_docs);
        m_listAdapter.m_setSelectList(m_list_selected_docs);
    }


    /**
     * 根据选择的列表修改底部操作栏状态
     *
     * @param select_list
     */
    private void m_setSelectAllText(List<M_DocUpload> select_list) {
        // The label offers "select all" unless every doc is selected.
        if (select_list.size() == 0 || select_list.size() < m_list_docs.size()) {
            m_doc_upload_select_all.setText("全选");
        } else {
            m_doc_upload_select_all.setText("取消全选");
        }

        m_doc_upload_selected_text.setText("已选定" + select_list.size() + "个");

        // Colours and drawables need the host activity, so the delete button's style is updated
        // only while the fragment is attached.
        if (isAdded()) {
            if (select_list.size() > 0) {
                m_doc_upload_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                m_doc_upload_operation_bar_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_blue_btn));
            } else {
                m_doc_upload_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
                m_doc_upload_operation_bar_delete.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.bg_botto_option_bar));
            }
        }
    }

    /**
     * 取消
     *
     * @param view
     */
    public void m_edit_cancel(View view) {
        // Acts only while the bottom bar is visible, so a cancel outside edit mode leaves
        // selection and bars untouched.
        if (m_doc_upload_botto_operation_bar.getVisibility() == View.VISIBLE) {
            m_listAdapter.setM_selected_mode(false);
            m_hide_operation_bar();
            m_list_selected_docs.clear();
            m_setSelectAllText(m_list_selected_docs);
            m_listAdapter.m_setSelectList(m_list_selected_docs);
        }
    }

    /**
     * 删除
     *
     * @param view
     */
    private void m_onDeleteClick(View view) {
        if (m_list_selected_docs.size() > 0) {

            // Each selected row is deleted from the DB and then removed from the list with
            // remove(Object), which matches by equals. A DbException is only printed, and the item
            // is still removed from the screen.
            for (M_DocUpload m_doc : m_list_selected_docs) {
                try {
                    M_AppContext.getDbUtils().delete(m_doc);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                m_list_docs.remove(m_doc);
            }
            // After deleting, selection mode is fully reset: empty selection, labels updated,
            // checkboxes hidden and bars slid out.
            m_list_selected_docs.clear();
            m_setSelectAllText(m_list_selected_docs);
            m_listAdapter.setM_selected_mode(false);
            m_listAdapter.m_setSelectList(m_list_selected_docs);
            m_hide_operation_bar();
            m_listAdapter.setNewData(m_list_docs);
            if (m_list_docs.size() == 0) {
                m_show_placeholder_no_data_view("您还没有文档，快去上传吧～");
            } else {
                m_remove_placeholder_view();
            }
        } else {
            M_Toast.showToast(getContext(), "请选择要删除的文件");
        }
    }


    /**
     * 全部开始
     *
     * @param view
     */
    private void m_onStartAllClick(View view) {
        if (m_isNotAvailable()) return;

        // Returns early on a repeated tap (isClicking) or while permissions still have to be
        // requested; only NOT_UPLOAD items are then handed to the service.
        if (M_AppContext.isClicking()) return;
        if (m_isNeedRequestPermission()) return;

        M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> {
            for (M_DocUpload m_docUpload : m_list_docs) {
                if (m_docUpload.getM_state() == M_DocUpload.STATE_NOT_UPLOAD) {
                    m_download_upload_service.m_upload(m_docUpload);
                }
            }
        });
    }


    /**
     * 全部暂停
     *
     * @param view
     */
    private void m_onPauseAllClick(View view) {

        if (m_isNotAvailable()) return;
        // Only items currently in the UPLOADING state are passed to the service's m_parse; other
        // states are skipped.
        M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> {
            for (M_DocUpload m_docUpload : m_list_docs) {
                if (m_docUpload.getM_state() == M_DocUpload.STATE_UPLOADING) {
                    m_download_upload_service.m_parse(m_docUpload);
                }
            }
        });

    }

    /**
     * 勾选
     *
     * @param i
     */
    public void m_onSelectBoxClick(int i) {
        // An index out of range is ignored, but the adapter and labels are still refreshed with
        // the current selection.
        if (m_list_docs.size() > i) {
            M_DocUpload m_doc = m_list_docs.get(i);
            if (m_list_selected_docs.contains(m_doc)) {
                m_list_selected_docs.remove(m_doc);
            } else {
                m_list_selected_docs.add(m_doc);
            }
        }
        m_listAdapter.m_setSelectList(m_list_selected_docs);
        m_setSelectAllText(m_list_selected_docs);
    }

    /**
     * 文档添加到上传任务
     *
     * @param m_upload_doc
     */
    public void m_addToUds(M_DocUpload m_upload_doc) {
        if (m_isNotAvailable()) return;
        // Queues one item with the service, the same call "start all" makes for each NOT_UPLOAD
        // item.
        M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> m_download_upload_service.m_upload(m_upload_doc));
    }

    public void m_editDoc(M_DocUpload m_upload_doc) {

        // The upload row is wrapped in an M_Doc for the edit screen, and p_id and p_code are also
        // sent as separate extras.
        M_Doc doc = new M_Doc(m_upload_doc);
        Intent i = new Intent(getActivity(), M_EditDocActivity.class);
        i.putExtra("doc", doc);
        i.putExtra("p_id", doc.getP_id());
        i.putExtra("p_code", doc.getP_code());
        // Started from the host activity with request code 1, so the result goes to that
        // activity's onActivityResult, not to this fragment.
        getActivity().startActivityForResult(i, 1);
    }

    public void m_removeFromUds(M_DocUpload m_upload_doc) {
        if (m_isNotAvailable()) return;
        // Stopping is keyed by file path, matching how the service's progress and speed maps are
        // keyed.
        M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> m_download_upload_service.m_stopUpload(m_upload_doc.getM_file_path()));
    }


    /**
     * 弹出底部操作栏
     */
    private void m_show_operation_bar() {


        // The bottom bar slides up from one bar-height below its place (Y 1.0 to 0) over 300 ms.
        // It is made visible first so the slide can be seen; the listener has no effect.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
        m_doc_upload_botto_operation_bar.setVisibility(View.VISIBLE);
        m_doc_upload_botto_operation_bar.startAnimation(translateAnimation);


        // The top bar slides down from one bar-height above (Y -1.0 to 0).
        TranslateAnimation doc_upload_top_animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        doc_upload_top_animation.setDuration(300);
        doc_upload_top_animation.setAnimationListener(new Animation.AnimationListener() {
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
        m_doc_upload_top_operation_bar.setVisibility(View.VISIBLE);
        m_doc_upload_top_operation_bar.startAnimation(doc_upload_top_animation);


    }

    /**
     * 隐藏底部操作栏
     */
    private void m_hide_operation_bar() {

        // The bottom bar slides down by its own height and is set GONE only in onAnimationEnd, so
        // it stays visible while moving.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_doc_upload_botto_operation_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        m_doc_upload_botto_operation_bar.startAnimation(translateAnimation);


        // The top bar slides up out of view and, like the bottom bar, is hidden only when its
        // animation ends.
        TranslateAnimation translateAnimation_top = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        translateAnimation_top.setDuration(300);
        translateAnimation_top.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_doc_upload_top_operation_bar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        m_doc_upload_top_operation_bar.startAnimation(translateAnimation_top);
        // Assumes the host is M_DownloadUploadManagerActivity (the cast throws otherwise) and
        // tells it to show its own top bar again now that this fragment's top bar is leaving.
        M_DownloadUploadManagerActivity m_activity = (M_DownloadUploadManagerActivity) getActivity();
        m_activity.m_showTopBar();
    }


    /**
     * Inner Handler that reaches the fragment through a WeakReference for the adapter and timer,
     * and through the outer instance for the other fields it uses.
     */
    private class MyHandler extends Handler {

        private final WeakReference<M_DocUploadDetailsFragment> m_activity;

        public MyHandler(M_DocUploadDetailsFragment fragment) {
            m_activity = new WeakReference<M_DocUploadDetailsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (m_isNotAvailable()) {
                return;
            }
            switch (msg.what) {
                case UPDATE_PROGRESS:

                    if (m_activity.get() != null) {
                        if (m_activity.get().m_listAdapter != null) {
                            // Re-feeds the adapter with the list the timer pass just updated and
                            // re-sorted.
                            m_activity.get().m_listAdapter.setNewData(m_list_docs);
                        }
                    }


                    M_AppContext.getM_uds(getActivity().getApplication(), m_download_upload_service -> {
                        // Shows how many upload runs the service reports, such as "正在上传(2)".
                        m_doc_upload_uploading_text.setText("正在上传(" + m_download_upload_service.getM_uploadRuns().size() + ")");
                        // Since finished items sort first, a last item that is not finished means
                        // at least one unfinished upload exists, so the uploading header is shown;
                        // it is hidden for an empty or all-finished list.
                        if (m_list_docs.size() > 0 && m_list_docs.get((m_list_docs.size() - 1)).getM_state() != M_DocUpload.STATE_UPLOAD_FINISH) {
                            m_doc_upload_uploading_top_are.setVisibility(View.VISIBLE);
                        } else {
                            m_doc_upload_uploading_top_are.setVisibility(View.GONE);
                        }
                    });
                    break;
                case STOP_TIMER:
                    if (m_activity.get().m_checkTimer != null) {
                        m_activity.get().m_checkTimer.cancel();
                        m_activity.get().m_checkTimer = null;
                    }
                    break;
                case RELOAD_DOC:
                    // Re-reads the DB, re-sorts, refreshes the adapter and restarts the polling
                    // timer.
                    m_activity.get().m_loadData();
                    break;
                default:
                    break;
            }


            super.handleMessage(msg);
        }
    }


}
