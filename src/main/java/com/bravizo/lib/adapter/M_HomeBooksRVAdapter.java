/*
 * Binds each M_Booklist to a list_home_suggest_books card. The card shows title, description,
 * author nickname, a friendly creation time and the collect count. It also shows three cover
 * thumbnails that Picasso loads from the booklist's image URLs.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_DateUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_HomeBooksRVAdapter extends BaseQuickAdapter<M_Booklist, BaseViewHolder> {

    Context m_ctx;
    List<M_Booklist> m_booklists;

    public M_HomeBooksRVAdapter(Context ctx, List<M_Booklist> booklists) {
        super(R.layout.list_home_suggest_books, booklists);
        m_ctx = ctx;
        m_booklists = booklists;
    }


    @Override
    protected void convert(BaseViewHolder helper, final M_Booklist m_booklist) {

        helper.setText(R.id.home_book_ite_title, m_booklist.getM_title());
        helper.setText(R.id.home_book_ite_description, m_booklist.getM_description());
        helper.setText(R.id.home_book_ite_author, m_booklist.getM_nickname());
        // The creation Date is turned into epoch milliseconds for the date formatter.
        helper.setText(R.id.home_book_ite_publish_time, M_DateUtils.getFriendlyDateForMessageDetail(m_booklist.getM_create_time().getTime()));
        helper.setText(R.id.home_book_ite_follow_count, m_booklist.getM_collect_count() + "收藏");

        ImageView[] m_book_images = {(ImageView) helper.getView(R.id.home_book_ite_image0), (ImageView) helper.getView(R.id.home_book_ite_image1), (ImageView) helper.getView(R.id.home_book_ite_image2)};

        // 图片
        for (int i = 0; i < m_book_images.length; i++) {
            // Slots past the end of the image list first cancel any Picasso load still aimed at
            // that reused ImageView, so a late result from an earlier row cannot replace the
            // placeholder. With 2 images, slot index 2 gets the default icon.
            if (i >= m_booklist.getM_images().size()) {
                Picasso.with(m_ctx).cancelRequest(m_book_images[i]);
                m_book_images[i].setImageResource(R.mipmap.icon_home_suggest_book);
                continue;
            }
            String url = m_booklist.getM_images().get(i);
            // Null, empty or non-http(s) URLs get the default cover without any network request.
            if (url == null || url.length() <= 0 || (!url.startsWith("https") && !url.startsWith("http"))) {
                m_book_images[i].setImageResource(R.mipmap.icon_doc_cover_default);
            } else {
                Picasso.with(m_ctx)
                        .load(url)
                        .placeholder(R.mipmap.icon_doc_cover_default)
                        .into(m_book_images[i]);
            }
        }
    }
}
