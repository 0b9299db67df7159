/*
 * Shows second-level categories as a mixed list of title rows (type 1) and name rows (type 2),
 * each type inflating its own layout. The base adapter takes the type from each bean, and convert
 * fills in the title or the name to match.
 */
package com.bravizo.lib.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_CategoryDetailBean;

import java.util.List;

public class M_CategoryTwoRVAdapter extends BaseMultiItemQuickAdapter<M_CategoryDetailBean, BaseViewHolder> {
    Context m_ctx;
    List<M_CategoryDetailBean> m_categories;
    public M_CategoryTwoRVAdapter(Context context,List<M_CategoryDetailBean> list) {
        super(list);
        // 1: title row, 2: category name row
        addItemType(1, R.layout.list_category_two_title);
        addItemType(2, R.layout.list_category_two);
        m_ctx = context;
        m_categories = list;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_CategoryDetailBean categoryDetailBean) {
        // Only types 1 and 2 are filled; any other type gets no text set here.
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.category_two_title, categoryDetailBean.getTitle());
                break;
            case 2:
                helper.setText(R.id.category_two_name, categoryDetailBean.getName());
                break;
            default:
                break;
        }
    }
}
