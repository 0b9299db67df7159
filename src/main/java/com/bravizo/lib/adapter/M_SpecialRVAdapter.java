/*
 * Shows a vertical list of titled sections, each laying out up to six of its documents in two rows
 * of three, plus an optional "more" link. The constructor builds one M_SpecialDocViewAdapter per
 * section, and setNewData rebuilds them, in the same order as the sections. convert picks the
 * adapter by the holder's position to produce each section's cell views. The more link opens a
 * book-list screen or a web page, depending on the section's m_more_type.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.activity.M_WebViewActivity;
import com.bravizo.lib.model.M_SpecialPart;

import java.util.ArrayList;
import java.util.List;

public class M_SpecialRVAdapter extends BaseQuickAdapter<M_SpecialPart,BaseViewHolder>{

    Context m_ctx;
    /**
     * Runs parallel to the section list: entry n renders the documents of section n, so it has to
     * be rebuilt whenever the data is replaced.
     */
    List<M_SpecialDocViewAdapter> m_docAdapters = new ArrayList<>();

    public M_SpecialRVAdapter(Context ctx,List<M_SpecialPart>parts){
        super(R.layout.list_special_part_item, parts);
        m_ctx = ctx;
        m_docAdapters.clear();
        for(M_SpecialPart part : parts){
            m_docAdapters.add(new M_SpecialDocViewAdapter(ctx, part.m_docs, null));
        }
    }

    @Override
    public void setNewData(List<M_SpecialPart> data) {
        // Adapters are rebuilt before the base class takes the new data, so they already line up
        // with the new sections when rows are bound.
        m_docAdapters.clear();
        for(M_SpecialPart part : data){
            m_docAdapters.add(new M_SpecialDocViewAdapter(m_ctx, part.m_docs, null));
        }
        super.setNewData(data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final M_SpecialPart item) {
        helper.setText(R.id.special_part_title,item.m_title);
        LinearLayout view_line_1 =
                (LinearLayout) helper.getView(R.id.special_part_docs_1);
        // Both rows are cleared first because the holder's views are reused and would otherwise
        // keep the previous section's cells.
        view_line_1.removeAllViews();
        LinearLayout view_line_2 =
                (LinearLayout) helper.getView(R.id.special_part_docs_2);
        view_line_2.removeAllViews();

        // Row two starts hidden and is shown only when there are more than three documents.
        view_line_2.setVisibility(View.GONE);
        // 显示 line_1
        if(item.m_docs.size() > 0){
            helper.setVisible(R.id.special_part_docs_1,true);

            // Fills row one with documents 0 to 2. Each cell gets width 0 and weight 1, so a
            // section with two documents shows two cells that split the row equally.
            for(int i = 0;i<3;i++){
                if(i >= item.m_docs.size()){
                    break;
                }
                android.widget.LinearLayout.LayoutParams lp =
                        new android.widget.LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                // A fresh cell is inflated each time, with a null convertView, because the cells
                // are added directly into the row.
                View itemView = m_docAdapters.get(helper.getPosition()).getView(i, null, view_line_1);
                view_line_1.addView(itemView, lp);
            }
        }

        if(item.m_docs.size() > 3){
            helper.setVisible(R.id.special_part_docs_2,true);

            // Row two takes documents 3 to 5; anything from index 6 on is not shown.
            for(int i = 3;i<6;i++){
                if(i >= item.m_docs.size()){
                    break;
                }
                android.widget.LinearLayout.LayoutParams lp =
                        new android.widget.LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.weight = 1.0f;
                view_line_2.addView(m_docAdapters.get(helper.getPosition()).getView(i, null, view_line_2), lp);
            }
        }

        if("booklist".equals(item.m_more_type)){
            helper.setVisible(R.id.special_part_more,true);
            helper.getView(R.id.special_part_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(m_ctx,M_BookListDetailActivity.class);
                    intent.putExtra("book_id",item.m_more_booklist_id);
                    m_ctx.startActivity(intent);
                }
            });
        }else if("H5".equals(item.m_more_type)){
            helper.setVisible(R.id.special_part_more,true);
            helper.getView(R.id.special_part_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(m_ctx,M_WebViewActivity.class);
                    intent.putExtra("url", item.m_more_url);
                    intent.putExtra("title", item.m_title);
                    m_ctx.startActivity(intent);
                }
            });
        }else{
            // For any other type the link is hidden and its listener cleared, so a recycled row
            // cannot open a previous section's target.
            helper.setVisible(R.id.special_part_more,false);
            helper.getView(R.id.special_part_more).setOnClickListener(null);
        }
    }
}
