/*
 * Shows a list of recommendation groups; each row holds a title, an icon, a horizontal grid of
 * document cells and a "more" link to the group's category results. The constructor flattens every
 * group into exactly m_line_size slots of one shared list, padding short groups with empty M_Doc
 * objects. Row index therefore maps to slots index * m_line_size up to index * m_line_size +
 * m_line_size - 1. getView asks a shared M_DocViewAdapter for each slot's view, reusing the cell
 * views stored in the row's holder. Cells whose p_code is null are hidden so rows keep even column
 * widths.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_CategoryResultActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_SuggestDocs;
import com.bravizo.lib.model.db.M_Doc;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class M_SuggestDocsListAdapter extends BaseAdapter {

    /**
     * One entry per row; getCount and getItem read this list.
     */
    List<M_SuggestDocs> m_suggestDocses=new ArrayList<>();
    /**
     * Flattened slots for all groups, m_line_size per group. It is built only in the constructor,
     * so later changes to the group list are not reflected here.
     */
    List<M_Doc> m_docses=new ArrayList<>();
    Context m_ctx;
    M_DocViewAdapter m_adapter;
    int m_line_size = 3;

    public M_SuggestDocsListAdapter(Context ctx,List<M_SuggestDocs> suggestDocses){
        m_ctx=ctx;
        m_suggestDocses = suggestDocses;
        m_docses=new ArrayList<>();
        m_line_size = M_AppContext.m_document_grid_column;
        // With 3 columns, a group with 5 documents contributes its first 3, and a group with 2
        // contributes 2 plus one empty M_Doc, so group n always starts at slot n * 3.
        for (M_SuggestDocs item:suggestDocses){
            for (int i=0;i<m_line_size;i++){
                if(item.getM_docs().size() > i)
                    m_docses.add(item.getM_docs().get(i));
                else
                    m_docses.add(new M_Doc());
            }
        }
        m_adapter = new M_DocViewAdapter(m_ctx, m_docses, null);
    }

    @Override
    public int getCount() {

        return m_suggestDocses == null ? 0 : m_suggestDocses.size();
    }

    @Override
    public Object getItem(int index) {
        return m_suggestDocses != null && m_suggestDocses.size() > index ? m_suggestDocses.get(index) : null ;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    class ViewHolder{
        /**
         * Cell views kept per row so they can be passed back as convertView when the row is
         * recycled.
         */
        View[] m_doc_views;

        ImageView m_doc_suggest_ite_icon;
        LinearLayout m_doc_suggest_ite_grid;
        TextView m_doc_suggest_ite_title;
        TextView m_doc_suggest_ite_more;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {
        final M_SuggestDocs suggest_docs = m_suggestDocses.get(index);
        final ViewHolder holder;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_doc_suggest_item, null);
            holder = new ViewHolder();
            holder.m_doc_suggest_ite_icon = (ImageView) view.findViewById(R.id.doc_suggest_ite_icon);
            holder.m_doc_suggest_ite_title = (TextView) view.findViewById(R.id.doc_suggest_ite_title);
            holder.m_doc_suggest_ite_grid = (LinearLayout) view.findViewById(R.id.doc_suggest_ite_grid);
            holder.m_doc_suggest_ite_more = (TextView) view.findViewById(R.id.doc_suggest_ite_more);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // The grid is emptied before the stored cell views are added again below, since Android
        // refuses to add a view that already has a parent.
        holder.m_doc_suggest_ite_grid.removeAllViews();
        // Even rows get the dark background and odd rows the default one, giving alternating
        // stripes.
        if(index % 2 == 0){
            view.setBackgroundColor(ContextCompat.getColor(m_ctx,R.color.doc88_default_dark_bg));
        }else{
            view.setBackgroundColor(ContextCompat.getColor(m_ctx,R.color.doc88_default_bg));
        }
        // The array is recreated if the column count grew since it was made; the old cell views
        // are then dropped and inflated afresh.
        if(holder.m_doc_views == null ||
                holder.m_doc_views.length < m_line_size){
            holder.m_doc_views = new View[m_line_size];
        }
        for(int i=0;i<m_line_size;i++ ){
            // Every slot for a row built in the constructor exists, so this check only matters if
            // the flattened list and the group list disagree.
            if(m_docses.size() > index * m_line_size + i){
                if(m_docses.get(index * m_line_size + i).getP_code() != null)
                {
                    holder.m_doc_views[i] = m_adapter.getView(index * m_line_size + i, holder.m_doc_views[i], null);
                    holder.m_doc_views[i].setVisibility(View.VISIBLE);
                    android.widget.LinearLayout.LayoutParams lp =
                            new android.widget.LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
                    holder.m_doc_suggest_ite_grid.addView(holder.m_doc_views[i],lp);
                }
                else {
                    // A slot whose p_code is null is still bound and added, but made INVISIBLE, so
                    // it keeps its column width while showing nothing.
                    holder.m_doc_views[i] = (m_adapter.getView(index * m_line_size + i, holder.m_doc_views[i], null));
                    holder.m_doc_views[i].setVisibility(View.INVISIBLE);
                    android.widget.LinearLayout.LayoutParams lp =
                            new android.widget.LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
                    holder.m_doc_suggest_ite_grid.addView(holder.m_doc_views[i],lp);
                }
            }

        }
        holder.m_doc_suggest_ite_title.setText(suggest_docs.getM_title());
        // A missing or empty icon URL falls back to a bundled category icon.
        if(suggest_docs.getM_icon() != null && suggest_docs.getM_icon().length() > 0)
        {
            Picasso.with(m_ctx).load(suggest_docs.getM_icon()).into(holder.m_doc_suggest_ite_icon);
        }
        else{
            Picasso.with(m_ctx).load(R.mipmap.icon_suggest_doc_category_label).into(holder.m_doc_suggest_ite_icon);
        }
        holder.m_doc_suggest_ite_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "recommend_doc_more_click");
                // Opens the category results with this group's category id and title through
                // startActivityForResult. The cast to Activity throws ClassCastException if the
                // adapter was given another kind of context.
                Intent intent=new Intent(m_ctx,M_CategoryResultActivity.class);
                intent.putExtra("pc_id",suggest_docs.getM_category_id());
                intent.putExtra("pc_name",suggest_docs.getM_title());
                ((Activity)m_ctx).startActivityForResult(intent,722);
            }
        });

        return view;
    }
}
