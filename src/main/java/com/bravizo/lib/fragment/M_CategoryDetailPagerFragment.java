/*
 * Shows one category's documents as a paged vertical list and keeps each row's collected flag in
 * step with collect and uncollect events. onCreate stores the instance in the static m_fragment
 * and registers it with the default EventBus. onCreateView builds the adapter and requests page
 * m_page. Later pages come from the adapter's load-more callback, which calls m_loadData again.
 * m_isGetting allows one request at a time, and m_page advances after each parsed response.
 * m_datas is the list the adapter was built with, so the event handlers and the adapter work on
 * the same rows.
 */
package com.bravizo.lib.fragment;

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
import com.bravizo.lib.adapter.M_CategoryDetailPagerRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_CancelCollect;
import com.bravizo.lib.model.eventbus.M_DoCollect;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class M_CategoryDetailPagerFragment extends M_BaseFragment {

    /**
     * Holds the instance most recently created by the factories or passed through onCreate;
     * getInstance hands this same object back.
     */
    public static M_CategoryDetailPagerFragment m_fragment;
    private M_CategoryDetailPagerRVAdapter m_adapter;
    private List<M_Doc> m_datas = new ArrayList<>();
    /**
     * Page number to request next; it starts at 1 and rises after every parsed response, including
     * an empty one.
     */
    private int m_page = 1;
    private RecyclerView m_category_detail_pager_rv;
    private View m_fragment_view;
    /**
     * Set while a request is in flight, so a second load-more call made meanwhile does nothing.
     */
    private boolean m_isGetting = false;
    private String m_pc_id;


    /**
     * When an instance already exists it is returned unchanged, so a different m_pc_id passed
     * later is ignored; only the first call sets the id.
     */
    public static M_CategoryDetailPagerFragment getInstance(String m_pc_id) {
        if (m_fragment == null) {
            m_fragment = new M_CategoryDetailPagerFragment();
            m_fragment.m_pc_id = m_pc_id;
        }
        return m_fragment;
    }

    /**
     * Always builds a fresh instance and replaces the static one, so the given m_pc_id is the one
     * used.
     */
    public static M_CategoryDetailPagerFragment getNewInstance(String m_pc_id) {
        m_fragment = new M_CategoryDetailPagerFragment();
        m_fragment.m_pc_id = m_pc_id;
        return m_fragment;
    }

    @Override
    public boolean m_isAvailable() {
        // True once the view has been inflated and while the fragment is attached to an activity.
        // Nothing here clears m_fragment_view.
        return m_fragment_view != null && getActivity() != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance the system recreates on its own also becomes the static one returned by
        // getInstance.
        m_fragment = this;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so that collect events stop reaching a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused, but the list binding, the adapter and a load run
        // on every call. m_page is not reset, so a rebuilt view asks for the page after the last
        // one loaded.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_category_detail_pager, null);
        }
        m_category_detail_pager_rv = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.category_detail_pager_rv);
        m_initView();
        m_loadData(m_pc_id);
        return m_fragment_view;
    }

    @Subscribe
    public void m_cancel_collect(M_CancelCollect cancelCollect) {
        // Every row whose p_code equals the event's code is updated, so duplicate codes all
        // change. Rows with a null p_code are skipped, and notifyItemChanged redraws only the
        // matched positions.
        for (int i = 0; i < m_datas.size(); i++) {
            M_Doc doc = m_datas.get(i);
            if (doc.getP_code() != null) {
                if (doc.getP_code().equals(cancelCollect.m_p_code)) {
                    doc.setM_is_added_to_lib(0);
                    m_adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Subscribe
    public void m_do_collect(M_DoCollect doCollect) {
        // Mirrors m_cancel_collect but marks matched rows as added (1) instead of removed (0).
        for (int i = 0; i < m_datas.size(); i++) {
            M_Doc doc = m_datas.get(i);
            if (doc.getP_code() != null) {
                if (doc.getP_code().equals(doCollect.m_p_code)) {
                    doc.setM_is_added_to_lib(1);
                    m_adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private void m_initView() {
        // The adapter's load-more hook is given m_category_detail_pager_rv, so the RecyclerView
        // must be bound before this runs, as onCreateView does.
        m_initAdapter();
        m_category_detail_pager_rv.setAdapter(m_adapter);
        m_category_detail_pager_rv.setItemViewCacheSize(-4);
        M_MyLinearLayoutManager linearLayoutManager = new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        m_category_detail_pager_rv.setLayoutManager(linearLayoutManager);
    }


    private void m_initAdapter() {
        m_adapter = new M_CategoryDetailPagerRVAdapter(getActivity(), m_datas);
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                m_loadData(m_pc_id);
            }
        }, m_category_detail_pager_rv);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes m_datas directly, which is valid because the adapter displays
                // that same list.
                new M_OnDocClickListener(m_datas.get(position), getContext()).onClick(null);
            }
        });
    }


    private void m_loadData(String pc_id) {
        if (!m_isGetting) {
            m_isGetting = true;
            // Example: the first call sends page 1, clears m_datas and appends the parsed rows,
            // then m_page becomes 2. The next load-more request therefore asks for page 2.
            M_Doc88Api.m_getCategoryResult(pc_id, m_page, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    M_ZLog.log("m_searchDoc=" + result);
                    if (m_page == 1) {
                        m_datas.clear();
                    }
                    try {
                        List<M_Doc> docs = M_DocJsonParser.m_getCategoryDocList(result);
                        // A non-empty page is appended and load-more stays open. An empty page
                        // calls loadMoreEnd so the adapter stops asking, though m_page still
                        // increases.
                        if (docs.size() > 0) {
                            m_adapter.addData(docs);
                            m_adapter.loadMoreComplete();
                        } else {
                            m_adapter.loadMoreEnd();
                        }
                        m_page++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_adapter.loadMoreFail();
                    }
                    m_isGetting = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // Clearing the flag here lets a retry start; m_page is unchanged, so the retry
                    // asks for the same page.
                    m_isGetting = false;
                    m_adapter.loadMoreFail();
                }
            });
        }
    }
}
