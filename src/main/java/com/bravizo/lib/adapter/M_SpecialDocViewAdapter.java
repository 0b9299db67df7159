/*
 * Binds a list of documents to grid cells, each showing a cover area, a page count and, in one
 * mode, a title, as a plain Android adapter. Cover mode decides how a cell is drawn. It is read
 * from the READER_SETTINGS preferences by the first constructor or by initCoverMode, or set
 * directly through the setter. When it is off, the cell loads the document's image URL with
 * Picasso and shows the title. When it is on, M_CoverUtil draws a cover onto the background view
 * and the title is hidden. The list is held by reference, and m_setDocs only swaps that reference
 * without calling notifyDataSetChanged.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_DocOperationListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_CoverUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class M_SpecialDocViewAdapter extends BaseAdapter {

    private M_DocOperationListener.M_DocOperationInterface m_doc_operation_interface;
    List<M_Doc> m_docs;
    Context m_ctx;
    private boolean m_cound_share = true;
    private boolean m_cover_mode;
    /**
     * When true, getCount trims the list to whole rows of three.
     */
    private boolean isTripleColumn = false;

    public M_SpecialDocViewAdapter(Context ctx,List<M_Doc> docs, M_DocOperationListener.M_DocOperationInterface doc_operation_interface){
        m_docs=docs;
        m_ctx=ctx;
        m_doc_operation_interface = doc_operation_interface;
        m_cover_mode = ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    /**
     * Unlike the first constructor, this one does not read the preference, so cover mode stays
     * false until initCoverMode or setM_cover_mode is called.
     */
    public M_SpecialDocViewAdapter(Context ctx,List<M_Doc> docs, boolean isTripleColumn, M_DocOperationListener.M_DocOperationInterface doc_operation_interface){
        m_docs=docs;
        m_ctx=ctx;
        this.isTripleColumn = isTripleColumn;
        m_doc_operation_interface = doc_operation_interface;
    }

    public void setM_cover_mode(boolean m_cover_mode) {
        this.m_cover_mode = m_cover_mode;
    }

    public void m_setCoundShare(boolean m_cound_share) {
        this.m_cound_share = m_cound_share;
    }
    public List<M_Doc> getDocs() {
        return m_docs;
    }

    public void m_setDocs(List<M_Doc> docs) {
        m_docs = docs;
    }

    /**
     * Re-reads the saved cover-mode flag, defaulting to false, so a change made elsewhere takes
     * effect on the next bind.
     */
    public void initCoverMode(){
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    @Override
    public int getCount() {
        // Drops the trailing partial row: 7 documents leave 7 % 3 = 1 over, so 6 cells are
        // reported and the seventh document is never bound by a list using this count.
        if(isTripleColumn){
            int rest = m_docs.size() % 3;
            return m_docs.size() - rest;
        }
        return m_docs.size();
    }

    @Override
    public Object getItem(int index) {
        return  m_docs.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index,View view,ViewGroup arg2) {
        // getView reads m_docs directly rather than going through getCount, so callers that index
        // the list themselves, like the special-part adapter, can bind any valid index.
        M_Doc doc=m_docs.get(index);
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater=(LayoutInflater)m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view=inflater.inflate(R.layout.grid_special_doc_item, null);
            holder=new ViewHolder();
            holder.m_doc_ite_image_bg=(ImageView) view.findViewById(R.id.doc_ite_image_bg);
            holder.m_doc_ite_image=(ImageView) view.findViewById(R.id.doc_ite_image);
            holder.m_doc_ite_pages=(TextView) view.findViewById(R.id.doc_ite_pages);
            holder.m_doc_ite_title=(TextView) view.findViewById(R.id.doc_ite_title);
            view.setTag(holder);
        }else {
            holder=(ViewHolder)view.getTag();
        }

        // The size is reapplied on every bind, recycled cells included, from the app-wide document
        // cell width and height.
        ViewGroup.LayoutParams layoutParams = holder.m_doc_ite_image_bg.getLayoutParams();
        layoutParams.width = M_AppContext.m_doc_width;
        layoutParams.height = M_AppContext.m_doc_height;
        holder.m_doc_ite_image_bg.setLayoutParams(layoutParams);

        // Both branches set visibility explicitly because a recycled cell may come from the other
        // mode.
        if(!m_cover_mode){
            holder.m_doc_ite_image.setVisibility(View.VISIBLE);
            Picasso.with(m_ctx).load(doc.getImage()).into(holder.m_doc_ite_image);
            holder.m_doc_ite_title.setVisibility(View.VISIBLE);
            holder.m_doc_ite_title.setText(doc.getTitle());
            holder.m_doc_ite_pages.setText("页数："+doc.getPagecount());
        }else{
            holder.m_doc_ite_image.setVisibility(View.INVISIBLE);
            // The cover is drawn on the background view, keyed by the document's p_id. The
            // foreground image keeps its space but is hidden, and the title is removed from the
            // layout.
            M_CoverUtil.m_setCover(m_ctx, doc.getP_id(),holder.m_doc_ite_image_bg);
            holder.m_doc_ite_title.setVisibility(View.GONE);
            holder.m_doc_ite_pages.setText("页数："+doc.getPagecount());
        }

        // A new listener is attached on each bind so a recycled cell opens its current document;
        // it records an analytics event before the base listener's click handling runs.
        holder.m_doc_ite_image_bg.setOnClickListener(new M_OnDocClickListener(doc, m_ctx) {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(M_SpecialDocViewAdapter.this.m_ctx, "recommend_doc_click_item");
                super.onClick(v);
            }
        });
        return view;
    }

    class ViewHolder{
        ImageView m_doc_ite_image_bg;
        ImageView m_doc_ite_image;
        TextView m_doc_ite_title;
        TextView m_doc_ite_pages;
    }
}
