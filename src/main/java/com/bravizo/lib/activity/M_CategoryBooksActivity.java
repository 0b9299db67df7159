/*
 * Shows a paged grid of book lists for the category named by the "category_id" and "category_name"
 * intent extras. onCreate builds the adapter, wires the RecyclerView and pull-to-refresh, then
 * requests page 1 through M_Doc88Api.m_recommendBookNew. The response can hold several categories;
 * only books from categories whose id equals m_category_id are appended to m_booklists, which the
 * adapter displays. m_curpage holds the next page, advancing after each parsed response and reset
 * to 1 by a refresh. m_isBookLoading stops a second request from starting while one is in flight.
 * The adapter's load-more callback and pull-to-refresh both feed the same loader, and its
 * callbacks switch the no-network and no-data overlays according to whether any books are held.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_BookViewRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.M_BooklistCategory;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.parser.M_BooklistCategoryJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

public class M_CategoryBooksActivity extends M_BaseActivity
        implements BaseQuickAdapter.RequestLoadMoreListener,
        View.OnClickListener {

    RecyclerView m_category_result_books_list;
    TextView m_category_result_books_title;
    String m_category_name;
    PullToRefreshView m_category_result_books_pull_to_refresh;
    FrameLayout m_disconnect_internet_layout;
    FrameLayout m_no_data_layout;
    private M_BookViewRVAdapter m_bookViewAdapter;
    /**
     * Shared with the adapter, which receives this same instance in m_initAdapter, so adding to or
     * clearing this list changes what the grid shows once it is notified.
     */
    private List<M_Booklist> m_booklists = new ArrayList<M_Booklist>();
    /**
     * Replaced by the "category_id" extra in onCreate; each parsed category's id is compared with
     * it to pick which books to keep.
     */
    String m_category_id = "0";
    /**
     * Set when a request starts and cleared in every callback path, so load-more and refresh calls
     * made in between are dropped.
     */
    public boolean m_isBookLoading = false;
    /**
     * Next page to request. Page 1 clears the list before appending, so resetting this to 1 turns
     * the next load into a full reload.
     */
    public int m_curpage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_result_books);
        m_category_result_books_list = (RecyclerView) findViewById(R.id.category_result_books_list);
        m_category_result_books_title = (TextView) findViewById(R.id.category_result_books_title);
        m_category_result_books_pull_to_refresh = (PullToRefreshView) findViewById(R.id.category_result_books_pull_to_refresh);
        m_disconnect_internet_layout=(FrameLayout) findViewById(R.id.book_disconnect_internet_layout);
        m_no_data_layout=(FrameLayout) findViewById(R.id.book_no_data_layout);

        findViewById(R.id.back).setOnClickListener(this);
        m_category_id=getIntent().getStringExtra("category_id");
        m_category_name=getIntent().getStringExtra("category_name");

        // The adapter must exist before m_initView, because m_initRecyclerView attaches
        // m_bookViewAdapter to the list.
        m_initAdapter();
        m_initView();
        m_loadRecommendBookList();
    }
    private void m_initView(){
        m_category_result_books_title.setText(m_category_name);
        m_initRecyclerView();

        if (m_category_result_books_pull_to_refresh != null) {
            m_category_result_books_pull_to_refresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Waits one second, then runs on the UI thread, checking the network before it
                    // reloads.
                    m_category_result_books_pull_to_refresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!M_BaseUtil.isNetworkAvailable()) {
                                // 网络不可用，取消加载
                                m_category_result_books_pull_to_refresh.setRefreshing(false);
                                M_Toast.showToast(getBaseContext(),getString(R.string.network_error),
                                        Toast.LENGTH_SHORT);
                                // Offline: show the disconnect overlay only when there is nothing
                                // to display, otherwise keep the existing books visible.
                                if (m_booklists.size()==0){
                                    m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                                    if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                        m_no_data_layout.setVisibility(View.GONE);
                                    }
                                }else{
                                    if (m_disconnect_internet_layout.getVisibility()==View.VISIBLE){
                                        m_disconnect_internet_layout.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (m_disconnect_internet_layout.getVisibility()==View.VISIBLE){
                                    m_disconnect_internet_layout.setVisibility(View.GONE);
                                }
                                // Reloads from page 1 only if the refresh is still active when the
                                // delay ends; onCancel can end it first.
                                if(m_category_result_books_pull_to_refresh.getRefreshing()) {
                                    m_curpage = 1;
                                    m_loadRecommendBookList();
                                }
                                // The load above is asynchronous, so this checks the list as it
                                // stood before the reload.
                                if (m_booklists.size() == 0) {
                                    m_no_data_layout.setVisibility(View.VISIBLE);
                                    m_hideWaiting();
                                } else {
                                    if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                                        m_no_data_layout.setVisibility(View.GONE);
                                    }
                                    m_hideWaiting();
                                }
                            }
                        }
                    }, 1000);
                }
                // 取消加载
                @Override
                public void onCancel() {
                    // Releases the loading guard so a later refresh or load-more can start a
                    // request.
                    m_isBookLoading = false;
                }
            });
        }
    }
    private void m_initRecyclerView() {
        if (m_category_result_books_list != null) {
            m_category_result_books_list.setLayoutManager(new GridLayoutManager(this,
                    getResources().getInteger(R.integer.booklist_grid_column)));
            m_category_result_books_list.addOnScrollListener(
                    new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            // Pull-to-refresh is only enabled while the list is at its top
                            int topRowVerticalPosition = (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                    0 : recyclerView.getChildAt(0).getTop();
                            // An empty list counts as top 0, so refresh stays enabled; after
                            // scrolling, e.g. the first child's top at -40 px, refresh is
                            // disabled.
                            m_category_result_books_pull_to_refresh.setEnabled(topRowVerticalPosition >= 0);
                        }
                    });

            m_category_result_books_list.setAdapter(m_bookViewAdapter);
            m_category_result_books_list.setHasFixedSize(true);
        }
    }

    private void m_initAdapter() {
        m_bookViewAdapter=new M_BookViewRVAdapter(this,m_booklists);
        m_bookViewAdapter.setOnItemClickListener((adapter, view, position) -> {
            MobclickAgent.onEvent(getBaseContext(),"recommend_booklist_click_item");
            // The bounds check keeps get() from reading past the end of m_booklists.
            if(position<m_booklists.size()){
                Intent intent=new Intent(getBaseContext(),M_BookListDetailActivity.class);
                // The book id is passed as a string, built by concatenating it onto an empty
                // string.
                intent.putExtra("book_id",""+m_booklists.get(position).getM_book_id());
                intent.putExtra("from","M_SuggestBooksFragment");
                m_startActivityForResult(intent);
            }
        });
        m_bookViewAdapter.setEnableLoadMore(true);
        // Load-more requests arrive through onLoadMoreRequested, which calls the same loader as a
        // refresh.
        m_bookViewAdapter.setOnLoadMoreListener(this,m_category_result_books_list);
    }

    private void m_loadRecommendBookList() {
        if(!m_isBookLoading){
            m_isBookLoading=true;
            // The current page is sent as a string, together with the category id.
            M_Doc88Api.m_recommendBookNew(""+m_curpage,m_category_id,"6", new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String rsp) {
                    try {
                        // A JSONException here is caught below, leaving m_curpage unchanged so a
                        // retry asks for the same page.
                        List<M_BooklistCategory> res=M_BooklistCategoryJsonParser.m_getBooklistCategories(rsp);
                        if(m_curpage==1){
                            m_booklists.clear();
                        }
                        List<M_Booklist> tmp_list=null;
                        // Every matching category is appended in order; tmp_list keeps the books
                        // of the last match and decides whether more pages remain.
                        for (M_BooklistCategory booklistCategory: res) {
                            if(m_category_id.equals(booklistCategory.m_category_id)){
                                for (M_Booklist booklist: booklistCategory.m_booklists) {
                                    m_booklists.add(booklist);
                                }
                                tmp_list=booklistCategory.m_booklists;
                            }
                        }
                        if(m_bookViewAdapter !=null){
                            m_bookViewAdapter.notifyDataSetChanged();
                        }
                        // Advances only after a parse succeeds, e.g. page 1 parsed gives m_curpage
                        // 2 for the next load-more.
                        m_curpage++;
                        m_isBookLoading = false;
                        // A non-empty page keeps load-more active. No matching category, or an
                        // empty one, calls loadMoreEnd, so the adapter stops asking for pages.
                        if(tmp_list!=null&&
                                tmp_list.size()!=0){
                            if(!m_isBookLoading){
                                m_bookViewAdapter.loadMoreComplete();
                                m_category_result_books_pull_to_refresh.setRefreshing(false);
                                // One second later, m_initRecommentBookList updates the overlays
                                // and hands the list to the adapter.
                                m_category_result_books_pull_to_refresh.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        m_initRecommentBookList();
                                    }
                                },1000);
                            }
                        }else{
                            m_bookViewAdapter.loadMoreEnd();
                            m_category_result_books_pull_to_refresh.setRefreshing(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m_isBookLoading = false;
                        // Marks the load-more footer as failed and ends the refresh animation,
                        // leaving the page number where it was.
                        m_bookViewAdapter.loadMoreFail();
                        m_category_result_books_pull_to_refresh.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // Request failure: the guard is released and the page is not advanced. The
                    // disconnect overlay shows only if no books were loaded before.
                    m_hideWaiting();
                    m_isBookLoading = false;
                    if (m_booklists.size() == 0) {
                        m_disconnect_internet_layout.setVisibility(View.VISIBLE);
                    }
                    if(!m_isBookLoading) {
                        m_category_result_books_pull_to_refresh.setRefreshing(false);
                    }
                }
            });
        }
    }
    /**
     * With no books, the disconnect overlay appears only when the network is down. Otherwise both
     * overlays are hidden and setNewData passes the same m_booklists instance back to the adapter.
     */
    private void m_initRecommentBookList() {
        if (m_booklists.size() == 0) {
            if (M_BaseUtil.isNetworkAvailable()) {
                m_hideWaiting();
            } else {
                m_hideWaiting();
                m_disconnect_internet_layout.setVisibility(View.VISIBLE);
            }
        } else {
            if (m_no_data_layout.getVisibility() == View.VISIBLE) {
                m_no_data_layout.setVisibility(View.GONE);
            }
            if (m_disconnect_internet_layout.getVisibility() == View.VISIBLE) {
                m_disconnect_internet_layout.setVisibility(View.GONE);
            }
            m_hideWaiting();
            m_bookViewAdapter.setNewData(m_booklists);
        }
    }
    @Override
    public void onLoadMoreRequested() {
        m_loadRecommendBookList();
    }
    private void m_goBack(View v) {
        finish();
    }
    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.back) {
            m_goBack(v);
        }
    }
}
