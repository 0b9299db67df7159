package com.bravizo.lib.fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Selection;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_FinishRefreshLib;
import com.bravizo.lib.model.eventbus.M_ToMyLibraryFragment_GroupNameChanged;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    public M_MyLibraryDocGridViewAdapter m_adapter;
    private PullToRefreshView m_my_lib_pull_to_refresh;
    private EditText m_my_library_search_input;

    public RelativeLayout m_my_library_search_input_area;
    private RelativeLayout m_my_library_default_bar;
    private RecyclerView m_my_library_grid;
    private RecyclerView m_my_library_list;
    M_MyLibraryDocListViewAdapter m_listAdapter;
    public boolean m_isTimerRunning = true;
    public Timer m_Timer = new Timer();
    private ItemTouchHelper m_itemTouchHelper;
    public RelativeLayout m_layout_icon_my_library_none;

    DbUtils m_dbUtils;
    private BaseQuickAdapter.RequestLoadMoreListener m_loadMoreListener;


    List<M_Lib> m_grid_libs = new ArrayList<>();//用来缓存原始lib
    /**
     * Starts as the same list object as m_grid_libs; searching may point it at another list, and
     * cancelling search restores this alias. Positions sent in events index this list, not
     * m_grid_libs.
     */
    List<M_Lib> m_show_libs = m_grid_libs;//用来显示的lib
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;//最近阅读文档在宫格里
    /**
     * 0 = idle, 1 = task running, 2 = finished. It goes back to 0 only when the import dialog is
     * shown, so after a run that finds nothing, later calls to m_addDefaultUserDoc do nothing.
     */
    int m_isDefaultUserGetting = 0;//是否正在拉取本地数据
    List<M_Lib> m_default_user_libs = new ArrayList<>();//本地数据
    List<M_Doc> m_wapHistoryDoc = new ArrayList<>();//在线阅读历史

    /**
     * Hides the search bar with an animation; its end callback re-enables load-more. The
     * no-argument overload below hides the bar at once and leaves load-more as it is.
     */
    public void m_onCancelSearchClick(View v) {
        m_my_library_search_input.setText("");
        hideSoftInputView();
        m_layout_icon_my_library_none.setVisibility(View.GONE);
        m_hide_search_bar();
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_adapter.setM_selected_mode(false);
                // Assumes m_recentDocAdapter is non-null whenever m_adapter is.
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_adapter.enableDragItem(m_itemTouchHelper);
            }
            // An empty library shows the no-data view once search is cleared.
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Pull-to-refresh is enabled only while the list cannot scroll further up, so
                    // an upward drag mid-list scrolls instead of refreshing.
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(false);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    m_list_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
    }

    public void m_onCancelSearchClick() {
        if (m_my_library_grid.getVisibility() == View.VISIBLE) {
            if (m_adapter != null) {
                m_adapter.setM_selected_mode(false);
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_adapter.enableDragItem(m_itemTouchHelper);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            if (m_listAdapter != null) {
                m_listAdapter.setM_selected_mode(false);
            }
            if (m_grid_libs.size() == 0)
                m_show_no_data();
            m_my_library_list.setOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                            m_list_scroll_do(recyclerView, dy);
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                        }
                    }
            );
        }
        // The bars are switched directly, without animation, unlike m_hide_search_bar.
        m_my_library_search_input.setText("");
        hideSoftInputView();
        m_layout_icon_my_library_none.setVisibility(View.GONE);
        m_my_library_default_bar.setVisibility(View.VISIBLE);
        m_my_library_search_input_area.setVisibility(View.GONE);
    }

    public void hideSoftInputView() {
        InputMethodManager manager
                = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Skips hiding when the window's soft input mode is STATE_HIDDEN; a focused view is needed
        // for its window token.
        if (getActivity().getWindow()
                .getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showSoftInputView() {
        InputMethodManager manager
                = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (getActivity().getWindow()
                .getAttributes().softInputMode
                != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
            // toggleSoftInput flips the keyboard's current state, so this shows it only if it is
            // currently hidden.
            if (getActivity().getCurrentFocus() != null)
                manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 顶部搜索栏显示
     */
    private void m_show_search_bar() {
        m_my_library_default_bar.setVisibility(View.GONE);
        // Slides the search area from one own height above into place over 500 ms.
        final TranslateAnimation m_ta_top_show = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        m_ta_top_show.setDuration(500);
        // Kept INVISIBLE until the animation starts, so it does not appear in its final spot
        // during the 50 ms delay.
        m_my_library_search_input_area.setVisibility(View.INVISIBLE);
        m_ta_top_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_my_library_search_input_area.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_search_input_area.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_my_library_search_input_area.startAnimation(m_ta_top_show);
            }
        }, 50);
        m_my_library_search_input.setFocusable(true);
        m_my_library_search_input.setFocusableInTouchMode(true);
        m_my_library_search_input.requestFocus();
        Selection.selectAll(m_my_library_search_input.getText());
        showSoftInputView();//设置焦点后，弹出键盘
    }

    /**
     * 顶部搜索栏隐藏
     */
    private void m_hide_search_bar() {
        // Slides the default bar down from one own height above into place; the search area is
        // removed only when the slide ends.
        final TranslateAnimation m_ta_top_show = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1F, Animation.RELATIVE_TO_SELF, 0f);
        m_ta_top_show.setDuration(500);
        m_ta_top_show.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                m_my_library_search_input.setText("");
                m_my_library_default_bar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_my_library_search_input_area.setVisibility(View.GONE);
                // Both adapters must be non-null here, unlike in the cancel handlers.
                // loadMoreComplete resets the load-more footer so paging can fire again.
                m_adapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_grid);
                m_adapter.setEnableLoadMore(true);
                m_adapter.loadMoreComplete();
                m_listAdapter.setOnLoadMoreListener(m_loadMoreListener, m_my_library_list);
                m_listAdapter.setEnableLoadMore(true);
                m_listAdapter.loadMoreComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_my_library_default_bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_my_library_default_bar.startAnimation(m_ta_top_show);
            }
        }, 50);
    }


    @Override
    public void onStop() {
        // 停止定时任务
        if (m_Timer != null) {
            // The flag is cleared before cancel. A cancelled java.util.Timer throws
            // IllegalStateException on any new schedule call, and this field is created only once.
            this.m_isTimerRunning = false;
            m_Timer.cancel();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * 默认用户登录后
     * 从docLib中寻找所有doc 与现在库中所有doc比较
     * 1.若存在，不处理
     * 2.若不存在，放入待处理列表
     * 如果待处理列表size大于0，询问是否添加
     */
    private void m_addDefaultUserDoc() {
        // Loads the default user's local libs off the UI thread. It keeps only those not already
        // in m_grid_libs, then asks on the UI thread whether to import them into the current
        // account.
        AsyncTask<Void, Void, String> m_addDefaultUserDocTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                M_LibLoadHelper m_helper = new M_LibLoadHelper(M_AppContext.getDefaultUser().getUsername());
                // Cleared first so entries from an earlier run do not pile up.
                m_default_user_libs.clear();
                for (M_Lib input : m_helper.m_loadAllDocLib(m_default_user_libs)) {
                    if (!m_isContains(m_grid_libs, input)) {
                        m_default_user_libs.add(input);
                    }
                }
                publishProgress();
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Marked finished before the dialog so a new call during the dialog does not start
                // a second task.
                m_isDefaultUserGetting = 2;
                if (m_default_user_libs.size() > 0) {
                    M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(getActivity());
                    m_builder.setTitle("提示")
                            .setMessage("是否把本地数据同步到当前账号中？")
                            .setPositiveButton("导入", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 推送进文库
                                    MobclickAgent.onEvent(getActivity(), "local_local_cloud_parse_click");
                                    m_addDefaultUserToLib();
                                    dialog.dismiss();
                                }
                            }).setPositiveButtonColor(R.color.doc88_blue)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setNegativeButtonColor(R.color.doc88_gray_99);
                    m_builder.create().show();
                    m_isDefaultUserGetting = 0;
                }
            }
        };
        // Starts the task only when idle.
        if (m_isDefaultUserGetting == 0) {
            m_isDefaultUserGetting = 1;
            m_addDefaultUserDocTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Two libs match when either p_id or file path is equal. Null values on the grid side are
     * skipped; a null on m_lib's side never matches, because equals(null) is false. Example: grid
     * p_id "a" with path null, input p_id "a" gives true.
     */
    private boolean m_isContains(List<M_Lib> m_grid_libs, M_Lib m_lib) {
        for (M_Lib m_grid_lib : m_grid_libs) {
            if (m_grid_lib.getM_p_id() != null && m_grid_lib.getM_p_id().equals(m_lib.getM_p_id()))
                return true;
            if (m_grid_lib.getM_file_path() != null && m_grid_lib.getM_file_path().equals(m_lib.getM_file_path()))
                return true;
        }
        return false;
    }

    private void m_addDefaultUserToLib() {
        for (M_Lib m_lib : m_default_user_libs) {
            // Checked again because the grid may have changed while the dialog was open.
            if (!m_isContains(m_grid_libs, m_lib)) {
                try {
                    // The sort value is read for each lib, so every imported lib is placed after
                    // the current largest sort.
                    m_lib.setM_sort(M_LibLoadHelper.m_getLargestSort()+1);
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_parent_id("0");
                    m_lib.setM_member_id(M_AppContext.getM_user().getM_member_id());
                    m_dbUtils.saveOrUpdate(m_lib);
                    if (m_lib.getM_doc() != null) {
                        m_lib.getM_doc().setUsername(M_AppContext.getM_user().getUsername());
                        m_lib.getM_doc().setMemberId(M_AppContext.getM_user().getM_member_id());
                        m_dbUtils.saveOrUpdate(m_lib.getM_doc());
                    }
                    // Only a logged-in, non-default user gets the server collect call and the
                    // shelf record; callback results are ignored.
                    if (!M_AppContext.isDefaultUser()) {
                        M_Doc88Operations.m_collectDoc(getContext(), new M_Doc(m_lib.getM_doc()),
                                new M_Doc88Operations.M_Doc88OperationsCallback() {
                                    @Override
                                    public void m_onSuccess() {

                                    }

                                    @Override
                                    public void m_onFailure() {

                                    }
                                });
                        M_ShelfRecordUtil.m_recordAdd(m_lib);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        // This dialog is shown even if every save failed or was skipped; the reload below runs
        // only when the list is non-empty.
        M_ConfirmDialog.Builder m_builder = new M_ConfirmDialog.Builder(getActivity());
        m_builder.setTitle("提示")
                .setMessage("最近阅读文档已同步到“我的文库”")
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButtonColor(R.color.doc88_blue);
        m_builder.create().show();
        if (m_default_user_libs.size() > 0) {
            m_reload();
        }
    }

    /**
     * Server failures are ignored; a parse error is only logged and nothing is added.
     */
    private void m_getWapHistory() {
        M_Doc88Api.m_getWapReadHistory(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String obj) {
                try {
                    m_wapHistoryDoc = M_DocJsonParser.m_getWapHistoryList(obj);
                    m_addWapHistoryToLib();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }


    private void m_addWapHistoryToLib() {
        for (final M_Doc m_doc : m_wapHistoryDoc) {
            try {
                // Looks up by p_id and the current username, so a history doc already in this
                // user's library is skipped rather than added twice.
                M_Lib m_lib = m_dbUtils.findFirst(Selector.from(M_Lib.class)
                        .where("p_id", "=", Uri.decode(Uri.encode(m_doc.getP_id())))
                        .and("username", "=", M_AppContext.getM_user().getUsername()));
                if (m_lib == null) {
                    double sort = M_LibLoadHelper.m_getLargestSort();
                    m_lib = new M_Lib();
                    m_lib.setM_p_id(m_doc.getP_id());
                    m_lib.setM_sort(sort + 1);
                    m_lib.setM_name(m_doc.getTitle());
                    m_lib.setM_username(M_AppContext.getM_user().getUsername());
                    m_lib.setM_create_date(new Date());
                    m_lib.setM_type(0);
                    m_lib.setM_parent_id("0");
                    // The online id is "doc88_" plus a random UUID, so it is unique per new lib;
                    // the public id reuses the same value.
                    m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                    m_lib.setM_public_id(m_lib.getM_online_id());
                    m_lib.setM_member_id("0");
                    m_dbUtils.save(m_lib);
                    M_DocLib m_docLib =
                            m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                                    .where("p_id", "=", Uri.decode(Uri.encode(m_doc.getP_id())))
                                    .and("username", "=", M_AppContext.getM_user().getUsername()));
                    if (m_docLib == null) {
                        m_docLib = new M_DocLib();
                        m_docLib.setDocformat(m_doc.getDocformat());
                        m_docLib.setDate(new Date());
                        m_docLib.setP_id(m_doc.getP_id());
                        m_docLib.setP_code(m_doc.getP_code());
                        m_docLib.setImage(m_doc.getImage());
                        m_docLib.setUsername(M_AppContext.getM_user().getUsername());
                        m_docLib.setTitle(m_doc.getTitle());
                        m_lib.setM_doc(m_docLib);
                        M_ZLog.log("文件类型为：" + m_docLib.getDocformat());
                        M_ZLog.log("文件名为：" + m_docLib.getTitle());
                        m_dbUtils.save(m_docLib);

                    }
                    // The history M_Doc row is deleted only when a new lib was created for it.
                    m_dbUtils.delete(m_doc);
                    if (!M_AppContext.isDefaultUser()) {
                        // Re-reads the row just saved to get its database id before recording the
                        // shelf add; if the row is not found, no record is made.
                        M_Lib m_lib_record = m_dbUtils.findFirst(Selector.from(M_Lib.class)
                                .where("username", "=", m_lib.getM_username())
                                .and("online_id", "=", m_lib.getM_online_id()));
                        if (m_lib_record != null) {
                            m_lib.setId(m_lib_record.getId());
                            M_ShelfRecordUtil.m_recordAdd(m_lib);
                        }
                    }
                }
                // This is inside the loop, so it runs once per history entry whenever the list is
                // non-empty, including entries that already had a lib.
                if (m_wapHistoryDoc.size() > 0)
                    m_reload();
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe
    public void m_change_group_name(M_ToMyLibraryFragment_GroupNameChanged event) {
        // An out-of-range position throws. Both adapters are refreshed because grid and list show
        // the same data.
        m_show_libs.get(event.getM_position()).setM_name(event.getM_lib().getM_name());
        m_setDocs();
        m_setListDocs();//同时刷新两个View
    }

    @Subscribe
    public void m_refreshLib(M_ToRefreshLib event) {
        m_reload();
    }

    @Subscribe
    public void m_finishRefreshLib(M_FinishRefreshLib event) {
        // Stops the pull-to-refresh spinner. The cast assumes the host activity is an
        // M_BaseActivity.
        m_my_lib_pull_to_refresh.setRefreshing(false);
        ((M_BaseActivity) getActivity()).m_hideWaiting();
    }


    @Override
    public void onDestroy() {
        // Stops event delivery to the @Subscribe handlers after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
