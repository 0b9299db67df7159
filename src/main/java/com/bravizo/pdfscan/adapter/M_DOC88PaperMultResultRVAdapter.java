/*
 * Shows each page of a multi-page scan in a crop view, keeping the crop corner points on the page
 * model so they survive row recycling. On a page's first bind the crop view computes its points
 * from the bitmap and they are saved back onto the page; later binds restore the saved points
 * instead. One edit flag, shared by all rows, decides whether the corner handles are drawn, and
 * setting it redraws the whole list. Row taps go to a listener that must be set before any tap,
 * since the handler calls it directly.
 */
package com.bravizo.pdfscan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88BitMapUtils;
import com.bravizo.pdfscan.view.M_DOC88CropImageView;

import java.util.List;

public class M_DOC88PaperMultResultRVAdapter extends RecyclerView.Adapter<M_DOC88PaperMultResultRVAdapter.M_PaperMultResultViewHolder> {
    private List<M_Doc88Paper> m_data;
    private Context m_ctx;
    private int m_curPage;

    public M_DOC88PaperMultResultRVAdapter(Context m_ctx, List<M_Doc88Paper> data) {
        this.m_data = data;
        this.m_ctx = m_ctx;
    }
    public void setNewData(List<M_Doc88Paper> data){
        this.m_data = data;
        notifyDataSetChanged();
    }
    @Override
    public M_PaperMultResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(m_ctx).inflate(R.layout.list_paper_mutl_result_rv_item, parent, false);
        return new M_PaperMultResultViewHolder(view);
    }

    @Override
    public void onBindViewHolder(M_PaperMultResultViewHolder holder, final int m_position) {
        //为ItemView设置监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, m_position);
            }
        });
        // The bitmap is fetched from the page's original path on every bind, never from a result
        // path.
        Bitmap b = M_DOC88BitMapUtils.getBitmap(m_data.get(m_position).getM_pagePath());
        // A non-empty saved point array is reapplied to the view; a null or empty one makes
        // setImageToCrop derive points, which are then written back so every later bind of this
        // page takes the first branch.
        if (m_data.get(m_position).getM_points() != null && m_data.get(m_position).getM_points().length > 0) {
            holder.getM_img().setImageBitmap(b);
            holder.getM_img().setCropPoints(m_data.get(m_position).getM_points());
        } else {
            holder.getM_img().setImageToCrop(b);
            m_data.get(m_position).setM_points(holder.getM_img().getCropPoints());
        }
        // Guide lines are turned off on every bind, whatever the edit mode is.
        holder.getM_img().setShowGuideLine(false);

        // This one adapter-wide flag applies to every bound row, so the handles show or hide on
        // all pages together.
        if (m_editCurrentPageMode) {
            holder.getM_img().setShowPoints(true);
        } else {
            holder.getM_img().setShowPoints(false);
        }
    }

    private boolean m_editCurrentPageMode;

    public boolean isEditCurrentPageMode() {
        return m_editCurrentPageMode;
    }

    /**
     * notifyDataSetChanged rebinds each row, which both switches the handles and reapplies each
     * page's saved points.
     */
    public void setEditCurrentPageMode(boolean m_editCurrentPageMode) {
        this.m_editCurrentPageMode = m_editCurrentPageMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return m_data.size();
    }

    class M_PaperMultResultViewHolder extends RecyclerView.ViewHolder{
        private M_DOC88CropImageView m_img;
        public M_PaperMultResultViewHolder(View itemView) {
            super(itemView);
            m_img = itemView.findViewById(R.id.paper_mutl_result_ite_img);
        }

        public M_DOC88CropImageView getM_img() {
            return m_img;
        }
    }


    public interface OnItemClickListener {
        //注意这里使用到的是参与回调的View
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnRVCanScrollListener {
        void onCanScroll(boolean scroll);
    }

    private OnRVCanScrollListener mOnRVCanScrollListener;

    public void setOnRVCanScrollListener(OnRVCanScrollListener mOnRVCanScrollListener) {
        this.mOnRVCanScrollListener = mOnRVCanScrollListener;
    }
}
