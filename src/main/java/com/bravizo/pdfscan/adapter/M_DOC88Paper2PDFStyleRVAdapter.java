/*
 * Shows a list of style choices in a RecyclerView, each row an image preview with a text label,
 * and reports taps back to the caller by position. The caller supplies the list at construction or
 * through setNewData, which swaps it in and redraws every row. onCreateViewHolder inflates one row
 * layout per holder, and onBindViewHolder fills it and attaches a click handler. A listener must
 * be registered with setOnItemClickListener before any row is tapped, because the handler calls it
 * without a check.
 */
package com.bravizo.pdfscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.model.M_DOC88Paper2PDFStyleItem;

import java.util.List;

public class M_DOC88Paper2PDFStyleRVAdapter extends RecyclerView.Adapter<M_DOC88Paper2PDFStyleRVAdapter.M_paper2PdfViewHolder> {
    /**
     * Kept by reference rather than copied, so changes the caller makes to this list show on
     * screen only after a notify call.
     */
    private List<M_DOC88Paper2PDFStyleItem> m_data;
    private Context m_ctx;

    public M_DOC88Paper2PDFStyleRVAdapter(Context m_ctx, List<M_DOC88Paper2PDFStyleItem> data) {
        this.m_data = data;
        this.m_ctx = m_ctx;
    }
    public void setNewData(List<M_DOC88Paper2PDFStyleItem> data){
        this.m_data = data;
        notifyDataSetChanged();
    }
    @Override
    public M_paper2PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(m_ctx).inflate(R.layout.list_paper2pdf_rv_item, parent, false);
        return new M_paper2PdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(M_paper2PdfViewHolder holder, final int m_position) {
        //为ItemView设置监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, m_position);
            }
        });
        // Both the image and the label come from the same list entry, read fresh on each bind.
        holder.getM_img().setImageBitmap(m_data.get(m_position).getM_bitmap());
        holder.getM_txt().setText(m_data.get(m_position).getM_type());
    }

    @Override
    public int getItemCount() {
        return m_data.size();
    }

    class M_paper2PdfViewHolder extends RecyclerView.ViewHolder{
        private TextView m_txt;
        private ImageView m_img;
        public M_paper2PdfViewHolder(View itemView) {
            super(itemView);
            m_txt =  itemView.findViewById(R.id.paper_pdf_ite_style_txt);
            m_img = itemView.findViewById(R.id.paper_pdf_ite_style_img);

        }

        public TextView getM_txt() {
            return m_txt;
        }

        public ImageView getM_img() {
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
}
