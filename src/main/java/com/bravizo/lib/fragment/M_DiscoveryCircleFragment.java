/*
 * Shows a pull-to-refresh feed of news items fetched page by page, keeping only items whose
 * m_ml_type is 15. onCreateView binds the views and wires pull-to-refresh, the retry layout, the
 * back-to-top button and the add button, then starts the first load when the network is available.
 * m_loadNews requests page m_curpage and hands the response to parseNewsJsonStr. That method fills
 * m_show_news and switches between the list, the no-data layout and the disconnected layout.
 * m_isLoading blocks overlapping requests, m_circle_is_end blocks any further ones, and m_totalDy
 * tracks scrolling to decide when the back-to-top button shows.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_NewsPublishActivity;
import com.bravizo.lib.adapter.M_PersonalIndexNewsAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_SoftKeyBoardListener;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.parser.M_NewsJsonParser;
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

public class M_DiscoveryCircleFragment extends M_BaseFragment {
    /**
     * Holds the instance most recently created by the factories or passed through onCreate;
     * getInstance returns it.
     */
    public static M_DiscoveryCircleFragment m_fragment;
    private View m_fragment_view;
    private RecyclerView m_discover_doc88_circle_list;
    private RecyclerView.OnScrollListener m_scroll_listener;
    M_PersonalIndexNewsAdapter m_newsAdapter;
    int m_curpage = 1;//当前页码数
    public boolean m_isLoading = false;//标志当前是否正在加载
    public List<M_News> m_show_news = new ArrayList<>();//当前显示的新闻列表
    private PullToRefreshView m_discover_circle_refresh;
    private FrameLayout m_disconnect_internet_layout;//断网布局
    private FrameLayout m_no_data_layout;//无数据布局
    private View dialog_waiting_progress_circle;//等待进度条
    private ImageView m_back_to_top;
    /**
     * Once true, m_loadNews sends nothing until m_reload or m_clickToRefresh sets it back to
     * false.
     */
    private boolean m_circle_is_end = false;
    /**
     * Vertical scroll distance in pixels summed from every onScrolled call; the back-to-top button
     * resets it to 0.
     */
    private int m_totalDy = 0;

    public static M_DiscoveryCircleFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_DiscoveryCircleFragment();
        }
        return m_fragment;
    }

    /**
     * Always replaces the static instance with a new one, unlike getInstance.
     */
    public static M_DiscoveryCircleFragment getNewInstance() {
        m_fragment = new M_DiscoveryCircleFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_fragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M_ZLog.log("\u521d\u59cb\u5316doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // The inflated view is kept and reused, but its children are rebound and the listeners
        // reattached on every call.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_discover_doc88_circle, null);
        }

        m_discover_doc88_circle_list = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.discover_doc88_circle_list);
        m_discover_circle_refresh = (PullToRefreshView) m_bindView(getActivity(), m_fragment_view, R.id.discover_circle_refresh);


        m_disconnect_internet_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view, R.id.discover_circle_disconnect_internet_layout);
        m_no_data_layout = (FrameLayout) m_bindView(getActivity(), m_fragment_view, R.id.discover_circle_no_data_layout);

        m_back_to_top = (ImageView) m_bindView(getActivity(), m_fragment_view, R.id.discover_circle_back_to_top);

        dialog_waiting_progress_circle = m_bindView(getActivity(), m_fragment_view, R.id.dialog_waiting_progress_circle);

        // Routes taps on the add button to m_add_news through a method reference.
        m_bindView(getActivity(), m_fragment_view, R.id.discover_add_circle).setOnClickListener(this::m_add_news);

//        点击断网布局刷新
        m_bindView(getActivity(), m_fragment_view, R.id.discover_circle_disconnect_internet_layout).setOnClickListener(this::m_clickToRefresh);

        // After a 1000 ms delay the refresh is checked again. A refresh cancelled during that wait
        // loads nothing. m_isLoading is not cleared here, so while another request is running,
        // m_loadNews returns without sending. Resetting m_curpage to 1 makes parseNewsJsonStr
        // clear the list before adding the new page.
        m_discover_circle_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_discover_circle_refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (M_BaseUtil.isNetworkAvailable()) {
                            if (m_discover_circle_refresh.getRefreshing()) {
                                m_curpage = 1;
                                m_loadNews();
                            }
                        } else {
                            // Offline, the spinner stops. The disconnected layout shows only when
                            // nothing is listed, and the no-data layout is hidden so the two never
                            // overlap.
                            m_discover_circle_refresh.setRefreshing(false);
                            if (m_show_news.size() == 0) {
                                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                    m_no_data_layout.setVisibility(View.GONE);
                                }
                            }
                            M_Toast.showToast(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onCancel() {
                m_isLoading = false;
            }
        });

        // The first load shows the waiting view. Offline with an empty list, the disconnected
        // layout is shown instead and no request is sent.
        if (M_BaseUtil.isNetworkAvailable()) {
//            显示等待进度条
            m_showWaiting();
            m_loadNews();
        } else if (m_show_news.size() == 0) {
            m_disconnect_internet_layout.setVisibility(View.VISIBLE);
        }

        m_back_to_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the distance count matches the jump to the first item, so the button
                // hides again once scrolling resumes.
                m_totalDy = 0;
                m_discover_doc88_circle_list.scrollToPosition(0);
            }
        });

        m_init_RVAdapter();
        m_init_RV();

//        监听隐藏软键盘的操作，隐藏之后关闭输入框弹窗
        if (getActivity() instanceof M_BaseActivity) {
            M_SoftKeyBoardListener.m_setListener((M_BaseActivity) (getActivity()), new M_SoftKeyBoardListener.M_OnSoftKeyBoardChangeListener() {
                public void m_keyBoardShow(int height) {

                }

                public void m_keyBoardHide(int height) {
                    if (m_newsAdapter != null) {
                        m_newsAdapter.m_hideInputPopupWindow();
                    }
                }
            });
        }
        return m_fragment_view;
    }

    //    设置适配器
    private void m_init_RVAdapter() {
        // The adapter is built over m_show_news, the list that parseNewsJsonStr fills.
        m_newsAdapter = new M_PersonalIndexNewsAdapter(getActivity(), m_show_news);
        m_newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // When offline, only a toast appears and no request is made for the next page.
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadNews();
                } else {
                    M_Toast.showToast(getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
                }
            }

        }, m_discover_doc88_circle_list);

        m_newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    private void m_init_RV() {
        m_discover_doc88_circle_list.setAdapter(m_newsAdapter);
        M_MyLinearLayoutManager layoutManager = new M_MyLinearLayoutManager(getContext(), M_MyLinearLayoutManager.VERTICAL, false);
        m_discover_doc88_circle_list.setLayoutManager(layoutManager);
        // Removing the old listener before adding a new one keeps a single listener when
        // onCreateView runs again; on the first run the field is still null.
        m_discover_doc88_circle_list.removeOnScrollListener(m_scroll_listener);
        m_discover_doc88_circle_list.addOnScrollListener(m_scroll_listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                m_scroll_do(recyclerView, dy);
            }
        });
    }

    public void m_scroll_do(RecyclerView recyclerView, int dy) {
        m_totalDy += dy;
        M_ZLog.log("list_Height" + m_totalDy);
        // The threshold is twice the list's height (a shift left by one). Example: with a height
        // of 800 the limit is 1600, so after 1700 px of downward scroll the button shows, and it
        // hides again once the total falls to 1600 or less.
        if (m_totalDy > (recyclerView.getHeight() << 1)) {
            m_back_to_top.setVisibility(View.VISIBLE);
        } else {
            m_back_to_top.setVisibility(View.GONE);
        }
    }

    /*
     * 加载新闻的网络请求
     *
     * */
    private void m_loadNews() {
        // Skips the request while one is running or after the feed is marked ended. The page
        // number goes out as a string, with null as the first argument.
        if (!m_isLoading && !m_circle_is_end) {
            m_isLoading = true;
            M_Doc88Api.m_getPersonalOtherDynamic(null, m_curpage + "", new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    // Parsing runs before the increment, so parseNewsJsonStr still sees the page
                    // just fetched; clearing on page 1 depends on this order.
                    parseNewsJsonStr(result);
                    m_curpage++;
                    m_isLoading = false;
//                    下拉刷新关闭
                    m_discover_circle_refresh.setRefreshing(false);
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    /**
                     * 关闭等待
                     */
                    m_hideWaiting();
//                    下拉刷新关闭
                    m_discover_circle_refresh.setRefreshing(false);
                    // On failure load-more is ended and m_curpage is not advanced, so a later pull
                    // or retry asks for the same page.
                    m_newsAdapter.loadMoreEnd();
                    if (m_show_news.size() == 0) {
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    // isAdded guards getResources, which needs the fragment attached to an
                    // activity.
                    if (isAdded()) m_toast(getResources().getString(R.string.network_error), 0);
                    m_isLoading = false;
                    e.printStackTrace();
                }
            });
        }
    }

    /***
     * 网络请求结束后将返回的新闻数据添加到列表中的方法
     * @param newsJsonStr 新闻数据的json字符串
     */
    public void parseNewsJsonStr(String newsJsonStr) {
//        第一页时清空列表
        if (m_curpage == 1) {
            // Page 1, whether from the first load, a pull or a reload, replaces the old items
            // instead of appending to them.
            m_show_news.clear();
        }
        try {
//            解析json字符串
            List<M_News> news = M_NewsJsonParser.m_getNewsList(newsJsonStr);

//            将解析完的数据放进数据适配器显示
            if (news.size() > 0) {
                for (int i = 0; i < news.size(); i++) {
                    M_News news_ = news.get(i);
                    // Only items of type 15 are kept. Example: a page of 10 items with 3 of type
                    // 15 appends 3. A page with none of that type adds nothing yet still counts as
                    // non-empty, so loadMoreEnd is not called.
                    if (news_.m_ml_type == 15)
                        m_show_news.add(news_);
                }
                if (news.size() == 0) {
                    m_circle_is_end = true;
                }
                // Exactly one state is left visible: the no-data layout when nothing is kept,
                // otherwise the list with both placeholder layouts hidden.
                if (m_show_news.size() == 0) {
                    m_no_data_layout.setVisibility(View.VISIBLE);
                    if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                        m_disconnect_internet_layout.setVisibility(View.GONE);
                    }
                } else {
                    if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                        m_no_data_layout.setVisibility(View.GONE);
                    }
                    if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                        m_disconnect_internet_layout.setVisibility(View.GONE);
                    }
                }
                if (m_newsAdapter != null) {
                    // Hands the adapter the current m_show_news, so after m_reload replaces the
                    // list the adapter switches to the new one.
                    m_newsAdapter.setNewData(m_show_news);
                }
            } else {
                // An empty parsed page ends load-more; the caller still advances m_curpage.
                m_newsAdapter.loadMoreEnd();
            }
            m_hideWaiting();

        } catch (JSONException e) {
            e.printStackTrace();
            m_newsAdapter.loadMoreFail();
            m_hideWaiting();
            // After a JSON error the field is replaced by a new empty list, so the check below
            // always takes the no-data branch.
            m_show_news = new ArrayList<>();
            if (m_show_news.size() == 0) {
                m_no_data_layout.setVisibility(View.VISIBLE);
                if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                    m_disconnect_internet_layout.setVisibility(View.GONE);
                }
            } else {
                if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                    m_no_data_layout.setVisibility(View.GONE);
                }
                if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                    m_disconnect_internet_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    //    添加动态的方法
    public void m_add_news(View view) {
        MobclickAgent.onEvent(getActivity(), "discover_circle_state");
        // A default user is sent to login with request code 777, and any other user to the publish
        // screen with 727. Both are started from the activity, so results return to the activity.
        if (M_AppContext.isDefaultUser()) {
            Intent intent = new Intent(getActivity(), M_LoginMainActivity.class);
            getActivity().startActivityForResult(intent, 777);
        } else {
            Intent intent = new Intent(getActivity(), M_NewsPublishActivity.class);
            getActivity().startActivityForResult(intent, 727);
        }
    }

    public void m_reload() {
        if (M_BaseUtil.isNetworkAvailable()) {
            // Resets paging and state and swaps in an empty list. The adapter keeps showing the
            // old items until parseNewsJsonStr passes it the new list.
            m_show_news = new ArrayList<>();//当前显示的新闻列表
            m_curpage = 1;
            // Clearing m_isLoading lets this reload start even while an earlier request is still
            // pending.
            m_isLoading = false;
            m_circle_is_end = false;
            m_loadNews();
        } else {
            M_Toast.showToast(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 再次尝试获取
     */
    private void m_clickToRefresh(View view) {
        // Hides the tapped disconnected layout and shows the waiting view once the reload has been
        // sent; offline, only a toast appears.
        if (M_BaseUtil.isNetworkAvailable()) {
            m_curpage = 1;
            m_isLoading = false;
            m_circle_is_end = false;
            m_reload();
            view.setVisibility(View.GONE);
//            显示等待进度条
            m_showWaiting();
        } else {
            M_Toast.showToast(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    //  显示等待进度条
    @Override
    public void m_showWaiting() {
        if (dialog_waiting_progress_circle != null) {
            // Runs only from GONE, so repeated calls do not restart the fade. The view's
            // background must be an AnimationDrawable for the cast; its frames start first and
            // then the view fades in over 300 ms.
            if (dialog_waiting_progress_circle.getVisibility() == View.GONE) {
                ((AnimationDrawable) dialog_waiting_progress_circle.getBackground()).start();
                dialog_waiting_progress_circle.setVisibility(View.VISIBLE);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(300);
                dialog_waiting_progress_circle.startAnimation(alphaAnimation);
            }
        }
    }

    @Override
    public void m_hideWaiting() {
        if (dialog_waiting_progress_circle != null) {
            if (dialog_waiting_progress_circle.getVisibility() == View.VISIBLE) {
                // The view stays VISIBLE until the 300 ms fade ends and then turns GONE with its
                // frames stopped. A m_showWaiting call during the fade therefore does nothing.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                alphaAnimation.setDuration(300);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ((AnimationDrawable) dialog_waiting_progress_circle.getBackground()).stop();
                        dialog_waiting_progress_circle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                dialog_waiting_progress_circle.startAnimation(alphaAnimation);
            }
        }
    }
}
