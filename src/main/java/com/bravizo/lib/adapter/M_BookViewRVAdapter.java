/*
 * Binds each booklist to a list_book_item row, filling title, description, nickname, collect and
 * document counts, and the uploader's face through M_FaceUtil. How the cover is drawn depends on a
 * COVER_MODE flag in the READER_SETTINGS preferences, which is read again on every bind. With the
 * flag off, the book's image loads through Picasso over the default cover background and the
 * title-on-cover label is removed. With it on, the image view is hidden, M_CoverUtil paints the
 * background from the book id and the title is drawn on the cover. The base adapter owns the item
 * list, which m_setBookLists replaces as a whole.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class M_BookViewRVAdapter  extends BaseQuickAdapter<M_Booklist,BaseViewHolder> {
    /**
     * Used for Picasso, the preferences and the util calls; the constructor sets it before any
     * bind can run.
     */
    Context m_ctx;
    /**
     * Same list reference the base adapter holds; m_setBookLists keeps the two in step.
     */
    List<M_Booklist> m_suggestBooklists;


    @Override
    protected void convert(BaseViewHolder helper, M_Booklist booklist) {
        View m_set_book_item = helper.convertView;
        // The holder is made fresh on every bind and never stored on the row, so each view is
        // looked up again each time convert runs.
        ViewHolder holder = new ViewHolder();
        holder.m_book_ite_image_bg = (ImageView) m_set_book_item.findViewById(R.id.book_ite_image_bg);
        holder.m_book_ite_image = (ImageView) m_set_book_item.findViewById(R.id.book_ite_image);
        holder.m_book_ite_collect_count = (TextView) m_set_book_item.findViewById(R.id.book_ite_collect_count);
        holder.m_book_ite_doc_count = (TextView) m_set_book_item.findViewById(R.id.book_ite_doc_count);
        holder.m_book_ite_title = (TextView) m_set_book_item.findViewById(R.id.book_ite_title);
        holder.m_book_ite_description = (TextView) m_set_book_item.findViewById(R.id.book_ite_description);
        holder.m_book_ite_face = (ImageView) m_set_book_item.findViewById(R.id.book_ite_face);
        holder.m_book_ite_face_text = (TextView) m_set_book_item.findViewById(R.id.book_ite_face_text);
        holder.m_book_ite_nickname = (TextView) m_set_book_item.findViewById(R.id.book_ite_nickname);
        holder.m_book_ite_title_on_cover_board = (TextView) m_set_book_item.findViewById(R.id.book_ite_title_on_cover_board);
        holder.m_book_ite_title.setText(booklist.getM_title());
        holder.m_book_ite_description.setText(booklist.getM_description());

        holder.m_book_ite_nickname.setText(booklist.getM_nickname());

        M_FaceUtil.m_setFace(m_ctx, booklist.getM_user_face(), booklist.getM_nickname(), booklist.getM_member_id(),
                holder.m_book_ite_face, holder.m_book_ite_face_text);

        // Appending an empty string turns the count into text, so setText takes a CharSequence
        // instead of reading the int as a string resource id.
        holder.m_book_ite_collect_count.setText(booklist.getM_collect_count() + "");
        holder.m_book_ite_doc_count.setText(booklist.getM_docnum() + "");

        // A missing key reads as false, which gives the network-image layout; a change to the flag
        // shows only on rows bound after it.
        boolean m_isCoverMode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);

        if (!m_isCoverMode) {
            // Made visible again because a recycled row may still be INVISIBLE from an earlier
            // cover-mode bind.
            holder.m_book_ite_image.setVisibility(View.VISIBLE);
            // A null or empty image URL skips the Picasso load, and cancels and clears a recycled
            // row's earlier cover so the default cover behind shows.
            if (booklist.getM_image() != null && booklist.getM_image().length() > 0) {
                Picasso.with(m_ctx).load(booklist.getM_image()).into(holder.m_book_ite_image);
            } else {
                Picasso.with(m_ctx).cancelRequest(holder.m_book_ite_image);
                holder.m_book_ite_image.setImageDrawable(null);
            }
            // The default cover sits behind the image view, so it shows while a load is pending
            // and when no image is set.
            holder.m_book_ite_image_bg.setImageResource(R.mipmap.icon_doc_cover_default);
            holder.m_book_ite_title_on_cover_board.setVisibility(View.GONE);
        }
        else {
            // INVISIBLE keeps the image view's space in the layout while letting the generated
            // cover behind it show.
            holder.m_book_ite_image.setVisibility(View.INVISIBLE);
            M_CoverUtil.m_setCover(m_ctx, booklist.getM_book_id(), holder.m_book_ite_image_bg);
            //设置书本的标题
            holder.m_book_ite_title_on_cover_board.setVisibility(View.VISIBLE);
            holder.m_book_ite_title_on_cover_board.setText(booklist.getM_title());
        }

    }

    public M_BookViewRVAdapter(Context context, List<M_Booklist> suggestBooklists) {
        // The base adapter inflates list_book_item for each row and calls convert with the item at
        // that position.
        super(R.layout.list_book_item, suggestBooklists);
        m_suggestBooklists = new ArrayList<>();
        m_ctx = context;
        m_suggestBooklists = suggestBooklists;
    }

    /**
     * Replaces the shown list: setNewData hands it to the base adapter and refreshes, while the
     * field keeps the same reference.
     */
    public void m_setBookLists(List<M_Booklist> m_bookLists){
        this.m_suggestBooklists = m_bookLists;
        setNewData(m_bookLists);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so an item's id changes when it moves in the list.
        return position;
    }

    class ViewHolder {
        ImageView m_book_ite_image_bg;
        ImageView m_book_ite_image;
        TextView m_book_ite_collect_count;
        TextView m_book_ite_doc_count;
        TextView m_book_ite_title;
        TextView m_book_ite_description;

        ImageView m_book_ite_face;
        TextView m_book_ite_face_text;
        TextView m_book_ite_nickname;
        TextView m_book_ite_title_on_cover_board;
    }
}
