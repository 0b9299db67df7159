/*
 * Shows a list of page bitmaps in a RecyclerView, labelling each row with its index, and forwards
 * row taps to a caller-supplied listener. The list comes in through the constructor or setNewData,
 * and setNewData redraws every row. Each bind attaches a fresh click handler that calls the
 * listener directly, so setOnItemClickListener must run before the first tap.
 */
package com.bravizo.pdfscan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.pdfscan.R;

import java.util.List;

public class M_DOC88PaperMult2PDFRVAdapter extends RecyclerView.Adapter<M_DOC88PaperMult2PDFRVAdapter.M_PaperMult2PdfViewHolder> {
    /**
     * Holds the bitmaps by reference, and each bitmap is handed straight to the ImageView on bind.
     */
    private List<Bitmap> m_data;
    private Context m_ctx;

    public M_DOC88PaperMult2PDFRVAdapter(Context m_ctx, List<Bitmap> data) {
        this.m_data = data;
        this.m_ctx = m_ctx;
    }
    public void setNewData(List<Bitmap> data){
        this.m_data = data;
        notifyDataSetChanged();
    }
    @Override
    public M_PaperMult2PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(m_ctx).inflate(R.layout.list_paper_mult2pdf_rv_item, parent, false);
        return new M_PaperMult2PdfViewHolder(view);
    }

    @Override
    public void onBindViewHolder(M_PaperMult2PdfViewHolder holder, final int m_position) {
        //为ItemView设置监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(v, m_position);
            }
        });
        // The label is the zero-based position as text, so the first page reads 0 and the fifth
        // reads 4.
        holder.getM_txt().setText(""+m_position);
        holder.getM_img().setImageBitmap(m_data.get(m_position));
    }

    @Override
    public int getItemCount() {
        return m_data.size();
    }

    class M_PaperMult2PdfViewHolder extends RecyclerView.ViewHolder{
        private TextView m_txt;
        private ImageView m_img;
        public M_PaperMult2PdfViewHolder(View itemView) {
            super(itemView);
            m_txt =  itemView.findViewById(R.id.paper_mult_pdf_ite_txt);
            m_img = itemView.findViewById(R.id.paper_mult_pdf_ite_img);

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
