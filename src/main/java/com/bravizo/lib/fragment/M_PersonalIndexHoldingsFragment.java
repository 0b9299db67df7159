/*
 * Shows a member's document holdings in a grid and pages them in through
 * M_Doc88Api.m_personal_index_docs. onCreateView reads the member id from the host activity's
 * intent, builds the adapter and grid, and loads the first page; later pages come from the
 * adapter's load-more listener or from m_onBottomDo. m_isGetting allows one request at a time,
 * m_page advances only after a response parses, and m_ob, m_om and m_folder_id are sent unchanged
 * with every request. The static m_fragment slot holds the shared instance and is also passed to
 * the API call.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalIndexDocViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.scorllstate.M_Scroll;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class M_PersonalIndexHoldingsFragment extends M_BaseFragment {

    /**
     * Next page to request; it starts at 1 and goes up by one only after a response parses.
     */
    private int m_page = 1;
    /**
     * Set when a request starts and cleared in every callback path, so overlapping load triggers
     * are ignored.
     */
    private boolean m_isGetting = false;
    private String m_member_id = "";
    private ViewGroup m_fragment_view;
    private RecyclerView m_personal_index_holdings_grid;
    private M_PersonalIndexDocViewAdapter m_adapter;
    /**
     * Public request parameters passed straight to m_personal_index_docs on each load, along with
     * m_folder_id.
     */
    public String m_ob ="1";
    public String m_om ="0";
    public String m_folder_id = null;
    private List<M_Doc> m_doc_list = new ArrayList<>();
    public static M_PersonalIndexHoldingsFragment m_fragment;

    public static M_PersonalIndexHoldingsFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalIndexHoldingsFragment();
        }
        return m_fragment;
    }
    public static M_PersonalIndexHoldingsFragment getNewInstance() {
        m_fragment = new M_PersonalIndexHoldingsFragment();
        return m_fragment;
    }

    /**
     * Asks the instance to cancel its current call before clearing the slot.
     */
    public static void m_destory() {
        if (m_fragment != null) {
            m_fragment.m_cancel_CurrentCall();
            m_fragment = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onPause.
        EventBus.getDefault().register(this);
    }

    /**
     * ThreadMode.ASYNC delivers this event on a background thread, not the posting thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDataSynEvent(M_Scroll scroll) {
        scroll.getState();
    }
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(m_fragment_view == null) {
            m_fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_personal_index_holdings, null);
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view, savedInstanceState);
        }
        m_personal_index_holdings_grid = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.personal_index_holdings_grid);
        // Read from the host activity's intent; it is null if the extra is absent.
        m_member_id = getActivity().getIntent().getStringExtra("member_id");
        m_initAdapter();
        m_initRecyclerView();
        m_loadDoc();
        return m_fragment_view;
    }

    private void m_initAdapter() {
        m_adapter = new M_PersonalIndexDocViewAdapter(getActivity(), m_doc_list, null);
        // Turns on the adapter's load-more footer; its listener shares m_loadDoc with
        // m_onBottomDo.
        m_adapter.setEnableLoadMore(true);
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (M_BaseUtil.isNetworkAvailable()) {
                    m_loadDoc();
                } else {
                    // getString needs an attached fragment; the footer is marked failed either way
                    // so load-more can be retried.
                    if (isAdded()) {
                        m_toast(getString(R.string.network_error));
                    }
                    m_adapter.loadMoreFail();

                }
            }
        }, m_personal_index_holdings_grid);

    }
    private void m_initRecyclerView() {
        // Column count comes from M_AppContext.m_document_grid_column.
        m_personal_index_holdings_grid.setLayoutManager(new GridLayoutManager(getContext(), M_AppContext.m_document_grid_column));
        m_personal_index_holdings_grid.setAdapter(m_adapter);
        m_personal_index_holdings_grid.setHasFixedSize(true);
    }
    /**
     * Public trigger for the next page; the m_isGetting guard makes repeated calls during a
     * request harmless.
     */
    public void m_onBottomDo() {
        m_loadDoc();
    }

    /**
     * Returns 0 before the grid has been bound in onCreateView.
     */
    public int m_getHeight() {
        if (m_personal_index_holdings_grid != null) {
            return m_personal_index_holdings_grid.getHeight();
        } else {
            return 0;
        }
    }

    private void m_loadDoc() {
        if (m_isGetting) return;
        m_isGetting = true;

        M_RequestCallBack m_requestCallBack  = new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                M_ZLog.log("holdings=" + t);
                List<M_Doc> m_doc_list_temp;
                try {
                    // A parse error skips the page increment, so the next attempt asks for the
                    // same page.
                    m_doc_list_temp = M_DocJsonParser.m_getPersonalIndexDocList(t);
                    m_addDocView(m_doc_list_temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_isGetting = false;
                    m_adapter.loadMoreFail();
                    return;
                }
                // Reached after any parsed response, empty ones included, so the page number moves
                // on even when no documents came back.
                m_page += 1;
                m_isGetting = false;
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_isGetting = false;
                m_adapter.loadMoreFail();
                if (isAdded()) {
                    m_toast(getString(R.string.network_error));
                }
            }
        };
        M_ZLog.log("请求馆藏");

        // The static instance is passed as the last argument, not necessarily this object.
        M_Doc88Api.m_personal_index_docs(m_page, m_member_id,m_ob,m_om,m_folder_id,m_requestCallBack, m_fragment);
    }

    private void m_addDocView(List<M_Doc> doc_list_temp) {
        // The placeholder appears only when the first response is empty; load-more is not ended in
        // that case.
        if (doc_list_temp.size() == 0 && m_doc_list.size() == 0) {
            m_show_placeholder_no_data_view(R.layout.placehodler_no_data_personal_index);
        } else {
            m_remove_placeholder_view();
            for (M_Doc doc : doc_list_temp) {
                m_doc_list.add(doc);
            }
            // An empty batch after earlier pages ends load-more; a non-empty one refreshes the
            // adapter with the full accumulated list.
            if (doc_list_temp.size() == 0) {
                m_adapter.loadMoreEnd();
            } else {
                m_setDocView();
            }

        }
    }

    private void m_setDocView() {

        if (m_adapter != null) {
            m_adapter.setNewData(m_doc_list);
        }
    }

}
