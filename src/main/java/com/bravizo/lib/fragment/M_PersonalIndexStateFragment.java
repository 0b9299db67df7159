/*
 * Shows the activity ("dynamic") tab of a member's personal page as a paged list loaded by
 * m_getPersonalDynamic. onCreateView reads member_id, builds the adapter and list, and asks for
 * the first page. Later pages come from load-more or m_onBottomDo through m_loadNews, which
 * m_isLoading guards. Each request records the generation it was sent in. m_reload bumps the
 * generation, clears the list and starts again at page 1, so replies to older requests are
 * dropped. A publish screen started from the empty placeholder triggers m_reload when it returns
 * result 1. Static accessors share one instance, as in the other personal-index tabs.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_NewsPublishActivity;
import com.bravizo.lib.adapter.M_PersonalIndexNewsAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.model.scorllstate.M_Scroll;
import com.bravizo.lib.parser.M_NewsJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class M_PersonalIndexStateFragment extends M_BaseFragment {

    private ViewGroup m_fragment_view;
    public static M_PersonalIndexStateFragment m_fragment = null;
    private RecyclerView m_personal_index_state_list;
    private String m_member_id;
    M_PersonalIndexNewsAdapter m_newsAdapter;
    /**
     * The next page to request, starting at 1. It rises only when parseNewsJsonStr returns true.
     */
    int m_curpage = 1;
    public boolean m_isLoading = false;
    /**
     * Generation counter. Each request captures it when sent, and m_reload increments it so that
     * callbacks still in flight see a different value and do nothing.
     */
    private int m_request_gen = 0;
    public List<M_News> m_show_news = new ArrayList<>();

    public static M_PersonalIndexStateFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalIndexStateFragment();
        }
        return m_fragment;
    }
    public static M_PersonalIndexStateFragment getNewInstance() {
        m_fragment = new M_PersonalIndexStateFragment();
        return m_fragment;
    }

    public static void m_destory() {
        m_fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataSynEvent(M_Scroll scroll) {
        scroll.getState();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated once and reused, but adapter setup and the first load run on
        // every call.
        if(m_fragment_view == null) {
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view =  (ViewGroup) inflater.inflate(R.layout.fragment_personal_index_state, null), savedInstanceState);
        }
        m_personal_index_state_list = (RecyclerView) m_bindView(getActivity(),m_fragment_view,R.id.personal_index_state_list);
        m_member_id = getActivity().getIntent().getStringExtra("member_id");

        m_initAdapter();
        m_initRecyclerView();
        m_loadNews();
        return m_fragment_view;
    }




    private void m_initAdapter(){

        m_newsAdapter = new M_PersonalIndexNewsAdapter(getActivity(), m_show_news);
        //初始化上拉更多
        m_newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadNews();
                }else {
                    if(isAdded()) m_toast(getString(R.string.network_error));
                    m_newsAdapter.loadMoreEnd();
                }
            }
        }, m_personal_index_state_list);
    }

    private void m_initRecyclerView() {
        m_personal_index_state_list.setAdapter(m_newsAdapter);
        m_personal_index_state_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
    }
    //底部到了的操作
    public void m_onBottomDo(){
        //加载更多操作
        m_loadNews();

    }
    /**
     * Returns 0 until onCreateView has bound the list.
     */
    public int m_getHeight() {
        if (m_personal_index_state_list!=null) return m_personal_index_state_list.getHeight();
        else return 0;
    }

    private void m_loadNews() {
        if (m_isLoading == false) {
            m_isLoading = true;
            final int gen = m_request_gen;

            M_Doc88Api.m_getPersonalDynamic(m_member_id, m_curpage+"", false,new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // A stale reply returns before touching m_isLoading, which now belongs to the
                    // newer request. Example: a page 3 request is sent at generation 0, m_reload
                    // moves to generation 1 and requests page 1, then the page 3 reply arrives and
                    // is ignored rather than added to the cleared list.
                    if (gen != m_request_gen) return;
                    if (parseNewsJsonStr(data)) m_curpage +=1;
                    m_isLoading = false;
                    M_BaseActivity activity = ((M_BaseActivity) getActivity());
                    if (activity != null) {
                        activity.m_hideWaiting();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    e.printStackTrace();
                    // A stale failure is only logged. Adapter state and the toast are left to the
                    // current request.
                    if (gen != m_request_gen) return;
                    m_isLoading = false;
                    m_newsAdapter.loadMoreFail();
                    if(isAdded()) m_toast(getResources().getString(R.string.network_error));
                }
            });
        }
    }

    public  boolean parseNewsJsonStr(String result){
        try {
            List<M_News> m_show_news_tmp = M_NewsJsonParser.m_getNewsList(result);
            // The placeholder shows only when this page is empty and nothing has built up yet. A
            // null member_id or the signed-in member's own id gets the button that opens the
            // publish screen.
            if(m_show_news_tmp.size() == 0 && m_show_news.size() == 0){
                if (m_member_id==null||
                (M_AppContext.getM_user().getM_member_id()!=null&&M_AppContext.getM_user().getM_member_id().equals(m_member_id))){
                    m_show_placeholder_no_data_view(R.layout.placehodler_no_data_personal_index,"去发动态", new M_BaseActivity.M_NoData_btnClick() {
                        @Override
                        public void m_click_do() {
                            m_toast("去发动态");
                            Intent intent;
                            intent = new Intent(getContext(), M_NewsPublishActivity.class);
                            // Request code 727 is matched in onActivityResult to reload after
                            // publishing.
                            startActivityForResult(intent,727);
                        }
                    });
                }else {
                    m_show_placeholder_no_data_view(R.layout.placehodler_no_data_personal_index);
                }
            }else {
                m_remove_placeholder_view();
                for (int i = 0;i<m_show_news_tmp.size();i++){
                    M_News news = m_show_news_tmp.get(i);
                    // Only entries of type 2, 5, 6 or 15 are kept. Other types are dropped but
                    // still count toward the page being non-empty.
                    if (news.m_ml_type ==2){
                        m_show_news.add(news);
                    }
                    if (news.m_ml_type ==5){
                        m_show_news.add(news);
                    }
                    if (news.m_ml_type ==6){
                        m_show_news.add(news);
                    }
                    if (news.m_ml_type ==15){
                        m_show_news.add(news);
                    }
                }
                // An empty page marks the end of the list. It still returns true, so m_curpage
                // advances past it.
                if (m_show_news_tmp.size() == 0 ) {
                    m_newsAdapter.loadMoreEnd();
                }else {
                    if (m_newsAdapter != null) {
                        m_newsAdapter.setNewData(m_show_news);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            m_newsAdapter.loadMoreFail();
            // Returning false leaves m_curpage unchanged, so the next attempt requests the same
            // page.
            return false;
        }
        return true;
    }
    /**
     * Clears shown entries and restarts from page 1. A reply to a request still in flight is
     * ignored.
     */
    public void m_reload(){
        // The list is cleared, the generation bumped and the loading flag reset before the
        // request. Without the reset, a request still in flight would make m_loadNews do nothing.
        m_show_news.clear();
        m_request_gen++;
        m_isLoading = false;
        m_curpage = 1;
        m_loadNews();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the publish screen means the list should restart from page 1.
        if (requestCode == 727&&resultCode == 1){
            m_reload();
        }
    }
}
