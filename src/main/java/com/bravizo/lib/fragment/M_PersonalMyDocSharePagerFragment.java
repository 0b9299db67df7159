/*
 * Shows one classification's shared documents page by page in a RecyclerView and lets the user
 * select and delete them. The adapter's load-more callback, onResume and m_reload all end in
 * m_loadDocs, which asks M_Doc88Api.m_getShareDoc for page m_curpage and appends the parsed docs
 * to m_show_doc_list. m_isGetting prevents overlapping requests, and m_load_gen lets a reset
 * discard replies to requests sent before it. EventBus events from the hosting screen switch
 * choose mode, select all, clear selection on tab change and delete the selected docs. The
 * fragment is registered in onCreate and unregistered in onDestroy.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalMyDocShareListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocAToPersonalMyDocSharePagerF_Edit;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivity_Delete;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDSPF_TabChange;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalMyDocSharePagerFragment extends M_BaseFragment{

    /**
     * Set before a request is sent and cleared by the current-generation callback, so m_loadDocs
     * does nothing while a request is in flight.
     */
    private boolean m_isGetting = false;
    /**
     * Next page to request; resets set it to 1, and each current-generation reply moves it on by
     * one.
     */
    private int m_curpage = 1;
    /**
     * Generation counter bumped by every reset; callbacks compare it with the value they captured.
     * Example: a request sent at generation 3 returns after onResume has bumped the counter to 4,
     * so it returns without touching the list or the page.
     */
    private int m_load_gen = 0;
    /**
     * Passed as the first argument of m_getShareDoc; no shown code changes it.
     */
    private int m_order = 1;
    /**
     * Backing list for the adapter, given at construction and passed again through setNewData
     * after each append.
     */
    List<M_Doc> m_show_doc_list = new ArrayList<M_Doc>();
    /**
     * Shared with the adapter; select-all fills it and m_delete reads ids from it.
     */
    List<M_Doc> m_select_doc_list = new ArrayList<M_Doc>();
    private ViewGroup m_fragment_view;
    private RecyclerView m_personal_my_doc_list;
    M_PersonalMyDocShareListAdapter m_adapter;

    private boolean isErr;
    private static final int PAGE_SIZE = 6;
    private int mCurrentCounter = 0;
    private boolean mLoadMoreEndGone = false;
    /**
     * Sent with each request and compared with the parent pager's index to decide whether edit
     * events apply here. The adapter gets it in initAdapter, so set it before the view is created.
     */
    private String m_classify_id = "all";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, so events also arrive while the fragment is
        // paused or has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreations, but the list lookup, adapter and
        // layout manager below are built again on every call.
        if(m_fragment_view == null){
            m_fragment_view = (ViewGroup) super.onCreateView(inflater,m_fragment_view = (ViewGroup)inflater.inflate(R.layout.fragment_personal_my_doc_pager, null),savedInstanceState);
        }
        m_personal_my_doc_list = (RecyclerView) m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_list);
        // The adapter is created with the load-more listener bound to the RecyclerView before
        // initRecyclerView attaches it.
        initAdapter();
        initRecyclerView();
        return m_fragment_view;
    }

    private void initAdapter() {
        m_adapter = new M_PersonalMyDocShareListAdapter(getActivity(), m_show_doc_list, m_select_doc_list, m_classify_id);
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(M_BaseUtil.isNetworkAvailable()){
                    m_loadDocs();
                }else{
                    if(m_show_doc_list.size() == 0){
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_showWaiting();
                                m_reload();
                            }
                        });
                    }
                    if(isAdded()){
                        m_toast(M_PersonalMyDocSharePagerFragment.this.getString(R.string.network_error));
                    }
                    // Offline, load-more is marked finished so the footer stops asking; onResume
                    // and m_reload turn it back on with setEnableLoadMore(true).
                    m_adapter.loadMoreEnd();
                }
            }
        }, m_personal_my_doc_list);
        // Records the adapter's data size when it is created.
        mCurrentCounter = m_adapter.getData().size();
    }

    private void initRecyclerView() {
        m_personal_my_doc_list.setAdapter(m_adapter);
        m_personal_my_doc_list.setHasFixedSize(true);
        m_personal_my_doc_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Online, every resume discards the current list and loads again from page 1 under a new
        // generation.
        if(M_BaseUtil.isNetworkAvailable()){
            m_isGetting = false;
            m_load_gen++;
            m_curpage = 1;
            m_show_doc_list.clear();
            m_adapter.notifyDataSetChanged();
            m_adapter.setEnableLoadMore(true);
            m_loadDocs();
        }
        else{
            // Offline, the current items stay; the retry placeholder appears only when nothing is
            // shown.
            if(m_show_doc_list.size() == 0){
                m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                    @Override
                    public void m_click_do() {
                        m_showWaiting();
                        m_reload();
                    }
                });
            }
            m_adapter.loadMoreComplete();
        }
    }

    public void m_updateDocData(M_Doc m_doc,String type){
        // Reloads only once the view has been built. The m_doc argument is not read.
        if (m_personal_my_doc_list != null) {
            type.equals(m_classify_id);
            m_reload();
        }
    }

    /**
     * Same reset as onResume without the immediate notify; the cleared list reaches the adapter
     * through setNewData when data arrives.
     */
    private void m_reload(){
        m_isGetting = false;
        m_load_gen++;
        m_curpage = 1;
        m_show_doc_list.clear();
        m_adapter.setEnableLoadMore(true);
        m_loadDocs();
    }

    private void m_loadDocs() {
        if(!m_isGetting){
            m_isGetting = true;
            // Captured so callbacks can tell whether a reset happened after this request was sent.
            final int m_gen = m_load_gen;
            getUserVisibleHint();
            M_RequestCallBack m_cb = new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    if(m_gen != m_load_gen){
                        return;
                    }
                    try {
                        List<M_Doc> m_docs = M_DocJsonParser.m_getMyDocList(response);
                        // An empty page with nothing shown brings up the no-data placeholder; an
                        // empty page after earlier pages keeps what is shown.
                        if(m_docs.size() == 0){
                            if(m_show_doc_list.size() == 0){
                                if (m_adapter != null){
                                    m_adapter.notifyDataSetChanged();
                                }
                                m_show_placeholder_no_data_view();
                            }
                        }
                        else{
                          m_remove_placeholder_view();
                          m_addDocView(m_docs);
                        }
                        // An empty page ends load-more for this generation.
                        if(m_docs.size() == 0){
                            m_adapter.loadMoreEnd();
                        }
                        m_hideWaiting();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_hideWaiting();
                        m_adapter.loadMoreComplete();
                    }
                    // Reached after both the parsed and the JSONException paths, so each
                    // current-generation reply advances the page and allows the next request.
                    m_curpage += 1;
                    m_isGetting = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // Stale failures are ignored; current ones leave m_curpage unchanged, so a
                    // retry asks for the same page.
                    if(m_gen != m_load_gen){
                        return;
                    }
                    m_adapter.loadMoreComplete();
                    m_isGetting = false;
                    if(m_show_doc_list.size() == 0){
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_showWaiting();
                                m_reload();
                            }
                        });
                    }
                    if(isAdded()){
                        m_toast(M_PersonalMyDocSharePagerFragment.this.getString(R.string.network_error));
                    }
                    m_hideWaiting();
                }
            };
            M_Doc88Api.m_getShareDoc(m_order,m_curpage,m_classify_id,m_cb);
        }
    }

    /**
     * Appends in server order, then hands the whole list back to the adapter.
     */
    private void m_addDocView(List<M_Doc> m_docs) {
        new ArrayList<M_Doc>();
        for(M_Doc d : m_docs){
            m_show_doc_list.add(d);
        }
        m_setDocView();
    }

    private void m_setDocView() {
        if(m_adapter != null){
            m_adapter.setNewData(m_show_doc_list);
        }
    }

    public void setM_classify_id(String m_classify_id) {
        this.m_classify_id = m_classify_id;
    }

    /**
     * 获取编辑或删除模式状态
     */
    @Subscribe
    public void m_get_check_state(M_PersonalMyDocAToPersonalMyDocSharePagerF_Edit pmda){
        if (m_adapter != null){
            // Only the fragment whose classification matches the parent's current pager index
            // changes mode; leaving edit mode also empties the selection.
            if(M_PersonalMyDocShareFragment.getInstance().m_getPagerIndex().equals(m_classify_id)){
                if(pmda.isM_is_check()){
                    m_adapter.setM_is_choose_mode(true);//编辑模式
                }
                else{
                    m_adapter.setM_is_choose_mode(false);//只是显示模式
                    m_select_doc_list.clear();
                }
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(m_adapter != null){
            // Pausing leaves choose mode but does not clear m_select_doc_list.
            m_adapter.setM_is_choose_mode(false);
            m_adapter.notifyDataSetChanged();
        }
        m_hideWaiting();
    }

    /**
     * 当tab切换时清除view的编辑模式，全选状态
     */
    @Subscribe
    public void m_getOtherSharePagerFragmentOnPauseState(M_ToPersonalMyDocAAndPMDSPF_TabChange pmdspf_tc){
        if (m_adapter != null){
            // Runs in every registered instance, whatever its classification.
            m_adapter.setM_is_choose_mode(false);
            m_select_doc_list.clear();
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 全选
     */
    @Subscribe
    public void m_selectAll(M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll pmda_stpmdspf_sa){
        if (m_adapter != null){
            if(m_adapter.isM_is_choose_mode()){
                // Works as a toggle. Example: shown A, B, C with B selected adds A and C; the next
                // event finds all selected and clears them. An empty shown list counts as all
                // selected.
                if(m_select_doc_list.containsAll(m_show_doc_list)){//如果全选
                    m_select_doc_list.clear();
                }
                else{
                    for(M_Doc doc : m_show_doc_list){
                        if(!m_select_doc_list.contains(doc)){
                            m_select_doc_list.add(doc);
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe
    public void m_delete(M_PersonalMyDocActivity_Delete pmda_d){
        // Joins the selected p_ids with commas, e.g. 12 and 15 give "12,15". No request is made
        // when nothing is selected; the event is not filtered by classification.
        StringBuilder sb = new StringBuilder();
        for(M_Doc doc : m_select_doc_list){
            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(doc.getP_id());
        }
        if(sb.toString().length() > 0){
            M_Doc88Api.m_deleteDoc(sb.toString(), new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    String m_tip;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // The server's message is shown; if the reply cannot be parsed, a fixed
                        // failure text is shown instead.
                        m_tip = jsonObject.getString("message");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_tip = "删除失败";
                    }
                    M_Toast.showToast(getContext(), m_tip, Toast.LENGTH_SHORT);
                    m_select_doc_list.clear();
                    // The selection is cleared before the parent fragment is asked to update for
                    // this classification.
                    M_PersonalMyDocShareFragment.getInstance().m_updateDocData(null, m_classify_id);
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // On failure the selection is kept, so the same documents can be sent again.
                    M_Toast.showToast(getContext(), "删除失败", Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
