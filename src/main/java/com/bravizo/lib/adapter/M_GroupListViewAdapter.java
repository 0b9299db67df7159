/*
 * Binds each library (M_Lib) to a list_group_item row in a pick-one list. Each row shows the
 * library's name or a default label, its document count, a check circle and up to four document
 * cover previews. The adapter keeps the chosen library in m_selected_lib, and convert compares
 * each item against it to pick the check icon. Tapping a row stores that row's library and calls
 * notifyDataSetChanged, so every row is rebound against the new selection. Callers read the choice
 * back through getM_selected_lib.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.List;

public class M_GroupListViewAdapter extends BaseQuickAdapter<M_Lib, BaseViewHolder> {

    /**
     * Context that the cover helper passes to M_FormatIconUtil when it resolves format icons.
     */
    Context m_ctx;
    /**
     * Kept next to the list handed to the base adapter; convert receives its items from the base
     * adapter's binding and does not read this field.
     */
    List<M_Lib> m_libs;

    public M_GroupListViewAdapter(Context ctx, List<M_Lib> libs) {
        super(R.layout.list_group_item, libs);
        m_ctx = ctx;
        m_libs = libs;
    }

    @Override
    protected void convert(BaseViewHolder helper, final M_Lib item) {
        View convertView = helper.getConvertView();
        // A fresh holder is filled on every bind and is never stored on the view, so all
        // findViewById lookups repeat each time a row is bound.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.m_list_group_ite_title = (TextView) convertView.findViewById(R.id.list_group_ite_title);
        viewHolder.m_list_group_ite_doc_count = (TextView) convertView.findViewById(R.id.list_group_ite_doc_count);
        viewHolder.m_list_group_ite_check_circle = (ImageView) convertView.findViewById(R.id.list_group_ite_check_circle);

        viewHolder.m_list_group_ite_pic_1 = (RelativeLayout) convertView.findViewById(R.id.list_group_ite_pic_1);
        viewHolder.m_list_group_ite_image_bg_1 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_bg_1);
        viewHolder.m_list_group_ite_image_1 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_1);
        viewHolder.m_list_group_ite_title_on_cover_1 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_1);
        viewHolder.m_list_group_ite_title_on_cover_board_1 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_board_1);

        viewHolder.m_list_group_ite_pic_2 = (RelativeLayout) convertView.findViewById(R.id.list_group_ite_pic_2);
        viewHolder.m_list_group_ite_image_bg_2 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_bg_2);
        viewHolder.m_list_group_ite_image_2 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_2);
        viewHolder.m_list_group_ite_title_on_cover_2 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_2);
        viewHolder.m_list_group_ite_title_on_cover_board_2 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_board_2);

        viewHolder.m_list_group_ite_pic_3 = (RelativeLayout) convertView.findViewById(R.id.list_group_ite_pic_3);
        viewHolder.m_list_group_ite_image_bg_3 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_bg_3);
        viewHolder.m_list_group_ite_image_3 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_3);
        viewHolder.m_list_group_ite_title_on_cover_3 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_3);
        viewHolder.m_list_group_ite_title_on_cover_board_3 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_board_3);

        viewHolder.m_list_group_ite_pic_4 = (RelativeLayout) convertView.findViewById(R.id.list_group_ite_pic_4);
        viewHolder.m_list_group_ite_image_bg_4 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_bg_4);
        viewHolder.m_list_group_ite_image_4 = (ImageView) convertView.findViewById(R.id.list_group_ite_image_4);
        viewHolder.m_list_group_ite_title_on_cover_4 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_4);
        viewHolder.m_list_group_ite_title_on_cover_board_4 = (TextView) convertView.findViewById(R.id.list_group_ite_title_on_cover_board_4);
        final M_Lib m_lib = item;
        // An empty name falls back to the fixed new-folder label.
        if (m_lib.getM_name().equals("")) {
            viewHolder.m_list_group_ite_title.setText("新建文件夹");
        } else {
            viewHolder.m_list_group_ite_title.setText(m_lib.getM_name());
        }
        // A library whose document list is null is shown as having 0 documents.
        viewHolder.m_list_group_ite_doc_count.setText("文档：" + (m_lib.getM_docs() == null ? 0 : m_lib.getM_docs().size()));

        // Rows are compared with equals against the remembered selection; before any tap
        // m_selected_lib is null, so no row starts checked.
        if (m_lib.equals(m_selected_lib)) {
            viewHolder.m_list_group_ite_check_circle.setImageResource(R.mipmap.icon_check_circle_checked_green);
        } else {
            viewHolder.m_list_group_ite_check_circle.setImageResource(R.mipmap.icon_check_circle);
        }

        if (m_lib.getM_docs() != null) {
            M_ZLog.log("online_id=" + m_lib.getM_online_id() + "\tdocs size=" + m_lib.getM_docs().size());

            // All four preview slots are hidden before filling, because the row view may be reused
            // from another library and still show that library's covers.
            viewHolder.m_list_group_ite_pic_1.setVisibility(View.INVISIBLE);
            viewHolder.m_list_group_ite_pic_2.setVisibility(View.INVISIBLE);
            viewHolder.m_list_group_ite_pic_3.setVisibility(View.INVISIBLE);
            viewHolder.m_list_group_ite_pic_4.setVisibility(View.INVISIBLE);

            // Only indices 0 to 3 match a slot. A library with 6 documents shows four previews,
            // and indices 4 and 5 match no branch; one with 2 documents leaves slots 3 and 4
            // hidden.
            for (int i = 0; i < m_lib.getM_docs().size(); i++) {
                if (i == 0) {
                    viewHolder.m_list_group_ite_pic_1.setVisibility(View.VISIBLE);
                    m_setCoverView(m_lib.getM_docs().get(i).getM_doc(), viewHolder.m_list_group_ite_image_bg_1, null, viewHolder.m_list_group_ite_title_on_cover_1);
                }
                if (i == 1) {
                    viewHolder.m_list_group_ite_pic_2.setVisibility(View.VISIBLE);
                    m_setCoverView(m_lib.getM_docs().get(i).getM_doc(), viewHolder.m_list_group_ite_image_bg_2, null, viewHolder.m_list_group_ite_title_on_cover_2);
                }
                if (i == 2) {
                    viewHolder.m_list_group_ite_pic_3.setVisibility(View.VISIBLE);
                    m_setCoverView(m_lib.getM_docs().get(i).getM_doc(), viewHolder.m_list_group_ite_image_bg_3, null, viewHolder.m_list_group_ite_title_on_cover_3);
                }
                if (i == 3) {
                    viewHolder.m_list_group_ite_pic_4.setVisibility(View.VISIBLE);
                    m_setCoverView(m_lib.getM_docs().get(i).getM_doc(), viewHolder.m_list_group_ite_image_bg_4, null, viewHolder.m_list_group_ite_title_on_cover_4);
                }
            }
        }
        // Tapping an unselected row makes it the selection and rebinds the whole list, so the
        // previously checked row turns off. Tapping the selected row again changes nothing, so a
        // selection cannot be cleared from here.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!m_lib.equals(m_selected_lib)) {
                    m_selected_lib = m_lib;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only updates this field; the rows that convert binds come from the list held by the base
     * adapter.
     */
    public void m_setLibs(List<M_Lib> libs) {
        m_libs = libs;
    }

    /**
     * Holder for one row's views. Each of the four numbered groups is one cover preview slot, made
     * of a container, a background image, an icon, a title and a board title.
     */
    class ViewHolder {
        ImageView m_list_group_ite_check_circle;
        TextView m_list_group_ite_doc_count;
        TextView m_list_group_ite_title;

        RelativeLayout m_list_group_ite_pic_1;
        ImageView m_list_group_ite_image_bg_1;
        ImageView m_list_group_ite_image_1;
        TextView m_list_group_ite_title_on_cover_1;
        TextView m_list_group_ite_title_on_cover_board_1;

        RelativeLayout m_list_group_ite_pic_2;
        ImageView m_list_group_ite_image_bg_2;
        ImageView m_list_group_ite_image_2;
        TextView m_list_group_ite_title_on_cover_2;
        TextView m_list_group_ite_title_on_cover_board_2;

        RelativeLayout m_list_group_ite_pic_3;
        ImageView m_list_group_ite_image_bg_3;
        ImageView m_list_group_ite_image_3;
        TextView m_list_group_ite_title_on_cover_3;
        TextView m_list_group_ite_title_on_cover_board_3;

        RelativeLayout m_list_group_ite_pic_4;
        ImageView m_list_group_ite_image_bg_4;
        ImageView m_list_group_ite_image_4;
        TextView m_list_group_ite_title_on_cover_4;
        TextView m_list_group_ite_title_on_cover_board_4;
    }

    /**
     * Fills one preview slot from a document: the square icon for its format goes into image, the
     * rectangular cover for its format into imageBg, and the document title into title.
     */
    private void m_setCoverView(M_DocLib lib, ImageView imageBg, ImageView image, TextView title) {
        M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, image, lib.getDocformat());
        M_FormatIconUtil.m_setFormatIconRectCover(m_ctx, imageBg, lib.getDocformat());
        title.setText(lib.getTitle());
    }

    /**
     * The library the user last tapped, shared by convert and the click listeners of all rows; it
     * stays null until the first tap.
     */
    M_Lib m_selected_lib;

    /**
     * Returns the current selection, or null if no row has been tapped yet.
     */
    public M_Lib getM_selected_lib() {
        return m_selected_lib;
    }
}
