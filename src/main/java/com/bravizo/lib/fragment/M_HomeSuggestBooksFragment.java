/*
 * Shows recommended booklists in a RecyclerView, loading them page by page from
 * M_Doc88Api.m_home_suggest_books and appending each page through the adapter's load-more calls.
 * m_curpage holds the next page to ask for, and m_isLoading lets only one request run at a time.
 * m_reload starts again from page 1, and the page-1 response clears m_books before new items are
 * appended. The success, failure and no-network paths all post M_FinishRefreshHome on EventBus.
 * Tapping an item opens it through M_OnBooklistClickListener.
 */
package com.bravizo.lib.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_HomeBooksRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.listener.M_OnBooklistClickListener;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.eventbus.M_FinishRefreshHome;
import com.bravizo.lib.parser.M_BooklistJsonParser;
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

public class M_HomeSuggestBooksFragment extends M_BaseFragment {
    public static M_HomeSuggestBooksFragment m_fragment;
    private RecyclerView m_home_suggest_books_rv;
    private View m_fragment_view;

    M_HomeBooksRVAdapter m_adapter;

    /**
     * The list passed to the adapter constructor; adapter.addData appends to the shown data.
     */
    public List<M_Booklist> m_books = new ArrayList<>();

    /**
     * Next page to request; starts at 1 and is reset to 1 by m_reload.
     */
    public int m_curpage = 1;
    /**
     * Set while a request runs; both callbacks reset it, and m_loadData and m_reload do nothing
     * while it is set.
     */
    public boolean m_isLoading = false;
    public boolean m_isEnd = false;

    public static M_HomeSuggestBooksFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_HomeSuggestBooksFragment();
        }
        return m_fragment;
    }
    /**
     * True once the view has been inflated.
     */
    @Override
    public boolean m_isAvailable() {
        return m_fragment_view != null;
    }
    public static M_HomeSuggestBooksFragment getNewInstance() {
        m_fragment = new M_HomeSuggestBooksFragment();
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
            m_fragment_view = inflater.inflate(R.layout.fragment_home_suggest_books, null);
        }
        m_home_suggest_books_rv = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.home_suggest_books_rv);
        // A new adapter is built over the existing m_books on every onCreateView.
        m_initView();
        // Requests m_curpage, which on a repeated onCreateView is the page after the last loaded
        // one, not page 1.
        m_loadData();
        return m_fragment_view;
    }

    private void m_initView() {
        m_initAdapter();
        m_home_suggest_books_rv.setAdapter(m_adapter);
        m_home_suggest_books_rv.setLayoutManager(new M_MyLinearLayoutManager(getContext(), M_MyLinearLayoutManager.VERTICAL, false));
    }

    private void m_initAdapter() {
        m_adapter = new M_HomeBooksRVAdapter(getActivity(), m_books);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click is acted on only while the fragment is attached, since getContext is
                // null after detachment.
                if (M_HomeSuggestBooksFragment.this.isAdded()) {
                    new M_OnBooklistClickListener((M_Booklist) adapter.getItem(position), M_HomeSuggestBooksFragment.this.getContext()).onClick(null);
                }
            }
        });
        // Scrolling to the end asks for the next page through the same guarded m_loadData.
        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                m_loadData();
            }
        }, m_home_suggest_books_rv);
    }

    public void m_reload() {
        // A reload requested while a load-more is running is dropped, not queued.
        if (!m_isLoading) {
            m_curpage = 1;
            m_loadData();
        }
    }

    @SuppressWarnings("unchecked")
    private void m_loadData() {
        if (M_BaseUtil.isNetworkAvailable()) {
            if (!m_isLoading) {
                m_isLoading = true;
                M_Doc88Api.m_home_suggest_books(m_curpage + "", new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        M_ZLog.log(result);

                        try {
                            // Only a first-page response clears the old items, so a reload keeps
                            // showing them until the new data arrives.
                            if (m_curpage == 1) {
                                m_books.clear();
                                m_adapter.notifyDataSetChanged();
                            }
                            List<M_Booklist> list = M_BooklistJsonParser.m_getBooklists(result);
                            // A non-empty page marks load-more complete; an empty page marks the
                            // end so no more pages are requested.
                            if (list.size() > 0) {
                                m_adapter.addData(list);
                                m_adapter.loadMoreComplete();
                            } else {
                                m_adapter.loadMoreEnd();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m_adapter.loadMoreFail();
                        }

                        // Runs after any success, even one whose JSON failed to parse; e.g. after
                        // page 1 succeeds, m_curpage becomes 2 and the next load-more asks for
                        // page 2.
                        m_curpage++;
                        m_isLoading = false;
                        EventBus.getDefault().post(new M_FinishRefreshHome());
                    }

                    @Override
                    public void onFailure(Exception excepion, Request request) {
                        // m_curpage is not advanced on failure, so a retry asks for the same page.
                        m_isLoading = false;
                        m_adapter.loadMoreFail();
                        EventBus.getDefault().post(new M_FinishRefreshHome());
                    }
                });
            }
        } else {
            // Without a network nothing is requested; the adapter may still be null if the view
            // was never created.
            if (isAdded()) {
                M_Toast.showNetworkErroToast(getContext());
            }
            if (m_adapter != null) {
                m_adapter.loadMoreFail();
            }
            EventBus.getDefault().post(new M_FinishRefreshHome());
        }
    }
}
