/*
 * Shows the details of an unavailable document, identified by the "no_doc_id" intent extra, and
 * offers comment, request-document and share actions. onCreate binds the views and builds both
 * list adapters before attaching them. It then starts two independent requests: one fills the
 * header fields and item list, the other fills the suggestion list. Only the journal-info request
 * sets m_isNodocLoadFinish, and the three action handlers refuse to act until it is true. Both
 * requests ignore failures, so if the info request fails the actions stay blocked.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_NodocRVAdapter;
import com.bravizo.lib.adapter.M_NodocSuggestRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_NodocInfo;
import com.bravizo.lib.model.M_NodocItem;
import com.bravizo.lib.model.M_NodocJournalExtend;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无文档Activity
 */

public class M_NoDocActivity extends M_BaseActivity {

    TextView m_nodoc_page_title;    // 标题
    TextView m_nodoc_title;    // 标题
    TextView m_nodoc_docPageCount;    // 页数
    TextView m_nodoc_docFormat; // 格式
    TextView m_nodoc_publishDate; // 发布日期

    RecyclerView m_nodoc_rv;
    RecyclerView m_nodoc_suggest_list;

    private M_NodocRVAdapter m_adapter;
    private M_NodocSuggestRVAdapter m_suggestAdapter;

    /**
     * Starts empty so the adapter built in m_initRVAdapter has a list to show; the info callback
     * later replaces this reference with the parsed list.
     */
    private List<M_NodocItem> m_nodocs = new ArrayList<>();
    /**
     * Shared with the suggestion adapter, which is built on this same list; the journal-extend
     * callback appends into it.
     */
    private List<M_NodocJournalExtend.M_JournalExtendItem> m_nodocSuggests = new ArrayList<>();

    /**
     * Read once in onCreate and null if the extra is missing; used as the request key, as the
     * comment product_id and p_code, and as the share URL suffix.
     */
    private String m_no_doc_id;
    private M_NodocInfo m_nodocInfo;
    private M_NodocJournalExtend m_nodocJournalExtend;

    /**
     * Set only after the info response has been parsed and shown without an exception; m_findDoc
     * and m_share rely on it before reading m_nodocInfo.
     */
    private boolean m_isNodocLoadFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodoc);

        m_nodoc_rv = findViewById(R.id.nodoc_rv);
        m_nodoc_suggest_list = findViewById(R.id.nodoc_suggest_list);
        m_nodoc_page_title = findViewById(R.id.nodoc_page_title);
        m_nodoc_title = findViewById(R.id.nodoc_title);
        m_nodoc_docPageCount = findViewById(R.id.nodoc_docPageCount);
        m_nodoc_docFormat = findViewById(R.id.nodoc_docFormat);
        m_nodoc_publishDate = findViewById(R.id.nodoc_publishDate);

        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.nodoc_comment_btn).setOnClickListener(this::m_comment);
        findViewById(R.id.nodoc_find_doc_btn).setOnClickListener(this::m_findDoc);
        findViewById(R.id.nodoc_share_btn).setOnClickListener(this::m_share);

        m_no_doc_id = getIntent().getStringExtra("no_doc_id");
        // Each adapter is created before its RecyclerView setup, since the setup attaches the
        // adapter field, which would otherwise still be null. m_initData runs last because its
        // callbacks use both adapters.
        m_initRVAdapter();
        m_initRV();
        m_initSuggestRVAdapter();
        m_initSuggestRV();
        m_initData();
    }

    private void m_initData() {
        M_Doc88Api.m_getJournalInfo(m_no_doc_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    M_ZLog.log("nodoc+++" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // Any exception while parsing or filling the views is caught and logged, which
                    // skips setting the load flag, so the actions stay blocked.
                    m_nodocInfo = M_DocJsonParser.m_getNoDocInfo(jsonObject);
                    m_nodoc_page_title.setText(m_nodocInfo.getTitle());
                    m_nodoc_title.setText(m_nodocInfo.getTitle());
                    m_nodoc_docPageCount.setText(m_nodocInfo.getPage());
                    m_nodoc_docFormat.setText(m_nodocInfo.getFormat());
                    m_nodoc_publishDate.setText(m_nodocInfo.getTime());
                    m_nodocs = m_nodocInfo.getInfo();
                    // An empty item list is not passed on, so the adapter keeps its current data,
                    // which is initially empty.
                    if(m_nodocs.size()>0) {
                        m_adapter.setNewData(m_nodocs);
                    }
                    m_isNodocLoadFinish = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request requests) {
            }
        });

        M_Doc88Api.m_getJournalExtend(m_no_doc_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    M_ZLog.log("nodocJournalExtend+++" + result);
                    // The extend response is parsed as a top-level JSON array, not an object.
                    JSONArray jsonArray = new JSONArray(result);
                    m_nodocJournalExtend = M_DocJsonParser.m_getJournalExtend(jsonArray);
                    if(m_nodocJournalExtend.getItems().size()>0) {
                        // Items are appended to the list the adapter was built with, and that same
                        // list is then passed to setNewData to refresh the display.
                        m_nodocSuggests.addAll(m_nodocJournalExtend.getItems());
                        m_suggestAdapter.setNewData(m_nodocSuggests);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request requests) {
            }
        });
    }

    private void m_initSuggestRV() {
        m_nodoc_suggest_list.setAdapter(m_suggestAdapter);
        // Nested scrolling is turned off so this list does not share scroll gestures with an
        // enclosing scrolling parent; m_initRV uses the same setup for the item list.
        m_nodoc_suggest_list.setHasFixedSize(true);
        m_nodoc_suggest_list.setLayoutManager(new M_MyLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        m_nodoc_suggest_list.setNestedScrollingEnabled(false);
    }

    private void m_initSuggestRVAdapter() {
        m_suggestAdapter = new M_NodocSuggestRVAdapter(M_NoDocActivity.this, m_nodocSuggests);
        m_suggestAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    private void m_initRV() {
        m_nodoc_rv.setAdapter(m_adapter);
        m_nodoc_rv.setHasFixedSize(true);
        m_nodoc_rv.setLayoutManager(new M_MyLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        m_nodoc_rv.setNestedScrollingEnabled(false);
    }

    private void m_initRVAdapter() {
        m_adapter = new M_NodocRVAdapter(m_nodocs);
        m_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    private void m_goBack(View view) {
        finish();
    }

    // 跳转到评论
    private void m_comment(View view) {
        M_ZLog.log("nodoc: comment");
        // Both a network connection and a finished info load are required; if either is missing,
        // the same network-error toast is shown.
        if (!M_BaseUtil.isNetworkAvailable() || !m_isNodocLoadFinish) {
            m_toast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(M_NoDocActivity.this, M_CommentActivity.class);
        // Opens the comment screen with an empty JSON array of comments and type "3"; the document
        // id is sent as both product_id and p_code.
        intent.putExtra("comments", "[]");
        intent.putExtra("product_id", m_no_doc_id);
        intent.putExtra("type", "3");
        intent.putExtra("p_code", m_no_doc_id);
        startActivity(intent);
    }

    // 跳转到寻求文档的发布界面
    private void m_findDoc(View view) {
        M_ZLog.log("nodoc: findDoc");
        if (!M_BaseUtil.isNetworkAvailable() || !m_isNodocLoadFinish) {
            m_toast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(M_NoDocActivity.this, M_TaskPublishActivity.class);
        intent.putExtra("type", "find");
        // m_nodocInfo is non-null here because the load flag is only set after it has been
        // assigned and used.
        intent.putExtra("title", m_nodocInfo.getTitle());
        startActivity(intent);
    }

    // 分享
    private void m_share(View view) {
        M_ZLog.log("nodoc: share");
        // Unlike the other two handlers, a pending load gets its own "loading" message rather than
        // the network-error toast.
        if (!M_BaseUtil.isNetworkAvailable()) {
            m_toast(getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
            return;
        }
        if (!m_isNodocLoadFinish) {
            m_toast("文档详情加载中");
            return;
        }
        UMImage thumb =  new UMImage(this, R.mipmap.icon_default_logo);
        // The share link appends the id and ".html" to M_AppContext.m_nodocUrl; for example, id
        // "abc" gives m_nodocUrl + "abc.html".
        M_ShareUitls.m_share(m_nodocInfo.getTitle(), "寻此文档", thumb,
                M_AppContext.m_nodocUrl + m_no_doc_id + ".html", M_NoDocActivity.this);
    }
}
