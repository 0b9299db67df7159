/*
 * Shows one special subject as a vertical list of parts. The subject id comes from the launch
 * Intent under special_id, and M_Doc88Api.m_special_subject_data fetches its data. The reply's
 * parts array is parsed into M_SpecialPart items and handed to an adapter that was created empty.
 * Without an id the screen finishes, and a failed request or bad JSON leaves the list empty.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_SpecialRVAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.M_SpecialPart;
import com.bravizo.lib.parser.M_SpecialDetailParser;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_SpecialDetailActivity extends M_BaseActivity {

    String m_special_id = "";
    RecyclerView m_special_part_list;
    M_SpecialRVAdapter m_adapter;
    List<M_SpecialPart> m_parts = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        // Null when the extra is missing, which m_initData checks.
        m_special_id = getIntent().getStringExtra("special_id");
        m_initView();
        // The adapter must exist before m_initData, whose callback calls setNewData on it.
        m_initAdapter();
        m_initData();
    }

    private void m_initView(){
        m_special_part_list = findViewById(R.id.special_part_list);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
    }

    private void m_initAdapter() {
        m_adapter = new M_SpecialRVAdapter(this, m_parts);
        m_special_part_list.setLayoutManager(new M_MyLinearLayoutManager(this));
        m_special_part_list.setAdapter(m_adapter);
    }

    private void m_initData() {
        if (m_special_id != null) {
            M_Doc88Api.m_special_subject_data(m_special_id, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // m_parts now points to the parsed list, and setNewData hands that list to
                        // the adapter.
                        m_parts = M_SpecialDetailParser.m_getSpecialParts(M_JsonUtil.getJSONArray(jObj, "parts"));
                        m_adapter.setNewData(m_parts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures are ignored, and the list stays empty.
                @Override
                public void onFailure(Exception e, Request request) {

                }
            });
        } else {
            finish();
        }
    }

    public void m_goBack(View v) {
        finish();
    }
}
