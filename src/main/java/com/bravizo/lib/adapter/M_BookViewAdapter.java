/*
 * Produces tiles for book lists, showing a cover, title, description, author face and nickname,
 * and counts of collections and documents. getView inflates a tile once and stores its views in a
 * tag, so a passed-in view is refilled rather than rebuilt. The category adapter calls it directly
 * with its own recycled children. A cover-mode flag in shared preferences, read on each call,
 * chooses between a downloaded image over a default background and a generated cover with the
 * title printed on it.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class M_BookViewAdapter extends BaseAdapter {

    Context m_ctx;
    /**
     * Held by reference; a null list makes getCount report 0.
     */
    List<M_Booklist> m_suggestBooklists = new ArrayList<M_Booklist>();

    public M_BookViewAdapter(Context ctx, List<M_Booklist> m_suggestBooklists){
        super();
        m_ctx = ctx;
        this.m_suggestBooklists = m_suggestBooklists;
    }

    @Override
    public int getCount() {
        if(m_suggestBooklists != null){
            return m_suggestBooklists.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int index) {
        // Always returns null, whatever the index.
        return null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view,ViewGroup viewGroup) {
        // index must be within the list; getView does not check it.
        M_Booklist m_booklist = m_suggestBooklists.get(index);

        ViewHolder holder;
        // On first use of a view, the tile is inflated and its child views are cached in a tag;
        // later calls read them back from the tag.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null viewGroup, as the category adapter passes, the inflated tile itself is
            // returned unattached; a non-null parent would get the tile attached and be returned
            // instead.
            view = inflater.inflate(R.layout.list_book_item,viewGroup);
            holder = new ViewHolder();
            holder.m_book_ite_image_bg = (ImageView)view.findViewById(R.id.book_ite_image_bg);
            holder.m_book_ite_image = (ImageView)view.findViewById(R.id.book_ite_image);
            holder.m_book_ite_collect_count = (TextView)view.findViewById(R.id.book_ite_collect_count);
            holder.m_book_ite_doc_count = (TextView)view.findViewById(R.id.book_ite_doc_count);
            holder.m_book_ite_title = (TextView)view.findViewById(R.id.book_ite_title);
            holder.m_book_ite_description = (TextView)view.findViewById(R.id.book_ite_description);
            holder.m_book_ite_face = (ImageView)view.findViewById(R.id.book_ite_face);
            holder.m_book_ite_face_text = (TextView)view.findViewById(R.id.book_ite_face_text);
            holder.m_book_ite_nickname = (TextView)view.findViewById(R.id.book_ite_nickname);
            holder.m_book_ite_title_on_cover_board = (TextView)view.findViewById(R.id.book_ite_title_on_cover_board);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.m_book_ite_title.setText(m_booklist.getM_title());
        holder.m_book_ite_description.setText(m_booklist.getM_description());
        holder.m_book_ite_nickname.setText(m_booklist.getM_nickname());
        M_FaceUtil.m_setFace(m_ctx, m_booklist.getM_user_face(), m_booklist.getM_nickname(), m_booklist.getM_member_id(),holder.m_book_ite_face, holder.m_book_ite_face_text);
        // Counts are shown as plain numbers via string concatenation.
        holder.m_book_ite_collect_count.setText(m_booklist.getM_collect_count() + "");
        holder.m_book_ite_doc_count.setText(m_booklist.getM_docnum() + "");

        // Read on every call, so changing the preference takes effect on the next refresh without
        // rebuilding the adapter.
        boolean is_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);

        if(!is_cover_mode) {
            holder.m_book_ite_image.setVisibility(View.VISIBLE);
            // A null or empty image URL skips Picasso, and the view's image is cleared.
            if(m_booklist.getM_image() != null && m_booklist.getM_image().length() > 0){
                Picasso.with(m_ctx).load(m_booklist.getM_image()).into(holder.m_book_ite_image);
            } else {
                // For a reused view, a load started for an earlier book list could otherwise
                // finish later and put the wrong image here.
                Picasso.with(m_ctx).cancelRequest(holder.m_book_ite_image);
                holder.m_book_ite_image.setImageDrawable(null);
            }
            // In this mode the default cover background always sits under the downloaded image.
            holder.m_book_ite_image_bg.setImageResource(R.mipmap.icon_doc_cover_default);
            holder.m_book_ite_title_on_cover_board.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the image's layout space, so tiles keep the same
            // size in both modes.
            holder.m_book_ite_image.setVisibility(View.INVISIBLE);
            // The generated cover is keyed by book id and drawn into the background view.
            M_CoverUtil.m_setCover(m_ctx, m_booklist.getM_book_id(), holder.m_book_ite_image_bg);
            holder.m_book_ite_title_on_cover_board.setVisibility(View.VISIBLE);
            holder.m_book_ite_title_on_cover_board.setText(m_booklist.getM_title());
        }

        return view;
    }

    /**
     * Replaces the list reference only; no change notification is sent.
     */
    public void m_setBookLists(List<M_Booklist> m_suggestBooklists){
        this.m_suggestBooklists = m_suggestBooklists;
    }

    /**
     * Child views cached on a tile through setTag.
     */
    class ViewHolder{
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
