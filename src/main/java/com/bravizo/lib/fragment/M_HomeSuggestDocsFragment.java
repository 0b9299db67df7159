/*
 * Shows recommended documents in a RecyclerView, fetched in one unpaged request from
 * M_Doc88Api.m_home_suggest_docs. The response's "list_array" field is parsed and appended through
 * the adapter. m_reload clears m_docs first, so the next fetch replaces the content. m_isLoading
 * prevents overlapping requests, and both request callbacks post M_FinishRefreshHome on EventBus.
 * The static m_fragment tracks the latest instance, and item taps open the document through
 * M_OnDocClickListener.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_HomeDocsRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_FinishRefreshHome;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class M_HomeSuggestDocsFragment extends M_BaseFragment {
    public static M_HomeSuggestDocsFragment m_fragment;
    private RecyclerView m_home_suggest_docs_rv;
    private View m_fragment_view;
    private M_HomeDocsRVAdapter m_adapter;

    /**
     * The list passed to the adapter constructor; a re-created view builds a new adapter over it,
     * so loaded items reappear without a refetch.
     */
    private List<M_Doc> m_docs = new ArrayList<>();

    /**
     * Set while a request runs; cleared by both callbacks.
     */
    public boolean m_isLoading = false;

    public static M_HomeSuggestDocsFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_HomeSuggestDocsFragment();
        }
        return m_fragment;
    }
    @Override
    public boolean m_isAvailable() {
        return m_fragment_view != null;
    }
    public static M_HomeSuggestDocsFragment getNewInstance() {
        m_fragment = new M_HomeSuggestDocsFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_home_suggest_docs, null);
        }
        m_home_suggest_docs_rv = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.home_suggest_docs_rv);
        m_initView();
        // A fetch is triggered only while m_docs is empty, since the results are appended to m_docs.
        if (m_docs.isEmpty()) {
            m_loadData();
        }
        return m_fragment_view;
    }

    private void m_initView() {
        m_initAdapter();
        m_home_suggest_docs_rv.setAdapter(m_adapter);
        m_home_suggest_docs_rv.setItemViewCacheSize(-4);
        M_MyLinearLayoutManager layoutManager = new M_MyLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        m_home_suggest_docs_rv.setLayoutManager(layoutManager);
    }

    private void m_initAdapter() {
        m_adapter = new M_HomeDocsRVAdapter(getActivity(), m_docs);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click is acted on only while the fragment is attached, since getContext is
                // null after detachment.
                if (M_HomeSuggestDocsFragment.this.isAdded()) {
                    new M_OnDocClickListener((M_Doc) adapter.getItem(position), M_HomeSuggestDocsFragment.this.getContext()).onClick(null);
                }
            }
        });
    }

    /**
     * Ignored while a request runs.
     */
    public void m_reload() {
        if (!m_isLoading) {
            // The list is emptied and redrawn before fetching, so old documents vanish at once
            // rather than when the response arrives.
            if (m_docs.size() > 0) {
                m_docs.clear();
                m_adapter.notifyDataSetChanged();
            }
            m_loadData();
        }
    }

    private void m_loadData() {
        if (M_BaseUtil.isNetworkAvailable()) {
            if (!m_isLoading) {
                m_isLoading = true;
                M_Doc88Api.m_home_suggest_docs(new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        M_ZLog.log(result);
                        try {
                            // A response without "list_array" throws JSONException here, which is
                            // caught: nothing is appended, but the flag is still reset and the
                            // event posted.
                            JSONObject object = new JSONObject(result);
                            List<M_Doc> list = M_DocJsonParser
                                    .m_getHomeDocList(object.getJSONArray("list_array"));
                            // Appends rather than replaces; replacement relies on m_reload having
                            // cleared m_docs first.
                            m_adapter.addData(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        m_isLoading = false;
                        EventBus.getDefault().post(new M_FinishRefreshHome());
                    }

                    @Override
                    public void onFailure(Exception excepion, Request request) {
                        // Failure toasts only while attached, then releases the loading guard so a
                        // later reload can retry.
                        if (isAdded()) {
                            M_Toast.showNetworkErroToast(getContext());
                        }
                        m_isLoading = false;
                        EventBus.getDefault().post(new M_FinishRefreshHome());
                    }
                });
            }
        } else {
            // Without a network only a toast is shown: no request is made and no event is posted.
            if (isAdded()) {
                M_Toast.showNetworkErroToast(getContext());
            }
        }
    }
}
