/*
 * Renders each text page of a vertical reading list into a bitmap and shows it in the item's image
 * view. For every bound page, convert first points the shared M_BookPageFactory at that page, then
 * reads its lines and draws from the page's start position. The factory's current-page state links
 * these calls, so they must stay in that order.
 */
package com.bravizo.lib.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.M_TxtLine;
import com.bravizo.lib.model.db.M_TxtPage;
import com.bravizo.lib.util.M_BookPageFactory;
import com.bravizo.lib.util.M_ZLog;

import java.util.List;

public class M_TxtReaderVerticalRVAdapter extends BaseQuickAdapter<M_TxtPage, BaseViewHolder> {

    private M_BookPageFactory m_bookPageFactory;

    public M_TxtReaderVerticalRVAdapter(List<M_TxtPage> aList, M_BookPageFactory pageFactory) {
        super(R.layout.list_txt_reader_vertical_rv_ite, aList);
        m_bookPageFactory = pageFactory;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, M_TxtPage m_txtPage) {
        // The factory is pointed at this page before its lines are read below.
        m_bookPageFactory.setCurPage(m_txtPage);

        M_ZLog.log("加载页：" + m_txtPage.getM_page_num());

        String content = "";
        if (m_bookPageFactory.getLines().size() > 0) {
            for (M_TxtLine line : m_bookPageFactory.getLines()) {
                content += line.m_content;
            }
        }
        // With no lines, the stored content becomes an empty string.
        m_txtPage.setM_content(content);

        int pageHeight = m_bookPageFactory.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(m_bookPageFactory.getWidth(), pageHeight, Bitmap.Config.ARGB_8888);
        //先进行画布的绘制将其变成图片，最后显示
        Canvas canvas = new Canvas(bitmap);
        // onDrawVertical returns the lowest drawn row. For example, with a 1920-pixel page and a
        // return of 1200, the bitmap below is cut to its top 1200 rows.
        int bottom = m_bookPageFactory.onDrawVertical(canvas, m_txtPage.getM_start_position());
        if (bottom < pageHeight) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bottom, null, false);
        }
        baseViewHolder.setImageBitmap(R.id.trv_img, bitmap);
    }

    /**
     * Replacing the factory affects only items bound afterwards; bitmaps already shown stay as
     * they are.
     */
    public void setM_bookPageFactory(M_BookPageFactory aPageFactory) {
        m_bookPageFactory = aPageFactory;
    }
}
