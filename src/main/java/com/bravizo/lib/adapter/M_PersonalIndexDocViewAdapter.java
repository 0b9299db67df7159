/*
 * Binds each M_Doc into a grid cell on the personal index page, in one of two display modes. The
 * mode is read once from the READER_SETTINGS preference COVER_MODE, and the branch used for the
 * cell background depends on the SDK level. In image mode the document image is loaded with
 * Picasso. In cover mode the image view is hidden, M_CoverUtil draws a cover from the document's
 * p_id, and the title is shown over it. Every cell's background view is resized to the app-wide
 * document dimensions, and a tap opens the document through M_OnDocClickListener.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_DocOperationListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_CoverUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 个人主页文档界面布局管理
 *
 */
public class M_PersonalIndexDocViewAdapter extends BaseQuickAdapter<M_Doc,BaseViewHolder> {

    /**
     * Returned by getDocs and replaced by m_setDocs; at first it is the list passed to the base
     * adapter.
     */
    List<M_Doc> m_docs;
    Context m_ctx;
    /**
     * Stays -1 when the SDK string does not parse, which sends convert to the pre-Lollipop
     * background branch.
     */
    private int m_version = -1;
    private M_DocOperationListener.M_DocOperationInterface m_doc_operation_interface;
    /**
     * Read once here, so a later change to the preference takes effect only in a new adapter.
     */
    private boolean m_cover_mode;
    public M_PersonalIndexDocViewAdapter(Context ctx, List<M_Doc> outputData, M_DocOperationListener.M_DocOperationInterface doi) {
        super(R.layout.grid_doc_index_item,outputData);
        m_docs = outputData;
        m_ctx = ctx;
        m_doc_operation_interface = doi;
        // 读取封面模式设置
        SharedPreferences pre = ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        // With no stored value the default false gives image mode.
        if (pre != null) {
            m_cover_mode = pre.getBoolean("COVER_MODE", false);
        }
        // 获取版本信息
        try {
            // Build.VERSION.SDK is a string, so it is parsed here into an int for comparison with
            // the version codes.
            m_version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    public List<M_Doc> getDocs() {
        return m_docs;
    }

    /**
     * Replaces only this field.
     */
    public void m_setDocs(List<M_Doc> m_docs) {
        this.m_docs = m_docs;
    }
    @Override
    protected void convert(BaseViewHolder helper, final M_Doc data) {
        View convertView=helper.convertView;
        ViewHolder holder=new ViewHolder();
        holder.m_doc_index_ite_image_bg = convertView.findViewById(R.id.doc_index_ite_image_bg);
        holder.m_doc_index_ite_image = convertView.findViewById(R.id.doc_index_ite_image);
        holder.m_doc_index_ite_title = convertView.findViewById(R.id.doc_index_ite_title);
        holder.m_doc_index_ite_view_count = convertView.findViewById(R.id.doc_index_ite_view_count);
        holder.m_doc_index_ite_title_on_cover_board = convertView.findViewById(R.id.doc_index_ite_title_on_cover_board);
        Picasso.with(m_ctx).load(data.getImage()).into(holder.m_doc_index_ite_image);
        holder.m_doc_index_ite_title.setText(data.getTitle());
        holder.m_doc_index_ite_view_count.setText(data.getM_view_count());
        holder.m_doc_index_ite_image_bg.setOnClickListener(new M_OnDocClickListener(data, m_ctx));
        ViewGroup.LayoutParams params = holder.m_doc_index_ite_image_bg
                .getLayoutParams();
        // Giving every cell the same M_AppContext size keeps the grid cells uniform.
        params.width = M_AppContext.m_doc_width;
        params.height = M_AppContext.m_doc_height;
        holder.m_doc_index_ite_image_bg.setLayoutParams(params);
        // Image mode: the document image is visible and the title-on-cover label is hidden.
        if (!m_cover_mode) {
            holder.m_doc_index_ite_image.setVisibility(View.VISIBLE);
            Picasso.with(m_ctx).load(data.getImage())
                    .into(holder.m_doc_index_ite_image);
            holder.m_doc_index_ite_title_on_cover_board
                    .setVisibility(View.GONE);
            // On API 21 and above, Picasso loads the default background drawable into the
            // background view; older versions get a bordered background drawable.
            if (m_version >= Build.VERSION_CODES.LOLLIPOP) { // 5.0以上版本
                Picasso.with(m_ctx).load(R.mipmap.icon_doc_bg_default)
                        .into(holder.m_doc_index_ite_image_bg);
            } else {
                holder.m_doc_index_ite_image_bg.setBackground(m_ctx
                        .getResources().getDrawable(
                                R.drawable.bg_gray_line_white_board));
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the image view's space in the layout while the cover
            // is drawn behind it.
            holder.m_doc_index_ite_image.setVisibility(View.INVISIBLE);
            M_CoverUtil.m_setCover(m_ctx, data.getP_id(),
                    holder.m_doc_index_ite_image_bg);
            holder.m_doc_index_ite_title_on_cover_board
                    .setVisibility(View.VISIBLE);
            holder.m_doc_index_ite_title_on_cover_board
                    .setText(data.getTitle());
        }
        holder.m_doc_index_ite_image_bg.setOnClickListener(new M_OnDocClickListener(data, m_ctx));
    }

    /**
     * Groups the cell views found in convert.
     */
    class ViewHolder{
        ImageView m_doc_index_ite_image_bg, m_doc_index_ite_image;
        TextView m_doc_index_ite_title, m_doc_index_ite_view_count,
                m_doc_index_ite_title_on_cover_board;
    }
}
