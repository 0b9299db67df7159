/*
 * Shows paged document search results for a keyword and format in a RecyclerView. m_setResearch
 * resets the page to 1 and stores the keyword. m_doSearch or the adapter's load-more callback then
 * calls m_loadData, which requests one page through M_Doc88Api and parses the JSON array with
 * m_getDocList. A background task then marks documents whose p_id matches an entry in
 * M_SearchDocBookActivity.m_list_libs and appends them to the adapter. m_isGetting keeps requests
 * from overlapping, m_curpage advances only after a non-empty page, and the static m_fragment
 * holds the latest instance.
 */
package com.bravizo.lib.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_SearchDocBookActivity;
import com.bravizo.lib.adapter.M_SearchPagerRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.listener.M_OnBooklistClickListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_RemoteDataLoader;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_SearchPagerFragment extends M_BaseFragment{
    private RecyclerView m_search_doc_book_rv;
    private RecyclerView.OnScrollListener m_scroll_listener;
    private View m_fragment_view;

    private M_SearchPagerRVAdapter m_adapter;
    /**
     * Backing list handed to the adapter; page 1 clears it in place and passes it again through
     * setNewData, and the click handler reads rows from it by position.
     */
    private List<M_Doc> m_datas = new ArrayList<M_Doc>();
    /**
     * Format passed unchanged with every search request; it is set only by the two factory
     * methods.
     */
    private String m_format;
    public String m_keyword = "";
    public int m_curpage = 1;
    public boolean m_isGetting = false;
    /**
     * m_loadData sends a request only while this is true, and an empty page also sets it to true.
     */
    public boolean m_isEnd = true;

    /**
     * Shared instance: getInstance returns it if present, getNewInstance replaces it, and onCreate
     * overwrites it with whichever instance the system creates.
     */
    public static M_SearchPagerFragment m_fragment;

    public String m_cur_search_str;

    /**
     * The format is applied only when a new instance is created, so an existing instance keeps its
     * earlier format even if pFormat differs.
     */
    public static M_SearchPagerFragment getInstance(String pFormat) {
        if (m_fragment == null) {
            m_fragment = new M_SearchPagerFragment();
            m_fragment.m_format = pFormat;
        }
        return m_fragment;
    }

    public static M_SearchPagerFragment getNewInstance(String pFormat) {

            m_fragment = new M_SearchPagerFragment();
            m_fragment.m_format = pFormat;

        return m_fragment;
    }

    @Override
    public boolean m_isAvailable() {
        // Becomes true once onCreateView has inflated the layout, and stays true because the view
        // is kept afterwards.
        return m_fragment_view != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls, while the RecyclerView lookup,
        // adapter and listeners are set up again on each pass over the same m_datas.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_search_result_pager, null);
        }
        m_search_doc_book_rv = (RecyclerView) m_bindView(getActivity(), m_fragment_view, R.id.search_doc_book_rv);

        m_initView();
        return m_fragment_view;
    }

    private void m_initView() {
        // The adapter is built first because setAdapter needs it, and m_initAdapter registers
        // load-more and scroll listeners on the RecyclerView bound just before.
        m_initAdapter();
        m_search_doc_book_rv.setAdapter(m_adapter);
        m_search_doc_book_rv.setItemViewCacheSize(-4);
        M_MyLinearLayoutManager manager = new M_MyLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        m_search_doc_book_rv.setLayoutManager(manager);
    }

    private void m_initAdapter() {
        m_adapter = new M_SearchPagerRVAdapter(getActivity(), m_datas);

        m_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more re-runs the stored keyword at m_curpage, which earlier non-empty pages
                // have already advanced.
                m_loadData(m_keyword);
            }
        },m_search_doc_book_rv);

        m_adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter pAdapter, View pView, int position) {

                // Title and content taps open the row's document. Side slots 1 to 3 open the
                // first, second or third booklist document by fixed index. A book tap opens a
                // booklist built from just the book id.
                if (pView.getId() == R.id.list_search_doc_title || pView.getId() == R.id.list_search_doc_content) {
                    if(isAdded())
                        new M_OnDocClickListener(((M_Doc) pAdapter.getItem(position)), getContext()).onClick(null);
                }
                if (pView.getId() == R.id.list_search_side_doc_1) {
                    new M_OnDocClickListener(m_datas.get(position).getM_book_list().getM_docs().get(0), getContext()).onClick(null);
                }
                if (pView.getId() == R.id.list_search_side_doc_2) {
                    new M_OnDocClickListener(m_datas.get(position).getM_book_list().getM_docs().get(1), getContext()).onClick(null);
                }

                if (pView.getId() == R.id.list_search_side_doc_3) {
                    new M_OnDocClickListener(m_datas.get(position).getM_book_list().getM_docs().get(2), getContext()).onClick(null);
                }
                if (pView.getId() == R.id.list_search_book) {
                    M_Booklist booklist = new M_Booklist();
                    booklist.setM_book_id(m_datas.get(position).getM_book_list().getBookid());
                    new M_OnBooklistClickListener(booklist, getContext()).onClick(null);
                }
            }
        });

        // m_scroll_listener holds the listener from the previous pass, so removing it first keeps
        // repeated view creation from stacking listeners.
        m_search_doc_book_rv.removeOnScrollListener(m_scroll_listener);
        m_search_doc_book_rv.addOnScrollListener(m_scroll_listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(isAdded() && getActivity() != null){
                    // Remote loads are paused while the list scrolls or flings and resumed once it
                    // settles idle.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        M_RemoteDataLoader.resumeRequests();
                    } else {
                        M_RemoteDataLoader.pauseRequests();
                    }
                }
            }
        });
    }

    /**
     * Resets only the page and keyword; the shown rows are cleared when page 1's response arrives,
     * not here.
     */
    public void m_setResearch(String pStr) {
        m_curpage = 1;
        m_keyword = pStr;
    }

    public void m_doSearch() {
        m_loadData(m_keyword);
    }

    private void m_loadData(String pKeyword) {
        if (pKeyword == null)
            pKeyword = "";
         if (!M_BaseUtil.isNetworkAvailable()) {
            M_Toast.showToast(getActivity(), "请检查网络状态", Toast.LENGTH_SHORT);
            return;
         }
        // The network and m_isEnd checks run before m_hideWaiting, so a rejected call leaves any
        // waiting indicator as it is; m_isGetting then blocks a second request while one is in
        // flight.
        if (!m_isEnd) {
            return;
        }
        m_hideWaiting();
        if (m_isGetting) {
            return;
        }
        m_isGetting = true;
        // Example: the first search sends page 1; a non-empty reply makes m_curpage 2, so the next
        // load-more asks for page 2, while an empty reply leaves it at 1 and ends load-more.
        M_Doc88Api.m_search_doc(pKeyword, m_format, m_curpage, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String pResult) {
                M_ZLog.log("m_searchDoc=" + pResult);
                // Page 1 replaces earlier results and restarts load-more, which the last search
                // may have ended. Old rows stay visible until this response arrives.
                if (m_curpage == 1) {
                    m_datas.clear();
                    if (m_adapter != null) m_adapter.setNewData(m_datas);
                }
                if (m_adapter != null) {
                    try {

                        List<M_Doc> docs = m_getDocList(pResult);
                        // An empty page ends load-more; a non-empty page marks the current load
                        // complete so another can be requested.
                        if (docs.size() == 0) {
                            m_isEnd = true;
                            m_adapter.loadMoreEnd();
                        } else {
                            m_adapter.loadMoreComplete();
                        }
                        // m_checkDoc finishes asynchronously, so rows are added after this
                        // callback returns and after m_curpage has been incremented below.
                        m_checkDoc(docs);
                        if(docs.size() > 0){
                            m_curpage++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A malformed response reports a load failure and leaves m_curpage
                        // unchanged, so a retry asks for the same page.
                        m_adapter.loadMoreFail();
                    }
                }
                // Cleared here and again in m_checkDoc's onPostExecute, so a new request may start
                // before the previous page's rows are added.
                m_isGetting = false;
            }

            @Override
            public void onFailure(Exception pException, Request pRequest) {
                // A network failure reports to the adapter and leaves m_curpage unchanged, so the
                // next load-more retries the same page.
                m_isGetting = false;
                m_adapter.loadMoreFail();
            }
        });

    }

    /**
     * Parses a JSON array string into documents, and an empty string yields an empty list without
     * parsing. A required top-level field that is missing throws JSONException and fails the whole
     * page, while booklist entries are read through M_JsonUtil helpers. A non-numeric pagecount
     * fails the page with a number format error.
     */
    private List<M_Doc> m_getDocList(String pResult) throws JSONException {
        M_ZLog.log("ZCM_JSON1",pResult);
        List<M_Doc> l_docs = new ArrayList<M_Doc>();
        if (pResult.length() <= 0) {
            return l_docs;
        }
        JSONArray ja = new JSONArray(pResult);
        int size = ja.length();
        M_ZLog.log("ZCM_JSON", "Size:" + size);
        for (int i = 0; i < size; i++) {
            JSONObject jo = ja.getJSONObject(i);
            M_Doc doc = new M_Doc();
            doc.setImage(jo.getString("thumburl"));
            doc.setTitle(jo.getString("title"));
            doc.setHltitle(jo.getString("hltitle"));
            doc.setPagecount(Integer.parseInt(jo.getString("pagecount")));
            doc.setP_code(jo.getString("id"));
            doc.setDocformat(jo.getString("docformat"));
            doc.setP_id(jo.getString("p_id"));
            doc.setM_view_count(jo.getString("viewnum"));
            // An upload time that does not match the yyyy-MM-dd HH:mm:ss pattern leaves the date
            // unset instead of failing the document.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                Date date = dateFormat.parse(jo.getString("uploadtime"));
                doc.setDate(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            doc.setNickName(jo.getString("nickname"));
            // booklist may arrive as an array or as a string holding an array; a string that does
            // not parse falls back to an empty array.
            JSONArray l_ja = M_JsonUtil.getJSONArray(jo, "booklist");
            if (l_ja.length() == 0) {
                String l_s = M_JsonUtil.m_getString(jo, "booklist");
                l_s.replaceAll("\\\"", "\"");
                try {
                    l_ja = new JSONArray(l_s);
                } catch (JSONException e) {
                    l_ja = new JSONArray();
                }
            }
            List<M_Doc> l_docs1 = new ArrayList<M_Doc>();
            for (int l1 = 0; l1 < l_ja.length(); l1++) {
                JSONObject object1 = l_ja.getJSONObject(l1);
                M_Doc doc1 = new M_Doc();
                doc1.setPagecount(M_JsonUtil.m_getInt(object1, "pagecount"));
                doc1.setDocformat(M_JsonUtil.m_getString(object1, "docformat"));
                doc1.setTitle(M_JsonUtil.m_getString(object1, "title"));
                doc1.setP_code(M_JsonUtil.m_getString(object1, "doccode"));
                l_docs1.add(doc1);
            }
            // Every document gets a BookListLite even when it has no entries, so the side-slot and
            // book click handlers always find a booklist object.
            M_Doc.BookListLite book_list = new M_Doc.BookListLite();
            book_list.setM_docs(l_docs1);
            book_list.setBookid(M_JsonUtil.m_getString(jo, "bookid"));

            doc.setM_book_list(book_list);
            doc.setM_bookname(M_JsonUtil.m_getString(jo, "bookname"));
            l_docs.add(doc);
        }
        M_ZLog.log("记录条数为：" + l_docs.size());
        // An empty parse shows a no-results toast; m_loadData separately ends load-more for this
        // case.
        if (l_docs.size() == 0) {
            m_toast("对不起，没有找到您需要的文档");
        }
        return l_docs;
    }

    /**
     * 查看每个是否已经收录 并添加到新列表里面
     * @param m_docs
     */
    private void m_checkDoc(final List<M_Doc> m_docs) {
        // Library membership is checked off the main thread against the activity's static library
        // list, stopping at each document's first p_id match; onPostExecute then adds the rows on
        // the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... pVoids) {
                for(M_Doc doc: m_docs){
                    for(M_Lib lib: M_SearchDocBookActivity.m_list_libs){
                        if(doc.getP_id().equals(lib.getM_p_id())){
                            doc.setM_is_added_to_lib(1);
                            M_ZLog.log(doc.getP_id() + "已存在");
                            break;
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String pS) {
                super.onPostExecute(pS);
                m_addDocView(m_docs);
                m_isGetting = false;
                m_hideWaiting();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void m_addDocView(List<M_Doc> m_docs) {
        // Appends non-empty pages. Because m_loadData advances m_curpage before this runs, a
        // non-empty first page arrives with m_curpage at 2 and is appended to the list cleared
        // earlier. Only an empty first page takes the page-1 branch.
        if (m_docs.size() > 0){
           m_adapter.addData(m_docs);
        }
        if (m_curpage == 1) {
            m_adapter.setNewData(m_docs);
        }
    }
}
