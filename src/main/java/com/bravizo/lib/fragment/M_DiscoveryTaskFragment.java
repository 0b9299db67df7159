/*
 * Shows a paged, pull-to-refresh list of tasks fetched through M_Doc88Api, with a sort menu and a
 * price filter whose chosen codes are sent with every page request. onCreateView binds the views
 * and handlers and starts the first load when the network is up, then builds the adapter and list.
 * m_loadTasks requests page m_curpage, parses it with M_TaskParser, adds it to the shared
 * m_task_list and advances the page. Every sort, filter, pull-to-refresh or retry goes through
 * m_reloadTask, which resets paging and bumps m_loadGeneration so that replies to older requests
 * are dropped. Menus, overlays and the waiting indicator fade in and out over 300 ms and are set
 * to GONE only when their fade ends.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_TaskPublishActivity;
import com.bravizo.lib.adapter.M_TaskListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * Holds the task list screen; the instance is also kept in the static m_fragment so other code can
 * reach it through getInstance.
 */
public class M_DiscoveryTaskFragment extends M_BaseFragment {

    /**
     * Set by getInstance, by getNewInstance and by onCreate, so it points at whichever of these
     * ran last.
     */
    public static M_DiscoveryTaskFragment m_fragment;
    private RecyclerView m_discover_task_list;
    private PullToRefreshView m_discover_task_refresh;
    /**
     * Backing list shared with the adapter: a page-1 reply clears it, later pages append to it,
     * and item clicks index into it by position.
     */
    private List<M_Task> m_task_list = new ArrayList<M_Task>();
    private View dialog_waiting_progress_task;
    /**
     * Created again on each onCreateView; the first load starts before it is built, which is why
     * m_showTasks checks it for null.
     */
    private M_TaskListAdapter m_taskAdapter;
    /**
     * Shown when nothing could be loaded and the list is empty; a tap on it runs m_clickToRefresh.
     */
    private FrameLayout m_disconnect_internet_layout;
    private FrameLayout m_no_data_layout;
    private TextView m_discover_task_sort_text;
    private TextView m_discover_task_filtrate_text;
    /**
     * Back-to-top button, made visible by m_scroll_do once the list has scrolled more than twice
     * its own height.
     */
    private ImageView m_back_to_top;

    /**
     * Next page to request, starting at 1; it advances only after a page parses, so a page that
     * failed is requested again on the next load.
     */
    public int m_curpage = 1;
    /**
     * True while a request is outstanding; m_loadTasks does nothing while it is set. A reply, a
     * failure, a cancelled pull or m_reloadTask clears it.
     */
    public boolean m_isLoading = false;
    /**
     * Set when a page comes back empty, which blocks further loads until m_reloadTask clears it.
     */
    public boolean m_isEnd = false;
    // Incremented on every reload so that replies to earlier requests can be ignored.
    private int m_loadGeneration = 0;
    /**
     * Kept so m_init_RV can remove the old listener before adding a new one. The view is reused,
     * so without the removal each onCreateView would add another listener and every dy would be
     * counted more than once.
     */
    private RecyclerView.OnScrollListener m_scrollListener;

    //排序菜单
    private View m_discover_task_sort_menu;
    //赏金筛选菜单
    private View m_discover_task_filtrate_menu;
    /**
     * Dimming overlay shared by the sort and filter menus; a tap on it hides whichever of the two
     * is showing.
     */
    private View m_hide_view_without_top;
    /**
     * Overlay behind the floating add menu; a tap on it hides that menu.
     */
    private View m_hide_view;
    //浮动添加按钮
    private View m_discover_task_menu;
    //排序
    private TextView m_discover_task_sort_menu_by_start_des;
    private TextView m_discover_task_sort_menu_by_start;
    private TextView m_discover_task_sort_menu_by_score_des;
    private TextView m_discover_task_sort_menu_by_score;
    private TextView m_discover_task_sort_menu_by_end_des;
    private TextView m_discover_task_sort_menu_by_end;
    //筛选
    private TextView m_discover_task_filtrate_menu_all;
    private TextView m_discover_task_filtrate_menu_below_100;
    private TextView m_discover_task_filtrate_menu_between_100_and_500;
    private TextView m_discover_task_filtrate_menu_between_500_and_1000;
    private TextView m_discover_task_filtrate_menu_between_1000_and_5000;
    private TextView m_discover_task_filtrate_menu_above_5000;
    /**
     * Each menu has two arrows, one in the main bar and one in the hide_view bar. Both are flipped
     * up when the menu opens and down when it closes.
     */
    private ImageView m_discover_task_sort_drop_arrow;
    private ImageView m_discover_task_filtrate_drop_arrow;
    private ImageView m_hide_view_discover_task_sort_drop_arrow;
    private ImageView m_hide_view_discover_task_filtrate_drop_arrow;
    //排序方式
    private int m_order = 0;
    //目前选择的赏金
    private int m_price = 0;
    /*
        发现页面的fragment
     */
    public M_DiscoveryTaskFragment() {}
    /**
     * Inflated only once and then reused, so the widgets and the list data survive the view being
     * destroyed and created again.
     */
    private View m_fragment_view;

    //列表累计滚动距离
    private int m_totalDy = 0;


    /**
     * Creates the shared instance on the first call and returns the same one after that, until
     * getNewInstance or onCreate replaces it.
     */
    public static M_DiscoveryTaskFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_DiscoveryTaskFragment();
        }
        return m_fragment;
    }

    /**
     * Always creates a new fragment and makes it the shared instance, replacing the previous
     * reference.
     */
    public static M_DiscoveryTaskFragment getNewInstance() {
        m_fragment = new M_DiscoveryTaskFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the static reference follow the instance the system actually created, including
        // one the framework rebuilt through the no-argument constructor.
        m_fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        M_ZLog.log("初始化doc88fragment View +++++++++++++——————————————————————————————————————————————————————————————————————————————————————————————");
        // Inflating only when the cached view is null keeps one view tree across calls. The
        // lookups below still run every time, so the fields always point into that tree.
        if (m_fragment_view == null){
            m_fragment_view = inflater.inflate(R.layout.fragment_discover_task, null);
        }
        m_discover_task_list = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.discover_task_list);
        m_discover_task_refresh = (PullToRefreshView) m_bindView(getActivity(), m_fragment_view, R.id.discover_task_refresh);
        m_discover_task_sort_menu = m_bindView(getActivity(), m_fragment_view, R.id.discover_task_sort_menu);
        m_discover_task_filtrate_menu = m_bindView(getActivity(), m_fragment_view, R.id.discover_task_filtrate_menu);
        m_hide_view_without_top = m_bindView(getActivity(), m_fragment_view, R.id.hide_view_without_top);
        m_hide_view = m_bindView(getActivity(), m_fragment_view, R.id.hide_view);
        m_discover_task_menu = m_bindView(getActivity(), m_fragment_view, R.id.discover_task_menu);
        m_discover_task_sort_text = (TextView) m_bindView(getActivity(),  m_fragment_view, R.id.discover_task_sort_text);
        m_discover_task_filtrate_text = (TextView) m_bindView(getActivity(),  m_fragment_view, R.id.discover_task_filtrate_text);
        m_disconnect_internet_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view, R.id.discover_task_disconnect_internet_layout);
        m_no_data_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_no_data_layout);
        m_back_to_top = (ImageView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_back_to_top);
        dialog_waiting_progress_task = m_bindView(getActivity(), m_fragment_view ,R.id.dialog_waiting_progress_task);
        m_discover_task_sort_drop_arrow = (ImageView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_drop_arrow);
        m_discover_task_filtrate_drop_arrow = (ImageView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_drop_arrow);
        m_hide_view_discover_task_sort_drop_arrow = (ImageView) m_bindView(getActivity(), m_fragment_view ,R.id.hide_view_discover_task_sort_drop_arrow);
        m_hide_view_discover_task_filtrate_drop_arrow = (ImageView) m_bindView(getActivity(), m_fragment_view ,R.id.hide_view_discover_task_filtrate_drop_arrow);
        m_discover_task_sort_menu_by_start_des = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_start_des);
        m_discover_task_sort_menu_by_start = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_start);
        m_discover_task_sort_menu_by_score_des = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_score_des);
        m_discover_task_sort_menu_by_score = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_score);
        m_discover_task_sort_menu_by_end_des = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_end_des);
        m_discover_task_sort_menu_by_end = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_end);

        // Header taps open the sort or filter menu; the add button opens the publish menu, or the
        // login screen when M_AppContext.isDefaultUser() is true.
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort).setOnClickListener(this::m_show_sort_menu);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate).setOnClickListener(this::m_show_filtrate_menu);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_add_task).setOnClickListener(this::m_show_menu);

        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_add_find).setOnClickListener(this::m_onAddFindClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_add_others).setOnClickListener(this::m_onAddOthersClick);

        //重置排序方式
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_reset).setOnClickListener(this::m_onResetOrderClick);
        //排序条件
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_start_des).setOnClickListener(this::m_onOrderByStartDesClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_start).setOnClickListener(this::m_onOrderByStartClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_score_des).setOnClickListener(this::m_onOrderByScoreDesClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_score).setOnClickListener(this::m_onOrderByScoreClick);

        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_end_des).setOnClickListener(this::m_onOrderByEndDesClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_sort_menu_by_end).setOnClickListener(this::m_onOrderByEndClick);

        //筛选条件
        m_discover_task_filtrate_menu_all = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_all);
        m_discover_task_filtrate_menu_below_100 = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_below_100);
        m_discover_task_filtrate_menu_between_100_and_500 = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_100_and_500);
        m_discover_task_filtrate_menu_between_500_and_1000 = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_500_and_1000);
        m_discover_task_filtrate_menu_between_1000_and_5000 = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_1000_and_5000);
        m_discover_task_filtrate_menu_above_5000 = (TextView) m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_above_5000);

        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_all).setOnClickListener(this::m_onScoreAllClick);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_below_100).setOnClickListener(this::m_onScoreBelow100Click);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_100_and_500).setOnClickListener(this::m_onScoreBetween100And500Click);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_500_and_1000).setOnClickListener(this::m_onScoreBetween500And1000Click);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_between_1000_and_5000).setOnClickListener(this::m_onScoreBetween1000And5000Click);
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_filtrate_menu_above_5000).setOnClickListener(this::m_onScoreAbove5000Click);
        // Tapping the offline layout retries from page 1.
        m_bindView(getActivity(), m_fragment_view ,R.id.discover_task_disconnect_internet_layout).setOnClickListener(this::m_clickToRefresh);

        // The first load starts here, before m_init_RVAdapter has built a new adapter. The reply
        // reaches the list through the shared m_task_list, and m_showTasks skips a null adapter.
        if (M_BaseUtil.isNetworkAvailable()) {
            //显示加载布局
            m_showWaiting();
            //请求接口到数据开始填充
            m_loadTasks();
        }else {
            //网络不可用,并且列表为空,显示断网界面
            if (m_task_list.size() == 0){
                // Offline with an empty list, the disconnect layout is shown. If items from an
                // earlier view are still in m_task_list, they stay on screen instead.
                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            }
        }

        //回到顶部
        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //滚到顶部
                m_totalDy = 0;
                // m_totalDy is zeroed just before the jump, so the count starts again from the top
                // rather than depending on how the jump is reported as scroll distance.
                m_discover_task_list.scrollToPosition(0);
            }
        });

        // The adapter comes first because m_init_RV attaches m_taskAdapter to the RecyclerView.
        m_init_RVAdapter();
        m_init_RV();

        //下拉刷新事件
        m_discover_task_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits one second after the pull. If the refresh was cancelled during
                // that time, getRefreshing is false and no request is made.
                m_discover_task_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (M_BaseUtil.isNetworkAvailable()) {
                            //是否处于刷新状态
                            if (m_discover_task_refresh.getRefreshing()){
                                // m_reloadTask restarts at page 1; its reply replaces the list and
                                // stops the spinner inside m_loadTasks.
                                m_reloadTask();
                            }
                        }else {
                            // Offline, the spinner stops at once. An empty list gets the
                            // disconnect layout, with the no-data layout hidden so the two never
                            // show together, and a network error toast appears.
                            m_discover_task_refresh.setRefreshing(false);
                            if (m_task_list.size() == 0) {
                                //网络不可用,显示断网界面
                                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                    m_no_data_layout.setVisibility(View.GONE);
                                }
                            }
                            // isAdded guards getString, because the fragment may have been
                            // detached during the one-second delay.
                            if (isAdded()) {
                                m_toast(getString(R.string.network_error));
                            }
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                // Clearing the flag when a pull is cancelled keeps the guard in m_loadTasks from
                // blocking later loads.
                m_isLoading = false;
            }
        });

        return m_fragment_view;
    }

    private void m_init_RVAdapter() {
        // Given the same m_task_list that m_loadTasks fills, so the adapter and the loader share
        // one list.
        m_taskAdapter = new M_TaskListAdapter(getActivity(), m_task_list);
        m_taskAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Called by the adapter when the list nears its end. When offline, it shows a
                // toast and marks load-more as failed instead of leaving the request pending.
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadTasks();
                }else {
                    M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
                    m_taskAdapter.loadMoreFail();
                }

            }
        }, m_discover_task_list);
        m_taskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Records an analytics event with MobclickAgent before opening the detail screen.
                MobclickAgent.onEvent(getActivity(), "discover_task_ite_click");
                Intent intent = new Intent(getActivity(), M_TaskDetailActivity.class);
                // position indexes m_task_list directly, which relies on the adapter showing that
                // list in the same order.
                intent.putExtra("task_id", m_task_list.get(position).m_task_id);
                // Started from the host activity, so the result for request code 777 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 777);

            }
        });
    }

    private void m_init_RV() {
        m_discover_task_list.setAdapter(m_taskAdapter);

        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size.
        m_discover_task_list.setHasFixedSize(true);

        m_discover_task_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        //监听list的滚动事件
        if (m_scrollListener != null) {
            m_discover_task_list.removeOnScrollListener(m_scrollListener);
        }
        m_scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dy is a signed change, so scrolling up lowers the running total kept in
                // m_scroll_do.
                m_scroll_do(recyclerView,dy);
            }
        };
        m_discover_task_list.addOnScrollListener(m_scrollListener);
    }

    //滚动监听做的事
    public void m_scroll_do(RecyclerView recyclerView,int dy){
        //计算从顶部的总距离
        m_totalDy += dy;
        M_ZLog.log("list_Height"+m_totalDy);
        //滚动超过两屏高度时显示回到顶部按钮
        if (m_totalDy > recyclerView.getHeight()<<1) {
            // The threshold is the list height shifted left by one, that is doubled. With an 800
            // px list it is 1600, so an m_totalDy of 1601 shows the button and 1600 or less hides
            // it.
            m_back_to_top.setVisibility(View.VISIBLE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches page m_curpage with the current order and price codes. The guard keeps a single
     * request in flight and starts none once the end was reached. The current generation is
     * captured so that a reply arriving after m_reloadTask is ignored.
     */
    private  void m_loadTasks(){
        if (!m_isLoading && !m_isEnd){
            m_isLoading = true;
            // For example, generation 3 is captured, then a sort click raises m_loadGeneration to
            // 4. When the old reply arrives, both callbacks return early and leave the list and
            // flags to the newer request.
            final int generation = m_loadGeneration;
            // Numbers are sent as strings by concatenation, so page 2, order 3 and price 0 become
            // "2", "3" and "0". The second argument is passed as null.
            M_Doc88Api.m_getTaskList(m_curpage+"",null,m_order+"",m_price+"",new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String content){
                    if (generation != m_loadGeneration) {
                        return;
                    }
                    M_ZLog.log(content);
                    try {
                        List<M_Task> temp_task_list = M_TaskParser.m_getTaskList(content);
                        // A page-1 reply replaces the list instead of appending to it, so a reload
                        // removes the old items only once new ones have arrived.
                        if (m_curpage == 1){
                            m_task_list.clear();
                        }
                        for (int i = 0; i < temp_task_list.size(); i++) {
                            m_task_list.add(temp_task_list.get(i));
                        }

                        // An empty page marks the end: the footer shows no more data, and later
                        // load-more calls are ignored through m_isEnd. No page size is checked, so
                        // the end is found only by an empty reply.
                        if (temp_task_list.size() == 0){
                            m_taskAdapter.loadMoreEnd();
                            //没有更多数据
                            m_isEnd = true;
                        }
                        //检查用户的搜索结果数据
                        if (m_task_list.size() == 0){
                            //没有数据,显示无数据界面
                            m_no_data_layout.setVisibility(View.VISIBLE);
                        }else {
                            //获得数据时影藏无数据界面
                            if (m_no_data_layout.getVisibility() == View.VISIBLE){
                                // Any data hides both the no-data and offline layouts, so a retry
                                // that succeeds clears the error view.
                                m_no_data_layout.setVisibility(View.GONE);
                            }
                            //获得数据时隐藏断网提示界面
                            if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE){
                                m_disconnect_internet_layout.setVisibility(View.GONE);
                            }
                        }


                        //刷新界面
                        m_showTasks();

                        // Advanced only after a successful parse: once page 1 has loaded, the next
                        // request asks for page 2. On JSONException this line is skipped, so a
                        // retry repeats the same page.
                        m_curpage++;
                    } catch (JSONException e) {
                        // A parse error keeps the existing items and marks load-more as failed.
                        e.printStackTrace();
                        m_taskAdapter.loadMoreFail();
                    }
                    // Runs after both parse outcomes, so a current-generation reply always clears
                    // the loading flag, the refresh spinner and the waiting indicator.
                    m_isLoading = false;
                    m_discover_task_refresh.setRefreshing(false);
                    m_hideWaiting();
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    if (generation != m_loadGeneration) {
                        return;
                    }
                    // A failure stops both spinners and shows the offline layout only when nothing
                    // is listed yet. m_curpage is left unchanged so the same page is requested
                    // again.
                    m_discover_task_refresh.setRefreshing(false);
                    m_hideWaiting();
                    if (m_task_list.size() == 0){
                        //网络不可用,显示断网界面
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    // isAdded guards getString, which needs an attached fragment when the reply
                    // arrives.
                    if (isAdded()) {
                        m_toast(getString(R.string.network_error));
                    }
                    m_isLoading = false;
                    m_taskAdapter.loadMoreFail();
                }
            });
        }
    }

    private void m_showTasks()
    {
        if (m_taskAdapter != null){
            // Passes the same list back to the adapter so it redraws with the appended or replaced
            // items.
            m_taskAdapter.setNewData(m_task_list);
        }
    }

    /**
     * Opens the sort menu: both arrows flip up, the overlay and the menu fade in over 300 ms, and
     * the overlay's click listener is set to close any open menu.
     */
    public void m_show_sort_menu(View view){
        m_discover_task_sort_drop_arrow.setImageResource(R.mipmap.icon_global_drop_up_gray);
        m_hide_view_discover_task_sort_drop_arrow.setImageResource(R.mipmap.icon_global_drop_up_gray);
        m_hide_view_without_top.setVisibility(View.VISIBLE);

        AlphaAnimation hide_view_alpha_animation = new AlphaAnimation( 0, 1);
        hide_view_alpha_animation.setDuration(300);
        m_hide_view_without_top.startAnimation(hide_view_alpha_animation);

        m_discover_task_sort_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alpha_animation = new AlphaAnimation( 0, 1);
        alpha_animation.setDuration(300);
        m_discover_task_sort_menu.startAnimation(alpha_animation);

        // m_show_filtrate_menu installs the same listener, so it checks both menus rather than
        // only the one opened here.
        m_hide_view_without_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果排序菜单目前可见,点击后隐藏
                if (m_discover_task_sort_menu.getVisibility() == View.VISIBLE) {
                    m_hide_sort_menu();
                }
                if (m_discover_task_filtrate_menu.getVisibility() == View.VISIBLE) {
                    m_hide_filtrate_menu();
                }
            }
        });

    }

    /**
     * Fades the overlay and the sort menu out over 300 ms. Each is set to GONE only when its own
     * fade ends, so both stay visible while animating.
     */
    public void m_hide_sort_menu()
    {
        m_discover_task_sort_drop_arrow.setImageResource(R.mipmap.icon_global_drop_down_gray);
        m_hide_view_discover_task_sort_drop_arrow.setImageResource(R.mipmap.icon_global_drop_down_gray);
        AlphaAnimation hide_view_alpha_animation = new AlphaAnimation( 1, 0);
        hide_view_alpha_animation.setDuration(300);
        hide_view_alpha_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view_without_top.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view_without_top.startAnimation(hide_view_alpha_animation);

        // Set visible so the fade-out plays even if the menu was already hidden; the end callback
        // hides it again.
        m_discover_task_sort_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alpha_animation = new AlphaAnimation( 1, 0);
        alpha_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_discover_task_sort_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alpha_animation.setDuration(300);
        m_discover_task_sort_menu.startAnimation(alpha_animation);

    }

    /**
     * Works like m_show_sort_menu but for the price filter menu, using the same overlay.
     */
    public void m_show_filtrate_menu(View view){
        m_discover_task_filtrate_drop_arrow.setImageResource(R.mipmap.icon_global_drop_up_gray);
        m_hide_view_discover_task_filtrate_drop_arrow.setImageResource(R.mipmap.icon_global_drop_up_gray);
        m_hide_view_without_top.setVisibility(View.VISIBLE);

        AlphaAnimation hide_view_alpha_animation = new AlphaAnimation( 0, 1);
        hide_view_alpha_animation.setDuration(300);
        m_hide_view_without_top.startAnimation(hide_view_alpha_animation);

        m_discover_task_filtrate_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alpha_animation = new AlphaAnimation( 0, 1);
        alpha_animation.setDuration(300);
        m_discover_task_filtrate_menu.startAnimation(alpha_animation);

        m_hide_view_without_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果排序菜单目前可见,点击后隐藏
                if (m_discover_task_sort_menu.getVisibility() == View.VISIBLE) {
                    m_hide_sort_menu();
                }
                if (m_discover_task_filtrate_menu.getVisibility() == View.VISIBLE) {
                    m_hide_filtrate_menu();
                }
            }
        });

    }
    /**
     * Works like m_hide_sort_menu. Both hide the shared overlay when their fade ends, so closing
     * either menu removes the overlay.
     */
    private void m_hide_filtrate_menu(){
        m_discover_task_filtrate_drop_arrow.setImageResource(R.mipmap.icon_global_drop_down_gray);
        m_hide_view_discover_task_filtrate_drop_arrow.setImageResource(R.mipmap.icon_global_drop_down_gray);
        AlphaAnimation hide_view_alpha_animation = new AlphaAnimation( 1, 0);
        hide_view_alpha_animation.setDuration(300);
        hide_view_alpha_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view_without_top.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        m_hide_view_without_top.startAnimation(hide_view_alpha_animation);

        m_discover_task_filtrate_menu.setVisibility(View.VISIBLE);
        AlphaAnimation alpha_animation = new AlphaAnimation( 1, 0);
        alpha_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_discover_task_filtrate_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alpha_animation.setDuration(300);
        m_discover_task_filtrate_menu.startAnimation(alpha_animation);
    }

    /**
     * When M_AppContext.isDefaultUser() is true, the login screen opens instead of the publish
     * menu; otherwise the overlay and the menu fade in.
     */
    public void m_show_menu(View view){
        if (M_AppContext.isDefaultUser()){
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            // As with item clicks, the result for request code 777 goes to the host activity.
            getActivity().startActivityForResult(intent,777);
        }else{
            m_hide_view.setVisibility(View.VISIBLE);
            AlphaAnimation alpha_animation = new AlphaAnimation( 0, 1);
            alpha_animation.setDuration(300);
            m_hide_view.startAnimation(alpha_animation);
            m_discover_task_menu.setVisibility(View.VISIBLE);

            AlphaAnimation menu_alpha_animation = new AlphaAnimation( 0, 1);
            menu_alpha_animation.setDuration(300);
            m_discover_task_menu.startAnimation(menu_alpha_animation);

            m_hide_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_discover_task_menu.getVisibility() == View.VISIBLE) {
                        m_hide_menu();
                    }
                }
            });
        }
    }

    /**
     * Fades out the overlay and the add menu, making each GONE when its own animation ends.
     */
    public void m_hide_menu(){
        AlphaAnimation alpha_animation = new AlphaAnimation( 1, 0);
        alpha_animation.setDuration(300);
        alpha_animation.setAnimationListener(new Animation.AnimationListener() {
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
        m_hide_view.startAnimation(alpha_animation);
        m_discover_task_menu.setVisibility(View.VISIBLE);

        AlphaAnimation menu_alpha_animation = new AlphaAnimation( 1, 0);
        menu_alpha_animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_discover_task_menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        menu_alpha_animation.setDuration(300);
        m_discover_task_menu.startAnimation(menu_alpha_animation);
    }

    /**
     * The menu is closed before leaving so that it is hidden on return. The type extra is "find",
     * and the result for request code 723 goes to the host activity.
     */
    public void m_onAddFindClick(View view){
        MobclickAgent.onEvent(getActivity(), "discover_task_add_find_doc_click");
        m_hide_menu();
        Intent intent = new Intent(getActivity(), M_TaskPublishActivity.class);
        intent.putExtra("type", "find");
        getActivity().startActivityForResult(intent, 723);
    }

    /**
     * Same as m_onAddFindClick, but the type extra is "other".
     */
    public void m_onAddOthersClick(View view){
        MobclickAgent.onEvent(getActivity(), "discover_task_add_other_doc_click");
        m_hide_menu();
        Intent intent = new Intent(getActivity(), M_TaskPublishActivity.class);
        intent.putExtra("type", "other");
        getActivity().startActivityForResult(intent, 723);
    }

    /**
     * Resets all six sort entries to gray. Each sort handler calls this first and then colors its
     * own entry blue, so only one entry is highlighted.
     */
    private void m_setOrderTextDefaultColor(){
        m_discover_task_sort_menu_by_start_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_sort_menu_by_start.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_sort_menu_by_score_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_sort_menu_by_score.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_sort_menu_by_end_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_sort_menu_by_end.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
    }

    /**
     * The order of steps matters. The generation is bumped first so any reply still in flight is
     * dropped. m_isLoading is cleared so the guard in m_loadTasks lets the new request through
     * before the old one returns. Page 1 makes the reply replace the list.
     */
    private void m_reloadTask(){
        m_loadGeneration++;
        m_curpage = 1;
        m_isEnd = false;
        m_isLoading = false;
        m_loadTasks();
    }

    /**
     * Stores order code 1 and price 0 and reloads. It then highlights the first sort entry and the
     * all-prices entry and resets both header labels to match.
     */
    private void m_onResetOrderClick(View view){
        m_order = 1;
        m_price = 0;
        m_reloadTask();
        m_setOrderTextDefaultColor();
        m_setScoreTextDefaultColor();
        m_discover_task_sort_menu_by_start_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_discover_task_filtrate_menu_all.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_start_des));
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_all));
    }

    /**
     * Each sort handler follows the same pattern: highlight its entry, store its order code,
     * reload from page 1, close the menu and show its label in the header. This one passes order
     * code 1.
     */
    public void m_onOrderByStartDesClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_start_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 1;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_start_des));
    }

    /**
     * Same pattern as above, with order code 2.
     */
    public void m_onOrderByStartClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_start.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 2;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_start));
    }

    /**
     * Same pattern as above, with order code 3.
     */
    public void m_onOrderByScoreDesClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_score_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 3;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_score_des));
    }

    /**
     * Same pattern as above, with order code 4.
     */
    public void m_onOrderByScoreClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_score.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 4;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_score));
    }

    /**
     * Same pattern as above, with order code 8. In this pair the descending entry sends 8 and the
     * next entry sends 7.
     */
    public void m_onOrderByEndDesClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_end_des.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 8;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_end_des));
    }

    /**
     * Same pattern as above, with order code 7.
     */
    public void m_onOrderByEndClick(View view){
        m_setOrderTextDefaultColor();
        m_discover_task_sort_menu_by_end.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_order = 7;
        m_reloadTask();
        m_hide_sort_menu();
        //修改标题内容
        m_discover_task_sort_text.setText(getResources().getText(R.string.discover_task_sort_menu_by_end));
    }

    /**
     * Does for the six price entries what m_setOrderTextDefaultColor does for the sort entries.
     */
    private void m_setScoreTextDefaultColor(){
        m_discover_task_filtrate_menu_all.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_filtrate_menu_below_100.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_filtrate_menu_between_100_and_500.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_filtrate_menu_between_500_and_1000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_filtrate_menu_between_1000_and_5000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
        m_discover_task_filtrate_menu_above_5000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_33));
    }

    /**
     * The price handlers follow the sort pattern. Each stores its own code, 0 to 5, which is sent
     * as the price parameter; this one uses 0.
     */
    public void m_onScoreAllClick(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_all.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_price = 0;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_all));
    }

    /**
     * Same price pattern as above, with code 1.
     */
    public void m_onScoreBelow100Click(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_below_100.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_price = 1;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_below_1000));
    }

    /**
     * Same price pattern as above, with code 2.
     */
    public void m_onScoreBetween100And500Click(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_between_100_and_500.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_price = 2;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_between_100_and_500));
    }

    /**
     * Same price pattern as above, with code 3.
     */
    public void m_onScoreBetween500And1000Click(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_between_500_and_1000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_price = 3;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_between_500_and_1000));
    }

    /**
     * Same price pattern as above, with code 4.
     */
    public void m_onScoreBetween1000And5000Click(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_between_1000_and_5000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_price = 4;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_between_1000_and_5000));
    }

    public void m_onScoreAbove5000Click(View view){
        m_setScoreTextDefaultColor();
        m_discover_task_filtrate_menu_above_5000.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        //如果大于5000分转化为5
        m_price = 5;
        m_reloadTask();
        m_hide_filtrate_menu();
        //修改标题内容
        m_discover_task_filtrate_text.setText(getResources().getText(R.string.discover_task_filtrate_menu_above_5000));
    }

    /**
     * v is the offline layout. When online, it is hidden, the waiting indicator appears and page 1
     * is reloaded. When offline, only a toast appears and the layout stays.
     */
    private void m_clickToRefresh(View v) {
        if (M_BaseUtil.isNetworkAvailable()) {
            m_reloadTask();
            v.setVisibility(View.GONE);
            m_showWaiting();
        }else {
            if (isAdded()) {
                m_toast(getString(R.string.network_error));
            }
        }


    }

    //有加载条时调用
    @Override
    public void m_showWaiting() {
        // Runs only when the view is GONE, so repeated calls do not restart the fade. The view's
        // background must be an AnimationDrawable, or the cast fails.
        if (dialog_waiting_progress_task != null && dialog_waiting_progress_task.getVisibility() == View.GONE){
            ((AnimationDrawable)dialog_waiting_progress_task.getBackground()).start();
            dialog_waiting_progress_task.setVisibility(View.VISIBLE);

            AlphaAnimation asset_alpha_animation = new AlphaAnimation( 0, 1);
            asset_alpha_animation.setDuration(300);
            dialog_waiting_progress_task.startAnimation(asset_alpha_animation);
         }
     }

    //所有加载完成时调用
    @Override
    public void m_hideWaiting() {
        // Acts only while the view is visible. The frame animation stops and the view becomes GONE
        // only at the end of the 300 ms fade, so an m_showWaiting call during the fade finds it
        // still VISIBLE and does nothing.
        if (dialog_waiting_progress_task != null && dialog_waiting_progress_task.getVisibility() == View.VISIBLE){
            AlphaAnimation asset_alpha_animation = new AlphaAnimation( 1, 0);
            asset_alpha_animation.setDuration(300);
            asset_alpha_animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ((AnimationDrawable)dialog_waiting_progress_task.getBackground()).stop();
                    dialog_waiting_progress_task.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            dialog_waiting_progress_task.startAnimation(asset_alpha_animation);

        }
    }
}
