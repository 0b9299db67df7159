/*
 * Shows scanned pages as equal-sized thumbnails in a list whose rows can be dragged into a new
 * order, using the draggable base adapter from the BRVAH library. The constructor works out one
 * thumbnail size from the screen width and A4_RATIO, and convert applies that size to every row.
 * Each row shows the result image when one exists, otherwise the original page. A selection mode
 * shows a check icon per row, filled when that page is in the selection list, and both setters
 * redraw all rows so the icons follow the new state.
 */
package com.bravizo.pdfscan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.application.M_DOC88Scan;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.utils.M_DOC88BitMapUtils;
import com.bravizo.pdfscan.utils.M_DOC88ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class M_DOC88PaperMult2PDFRVDragAdapter extends BaseItemDraggableAdapter<M_Doc88Paper, BaseViewHolder> {
    private Context m_ctx;
    private int m_doc_width = 0;
    private int m_doc_height = 0;
    private boolean m_selectMode;
    /**
     * Starts empty so convert can call contains before any selection is passed in.
     */
    private List<M_Doc88Paper> m_selectData = new ArrayList<>();
    public M_DOC88PaperMult2PDFRVDragAdapter(Context ctx, List<M_Doc88Paper> data) {
        super(R.layout.list_paper_mult2pdf_rv_item, data);
        this.m_ctx = ctx;
        Resources r = m_ctx.getResources();
        int doc_margin_left = r.getDimensionPixelSize(R.dimen.scanner_doc_margin_left);
        // Half the screen width minus the left margin on both sides, using integer division: with
        // a 1080 px screen and a 20 px margin, 540 - 40 = 500 px; the height is then 500 /
        // A4_RATIO, truncated to an int.
        int doc_width = M_DOC88ScreenUtils.getScreenSize(m_ctx).x  / 2 - doc_margin_left * 2;
        m_doc_width = doc_width;
        m_doc_height = (int) ((float) doc_width / M_DOC88Scan.A4_RATIO);
    }

    @Override
    protected void convert(BaseViewHolder helper, final M_Doc88Paper item) {
        ImageView iv = helper.getConvertView().findViewById(R.id.paper_mult_pdf_ite_img);
        ViewGroup.LayoutParams ivParams = iv.getLayoutParams();
        ivParams.width = m_doc_width;
        ivParams.height = m_doc_height;
        iv.setLayoutParams(ivParams);
        // Uses the current layout position plus one, so after a drag the numbers follow the new
        // order, starting at 1.
        helper.setText(R.id.paper_mult_pdf_ite_txt,""+(helper.getLayoutPosition() + 1));
        // The result path is preferred only when it is non-null and non-empty; otherwise the raw
        // page path is used. getBitmap is called on every bind.
        if (item.getPageResultPath() != null && item.getPageResultPath().length() > 0) {
            helper.setImageBitmap(R.id.paper_mult_pdf_ite_img, M_DOC88BitMapUtils.getBitmap(item.getPageResultPath()));
        } else {
            helper.setImageBitmap(R.id.paper_mult_pdf_ite_img, M_DOC88BitMapUtils.getBitmap(item.getM_pagePath()));
        }

        if (m_selectMode) {
            helper.setVisible(R.id.paper_mult_pdf_ite_choose_btn, true);
            // Membership goes through List.contains, so it depends on how M_Doc88Paper defines
            // equals.
            if (m_selectData.contains(item)) {
                helper.setImageResource(R.id.paper_mult_pdf_ite_choose_btn, R.mipmap.icon_check_circle_checked);
            } else {
                helper.setImageResource(R.id.paper_mult_pdf_ite_choose_btn, R.mipmap.icon_check_circle);
            }
        } else {
            helper.setVisible(R.id.paper_mult_pdf_ite_choose_btn, false);
        }


    }

    public boolean isM_selectMode() {
        return m_selectMode;
    }

    public void setM_selectMode(boolean m_selectMode) {
        this.m_selectMode = m_selectMode;
        notifyDataSetChanged();
    }

    /**
     * Stored by reference, so later edits to the caller's list show up only after another redraw.
     */
    public void setM_selectData(List<M_Doc88Paper> m_selectData) {
        this.m_selectData = m_selectData;
        notifyDataSetChanged();
    }
}
