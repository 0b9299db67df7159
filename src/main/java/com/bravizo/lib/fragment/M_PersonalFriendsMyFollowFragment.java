/*
 * Shows a paged list of followed friends fetched with list type "2", filling a RecyclerView
 * through a load-more adapter. onCreateView builds the adapter and starts a fresh load through
 * m_reloadFriends, which resets paging and calls m_loadFriends; the adapter's load-more listener
 * requests later pages. m_isLoading allows one request at a time, m_curpage holds the next page,
 * and m_load_generation lets callbacks from before the latest reload drop their results. When the
 * list stays empty, a placeholder button opens M_FriendSearchActivity. The static m_fragment slot
 * holds the instance from getInstance, and its visibility decides when the waiting indicator is
 * shown or hidden.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_FriendSearchActivity;
import com.bravizo.lib.adapter.M_PersonalFriendsListAdapter2;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.M_Friend;
import com.bravizo.lib.parser.M_FriendParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_PersonalFriendsMyFollowFragment extends M_BaseFragment {
    /**
     * Inflated once and kept, so a later onCreateView reuses the same tree and only rebinds the
     * list and adapter.
     */
    private ViewGroup m_fragment_view;
    private M_PersonalFriendsListAdapter2 m_adapter;
    private RecyclerView m_personal_friends_list;

    private boolean m_isLoading = false; //是否正在刷新
    private int m_curpage = 1; //初始化页码
    /**
     * Holds every page since the last reload and is the adapter's own data list, so setNewData
     * hands back the whole running list.
     */
    List<M_Friend> m_friends = new ArrayList<>();
    public static  M_PersonalFriendsMyFollowFragment m_fragment;
    private boolean m_has_more = true;
    /**
     * Incremented by each reload; each request captures it, and callbacks whose captured value no
     * longer matches return at once.
     */
    private int m_load_generation = 0;


    /**
     * Creates the shared instance only on first use; getNewInstance replaces it and m_destory
     * clears it.
     */
    public static M_PersonalFriendsMyFollowFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalFriendsMyFollowFragment();
        }
        return m_fragment;
    }
    public static M_PersonalFriendsMyFollowFragment getNewInstance() {
        m_fragment = new M_PersonalFriendsMyFollowFragment();
        return m_fragment;
    }
    public static void m_destory() {
        m_fragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the static instance's visibility hint, so the indicator is hidden only while that
        // instance is the visible page.
        if(m_fragment != null && m_fragment.getUserVisibleHint()) {
            m_hideWaiting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(m_fragment_view == null) {
            m_fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_personal_friends, null);
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view, savedInstanceState);
        }
       // Runs on every onCreateView: a new adapter is built and loading restarts from page one.
       m_personal_friends_list = (RecyclerView) m_fragment_view.findViewById(R.id.personal_friends_list);
       m_init_RVAdapter();
        m_init_RV();
        m_reloadFriends();
        return m_fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void m_init_RVAdapter() {

        // Passes false as the adapter's last argument, where the FollowMe fragment passes true.
        m_adapter = new M_PersonalFriendsListAdapter2(this.getActivity(), m_friends,false);
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Offline, no request is made and the footer is marked failed so load-more can be
                // triggered again.
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadFriends();
                } else {
                    M_Toast.showToast(M_PersonalFriendsMyFollowFragment.this.getContext(), "当前网络状态不良，请检查网络环境", Toast.LENGTH_SHORT);
                    m_adapter.loadMoreFail();
                }
            }
        }, m_personal_friends_list);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    private void m_init_RV() {
        m_personal_friends_list.setAdapter(m_adapter);
        m_personal_friends_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public void m_reloadFriends() {
        // Clearing m_isLoading lets this load start even while an older request is pending; the
        // generation bump makes that request's callbacks return without touching the list.
        m_isLoading = false;
        m_has_more = true;
        m_curpage = 1;
        m_load_generation++;
        m_friends.clear();
        m_adapter.setNewData(m_friends);
        m_loadFriends();

    }
    public void m_loadFriends() {
        // Proceeds only when no request is pending and m_has_more is still true.
        if (!m_isLoading & m_has_more) {
            m_isLoading = true;
            if (m_fragment != null && m_fragment.getUserVisibleHint()) {
                // Requires the host activity to be an M_BaseActivity, or the cast throws. The
                // indicator is shown only if that activity's waiting view is GONE, so an indicator
                // that is already showing is not shown again.
                if (((M_BaseActivity)getActivity()).getM_waiting_view().getVisibility() == View.GONE){
                    m_showWaiting();
                }
            }
            M_ZLog.log("m_loadNews page"+ m_curpage);

            // Pages above 50 are never requested; when m_curpage reaches 51 the footer is ended
            // without a network call.
            if (m_curpage <=50) {
                final int generation = m_load_generation;
                // Page number sent as a string, with list type "2".
                M_Doc88Api.m_get_friends(m_curpage + "", "2", new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        // Example: a reload while page 1 is in flight moves the generation from 1
                        // to 2, so the old response (captured 1) is discarded.
                        if (generation != m_load_generation) return;
                        try {

                            List<M_Friend> list  = M_FriendParser.m_getFriendList(t);
                            for (M_Friend item : list) {
                                m_friends.add(item);
                            }
                            // Checks the accumulated list, so the search placeholder appears only
                            // when nothing at all has loaded.
                            if (m_friends.size() == 0) { //如果没有数据提示
                                m_show_placeholder_no_data_btn("快去搜搜朋友吧", new  M_BaseActivity.M_NoData_btnClick() {
                                    @Override
                                    public void m_click_do() {
                                        // Records the search-button tap as an analytics event
                                        // before the search screen is started.
                                        MobclickAgent.onEvent(getActivity(),"personal_my_friend_search_click");
                                        Intent intent = new Intent(getActivity(), M_FriendSearchActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else { //移除没有数据占位图
                                m_remove_placeholder_view();
                                // Advances whenever the accumulated list is non-empty: 10 friends
                                // from page 1 set m_curpage to 2, and an empty page 2 still sets
                                // it to 3.
                                m_curpage = m_curpage + 1;
                            }

                            // An empty batch ends load-more; otherwise the full accumulated list
                            // is pushed back to the adapter.
                            if (list.size() > 0) {
                                if (m_adapter != null) {
                                    m_adapter.setNewData(m_friends);
                                }
                            } else {
                                m_adapter.loadMoreEnd();
                            }

                            // The flag is cleared on every exit path, so later loads are not
                            // blocked.
                            m_isLoading = false;
                            if (m_fragment != null && m_fragment.getUserVisibleHint()) {
                                m_hideWaiting();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            M_ZLog.log("json 解析异常");
                            m_isLoading = false;
                            m_adapter.loadMoreFail();
                            m_toast("系统异常，请退出后重试");
                            if (m_fragment != null && m_fragment.getUserVisibleHint()) {
                                m_hideWaiting();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        if (generation != m_load_generation) return;
                        m_isLoading = false;
                        // Unlike the FollowMe fragment, loadMoreFail runs only when items exist;
                        // an empty list gets the disconnect placeholder, whose tap runs a full
                        // reload.
                        if (m_friends.size() == 0) { //如果没有数据提示
                            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                                @Override
                                public void m_click_do() {
                                    m_reloadFriends();
                                }
                            });
                        } else {
                            m_adapter.loadMoreFail();
                        }
                        // getString needs an attached fragment, so after detach the toast is
                        // skipped.
                        if (isAdded()) {
                            m_toast(getString(R.string.network_error));
                        }
                        if (m_fragment != null && m_fragment.getUserVisibleHint()) {
                            m_hideWaiting();
                        }
                    }
                });
            } else {
                // At the page cap the flag is cleared and the footer ended, so the listener stops
                // asking for pages.
                m_isLoading = false;
                m_adapter.loadMoreEnd();
                if (m_fragment != null && m_fragment.getUserVisibleHint()) {
                    m_hideWaiting();
                }
            }
        }
    }

}
