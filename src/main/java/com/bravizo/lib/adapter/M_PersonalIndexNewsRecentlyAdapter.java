/*
 * Reuses the parent news binding with the recently-read row layout, then shows or hides each row's
 * bottom divider by its position.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_News;

import java.util.List;

/**
 * 个人主页的最近阅读动态adapter
 *
 */
public class M_PersonalIndexNewsRecentlyAdapter extends M_PersonalIndexNewsAdapter {

    public M_PersonalIndexNewsRecentlyAdapter(Context context, List<M_News> news) {
        super(context, news, R.layout.list_news_recently_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, M_News item) {
        super.convert(helper, item);
        View convertView=helper.getConvertView();
        // The last row hides the divider; with 5 items, position 4 hides it. The else branch
        // restores the divider on reused rows that were once last.
        if(helper.getAdapterPosition()== m_news_array.size()-1){// 最后一个item要隐藏分割线
            convertView.findViewById(R.id.doc_list_ite_bottom).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.doc_list_ite_bottom).setVisibility(View.VISIBLE);
        }
    }
}
