/*
 * Binds table-of-contents entries (M_TxtIndex) into list_mark_item rows through BaseQuickAdapter,
 * showing each entry's trimmed content. The row at the current position gets a gray background and
 * every other row a white one. The current position is set at construction and moved with
 * m_setCurrentItem.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_TxtIndex;

import java.util.List;

public class M_IndicesAdapter extends BaseQuickAdapter<M_TxtIndex, BaseViewHolder> {
    /**
     * Index of the highlighted row; a negative value turns the highlight off for every row.
     */
    private int  m_position;
    public boolean     isSelecter      =false;
    private Context m_ctx;


    public M_IndicesAdapter(List<M_TxtIndex> bookmark, int currentItem) {
        super(R.layout.list_mark_item, bookmark);
        m_position = currentItem;
        m_ctx = M_AppContext.getAppctx();
    }

    public void setIsSelecter(boolean isSelecter){
        this.isSelecter=isSelecter;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_TxtIndex item) {
        View convertView    =helper.convertView;
        if(convertView == null){

            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_mark_item, null);
        }
        RelativeLayout parent=convertView.findViewById(R.id.mark_parent);
        // Compares against the holder's layout position, so the shading only moves once rows are
        // rebound after m_setCurrentItem.
        if(m_position>=0&& helper.getLayoutPosition() ==m_position){
            parent.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_ee));
        }else{
            parent.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.white));
        }

        TextView m_mark_nmae = (TextView) convertView.findViewById(R.id.mark_name);


        // trim drops leading and trailing whitespace; getM_content must not return null here.
        m_mark_nmae.setText(item.getM_content().trim());
    }

    public void m_setCurrentItem(int currentItem) {
        this.m_position=currentItem;
    }

}
