/*
 * Shows the booklists the user created in a paged RecyclerView, following the same flow as the
 * collected-list fragment but driven by a PresenterCreated. The presenter must be set through
 * setPresenter before onCreateView, which resets it with m_initCreated and starts it. Pages arrive
 * through m_showCreatedList, and end, network failure and parse errors through the other
 * m_showCreated callbacks. A tapped row opens M_BookListDetailActivity with the booklist id. When
 * the list ends empty, a button placeholder starts M_AddBookListFromDoc88Activity through the host
 * activity.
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
import com.bravizo.lib.activity.M_AddBookListFromDoc88Activity;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.fragment.M_BaseFragment;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class M_PersonalMyBooklistCreatedFragment_VP extends M_BaseFragment implements M_PersonalMyBooklist_Contract.ViewCreated {

    /**
     * Shared instance handed out by getInstance and getNewInstance; m_destroy_created sets it back
     * to null so the next getInstance builds a new fragment.
     */
    public static M_PersonalMyBooklistCreatedFragment_VP m_fragment;
    /**
     * Returns the shared static instance and creates it only when there is none. getNewInstance
     * always replaces it.
     */
    public static M_PersonalMyBooklistCreatedFragment_VP getInstance() {
        if(m_fragment == null)
            m_fragment = new M_PersonalMyBooklistCreatedFragment_VP();
        return m_fragment;
    }

    /**
     * Always builds a fresh fragment and makes it the shared instance, dropping any earlier one.
     */
    public static M_PersonalMyBooklistCreatedFragment_VP getNewInstance() {
        m_fragment = new M_PersonalMyBooklistCreatedFragment_VP();
        return m_fragment;
    }

    /**
     * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
     */
    private ViewGroup m_fragment_view;

    /**
     * Set through setPresenter; every load, reload and reset goes through it, so it must be
     * non-null before onCreateView runs.
     */
    private M_PersonalMyBooklist_Contract.PresenterCreated m_presenterCreated;

    private RecyclerView m_personal_my_booklist_list;

    /**
     * Backing list shared with the adapter; pages are appended here and click positions index into
     * it.
     */
    List<M_Booklist> m_my_booklists = new ArrayList<>();
    M_PersonalMyBookCreateViewAdapter_RV m_adapter;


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
        // The RecyclerView is looked up on every call, including when an earlier inflated view is
        // reused.
        m_initView(m_fragment_view);

        m_initRVAdapter();
        m_initRV();

        // Clearing rows and calling m_initCreated together put both the list and the presenter
        // back at a clean start before the first request.
        m_my_booklists.clear();
        m_presenterCreated.m_initCreated();

        if(M_BaseUtil.isNetworkAvailable()) {
            //首次加载
            m_remove_placeholder_view();
            m_presenterCreated.m_start();
        }else{
            // This offline path shows the placeholder without checking the list, which was just
            // cleared; its retry only requests a reload and leaves removing the placeholder to
            // m_showCreatedList.
            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                @Override
                public void m_click_do() {
                    m_presenterCreated.m_reloadBooklist_created();
                }
            });
        }

        return m_fragment_view;
    }

    private void m_initView(View m_fragment_view) {
        m_personal_my_booklist_list = (RecyclerView) m_fragment_view.findViewById(R.id.personal_my_booklist_list);
    }

    private void m_initRV() {
        m_personal_my_booklist_list.setAdapter(m_adapter);
        m_personal_my_booklist_list.setHasFixedSize(true);
        m_personal_my_booklist_list.setLayoutManager(new M_MyLinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL,false));
    }

    private void m_initRVAdapter() {
        // The adapter gets the host activity without a cast and shares m_my_booklists, so row
        // positions match the list.
        m_adapter = new M_PersonalMyBookCreateViewAdapter_RV(
                this.getActivity(), m_my_booklists);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), M_BookListDetailActivity.class);
                intent.putExtra("book_id",m_my_booklists.get(position).getM_book_id());
                // Unlike the collected list, no title is passed; the extra "from" carries this
                // fragment's name.
                intent.putExtra("from","M_PersonalMyBooklistCreatedFragment");
                startActivity(intent);
            }
        });
        // Called near the end of the list; offline, loadMoreFail marks the footer as failed and an
        // empty list gets a retry placeholder that removes itself before reloading.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(M_BaseUtil.isNetworkAvailable()) {
                    m_presenterCreated.m_loadBooklist_created();
                }else {
                    if(m_my_booklists.size() == 0 ) {
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_remove_placeholder_view();
                                m_presenterCreated.m_reloadBooklist_created();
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
    }

    @Override
    public void m_hideWaitting() {
        m_hideWaiting();
    }

    @Override
    public void m_showCreatedList(List<M_Booklist> MBooklists) {
        // Pages are appended: 10 rows already shown plus a page of 10 gives 20, and setNewData
        // redraws the adapter from that same list.
        for(M_Booklist MBooklist : MBooklists) {
            m_my_booklists.add(MBooklist);
        }
        m_remove_placeholder_view();
        m_adapter.setNewData(m_my_booklists);
        if(getUserVisibleHint())
            m_hideWaiting();
    }

    @Override
    public void m_clearCreatedList() {
        // Only empties the shared list; the adapter is redrawn when the next page reaches
        // m_showCreatedList.
        m_my_booklists.clear();
    }

    @Override
    public void setPresenter(M_PersonalMyBooklist_Contract.PresenterCreated presenter) {
        m_presenterCreated = presenter;
    }

    @Override
    public void m_showCreatedException(Exception e) {
        m_toast("系统异常，请退出后重试");
        if(getUserVisibleHint())
                m_hideWaiting();
        m_adapter.loadMoreFail();
        e.printStackTrace();
    }

    @Override
    public void m_showCreatedFailure() {
        // A placeholder is shown only when nothing has loaded yet; existing rows stay visible.
        if(m_my_booklists.size() == 0 ) {
            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                @Override
                public void m_click_do() {
                    m_presenterCreated.m_reloadBooklist_created();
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
    public void m_showCreatedLoadEnd() {
        // Stops load-more; only a list that is still empty gets the add-booklist button.
        m_adapter.loadMoreEnd();
        if(m_my_booklists.size() == 0 ) {
            m_show_placeholder_no_data_btn("引用道客文档添加文辑", new M_BaseActivity.M_NoData_btnClick() {
                @Override
                public void m_click_do() {
                    Intent intent = new Intent(getActivity(), M_AddBookListFromDoc88Activity.class);
                    // Started through the host activity, so the result with request code 716 goes
                    // to the activity's onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(intent,716);
                }
            });
        }
    }

    /**
     * Exposes the presenter so outside callers can drive loading directly.
     */
    public M_PersonalMyBooklist_Contract.PresenterCreated get_Presenter() {
        return m_presenterCreated;
    }

    @Override
    public void m_destroy_created() {
        // Called at teardown; see m_fragment.
        m_fragment = null;
    }

    /**
     * Entry point for callers outside this class to clear the rows and fetch again.
     */
    public void m_reloadBooklist() {
        m_presenterCreated.m_reloadBooklist_created();
    }

    @Override
    public void m_showWaitting() {
    }
}
