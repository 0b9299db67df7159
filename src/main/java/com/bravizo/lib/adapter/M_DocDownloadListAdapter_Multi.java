/*
 * Renders a download list with three row kinds, each with its own layout: downloading rows, a
 * "download complete (n)" header, and finished rows. convert switches on the holder's view type,
 * looks up that layout's views and hands them to a helper for that kind; the header counts
 * finished items in the adapter's data each time it is bound. The helpers only show or hide a
 * checkbox area and mark it from the selection list; titles, images, progress and taps are not set
 * by the code here.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_DocDownloadItem;

import java.util.List;

public class M_DocDownloadListAdapter_Multi extends BaseMultiItemQuickAdapter<M_DocDownloadItem, BaseViewHolder>{

    Context m_ctx;
    /**
     * Changed through setM_selected_mode; rows show the change only after the owner triggers a
     * rebind.
     */
    private boolean m_selected_mode = false;  //是否是批量处理模式

    /**
     * Held by reference from the constructor; membership is tested with List.contains, so it
     * follows the items' equals.
     */
    private List<M_DocDownloadItem> m_select_docs;
    private boolean m_cover_mode;   //是否是封面模式

    /**
     * Registers the three type constants against their layouts; the switch in convert binds views
     * only for these same constants.
     */
    public M_DocDownloadListAdapter_Multi(Context ctx, List<M_DocDownloadItem> data, List<M_DocDownloadItem> select_docs){
        super(data);
        m_ctx = ctx;
        m_select_docs = select_docs;

        // 1: 下载中，2: 下载完成标题，3: 下载完成
        addItemType(M_DocDownloadItem.DOC_DOWNLOADING_ITEM, R.layout.list_doc_downloading_item);
        addItemType(M_DocDownloadItem.DOC_DOWNLOAD_FINISH_TEXT, R.layout.list_doc_downloaded_text_item);
        addItemType(M_DocDownloadItem.DOC_DOWNLOAD_FINISH_ITEM, R.layout.list_doc_downloaded_item);

        initCoverMode();
    }

    @Override
    protected void convert(final BaseViewHolder m_helper, final M_DocDownloadItem m_doc) {

        View view = m_helper.getConvertView();
        ViewHolder m_holder = new ViewHolder();

        // Dispatches on the view type the base adapter resolved from the item; a type not listed
        // here leaves the row as its layout inflated it.
        switch (m_helper.getItemViewType()) {
            case M_DocDownloadItem.DOC_DOWNLOAD_FINISH_TEXT:
                m_holder.m_doc_download_finish_text = (TextView) view.findViewById(R.id.doc_download_finish_text);
                // Recomputed by scanning all data on each bind; items typed downloading, header,
                // finished, finished give 下载完成（2）.
                m_helper.setText(R.id.doc_download_finish_text, "下载完成（" + m_count_finished() + "）");

                break;
            case M_DocDownloadItem.DOC_DOWNLOAD_FINISH_ITEM:
                m_holder.m_doc_downloaded_list_ite_image = (ImageView) view.findViewById(R.id.doc_downloaded_list_ite_image);
                m_holder.m_doc_downloaded_list_ite_image_bg = (ImageView) view.findViewById(R.id.doc_downloaded_list_ite_image_bg);
                m_holder.m_doc_downloaded_list_ite_title = (TextView) view.findViewById(R.id.doc_downloaded_list_ite_title);
                m_holder.m_doc_downloaded_size = (TextView) view.findViewById(R.id.doc_downloaded_size);
                m_holder.m_doc_downloaded_ite_check_box_area = (LinearLayout) view.findViewById(R.id.doc_downloaded_ite_check_box_area);
                m_holder.m_doc_downloaded_ite_check_box = (ImageView) view.findViewById(R.id.doc_downloaded_ite_check_box);

                m_handle_download_finish(m_doc, m_holder);
                break;
            case M_DocDownloadItem.DOC_DOWNLOADING_ITEM:
                m_holder.m_doc_downloading_list_ite_image = (ImageView) view.findViewById(R.id.doc_downloading_list_ite_image);
                m_holder.m_doc_downloading_list_ite_image_bg = (ImageView) view.findViewById(R.id.doc_downloading_list_ite_image_bg);
                m_holder.m_doc_downloading_list_ite_title = (TextView) view.findViewById(R.id.doc_downloading_list_ite_title);
                m_holder.m_doc_downloading_ite_progressbar = (ProgressBar) view.findViewById(R.id.doc_downloading_ite_progressbar);
                m_holder.m_doc_downloading_list_ite_state_txt = (TextView) view.findViewById(R.id.doc_downloading_list_ite_state_txt);
                m_holder.m_doc_downloading_list_ite_check_box_area = (LinearLayout) view.findViewById(R.id.doc_downloading_list_ite_check_box_area);
                m_holder.m_doc_downloading_list_ite_check_box = (ImageView) view.findViewById(R.id.doc_downloading_list_ite_check_box);

                m_handle_downloading(m_doc, m_holder);
                break;

        }


    }

    /**
     * Counts only finished-item entries, so an empty list, or one holding only downloading items
     * and the header, gives 0.
     */
    private int m_count_finished() {
        int count = 0;
        for (M_DocDownloadItem item : getData()) {
            if (item.getItemType() == M_DocDownloadItem.DOC_DOWNLOAD_FINISH_ITEM) {
                count++;
            }
        }
        return count;
    }

    /**
     * In select mode, shows the checkbox area and picks the checked or plain icon by membership in
     * m_select_docs; otherwise hides the whole area. Both branches set visibility, so a recycled
     * row cannot keep a box from its earlier item.
     */
    private void m_handle_download_finish(M_DocDownloadItem m_doc, ViewHolder m_holder) {
        if(m_selected_mode) {
            m_holder.m_doc_downloaded_ite_check_box_area.setVisibility(View.VISIBLE);

            if(m_select_docs.contains(m_doc)) {
                m_holder.m_doc_downloaded_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                m_holder.m_doc_downloaded_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }


        } else {
            m_holder.m_doc_downloaded_ite_check_box_area.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as for finished rows, applied to the downloading layout's checkbox views.
     */
    private void m_handle_downloading(M_DocDownloadItem m_doc, ViewHolder m_holder) {
        if(m_selected_mode) {
            m_holder.m_doc_downloading_list_ite_check_box_area.setVisibility(View.VISIBLE);
            if(m_select_docs.contains(m_doc)) {
                m_holder.m_doc_downloading_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                m_holder.m_doc_downloading_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }


        } else {
            m_holder.m_doc_downloading_list_ite_check_box_area.setVisibility(View.GONE);
        }
    }


    /* 返回是否处于批量模式 */
    public boolean isM_selected_mode() {
        return m_selected_mode;
    }

    /* 修改批量模式*/
    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_selected_mode = m_selected_mode;
    }
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }
    /**
     * Holds fields for all three layouts; convert fills only those of the bound row's kind and
     * leaves the rest null.
     */
    class ViewHolder {

        ImageView m_doc_downloading_list_ite_image;
        ImageView m_doc_downloading_list_ite_image_bg;
        TextView m_doc_downloading_list_ite_title;
        ProgressBar m_doc_downloading_ite_progressbar;
        TextView m_doc_downloading_list_ite_state_txt;
        TextView m_doc_downloading_list_ite_download_speed;
        TextView m_doc_downloading_list_ite_download_count;
        TextView m_doc_downloading_list_ite_doc_size;
        LinearLayout m_doc_downloading_list_ite_check_box_area;
        ImageView m_doc_downloading_list_ite_check_box;

        TextView m_doc_download_finish_text;
        ImageView m_doc_downloaded_list_ite_image;
        ImageView m_doc_downloaded_list_ite_image_bg;
        TextView m_doc_downloaded_list_ite_title;
        TextView  m_doc_downloaded_size;
        LinearLayout m_doc_downloaded_ite_check_box_area;
        ImageView m_doc_downloaded_ite_check_box;
    }



}
