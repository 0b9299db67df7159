/*
 * Shows a pull-to-refresh list of recommended book lists with an auto-turning image banner as the
 * list header, plus a floating add button that opens an animated menu of three ways to create a
 * book list. On view creation it first applies the last responses cached in two .ini files, then,
 * when the network is available, requests the banner and page 1 of the list. The banner response
 * and a page-1 list response are written back to those files. When both request flags are clear,
 * the spinner stops and the banner and list are rebuilt one second later. The flags m_isTopLoading
 * and m_isBookLoading are shared by the callbacks, the refresh listener and its cancel path, and
 * keep a request from starting twice. Empty and offline states toggle a disconnect overlay and a
 * no-data overlay, and a cover-mode event from EventBus redraws the current data without fetching.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddBookListFromDoc88Activity;
import com.bravizo.lib.activity.M_AddBookListFromGroupActivity;
import com.bravizo.lib.activity.M_AddBookListFromMyDocActivity;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_TaskDetailActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.adapter.M_BookCategoryViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_BooklistCategory;
import com.bravizo.lib.model.M_DocBannerModel;
import com.bravizo.lib.model.eventbus.M_PersonalSettingAToSuggestDocsF_CoverModeChanged;
import com.bravizo.lib.parser.M_BooklistCategoryJsonParser;
import com.bravizo.lib.parser.M_DocBannerModelParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 书单推荐
 */
public class M_SuggestBooksFragment extends M_BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    public M_SuggestBooksFragment() {
    }

    /**
     * Shared instance handed out by getInstance; onCreate also stores each created fragment here,
     * so it ends up pointing at whichever instance was created last.
     */
    public static M_SuggestBooksFragment m_fragment;

    /**
     * Lazily creates the shared instance on the first call and returns the same object on later
     * calls until getNewInstance or onCreate replaces it.
     */
    public static M_SuggestBooksFragment getInstance() {
        if (null == m_fragment) {
            m_fragment = new M_SuggestBooksFragment();
        }
        return m_fragment;
    }

    /**
     * True once a view has been inflated; because onCreateView keeps the inflated view in a field
     * and reuses it, this stays true after the first creation.
     */
    @Override
    public boolean m_isAvailable() {
        return m_fragment_view != null;
    }

    /**
     * Unlike getInstance, always builds a fresh fragment and makes it the shared instance,
     * dropping the reference to the previous one.
     */
    public static M_SuggestBooksFragment getNewInstance() {
        m_fragment = new M_SuggestBooksFragment();
        return m_fragment;
    }

    // 页面容器
    private View m_fragment_view;
    // 下拉刷新控件
    private PullToRefreshView m_pull_to_refresh;
    // 列表视图
    private RecyclerView m_suggest_books_list;
    /**
     * Held so m_initRecyclerView can remove the listener it added before adding a new one;
     * otherwise each rebuild on the reused view would stack another listener and m_totalDy would
     * grow once per listener for every scroll step.
     */
    private RecyclerView.OnScrollListener m_scroll_listener;

    // 关闭蒙层按钮
    private ImageView m_suggest_books_add_close;
    //新建书单按钮
    private ImageView m_suggest_books_add;
    // 从我的文档新增书单按钮
    private View m_suggest_books_add_from_my_library;
    // 从书图新增书单按钮
    private View m_suggest_books_add_from_doc88;
    // 从文件夹新增书单按钮
    private View m_suggest_books_add_from_my_folder;
    // 隐藏视图
    private View m_hide_view;

    // 断开网络连接显示图片
    private FrameLayout m_disconnect_internet_layout;
    // 没有数据显示图片
    private FrameLayout m_no_data_layout;

    //滑动后回到顶部
    private ImageView m_back_to_top;

    //-------------------相应参数-----------------//
    //推荐书单的轮播数据集合
    private List<M_DocBannerModel> m_bookBannerModels = new ArrayList<>();
    //推荐书单集合
    private List<M_BooklistCategory> m_booklistCategories = new ArrayList<>();
    //书单适配器
    private M_BookCategoryViewAdapter m_bookCategoryViewAdapter;
    //推荐书单顶部轮播是否在接口数据请求中
    public boolean m_isTopLoading = false;
    //推荐书单列表是否在接口数据请求中
    public boolean m_isBookLoading = false;
    // 是否在执行动画
    public boolean m_isAnimation = false;
    //下拉加载的接口参数
    private int m_curpage = 1;
    //顶部轮播
    private ConvenientBanner m_suggest_booklists_banner;



    //滑动的y方向上的距离
    private int m_totalDy = 0;

    /**
     * 一个标记,标记该 Fragment 是否已经显示给用户
     */
    public boolean m_isShow = false;

    Handler m_handler = new Handler();

    public boolean getM_isShow() {
        return m_isShow;
    }

    /**
     * Registration here is paired with the unregister in onDestroy, so the fragment receives
     * cover-mode events for its whole lifetime, even while it has no view; it also makes this
     * object the shared instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_fragment = this;
        EventBus.getDefault().register(this);
    }


    /**
     * Inflates the layout only on the first call, then rebinds every view field and click
     * listener, creates a new adapter and runs m_initView, which starts the data loads; the
     * adapter has to exist before m_initView because m_initRecyclerView attaches it to the list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M_ZLog.log("初始化doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");

        // The inflated view is cached in the field, so later calls skip inflation and work on the
        // same view tree; inflate gets a null parent, so nothing is attached until the view is
        // returned to the host.
        if (m_fragment_view == null) {
            //给fragment添加layout文件
            //添加布局文件
            m_fragment_view = inflater.inflate(R.layout.fragment_suggest_books, null);
        }

        //获得刷新组件
        m_pull_to_refresh = (PullToRefreshView) m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_pull_to_refresh);

        //推荐书单列表
        m_suggest_books_list = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_list);

        m_suggest_books_add_close = (ImageView) m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_close);

        m_suggest_books_add = (ImageView) m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add);

        m_suggest_books_add_from_my_library = m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_my_doc);

        m_suggest_books_add_from_doc88 = m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_doc88);

        m_suggest_books_add_from_my_folder = m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_group);

        m_hide_view = m_bindView(getActivity(), m_fragment_view, R.id.hide_view);

        m_disconnect_internet_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view, R.id.book_disconnect_internet_layout);

        m_no_data_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view, R.id.book_no_data_layout);

        m_back_to_top = (ImageView) m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_back_to_top);

        //获得新增菜单的点击事件
        m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add).setOnClickListener(
                this::m_onAddClick);

        //关闭新增菜单的点击事件
        m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_close).setOnClickListener(
                this::m_onAddCloseClick);

        //从书图新增书单按钮
        m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_doc88).setOnClickListener(
                this::m_onAddDoc88Click);
        //从群资料新增书单按钮
        m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_group).setOnClickListener(
                this::m_onAddGroupClick);
        //从我的文档新增书单按钮
        m_bindView(getActivity(), m_fragment_view, R.id.suggest_books_add_fro_my_doc).setOnClickListener(
                this::m_onAddDocClick);

        //链接网络,再次请求网络数据
        m_bindView(getActivity(), m_fragment_view, R.id.book_disconnect_internet_layout).setOnClickListener(
                this::m_clickToRefresh
        );

        //----------初始化适配器
        m_initAdapter();

        //----------初始化控件
        m_initView();
        return m_fragment_view;
    }

    /**
     * 初始化适配器
     */
    private void m_initAdapter() {
        // The adapter receives the list object held at this moment; loads later assign new list
        // objects to m_booklistCategories, and the adapter gets those only when
        // m_initRecommentBookList passes them with setNewData.
        m_bookCategoryViewAdapter = new M_BookCategoryViewAdapter(getActivity(), m_booklistCategories);
    }

    /**
     * 初始化页码对应的相关控件
     *
     */
    void m_initView() {

        //推荐书单的滑动回到顶部
        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the accumulated offset keeps it in step with the jump to the top;
                // m_scroll_do compares this running sum with twice the list height to decide which
                // floating button to show.
                m_totalDy = 0;
                m_suggest_books_list.scrollToPosition(0);
            }
        });

        //初始化RecyclerView
        m_initRecyclerView();

        //标记已显示
        m_isShow = true;
        //显示等待
        m_showWaiting();
        // Both branches read the cached files first so something can be shown at once; online, the
        // page counter is reset and both requests start right away, and the cached data is applied
        // in onPostExecute only if no response has replaced the lists by then.
        if (M_BaseUtil.isNetworkAvailable()) {
            //优先加载本地数据
            m_loadLocalData();
            m_curpage = 1;
            m_loadRecommendTop();
            m_loadRecommendBookList();
        } else {
            //网络错误，提示本地缓存数据
            m_loadLocalData();
        }

        //下拉主线程刷新数据
        if (m_pull_to_refresh != null) {
            m_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Each pull posts its work 1000 ms later; at that point the network is checked
                    // again and the reload runs only while the spinner still reports refreshing.
                    m_pull_to_refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Offline: the spinner stops at once, and the disconnect overlay is
                            // shown only when there is nothing to display, hiding the no-data
                            // overlay so the two never show together; with existing data the
                            // disconnect overlay is removed so the current list stays visible.
                            if (!M_BaseUtil.isNetworkAvailable()) {
                                m_pull_to_refresh.setRefreshing(false);
                                if (isAdded()) {
                                    m_toast(getString(R.string.network_error));
                                }
                                //如果没有数据,加载错误的背景
                                if (m_booklistCategories.size() == 0) {
                                    //显示断开网络连接视图
                                    m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                    if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                        m_no_data_layout.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                        m_disconnect_internet_layout.setVisibility(View.GONE);
                                    }
                                }

                            } else {
                                if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                                    m_disconnect_internet_layout.setVisibility(View.GONE);
                                }
                                // Resetting to page 1 makes the list request fetch the first page
                                // again and lets its success rewrite the cache file; each load
                                // method does nothing when its flag shows a request already
                                // running.
                                if (m_pull_to_refresh.getRefreshing()) {
                                    m_curpage = 1;
                                    //每次下拉重新加载
                                    m_loadRecommendTop();
                                    m_loadRecommendBookList();
                                }
                                //如果没有数据,显示没有数据的背景
                                if (m_booklistCategories.size() == 0) {
                                    //显示没有数据视图
                                    m_no_data_layout.setVisibility(View.VISIBLE);
                                    // Uses the list as it stood before the requests just started
                                    // return, so an empty list shows the no-data overlay until a
                                    // success passes a non-empty list to m_initRecommentBookList,
                                    // which hides it; the waiting indicator is hidden only while
                                    // the user-visible hint is set.
                                    if (getUserVisibleHint()) {
                                        //隐藏等待
                                        m_hideWaiting();
                                    }
                                } else {
                                    if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                        m_no_data_layout.setVisibility(View.GONE);
                                    }
                                    if (getUserVisibleHint()) {
                                        //隐藏等待
                                        m_hideWaiting();
                                    }
                                }
                            }
                        }
                    }, 1000);
                }

                // Clearing both flags lets the next pull or reload start new requests even if
                // callbacks for the earlier ones have not arrived yet.
                @Override
                public void onCancel() {
                    //下拉取消时
                    m_isBookLoading = false;
                    m_isTopLoading = false;
                }
            });
        }

    }

    /**
     * 初始化RecyclerView
     */
    private void m_initRecyclerView() {
        //初始化文件列表view
        if (m_suggest_books_list != null) {
            // A one-column grid lays the items out as a single vertical list.
            m_suggest_books_list.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            m_suggest_books_list.removeOnScrollListener(m_scroll_listener);
            m_suggest_books_list.addOnScrollListener(m_scroll_listener = new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int fl;
                    // fl is the top edge of the first attached child relative to the list; with no
                    // children it counts as 0, so pull-to-refresh stays enabled on an empty list.
                    // A negative value, such as -40 after that row scrolled up by 40 pixels,
                    // disables the refresh gesture.
                    if (recyclerView == null || recyclerView.getChildCount() == 0) {
                        fl = 0;
                    } else {
                        fl = recyclerView.getChildAt(0).getTop();
                    }
                    //如果列表上滑超过第一行,隐藏下拉刷新
                    m_pull_to_refresh.setEnabled((fl >= 0));
                    m_scroll_do(recyclerView, dy);

                }
            });
            m_suggest_books_list.setAdapter(m_bookCategoryViewAdapter);
            // Tells RecyclerView that adapter changes don't alter the list's own size, so it can
            // skip re-measuring itself when items change.
            m_suggest_books_list.setHasFixedSize(true);
        }
    }

    /**
     * 处理滚动逻辑事件
     *
     * @param dy
     */
    public void m_scroll_do(RecyclerView recyclerView, int dy) {

        // m_totalDy is a running sum of vertical scroll deltas since the last reset; scrolling
        // back up gives negative dy and lowers it again.
        m_totalDy += dy;
        M_ZLog.log("list_Height" + m_totalDy);
        // Shifting left by one doubles the height: with an 800-pixel list the back-to-top button
        // replaces the add button once the sum passes 1600, and the add button returns when the
        // sum falls back to 1600 or less.
        if (m_totalDy > (recyclerView.getHeight() << 1)) {
            m_back_to_top.setVisibility(View.VISIBLE);
            m_suggest_books_add.setVisibility(View.GONE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
            m_suggest_books_add.setVisibility(View.VISIBLE);
        }

    }

    /**
     * EventBus subscriber for the cover-mode event; it fetches nothing and only redraws the data
     * already held. Offline it shows the disconnect overlay when the list is empty, online it
     * shows the no-data overlay when empty, and otherwise it notifies the adapter.
     */
    @Subscribe
    public void m_coverModeChanged(M_PersonalSettingAToSuggestDocsF_CoverModeChanged event) {
        //如果网络可用,刷新列表
        if (!M_BaseUtil.isNetworkAvailable()) {
            //不能使用,显示提示
            if (isAdded()) {
                m_toast(getString(R.string.network_error));
            }
            //如果没有数据,加载错误的背景
            if (m_booklistCategories.size() == 0) {
                //显示断开网络连接视图
                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            } else {
                if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                    m_disconnect_internet_layout.setVisibility(View.GONE);
                }
                //刷新书单列表
                m_bookCategoryViewAdapter.notifyDataSetChanged();
            }
        } else {
            if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                m_disconnect_internet_layout.setVisibility(View.GONE);
            }
            //如果没有数据,显示没有数据的背景
            if (m_booklistCategories.size() == 0) {
                //显示没有数据视图
                m_no_data_layout.setVisibility(View.VISIBLE);
                if (getUserVisibleHint()) {
                    //隐藏等待
                    m_hideWaiting();
                }
            } else {
                if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                    m_no_data_layout.setVisibility(View.GONE);
                }
                //刷新书单列表
                m_bookCategoryViewAdapter.notifyDataSetChanged();
                if (getUserVisibleHint()) {
                    //隐藏等待
                    m_hideWaiting();
                }
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }

    /**
     * 加载本地数据
     */
    private void m_loadLocalData() {
        // The current list objects are captured so onPostExecute can tell whether a network
        // response replaced them while the files were being read; the task starts with these same
        // objects, so a parse failure leaves them as they were.
        final List<M_DocBannerModel> topBefore = m_bookBannerModels;
        final List<M_BooklistCategory> listBefore = m_booklistCategories;
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            private List<M_DocBannerModel> cachedTop = topBefore;
            private List<M_BooklistCategory> cachedList = listBefore;

            @Override
            protected Void doInBackground(Void... voids) {
                String recommendBookTop;
                M_FileService m_fileService = new M_FileService();
                try {
                    // Each file is read and parsed in its own try block, so a JSON error in the
                    // banner cache still lets the list cache load; on an error the task keeps the
                    // list captured above.
                    recommendBookTop = m_fileService.readFromWhere(M_AppContext.getInitFileSavePath() + "recommendBookTop.ini");
                    cachedTop = M_DocBannerModelParser.m_getDocBannerModel(recommendBookTop);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String recommendBookList;
                try {
                    recommendBookList = m_fileService.readFromWhere(M_AppContext.getInitFileSavePath() + "recommendBookList.ini");
                    cachedList = M_BooklistCategoryJsonParser.m_getBooklistCategories(recommendBookList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Reference comparison, not content comparison: if a request succeeded first, the
                // field holds a different object and the older cached data is dropped. Example:
                // the list request returns while the files are still being read and the banner
                // request has not, so only the banner cache is applied. Both rebuilds then run,
                // which also hides the waiting indicator.
                if (m_bookBannerModels == topBefore) {
                    m_bookBannerModels = cachedTop;
                }
                if (m_booklistCategories == listBefore) {
                    m_booklistCategories = cachedList;
                }

                //初始化推荐书单顶部轮播
                m_initRecommentTop();
                //初始化推荐书单列表
                m_initRecommentBookList();
            }
        };
        // THREAD_POOL_EXECUTOR lets the file reads run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 加载推荐的书单顶部数据
     */
    private void m_loadRecommendTop() {
        // The flag check drops overlapping requests: a second call while one is running does
        // nothing, and the flag is cleared only in the callbacks or in the refresh cancel handler.
        if (!m_isTopLoading) {
            m_isTopLoading = true;
            M_Doc88Api.m_topRecommendBook(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String str) {

                    try {
                        M_FileService m_fileService = new M_FileService();
                        // The raw response is written to the cache before parsing, so the file is
                        // updated even if parsing then fails; on a JSON error the previous banner
                        // list stays in the field.
                        m_fileService.saveToWhere(M_FileService.makeFileDir(M_AppContext.getInitFileSavePath() + "recommendBookTop.ini"), str);
                        m_bookBannerModels = M_DocBannerModelParser.m_getDocBannerModel(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared outside the try, so a parse failure also ends this request's loading
                    // state.
                    m_isTopLoading = false;
                    // Only the callback that finishes last, when neither flag is set, stops the
                    // spinner and schedules the rebuild; if the list request is still running,
                    // this success only stores the banners and the list success later rebuilds
                    // both.
                    if (m_isTopLoading == false && m_isBookLoading == false) {
                        m_pull_to_refresh.setRefreshing(false);
                        //延时一秒让刷新结束的动画完成
                        m_pull_to_refresh.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //初始化推荐书单列表
                                m_initRecommentBookList();
                                //初始化推荐书单顶部轮播
                                m_initRecommentTop();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {


                    // A banner failure keeps the old banners and schedules no rebuild; the
                    // disconnect overlay appears only when the list is also empty, and the spinner
                    // stops only if the list request has already finished.
                    if (getUserVisibleHint()) {
                        //隐藏等待
                        m_hideWaiting();
                    }
                    m_isTopLoading = false;
                    //如果没有数据,加载错误的背景
                    if (m_booklistCategories.size() == 0) {
                        //显示断开网络连接视图
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    if (m_isTopLoading == false && m_isBookLoading == false) {
                        //结束刷新
                        m_pull_to_refresh.setRefreshing(false);
                    }

                }
            });
        }
    }

    /**
     * 加载推荐书单列表数据
     */
    private void m_loadRecommendBookList() {
        if (!m_isBookLoading) {
            m_isBookLoading = true;
            // The page number is sent as a string; every caller shown here resets m_curpage to 1
            // before calling, and it grows by one after each success.
            M_Doc88Api.m_recommendBookNew(m_curpage + "", new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String str) {
                    try {
                        //保存缓存文件
                        if (m_curpage == 1) {
                            // Only page 1 is written, matching what m_loadLocalData reads back as
                            // the startup list.
                            M_FileService m_fileService = new M_FileService();
                            m_fileService.saveToWhere(M_FileService.makeFileDir(M_AppContext.getInitFileSavePath() + "recommendBookList.ini"), str);
                        }
                        // Each success replaces the whole list with the parsed page rather than
                        // appending to it.
                        m_booklistCategories = M_BooklistCategoryJsonParser.m_getBooklistCategories(str);

                        if (m_bookCategoryViewAdapter != null) {
                            //刷新列表
                            m_bookCategoryViewAdapter.notifyDataSetChanged();
                        }
                        //设置加载成功时页码增加
                        m_curpage++;
                        //换为未刷新状态
                        m_isBookLoading = false;
                        // Same last-finisher rule as the banner request: the spinner stops and the
                        // banner and list are rebuilt only once both flags are clear.
                        if (m_isTopLoading == false && m_isBookLoading == false) {
                            m_pull_to_refresh.setRefreshing(false);
                            //延时一秒让刷新结束的动画完成
                            m_pull_to_refresh.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //初始化推荐书单列表
                                    m_initRecommentBookList();
                                    //初始化推荐书单顶部轮播
                                    m_initRecommentTop();
                                }
                            }, 1000);
                        }

                    } catch (JSONException e) {
                        // On a parse error the loading state is cleared. The page number and
                        // the current list stay as they were.
                        e.printStackTrace();
                        //换为未刷新状态
                        m_isBookLoading = false;
                        // The waiting indicator is hidden here even if the banner request is still
                        // running.
                        m_hideWaiting();
                        if (m_isTopLoading == false && m_isBookLoading == false) {
                            m_pull_to_refresh.setRefreshing(false);
                        }
                    }

                }

                // On a network failure the page counter and the list stay unchanged; the
                // disconnect overlay is shown only if there is no list to display.
                @Override
                public void onFailure(Exception e, Request request) {
                    //隐藏等待
                    m_hideWaiting();
                    //换为未刷新状态
                    m_isBookLoading = false;
                    //如果没有数据,加载错误的背景
                    if (m_booklistCategories.size() == 0) {
                        //显示断开网络连接视图
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    if (m_isTopLoading == false && m_isBookLoading == false) {
                        //结束刷新
                        m_pull_to_refresh.setRefreshing(false);
                    }

                }
            });
        }

    }

    /**
     * 初始化推荐书单顶部轮播
     */
    private void m_initRecommentTop() {
        // Returns early when the fragment has no host activity, because inflating the header and
        // starting activities need it.
        if (getActivity() == null) {
            return;
        }
        //初始化轮播图片地址集合
        List<String> urls = new ArrayList<>();
        // Each banner image URL is the web root followed by the model's picture path; a null
        // banner list yields an empty URL list, so the banner gets no pages.
        if (m_bookBannerModels != null) {
            for (M_DocBannerModel urlImage : m_bookBannerModels) {
                urls.add(M_AppContext.getWebRoot() + urlImage.m_picture);
            }
        }
        //-----------------------创建轮播视图-----------------//
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the list's parent with attachToRoot false gives the header layout params of that
        // parent's type without adding it there; the header is attached to the adapter at the end
        // instead. A new header and banner are built on every call.
        View header = layoutInflater.inflate(R.layout.view_suggest_booklist_banner, (ViewGroup) m_suggest_books_list.getParent(), false);
        m_suggest_booklists_banner = (ConvenientBanner) header.findViewById(R.id.suggest_books_banner);

        Point screnn = M_ScreenUtils.getScreenSize(getContext()); // 屏幕信息

        if (null != screnn) {
            int screenWidth = screnn.x;
            // The banner height is set to 0.28 of the screen width to keep a fixed aspect ratio: a
            // 1080-pixel-wide screen gives (int)(1080 times 0.28) = 302 pixels. When the screen
            // size can't be read, the layout's own height is kept.
            ViewGroup.LayoutParams layoutParams = m_suggest_booklists_banner.getLayoutParams();
            //高宽等比适配
            layoutParams.height = (int) (screenWidth * 0.28);
            m_suggest_booklists_banner.setLayoutParams(layoutParams);
        }

        // Each page gets a LocalImageHolderView from the creator; the two drawables are the
        // unselected and selected indicator dots, and startTurning(5000) advances the pages
        // automatically every 5000 ms.
        m_suggest_booklists_banner.setPages(
                new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override

                    public LocalImageHolderView createHolder() {

                        return new LocalImageHolderView();

                    }

                }, urls)
                //设置两个点图片作为翻页指示器，不设置则没有指示器
                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                //设置翻页效果
                .setPageTransformer(new DefaultTransformer())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        MobclickAgent.onEvent(getActivity(), "recommend_doc_top_click");
                        // The first event is logged for every click; the bounds check guards
                        // against a position outside the current banner list, such as after the
                        // field was replaced by a shorter list.
                        if (m_bookBannerModels != null && position < m_bookBannerModels.size()) {
                            MobclickAgent.onEvent(getActivity(), "booklist_banner_click");
                            // m_push selects the target screen: booklist passes the book id, task
                            // passes the task id, and H5 opens a web view with the URL, title,
                            // sharing and login extras. Any other value logs the events and opens
                            // nothing.
                            if ("booklist".equals(m_bookBannerModels.get(position).m_push)) {
                                Intent intent = new Intent(getActivity(), M_BookListDetailActivity.class);
                                intent.putExtra("book_id", m_bookBannerModels.get(position).m_book_id);
                                getActivity().startActivity(intent);
                            } else if ("task".equals(m_bookBannerModels.get(position).m_push)) {
                                Intent intent = new Intent(getActivity(), M_TaskDetailActivity.class);
                                intent.putExtra("task_id", m_bookBannerModels.get(position).m_task_id);
                                getActivity().startActivity(intent);
                            } else if ("H5".equals(m_bookBannerModels.get(position).m_push)) {
                                Intent intent = new Intent(getActivity(), M_WebViewActivity.class);
                                intent.putExtra("url", m_bookBannerModels.get(position).m_url);
                                intent.putExtra("title", m_bookBannerModels.get(position).m_title);
                                intent.putExtra("share", m_bookBannerModels.get(position).m_share);
                                intent.putExtra("login", m_bookBannerModels.get(position).m_login);
                                intent.putExtra("share_content", m_bookBannerModels.get(position).m_share_content);
                                intent.putExtra("share_title", m_bookBannerModels.get(position).m_share_title);
                                startActivity(intent);
                            }
                        }
                    }
                })
                .startTurning(5000);

        // Installing the banner as the adapter's header makes it scroll with the list as its first
        // row.
        if (m_bookCategoryViewAdapter != null) {
            //设置列表头部轮播
            m_bookCategoryViewAdapter.setHeaderView(header);
        }
    }

    /**
     * 本地轮播的内部类
     */
    public class LocalImageHolderView implements Holder<String> {
        /**
         * Holds the view made by createView so UpdateUI can load the page's image into it.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //用代码创建图片视图
            imageView = new ImageView(context);
            // FIT_XY stretches the image to fill the banner in both directions, matching the
            // height set in m_initRecommentTop.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;

        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Glide loads the page's URL asynchronously into the image view stored by createView.
            Glide.with(getContext()).load(data).into(imageView);
        }

    }

    /**
     * 初始化推荐书单列表相关内容
     */
    private void m_initRecommentBookList() {
        //如果加载数据失败,显示默认图片
        if (m_booklistCategories.size() == 0) {
            // With an empty list only the waiting indicator is hidden when online; offline the
            // disconnect overlay is shown too. The no-data overlay is never shown here, only
            // hidden in the non-empty branch.
            if (M_BaseUtil.isNetworkAvailable()) {
                m_hideWaiting();
            } else {
                m_hideWaiting();
                //显示断开网络连接视图
                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            }
        } else {
            // Non-empty: both overlays are hidden before the adapter gets the list through
            // setNewData, which is how list objects assigned by the loaders reach the screen.
            if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                m_no_data_layout.setVisibility(View.GONE);
            }

            if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                m_disconnect_internet_layout.setVisibility(View.GONE);
            }
            //隐藏等待
            m_hideWaiting();
            //给适配器加载最新的data数据
            m_bookCategoryViewAdapter.setNewData(m_booklistCategories);
        }
    }

    private void m_onAddClick(View view) {
        // Guests are sent to the login screen through the host activity with request code 777, so
        // any result arrives at the activity; for a signed-in user the menu opens only if no open
        // or close animation is running.
        if (M_AppContext.isDefaultUser()) {
            //1.判断是否登录，未登录之前跳转到登录页面；已登录则执行新增书单的相关逻辑
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivityForResult(intent, 777);
        } else if (!m_isAnimation) {
            // Set before anything is shown so repeated taps during the animation are ignored; it
            // is cleared when the 180 ms overlay fade ends.
            m_isAnimation = true;
            m_suggest_books_add_close.setVisibility(View.VISIBLE);
            m_suggest_books_add_from_my_library.setVisibility(View.VISIBLE);
            m_suggest_books_add_from_doc88.setVisibility(View.VISIBLE);
            m_suggest_books_add_from_my_folder.setVisibility(View.VISIBLE);
            m_hide_view.setVisibility(View.VISIBLE);
            // Tapping the dimmed overlay closes the menu the same way as the close button.
            m_hide_view.setOnClickListener(this::m_onAddCloseClick);
            m_suggest_books_add.setVisibility(View.GONE);

            //让布局飞入的动画
            showFebAnim(1.36f, 280, m_suggest_books_add_from_my_library);
            //让布局飞入的动画
            showFebAnim(2.56f, 200, m_suggest_books_add_from_doc88);
            //让布局飞入的动画
            showFebAnim(3.76f, 120, m_suggest_books_add_from_my_folder);
            // The items start 1.36, 2.56 and 3.76 of their own height lower and rise in 280, 200
            // and 120 ms, so the farthest item moves fastest; the end of this 180 ms overlay fade
            // clears the animation flag.
            AlphaAnimation alpha0To1 = new AlphaAnimation(0f, 1f);
            alpha0To1.setDuration(180);
            alpha0To1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_hide_view.startAnimation(alpha0To1);
        }
    }

    private void m_onAddCloseClick(View view) {
        // Runs only when no animation is active, so a close tap during the opening animation is
        // ignored. The three items slide down by the same offsets used to open them and hide
        // themselves when done.
        if (!m_isAnimation) {
            m_isAnimation = true;
            //布局飞出的动画
            hideFebAnim(1.36f, m_suggest_books_add_from_my_library);
            hideFebAnim(2.56f, m_suggest_books_add_from_doc88);
            hideFebAnim(3.76f, m_suggest_books_add_from_my_folder);
            AlphaAnimation alpha1To0 = new AlphaAnimation(1f, 0f);
            alpha1To0.setDuration(200);
            alpha1To0.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The close button and overlay are hidden only after the 200 ms fade so they
                    // stay visible during it; the flag is cleared last to allow the next open.
                    m_suggest_books_add_close.setVisibility(View.GONE);
                    m_hide_view.setVisibility(View.GONE);
                    m_isAnimation = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_hide_view.startAnimation(alpha1To0);
            // The add button comes back immediately, not after the fade.
            m_suggest_books_add.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the event, opens the chooser through the host activity with request code 716, then
     * closes the menu; the close runs only if no animation is in progress.
     */
    private void m_onAddDoc88Click(View view) {
        MobclickAgent.onEvent(getActivity(), "recommend_booklist_create_add_fro_doc88_click");
        Intent intent = new Intent(getActivity(), M_AddBookListFromDoc88Activity.class);
        getActivity().startActivityForResult(intent, 716);
        m_onAddCloseClick(view);
    }

    /**
     * Same flow as m_onAddDoc88Click with a different event and target activity, also using
     * request code 716.
     */
    private void m_onAddGroupClick(View view) {
        MobclickAgent.onEvent(getActivity(), "recommend_booklist_create_add_fro_group_click");
        Intent intent = new Intent(getActivity(), M_AddBookListFromGroupActivity.class);
        getActivity().startActivityForResult(intent, 716);
        m_onAddCloseClick(view);
    }

    /**
     * Same flow as m_onAddDoc88Click for the my-documents source, again with request code 716.
     */
    private void m_onAddDocClick(View view) {
        MobclickAgent.onEvent(getActivity(), "recommend_booklist_create_add_fro_my_doc_click");
        Intent intent = new Intent(getActivity(), M_AddBookListFromMyDocActivity.class);
        getActivity().startActivityForResult(intent, 716);
        m_onAddCloseClick(view);
    }

    /**
     * Unregisters before the base teardown, balancing the registration in onCreate so the bus
     * holds no reference to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Despite the name, starts the intent with startActivity on the host activity, so no request
     * code is set and no result comes back.
     */
    public void m_startActivityForResult(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * 点击连接网络,刷新页面
     *
     * @param view
     */
    private void m_clickToRefresh(View view) {
        //如果网络可用
        if (M_BaseUtil.isNetworkAvailable()) {
            // The tapped view is the disconnect overlay; it is hidden only when the network is
            // available and the reload has started, otherwise it stays and a toast is shown while
            // the fragment is attached.
            m_reload();
            view.setVisibility(View.GONE);
        } else {
            //不能使用,显示提示
            if (isAdded()) {
                m_toast(getString(R.string.network_error));
            }
        }
    }

    /**
     * 重新加载书单
     */
    public void m_reload() {
        // Resetting the page lets the list request fetch page 1 and refresh its cache; each
        // request is skipped if its flag shows one already running, while the waiting indicator is
        // shown in any case.
        m_curpage = 1;
        m_loadRecommendTop();
        m_loadRecommendBookList();
        //显示等待
        m_showWaiting();
    }

    /**
     * 飞入的动画
     *
     * @param height
     */
    public void showFebAnim(float height, int duration, View view) {
        // Y goes from height times the view's own height down to 0, so 1.36 starts the item 1.36
        // view-heights below its place; X does not move.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, height,
                Animation.RELATIVE_TO_SELF, 0f);
        // Scales from 0 to full size in both axes around a pivot at the right edge and vertical
        // center of the view (type 1 is Animation.RELATIVE_TO_SELF), so the item grows out of its
        // right side while sliding up.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0F, 1.0F, 0F, 1.0F, 1, 1.0F, 1, 0.5F);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        // The set applies one duration to both animations, and the true argument makes them share
        // the set's interpolator.
        animationSet.setDuration(duration);
        view.startAnimation(animationSet);
    }

    /**
     * 隐藏的动画
     *
     * @param height
     */
    public void hideFebAnim(float height, View view) {
        // The reverse slide: from its place down by height times its own height over 180 ms,
        // without scaling.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, height);
        translateAnimation.setDuration(180);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding in onAnimationEnd keeps the item visible while it slides; a view
                // animation does not move the view itself, so without this it would reappear in
                // place when the animation ends.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translateAnimation);
    }
}
