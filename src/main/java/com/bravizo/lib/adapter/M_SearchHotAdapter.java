/*
 * Feeds hot search words into a BaseQuickAdapter list, writing each string into the tag text view
 * of one ite_hot_words row.
 */
package com.bravizo.lib.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;

import java.util.List;

public class M_SearchHotAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    Context m_ctx;

    public M_SearchHotAdapter(Context ctx, List<String> data) {
        super(R.layout.ite_hot_words, data);
        this.m_ctx = ctx;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tag_ite_txt, item);
    }
    
}
