/*
 * Binds each document to a category detail row: title, uploader, view count and page count with
 * fixed labels, a format icon from M_FormatIconUtil, a cover and a collect button. The cover loads
 * through Picasso only for URLs beginning with http, with the default cover as placeholder; any
 * other value shows the default cover. The button's look and click action follow the document's
 * added-to-library flag, and clicks go to M_Doc88Operations together with the document and the
 * button views.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_CategoryDetailPagerRVAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {
    Context m_ctx;
    List<M_Doc> m_docs;

    public M_CategoryDetailPagerRVAdapter(Context context,
                                                   List<M_Doc> docs) {
        super(R.layout.list_category_detail_pager_ite,docs);
        m_ctx = context;
        m_docs = docs;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Doc doc) {
        helper.setText(R.id.category_detail_ite_title,doc.getTitle());
        helper.setText(R.id.category_detail_ite_author,"上传者：" + doc.getNickName());
        // Concatenation turns the numeric counts into text after their fixed labels.
        helper.setText(R.id.category_detail_ite_readering_times,"阅读：" + doc.getM_view_count());
        helper.setText(R.id.category_detail_ite_page_num,"页数：" +  doc.getPagecount());

        ImageView format_img = (ImageView)helper.getView(R.id.category_detail_ite_format_img);
        // The icon is chosen from the document's format value by M_FormatIconUtil.
        M_FormatIconUtil.m_setFormatIconSquareS(m_ctx, format_img, doc.getDocformat());

        ImageView image = (ImageView)helper.getView(R.id.category_detail_ite_image);
        String url = doc.getImage();
        if(url != null && url.length()>0){
            // Only values beginning with http, https included, go to Picasso; other non-empty
            // strings, such as a relative path, show the default cover.
            if(url.startsWith("https") || url.startsWith("http")){
                Picasso.with(m_ctx).load(url).placeholder(R.mipmap.icon_doc_cover_default).into(image);
            }else{
                image.setImageResource(R.mipmap.icon_doc_cover_default);
            }
        }else{
            image.setImageResource(R.mipmap.icon_doc_cover_default);
        }

        // Listeners are set again on every bind, so a recycled row's button acts on the document
        // now bound to it.
        m_setCollectBtn(doc,helper.getView(R.id.category_detail_ite_collect_btn),
                (TextView) helper.getView(R.id.category_detail_ite_collect_btn_txt));
    }

    /**
     * A flag of 1 means collected; any other value, including 0, shows the collect action. The
     * parameters are final because the click listeners capture them.
     */
    private void m_setCollectBtn(final M_Doc m_doc, final View m_btn, final TextView m_btn_text) {
        //设置文档收藏/取消收藏
        if (m_doc.getM_is_added_to_lib() == 1) {
            m_btn_text.setText(R.string.text_collected);
            m_btn_text.setBackground(ContextCompat.getDrawable(m_ctx,R.drawable.bg_gray_btn));

            m_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The adapter does not change the row itself after a click; the document, text
                    // view and button are handed over so M_Doc88Operations can update them.
                    M_Doc88Operations.m_cancelCollection_whiteTxtBlueBg(m_ctx,
                            m_doc,
                            m_btn_text,
                            m_btn, null);
                }
            });
        } else {
            m_btn_text.setText(R.string.text_collect);
            m_btn_text.setBackground(ContextCompat.getDrawable(m_ctx,R.drawable.bg_blue_btn));
            m_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    M_Doc88Operations.m_collectDoc_whiteTxtBlueBg(m_ctx,
                            m_doc,
                            m_btn_text,
                            m_btn, null);
                }
            });
        }
    }
}
