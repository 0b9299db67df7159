/*
 * Fills list_nodoc_item rows of a RecyclerView through BaseQuickAdapter. For each item, convert
 * writes its title and content into the row's two text views.
 */
package com.bravizo.lib.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_NodocItem;

import java.util.List;

public class M_NodocRVAdapter extends BaseQuickAdapter<M_NodocItem,BaseViewHolder> {



    public M_NodocRVAdapter(List<M_NodocItem> nodocItemList) {
        super(R.layout.list_nodoc_item,nodocItemList);
    }

    @Override
    protected void convert(BaseViewHolder holder, M_NodocItem nodocItem) {
        holder.setText(R.id.list_nodoc_title,nodocItem.getTitle());
        holder.setText(R.id.list_nodoc_content,nodocItem.getContent());
    }
}
