/*
 * Shows extended journal items in list_nodoc_suggest rows; convert sets each row's title and
 * creator through the helper. The constructor reads the reader's cover-mode setting once, and
 * initCoverMode reads it again. m_handle_doc sets a library document's thumbnail. It shows either
 * the document's cover image or an icon for its format, depending on that setting and on whether
 * the document has an image path.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_NodocJournalExtend;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_NodocSuggestRVAdapter extends BaseQuickAdapter<M_NodocJournalExtend.M_JournalExtendItem,BaseViewHolder> {

    private Context m_ctx;
    /**
     * True means cover images are not shown and format icons are used instead; read from
     * READER_SETTINGS under COVER_MODE, default false.
     */
    private boolean m_cover_mode;

    public M_NodocSuggestRVAdapter(Context ctx, List<M_NodocJournalExtend.M_JournalExtendItem> itemList) {
        super(R.layout.list_nodoc_suggest,itemList);
        this.m_ctx = ctx;
        initCoverMode();
    }

    @Override
    protected void convert(BaseViewHolder helper, M_NodocJournalExtend.M_JournalExtendItem item) {
        View item_rl = helper.getConvertView();
        // Collects the row's views into a fresh holder on every bind; the text itself is set
        // through helper by view id.
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.m_nodoc_ite_image = (ImageView) item_rl.findViewById(R.id.nodoc_ite_image);
        mViewHolder.m_nodoc_ite_image_bg = (ImageView) item_rl.findViewById(R.id.nodoc_ite_image_bg);
        mViewHolder.m_nodoc_ite_title = (TextView) item_rl.findViewById(R.id.nodoc_ite_title);
        mViewHolder.m_nodoc_ite_writer = (TextView) item_rl.findViewById(R.id.nodoc_ite_writer);
        mViewHolder.m_nodoc_ite_viewerCount = (TextView) item_rl.findViewById(R.id.nodoc_ite_viewerCount);
        helper.setText(R.id.nodoc_ite_title,item.getTitle());
        helper.setText(R.id.nodoc_ite_writer,item.getCreator());
    }

    /**
     * Groups one row's image, image background, title, writer and viewer-count views, found by id.
     */
    class ViewHolder{
        ImageView m_nodoc_ite_image;
        ImageView m_nodoc_ite_image_bg;
        TextView m_nodoc_ite_title;
        TextView m_nodoc_ite_writer;
        TextView m_nodoc_ite_viewerCount;
    }

    private void m_handle_doc(BaseViewHolder holder,M_Lib item,ViewHolder mViewHolder) {
        holder.setVisible(R.id.doc_list_ite_state, true);
        M_DocLib doc = item.getM_doc();
        mViewHolder.m_nodoc_ite_image.setVisibility(View.VISIBLE);
        // A cover is shown only when cover mode is off and the document has a non-empty image
        // path; otherwise the format icon is used.
        if(m_cover_mode == false && doc.getImage() != null && doc.getImage().length() > 0){
            // The background view may be missing from the layout, so it is null-checked in both
            // branches.
            if (mViewHolder.m_nodoc_ite_image_bg != null){
                mViewHolder.m_nodoc_ite_image_bg.setVisibility(View.VISIBLE);
            }

            // A document with a local file path whose format needs no network analysis has its
            // image treated as a local file.
            if (doc.getM_file_path() != null && doc.getM_file_path().length() > 0 && !M_BaseUtil.m_need_analysis_of_network(doc.getDocformat())){
                Picasso.with(m_ctx).load("file://" + doc.getImage()).into(mViewHolder.m_nodoc_ite_image);
            }else if(doc.getImage().startsWith("https") || doc.getImage().startsWith("http")){
                Picasso.with(m_ctx).load(doc.getImage()).into(mViewHolder.m_nodoc_ite_image);
            }else{
                // Any other image path is taken as relative to the app's PNG root.
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + doc.getImage()).into(mViewHolder.m_nodoc_ite_image);
            }
        }else{
            M_FormatIconUtil.m_setFormatIconRect(m_ctx,mViewHolder.m_nodoc_ite_image,doc.getDocformat());
            if(mViewHolder.m_nodoc_ite_image_bg != null){
                mViewHolder.m_nodoc_ite_image_bg.setVisibility(View.GONE);
            }

        }
        mViewHolder.m_nodoc_ite_title.setText(doc.getTitle());

    }

    public void initCoverMode() {
        // Read once in the constructor; call this again after the setting changes, then redraw the
        // rows.
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }
}
