/*
 * Shows first-level category names and marks one checked row with an indicator, white background
 * and blue text, leaving the others gray. The checked row is tracked by position: convert compares
 * each row's layout position with checkedPosition, and setCheckedPosition updates it and redraws
 * just the old and new rows.
 */
package com.bravizo.lib.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;

import java.util.List;

public class M_CategoryOneRVAdapter extends BaseQuickAdapter<String,BaseViewHolder>{
    /**
     * Defaults to 0, so the first row shows as checked before any call.
     */
    private int checkedPosition;
    /**
     * The previously checked position as given by the caller; the adapter only stores and returns
     * it.
     */
    private int lastPosition;
    Context m_ctx;
    List<String> m_categories;

    public M_CategoryOneRVAdapter(Context context, List<String> list) {
        super(R.layout.list_category_one, list);
        m_ctx = context;
        m_categories = list;
    }


    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Names are trimmed for display only; the list keeps the raw strings.
        helper.setText(R.id.category_one_title,item.trim());
        int position = helper.getLayoutPosition();
        if (position == checkedPosition){
            helper.setVisible(R.id.category_selected_indicator,true);
            helper.setBackgroundColor(R.id.category_one_title,
                    m_ctx.getResources().getColor(R.color.white));
            helper.setTextColor(R.id.category_one_title,
                    m_ctx.getResources().getColor(R.color.doc88_blue));
        } else {
            helper.setVisible(R.id.category_selected_indicator,false);
            helper.setBackgroundColor(R.id.category_one_title,
                    m_ctx.getResources().getColor(R.color.doc88_default_bg));
            helper.setTextColor(R.id.category_one_title,
                    m_ctx.getResources().getColor(R.color.doc88_gray_66));
        }
    }

    public void setCheckedPosition(int position,int lastPosition) {
        this.lastPosition = lastPosition;
        this.checkedPosition = position;
        // Example: setCheckedPosition(2, 0) redraws row 0 plain and row 2 checked. The payload is
        // not read in this class; passing a non-null one marks the change as a partial update.
        notifyItemChanged(lastPosition, "whatever");
        notifyItemChanged(position, "whatever");
    }

    public int getLastPosition() {
        return lastPosition;
    }
}
