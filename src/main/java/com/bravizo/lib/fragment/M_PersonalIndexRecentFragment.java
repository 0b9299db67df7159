/*
 * Shows the recent-activity tab of a member's personal page: a grid of recently read documents,
 * placed as a header above a paged list of reading-log entries. onCreateView binds the list, reads
 * member_id from the host activity's intent, builds both adapters and starts m_loadRecentData.
 * That request fills the grid, attaches the header, and then asks for the first log page. Later
 * pages come from the adapter's load-more listener or from m_onBottomDo. Both go through
 * m_loadRecentLog, which m_isLoading guards and which moves m_curpage forward only after a reply
 * parses. A static m_fragment holds the shared instance: getInstance creates it lazily,
 * getNewInstance replaces it and m_destory clears it.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.adapter.M_PersonalIndexNewsRecentlyAdapter;
import com.bravizo.lib.adapter.M_PersonalIndexRecentDocViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_ToShowDoc88F;
import com.bravizo.lib.model.scorllstate.M_Scroll;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.parser.M_NewsJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class M_PersonalIndexRecentFragment extends M_BaseFragment {

    private ViewGroup m_fragment_view;
    public static M_PersonalIndexRecentFragment m_fragment = null;
    private RecyclerView m_personal_index_recent_list;
    private RecyclerView m_personal_index_recent_grid;
    private String m_member_id;
    /**
     * The parsed reply replaces this list as a whole. Its size also decides, in parseNewsJsonStr,
     * whether the empty placeholder may appear.
     */
    List<M_Doc> m_recent_docs = new ArrayList<>();
    M_PersonalIndexRecentDocViewAdapter m_recentDocAdapter;
    M_PersonalIndexNewsRecentlyAdapter m_newsAdapter;
    /**
     * The next log page to request, starting at 1. It rises only after a reply for the current
     * page parses, so a failed page is requested again.
     */
    int m_curpage = 1;
    /**
     * Set while a log request is in flight, so repeated load-more or bottom-reached calls cannot
     * send a second request for the same page.
     */
    public boolean m_isLoading = false;
    /**
     * Set by parseNewsJsonStr when the reply is not valid JSON. The success callback reads it to
     * decide whether to advance the page.
     */
    private boolean m_parseFailed = false;
    /**
     * Holds the filtered entries from every page loaded so far. The news adapter is built over
     * this same list and is handed it again on each page.
     */
    public List<M_News> m_show_news = new ArrayList<>();
    private View m_recentlyHeader;

    public static M_PersonalIndexRecentFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalIndexRecentFragment();
        }
        return m_fragment;
    }
    public static M_PersonalIndexRecentFragment getNewInstance() {
        m_fragment = new M_PersonalIndexRecentFragment();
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

    @Subscribe(threadMode = ThreadMode.ASYNC)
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
        // The root is inflated only on the first call and then kept. The inner assignment passes
        // the new layout to super.onCreateView, whose return value then replaces the field.
        // Everything after this block runs on every call, so adapters are rebuilt and data
        // reloaded each time.
        if(m_fragment_view == null) {
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view =  (ViewGroup) inflater.inflate(R.layout.fragment_personal_index_recent, null), savedInstanceState);
        }
        m_personal_index_recent_list = (RecyclerView) m_bindView(getActivity(),m_fragment_view,R.id.personal_index_recent_list);
        // member_id may be null. parseNewsJsonStr treats a null id as the signed-in user's own
        // page.
        m_member_id = getActivity().getIntent().getStringExtra("member_id");

        // Order matters: the grid adapter must exist before the grid takes it, and both adapters
        // and the header must exist before loading starts, because the callbacks use them.
        m_initRecentRVAdapter();
        m_initRecentRV();
        m_initNewsRVAdapter();
        m_initNewsRecentRV();
        m_loadRecentData();
        return m_fragment_view;
    }

    private void m_initRecentRVAdapter() {
        m_recentDocAdapter = new M_PersonalIndexRecentDocViewAdapter(getActivity(),m_recent_docs,null);
    }

    private void m_initRecentRV() {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list's parent only for layout params, without attaching it. It is
        // attached later as the news adapter's header in m_setRecentDocsView.
        m_recentlyHeader = inflater.inflate(R.layout.view_recently_person_index, (ViewGroup)m_personal_index_recent_list.getParent(), false);
        m_personal_index_recent_grid = (RecyclerView) m_recentlyHeader.findViewById(R.id.personal_index_recent_grid);

        // The grid sits inside a header of the outer list, so its own nested scrolling is turned
        // off and the outer list does the scrolling.
        m_personal_index_recent_grid.setNestedScrollingEnabled(false);
        m_personal_index_recent_grid.setAdapter(m_recentDocAdapter);
        m_personal_index_recent_grid.setHasFixedSize(true);
        m_personal_index_recent_grid.setLayoutManager(new GridLayoutManager(getContext(), M_AppContext.m_document_grid_column));
    }
    private void m_initNewsRVAdapter() {
        m_newsAdapter = new M_PersonalIndexNewsRecentlyAdapter(getActivity(), m_show_news);
        //初始化上拉更多
        m_newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // When offline, no request is sent. A toast is shown only if the fragment is still
                // attached, and load-more is ended.
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadRecentLog();
                }else {
                    if(isAdded()) m_toast(getString(R.string.network_error));
                    m_newsAdapter.loadMoreEnd();
                }
            }
        }, m_personal_index_recent_list);
    }

    private void m_initNewsRecentRV() {
        m_personal_index_recent_list.setAdapter(m_newsAdapter);
        m_personal_index_recent_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
    }

    //底部到了的操作
    public void m_onBottomDo(){
        //加载更多操作
        m_loadRecentLog();

    }

    private void m_loadRecentData() {
        // On success the parsed docs replace m_recent_docs, the grid is updated, and only then is
        // the first log page requested. On failure or bad JSON the first log page is not requested
        // from here.
        M_Doc88Api.m_getPersonalRecentRead(m_member_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                M_ZLog.log("m_personal_recent=" + data);
                try {
                    m_recent_docs = M_DocJsonParser.m_getIndexRecentDoc(new JSONArray(data));
                    m_setRecentDocsView();
                    m_loadRecentLog();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                e.printStackTrace();
            }
        });
    }

    private void m_loadRecentLog() {
        if (m_isLoading == false) {
            m_isLoading = true;
            // The page number goes as a decimal string, for example "1" on the first call.
            M_Doc88Api.m_getPersonalRecentReadLog(m_member_id,m_curpage+"", new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    // Reset before each parse, so an earlier failed page does not stop this one
                    // from advancing the page.
                    m_parseFailed = false;
                    parseNewsJsonStr(data);
                    // Example: if page 2 fails to parse, m_curpage stays 2 and the next load-more
                    // asks for page 2 again.
                    if (!m_parseFailed) m_curpage +=1;
                    m_isLoading = false;
                    // The reply may arrive after the fragment is detached, when getActivity is
                    // null, so the waiting view is hidden only if an activity exists.
                    M_BaseActivity activity = ((M_BaseActivity) getActivity());
                    if (activity != null) {
                        activity.m_hideWaiting();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    e.printStackTrace();
                    m_isLoading = false;
                    if(isAdded()) m_toast(getString(R.string.network_error));
                    m_newsAdapter.loadMoreFail();
                }
            });
        }
    }

    public  void parseNewsJsonStr(String result){
        try {
            List<M_News> m_show_news_tmp = M_NewsJsonParser.m_getNewsList(result);
            // The placeholder shows only when this page is empty, no entries have built up and no
            // recent docs exist. If only recent docs exist, the else branch keeps the grid header
            // and ends load-more.
            if(m_show_news_tmp.size() == 0 && m_show_news.size() == 0&&m_recent_docs.size()==0){
                // It is the user's own page when the id is null or matches the signed-in member.
                // Then the placeholder gets a button that closes the activity and posts
                // M_ToShowDoc88F. Other members get the placeholder without a button.
                if (m_member_id==null||
                        (M_AppContext.getM_user().getM_member_id()!=null&& M_AppContext.getM_user().getM_member_id().equals(m_member_id))){
                    m_show_placeholder_no_data_view(R.layout.placehodler_no_data_personal_index,"马上去阅读文档", new M_BaseActivity.M_NoData_btnClick() {
                        @Override
                        public void m_click_do() {
                            m_toast("马上去阅读文档");
                            getActivity().finish();
                            EventBus.getDefault().post(new M_ToShowDoc88F());
                        }
                    });
                }else {
                    m_show_placeholder_no_data_view(R.layout.placehodler_no_data_personal_index);
                }

            }else {
                m_remove_placeholder_view();
                for (int i = 0;i<m_show_news_tmp.size();i++){
                    M_News news = m_show_news_tmp.get(i);
                    // Only entries of type 2, 5 or 6 are kept. A page of other types still counts
                    // as non-empty, so load-more goes on and the page still advances.
                    if (news.m_ml_type ==2){
                        m_show_news.add(news);
                    }
                    if (news.m_ml_type ==5){
                        m_show_news.add(news);
                    }
                    if (news.m_ml_type ==6){
                        m_show_news.add(news);
                    }
                }
                // An empty page marks the end of the log.
                if (m_show_news_tmp.size() == 0 ) {
                    m_newsAdapter.loadMoreEnd();
                }else {
                    if (m_newsAdapter != null) {
                        // The same accumulated list is passed each time, so the adapter shows
                        // every page loaded so far.
                        m_newsAdapter.setNewData(m_show_news);
                        m_newsAdapter.loadMoreComplete();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            m_parseFailed = true;
            if (m_newsAdapter != null) m_newsAdapter.loadMoreFail();
        }

    }


    private void m_setRecentDocsView(){
        if (m_recentDocAdapter!=null){
            m_recentDocAdapter.m_setDocs(m_recent_docs);
            m_recentDocAdapter.setNewData(m_recent_docs);
        }
        // The header is attached at index 0 after the grid gets its docs. This runs each time the
        // recent-doc request succeeds.
        m_newsAdapter.setHeaderView(m_recentlyHeader,0);
    }
}
