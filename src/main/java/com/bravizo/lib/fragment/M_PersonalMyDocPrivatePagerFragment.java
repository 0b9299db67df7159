/*
 * Shows one paged list of the user's private documents in a RecyclerView. Pages load from
 * M_Doc88Api when the adapter asks for more, and the list reloads from page one on every resume.
 * m_reload resets paging and clears the shown list, then m_loadDocs sends a request whose callback
 * either appends the parsed docs to m_show_doc_list or shows a no-data or offline placeholder. The
 * adapter holds the same m_show_doc_list and m_select_doc_list instances, so changes made here
 * appear after notifyDataSetChanged. EventBus events from the host toggle choose mode, select all,
 * clear the selection on tab change and delete the selected docs.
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
import com.bravizo.lib.adapter.M_PersonalMyDocPrivateListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivityToPersonalMyDocPrivatePagerF_SelectAll;
import com.bravizo.lib.model.eventbus.M_PersonalMyDocActivity_Delete;
import com.bravizo.lib.model.eventbus.M_ToPersonalMyDocAAndPMDPPF_TabChange;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalMyDocPrivatePagerFragment extends M_BaseFragment {

    private ViewGroup m_fragment_view;
    private RecyclerView m_personal_my_doc_list;

    /**
     * Rebuilt on every onCreateView with the same two list instances and the m_private_type
     * current at that moment.
     */
    M_PersonalMyDocPrivateListAdapter m_adapter;

    public int getM_private_type() {
        return m_private_type;
    }

    /**
     * True while a request is in flight; m_loadDocs returns early when it is set, so load-more and
     * resume cannot request the same page twice in parallel.
     */
    private boolean m_isGetting = false;
    /**
     * Incremented for each request; each callback compares it with the seq it captured and drops
     * responses from requests that a later one has superseded.
     */
    private int m_requestSeq = 0;
    /**
     * Next page to request, starting at 1; m_reload resets it and each success callback increments
     * it, including for empty or unparsable responses.
     */
    private int m_curpage = 1;
    private int m_order = 1;
    List<M_Doc> m_show_doc_list = new ArrayList<>();
    List<M_Doc> m_select_doc_list = new ArrayList<>();

    /**
     * List kind; value 3 requests server type 1 and then keeps only docs whose private-share flag
     * is 0, and it is also matched against the host's pager index for edit events.
     */
    private int m_private_type = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts until onDestroy, so events still reach this fragment while its view
        // is torn down between onDestroyView and onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused across view recreations, but the list view and
        // adapter are rebound on every call.
        if(m_fragment_view == null) {
            m_fragment_view = (ViewGroup) inflater.inflate(R.layout.fragment_personal_my_doc_pager,null);
            // The base class receives the inflated layout as its container, and the view it
            // returns becomes the fragment's root.
            m_fragment_view = (ViewGroup) super.onCreateView(inflater, m_fragment_view, savedInstanceState);
        }
        m_personal_my_doc_list = m_bindView(getActivity(),m_fragment_view,R.id.personal_my_doc_list);
        initAdapter();
        initRecyclerView();
        return m_fragment_view;
    }

    private void initAdapter() {

        m_adapter = new M_PersonalMyDocPrivateListAdapter(getActivity(),m_show_doc_list,m_select_doc_list,m_private_type);
        // Online, this fetches the next page; offline with nothing shown, it shows the offline
        // placeholder, whose click reloads from page 1, and loadMoreEnd stops further load-more
        // requests.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(M_BaseUtil.isNetworkAvailable()) {
                    m_loadDocs();
                } else {
                    if(m_show_doc_list.size() == 0) {
                        m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                            @Override
                            public void m_click_do() {
                                m_remove_placeholder_view();
                                m_reload();
                            }
                        });

                    }
                    // getString needs an attached context, so the toast is skipped once the
                    // fragment is detached.
                    if(isAdded())
                        m_toast(getString(R.string.network_error));
                    m_adapter.loadMoreEnd();
                }
            }
        }, m_personal_my_doc_list);
    };

    private void initRecyclerView() {
        m_personal_my_doc_list.setAdapter(m_adapter);
        m_personal_my_doc_list.setHasFixedSize(true);

        m_personal_my_doc_list.setLayoutManager(new M_MyLinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Online, every resume reloads from page 1, so changes made on other screens appear;
        // offline, the current rows are kept.
        if(M_BaseUtil.isNetworkAvailable()) {
            m_reload();
        } else {
            if(m_show_doc_list.size() == 0) {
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

    @Override
    public void onPause() {
        super.onPause();
        if(m_adapter != null) {
            // Leaving the screen ends choose mode, but the entries in m_select_doc_list stay until
            // an edit-off, tab-change or delete event clears them.
            m_adapter.setM_is_choose_mode(false);
            m_adapter.notifyDataSetChanged();

        }
        m_hideWaiting();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both parameters are ignored; the reload only runs once onCreateView has bound the list view.
     */
    public void m_updateDocData(M_Doc doc_new, int m_private_type) {
        if(m_personal_my_doc_list != null) m_reload();
    }

    private void m_reload() {
        m_curpage = 1;
        // Clearing the flag lets a reload start even while an older request is still running; the
        // seq bump in m_loadDocs then makes the older callback a no-op.
        m_isGetting = false;
        m_show_doc_list.clear();
        if(m_adapter != null) m_adapter.notifyDataSetChanged();
        m_loadDocs();
    }

    private void m_loadDocs() {
        if(m_isGetting)
            return;
        m_isGetting = true;
        // For example, with request 3 in flight, a reload issues request 4, and when response 3
        // arrives, 3 != 4, so it returns without touching the list or page.
        final int seq = ++m_requestSeq;
        getUserVisibleHint();
        M_RequestCallBack on_back = new M_RequestCallBack<String>() {

            @Override
            public void onFailure(Exception e, Request request) {
                if(seq != m_requestSeq)
                    return;
                m_isGetting = false;
                m_adapter.loadMoreComplete();
                if(m_show_doc_list.size() == 0) {
                    m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                        @Override
                        public void m_click_do() {
                            m_showWaiting();
                            m_reload();
                        }
                    });
                }
                if(isAdded()) {
                    m_toast(getString(R.string.network_error));
                }

                m_hideWaiting();
            }
            @Override
            public void onSuccess(String json) {
                if(seq != m_requestSeq)
                    return;
                try {
                    List<M_Doc> docList = M_DocJsonParser.m_getMyDocList(json);
                    // An empty page shows the no-data placeholder only if nothing is listed yet;
                    // otherwise the rows stay, and in both cases loadMoreEnd below stops paging.
                    if(docList.size() == 0) {
                        if(m_show_doc_list.size() == 0) {
                            if(m_adapter != null) m_adapter.notifyDataSetChanged();
                            m_show_placeholder_no_data_view();
                        }

                    } else {
                        m_remove_placeholder_view();
                        m_addDocView(docList);
                    }
                    m_isGetting = false;
                    if(docList.size() == 0) m_adapter.loadMoreEnd();
                    m_hideWaiting();
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_isGetting = false;
                    m_adapter.loadMoreComplete();
                    M_ZLog.log("json 解析异常");
                    m_toast("系统异常，请退出后重试");
                    m_hideWaiting();
                }
                m_curpage++;
            }
        };
        // Type 3 has no server type of its own: it fetches type 1 and filters the results in
        // m_addDocView.
        if(m_private_type == 3)
            M_Doc88Api.m_getPrivateDoc(m_order,m_curpage,1,on_back);
        else
            M_Doc88Api.m_getPrivateDoc(m_order,m_curpage,m_private_type,on_back);
    }

    /**
     * Appends to the shared m_show_doc_list and hands that whole list to the adapter, so earlier
     * pages stay in place.
     */
    private void m_addDocView(List<M_Doc> docList) {
        List<M_Doc> addDocList = new ArrayList<>();
        for(M_Doc doc:docList) {
            if(m_private_type == 3) {
                // For example, with a page of 10 docs, 4 of them with the flag at 1, type 3 adds 6
                // rows.
                if(doc.getM_is_private_share() == 0)
                    m_show_doc_list.add(doc);
            }else {
                m_show_doc_list.add(doc);
            }
        }

        if(m_private_type == 3)
            m_setDocView();
        else
            m_setDocView();

    }

    private void m_setDocView() {
        if(m_adapter != null) m_adapter.setNewData(m_show_doc_list);
    }

    public void setM_private_type(int m_private_type) {
        this.m_private_type = m_private_type;
    }

    @Subscribe
    public void m_selectAll(M_PersonalMyDocActivityToPersonalMyDocPrivatePagerF_SelectAll selectAll) {
        // Toggles the selection, acting only in choose mode. If every shown doc is already
        // selected (also true when nothing is shown), the selection is cleared; otherwise the
        // missing ones are added without duplicates.
        if(m_adapter == null || m_adapter.isM_is_choose_mode() == false)
            return;

        if(m_select_doc_list.containsAll(m_show_doc_list)) {
            m_select_doc_list.clear();
        }else {
            for(M_Doc doc:m_show_doc_list) {
                if(!m_select_doc_list.contains(doc))
                    m_select_doc_list.add(doc);
            }
        }

        m_adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void m_get_check_state(M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit edit) {

        if(m_adapter == null)
            return;

        // Each registered pager receives the edit event; only the one whose type equals the host's
        // current pager index acts on it.
        if(M_PersonalMyDocPrivateFragment.getInstance().m_getPagerIndex() != m_private_type)
            return;

        if(edit.isM_is_check()) {
            m_adapter.setM_is_choose_mode(true);
        }else{
            // Turning edit mode off also discards the selection, so a later delete sends nothing
            // from this pager.
            m_adapter.setM_is_choose_mode(false);
            m_select_doc_list.clear();
        }


        m_adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void m_getOtherSharePagerFragmentOnPauseState(M_ToPersonalMyDocAAndPMDPPF_TabChange tabChange) {

        // Any tab change ends choose mode and clears the selection in every registered instance,
        // whichever tab it belongs to.
        if(m_adapter == null)
            return;
        m_adapter.setM_is_choose_mode(false);
        m_select_doc_list.clear();
        m_adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void m_delete(M_PersonalMyDocActivity_Delete m_personalMyDocFActivity_delete) {

        // Joins the P_ids of the selected docs with commas, for example "12,34". Nothing is sent
        // when the selection is empty, and each registered instance with a selection sends its own
        // request.
        StringBuilder stringBuilder = new StringBuilder();

        for(M_Doc doc:m_select_doc_list) {
            if(stringBuilder.length() > 0)
                stringBuilder.append(",");
            stringBuilder.append(doc.getP_id());
        }
        if(stringBuilder.toString().length() > 0)
        M_Doc88Api.m_deleteDoc(stringBuilder.toString(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String json) {
                String msg = "";
                try {
                    // The response's "message" field is shown as the toast; if the JSON lacks it
                    // or cannot be parsed, the fixed failure text is shown instead.
                    msg = new JSONObject(json).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = "删除失败";
                }
                M_Toast.showToast(getContext(),msg,Toast.LENGTH_SHORT);
                m_select_doc_list.clear();
                // After success, the host is asked to refresh this type, which reloads its pagers
                // from page 1.
                M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(null,m_private_type);

            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(getContext(),"删除失败",Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
