/*
 * Binds each M_Doc to a list_home_suggest_docs card. The card shows labels for title, uploader,
 * view count and page count, a format icon chosen from the document format, and a cover image
 * loaded through Picasso.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_HomeDocsRVAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {

    Context m_ctx;
    List<M_Doc> m_docs;

    public M_HomeDocsRVAdapter(Context context, List<M_Doc> docs) {
        super(R.layout.list_home_suggest_docs, docs);
        this.m_ctx = context;
        this.m_docs = docs;

    }

    @Override
    protected void convert(BaseViewHolder helper, final M_Doc m_doc) {
        helper.setText(R.id.home_doc_ite_title, m_doc.getTitle());
        helper.setText(R.id.home_doc_ite_author, "上传者：" + m_doc.getNickName());
        helper.setText(R.id.home_doc_ite_readering_times, "阅读：" + m_doc.getM_view_count() + "次");
        helper.setText(R.id.home_doc_ite_page_num, "页数：" + m_doc.getPagecount() + "页");


        ImageView m_doc_ite_format_img = helper.getView(R.id.home_doc_ite_format_img);
        // M_FormatIconUtil picks the icon from the document's format value.
        M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, m_doc_ite_format_img, m_doc.getDocformat());

        ImageView m_book_image = (ImageView) helper.getView(R.id.home_doc_ite_image);
        String image = m_doc.getImage();
        // A missing, empty or non-http(s) image address shows the default cover directly.
        // Otherwise Picasso shows that same default as a placeholder until the download completes.
        if (image == null || image.length() <= 0 || (!image.startsWith("https") && !image.startsWith("http"))) {
            m_book_image.setImageResource(R.mipmap.icon_doc_cover_default);
        } else {
            Picasso.with(m_ctx)
                    .load(image)
                    .placeholder(R.mipmap.icon_doc_cover_default)
                    .into(m_book_image);
        }


    }
}
