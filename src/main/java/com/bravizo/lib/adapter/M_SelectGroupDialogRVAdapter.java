/*
 * Lists M_Lib folders in a group-picking dialog, with the first row always turned into a
 * create-new-folder action.
 */
package com.bravizo.lib.adapter;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Lib;

import java.util.ArrayList;
import java.util.List;

public class M_SelectGroupDialogRVAdapter extends BaseQuickAdapter<M_Lib, BaseViewHolder> {

    Context m_ctx;
    List<M_Lib> m_libs;

    public M_SelectGroupDialogRVAdapter(Context ctx, List<M_Lib> data) {
        super(R.layout.list_book_list_item, data);
        this.m_ctx = ctx;
        this.m_libs = new ArrayList<>();
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Lib item) {
        // Row 0 ignores its M_Lib and shows "+创建新文件夹" (create new folder) in the blue accent
        // color, so the entry at index 0 is bound but never displayed. Every other row shows the
        // entry's name in the gray text color.
        if (helper.getLayoutPosition() == 0) {
            helper.setText(R.id.list_book_list_title, "+创建新文件夹");
            helper.setTextColor(R.id.list_book_list_title, ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        }else {
            helper.setText(R.id.list_book_list_title, item.getM_name());
            helper.setTextColor(R.id.list_book_list_title,ContextCompat.getColor(m_ctx, R.color.doc88_gray_33));
        }
    }
}
