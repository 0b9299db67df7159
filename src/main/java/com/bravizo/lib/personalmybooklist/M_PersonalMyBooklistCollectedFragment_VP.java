/*
 * Shows the user's collected booklists in a paged RecyclerView and opens a booklist's detail
 * screen when a row is tapped. Loading is driven by a PresenterCollected, which must already be
 * set through setPresenter when onCreateView runs. The fragment starts it on creation and on each
 * load-more request. The presenter answers through m_showCollectedList, m_showCollectedLoadEnd,
 * m_showCollectedFailure or m_showCollectedException. m_my_booklists is the one list that both
 * this fragment and the adapter read, so rows and click positions stay aligned, and when offline a
 * placeholder with a retry action stands in for an empty list.
 */
package com.bravizo.lib.personalmybooklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.fragment.M_BaseFragment;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class M_PersonalMyBooklistCollectedFragment_VP extends M_BaseFragment implements M_PersonalMyBooklist_Contract.ViewCollected {

    /**
     * Shared instance handed out by getInstance and getNewInstance; m_destroy_collected sets it
     * back to null so the next getInstance builds a new fragment.
     */
    public static M_PersonalMyBooklistCollectedFragment_VP m_fragment;
    /**
     * Returns the shared static instance and creates it only when there is none. getNewInstance
     * always replaces it.
     */
    public static M_PersonalMyBooklistCollectedFragment_VP getInstance() {
        if(m_fragment == null)
            m_fragment = new M_PersonalMyBooklistCollectedFragment_VP();
        return m_fragment;
    }

    /**
     * Always builds a fresh fragment and makes it the shared instance, dropping any earlier one.
     */
    public static M_PersonalMyBooklistCollectedFragment_VP getNewInstance() {
        m_fragment = new M_PersonalMyBooklistCollectedFragment_VP();
        return m_fragment;
    }

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance and
     * later calls reuse the same view tree.
     */
    private ViewGroup m_fragment_view;

    private RecyclerView m_personal_my_booklist_list;

    /**
     * Backing list handed to the adapter; pages are appended here and item-click positions index
     * into it.
     */
    List<M_Booklist> m_my_booklists = new ArrayList<>();
    M_PersonalMyBookCollectViewAdapter_RV m_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        if(m_fragment_view == null){
            m_fragment_view = (ViewGroup) super.onCreateView(
                    inflater, m_fragment_view =
                    (ViewGroup) inflater.inflate(
                    R.layout.fragment_personal_my_booklist_vp, null
                ),
                savedInstanceState);
    }
        m_personal_my_booklist_list = (RecyclerView) m_fragment_view.findViewById(R.id.personal_my_booklist_list);

        // The adapter must exist before m_initRV attaches it, and a new adapter is built on every
        // onCreateView.
        m_initRVAdapter();
        m_initRV();

        // Clearing the rows and resetting the presenter's paging state together means a recreated
        // view starts again from the first page instead of appending to old rows.
        m_my_booklists.clear();
        m_presenter.m_initCollected();


        if(M_BaseUtil.isNetworkAvailable()) {
            //首次加载
            m_remove_placeholder_view();
            // m_start issues the first page request; its rows arrive later through
            // m_showCollectedList.
            m_presenter.m_start();
        }else{
            if(m_my_booklists.size() == 0 ) {
                // The retry only asks for a reload; m_showCollectedList removes the placeholder
                // once a page arrives.
                m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                    @Override
                    public void m_click_do() {
                        m_presenter.m_reloadBooklist_collected();
                    }
                });
            }
            m_toast("请检查网络环境");
        }

        return m_fragment_view;
    }

    private void m_initRV() {
        m_personal_my_booklist_list.setAdapter(m_adapter);
        m_personal_my_booklist_list.setHasFixedSize(true);
        m_personal_my_booklist_list.setLayoutManager(new M_MyLinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL,false));
    }

    private void m_initRVAdapter() {
        m_adapter = new M_PersonalMyBookCollectViewAdapter_RV((M_PersonalMyBooklistActivity_VP)this.getActivity(), m_my_booklists);

        // Called by the adapter when the list scrolls near its end; the presenter itself ignores
        // the call while a request is running or after the last page.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(M_BaseUtil.isNetworkAvailable()) {
                    m_presenter.m_loadBooklist_collected();
                }else {
                    if(m_my_booklists.size() == 0 ) {
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_remove_placeholder_view();
                                m_presenter.m_reloadBooklist_collected();
                            }
                        });
                    }
                    // getString needs an attached context, so the toast is skipped once the
                    // fragment is detached.
                    if(isAdded()) {
                        m_toast(getString(R.string.network_error));
                    }
                    m_adapter.loadMoreFail();
                }
            }
        },m_personal_my_booklist_list);

        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(getActivity(), M_BookListDetailActivity.class);
                // position comes from the adapter, whose data is m_my_booklists, so it picks the
                // tapped booklist directly.
                intent.putExtra("book_id",m_my_booklists.get(position).getM_book_id());
                intent.putExtra("book_title",m_my_booklists.get(position).getM_title());
                startActivity(intent);
            }
        });
    }

    private M_PersonalMyBooklist_Contract.PresenterCollected m_presenter;
    @Override
    public void setPresenter(M_PersonalMyBooklist_Contract.PresenterCollected presenter) {
        m_presenter = presenter;
    }

    @Override
    public void m_hideWaitting() {
        m_hideWaiting();
    }

    @Override
    public void m_showCollectedList(List<M_Booklist> MBooklists) {

        // Pages are appended, not swapped in: 10 rows already shown plus a page of 10 gives 20,
        // and setNewData then redraws the adapter from that same list.
        for(M_Booklist MBooklist : MBooklists) {
            m_my_booklists.add(MBooklist);
        }
        m_remove_placeholder_view();
        m_adapter.setNewData(m_my_booklists);
        // The waiting view is hidden only when this fragment is visible to the user.
        if(getUserVisibleHint())
                m_hideWaiting();
    }

    @Override
    public void m_clearCollectedList() {
        // Only empties the shared list without notifying the adapter; the rows are redrawn when
        // the next page reaches m_showCollectedList.
        m_my_booklists.clear();
    }

    @Override
    public void m_showCollectedException(Exception e) {
        // Used when the presenter cannot parse a page; loadMoreFail marks the footer as failed so
        // paging can be tried again.
        m_toast("系统异常，请退出后重试");
        if(getUserVisibleHint())
                m_hideWaiting();
        m_adapter.loadMoreFail();
        e.printStackTrace();
    }

    @Override
    public void m_showCollectedFailure() {
        // A placeholder is shown only when nothing has loaded yet; existing rows stay visible and
        // only the toast and failed footer report the error.
        if(m_my_booklists.size() == 0 ) {
            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                @Override
                public void m_click_do() {
                    m_presenter.m_reloadBooklist_collected();
                }
            });
        }
        if(isAdded()) {
            m_toast(getString(R.string.network_error));
        }

        if(getUserVisibleHint())
            m_hideWaiting();
        m_adapter.loadMoreFail();
    }

    @Override
    public void m_showCollectedLoadEnd() {

        // Called after an empty page: stops load-more and, if no rows were ever loaded, shows the
        // no-data placeholder.
        m_adapter.loadMoreEnd();
        if(m_my_booklists.size() == 0 ) {
            m_show_placeholder_no_data_view();
        }
    }

    @Override
    public void m_destroy_collected() {
        // Called from the presenter's m_destory; see m_fragment.
        m_fragment = null;
    }

    /**
     * Entry point for callers outside this class to clear the rows and fetch the list again.
     */
    public void m_reloadBooklist() {
        m_presenter.m_reloadBooklist_collected();
    }

    @Override
    public void m_showWaitting() {
    }
}
