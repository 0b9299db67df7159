/*
 * Fetches one post by the ml_id extra, parses it with M_NewsJsonParser and shows it as a one-item
 * list through M_PersonalIndexNewsAdapter. The adapter is told whether the first post belongs to
 * the signed-in member, by comparing member ids. An empty or unparsable reply shows the
 * deleted-post placeholder, and a network failure shows a retry view that calls m_loadState again.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalIndexNewsAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.parser.M_NewsJsonParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;

/**
 * 单条状态（推送 "circle" 打开）：状态内容、点赞和评论，自己的状态可删除。extra: ml_id。
 */
public class M_PersonalStateActivity extends M_BaseActivity {

    private RecyclerView m_personal_state_list;
    private M_PersonalIndexNewsAdapter m_newsAdapter;
    private List<M_News> m_news = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_state);
        m_personal_state_list = findViewById(R.id.personal_state_list);
        m_personal_state_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        m_loadState();
    }

    private void m_loadState() {
        m_showWaiting();
        M_Doc88Api.m_getUserState(getIntent().getStringExtra("ml_id"), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                m_hideWaiting();
                try {
                    // The list is cleared first, so a retry after a failure does not duplicate
                    // posts.
                    m_news.clear();
                    m_news.addAll(M_NewsJsonParser.m_getNewsList(s));
                    if (m_news.size() == 0) {
                        m_show_placeholder_no_data_view("该状态已删除");
                        return;
                    }
                    String me = M_AppContext.getM_user().getM_member_id();
                    // False when the current user has no member id.
                    boolean is_mine = me != null && me.equals(m_news.get(0).m_member_id);
                    m_newsAdapter = new M_PersonalIndexNewsAdapter(M_PersonalStateActivity.this, m_news, is_mine);
                    m_personal_state_list.setAdapter(m_newsAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_show_placeholder_no_data_view("该状态已删除");
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_hideWaiting();
                // Retrying runs the whole load again, including the waiting dialog.
                m_show_placeholder_disconnet_internet_view(() -> m_loadState());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter exists only after a successful load, hence the null check. Its input popup
        // is closed whenever the screen leaves the foreground.
        if (m_newsAdapter != null) m_newsAdapter.m_hideInputPopupWindow();
    }
}
