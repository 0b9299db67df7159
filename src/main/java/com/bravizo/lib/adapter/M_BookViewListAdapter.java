/*
 * Adapts book lists to a plain list of titles, inflating each row once and reusing it through a
 * holder stored in its tag.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Booklist;

import java.util.ArrayList;
import java.util.List;

public class M_BookViewListAdapter extends BaseAdapter {

    Context m_ctx;
    List<M_Booklist> m_suggestBooklists = new ArrayList<M_Booklist>();

    public M_BookViewListAdapter(Context ctx, List<M_Booklist> m_suggestBooklists){
        super();
        m_ctx = ctx;
        this.m_suggestBooklists = m_suggestBooklists;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        if(m_suggestBooklists == null){
            return 0;
        }
        return m_suggestBooklists.size();
    }

    @Override
    public Object getItem(int index) {
        // Returns the item only while index is below the size; e.g. with 2 items, index 2 gives
        // null.
        if(m_suggestBooklists != null && m_suggestBooklists.size() > index){
            return m_suggestBooklists.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View view,ViewGroup viewGroup) {
        M_Booklist m_booklist = m_suggestBooklists.get(index);

        ViewHolder holder;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is returned on its own for the list to attach.
            view = inflater.inflate(R.layout.list_book_list_item,null);
            holder = new ViewHolder();
            holder.m_book_ite_title = (TextView)view.findViewById(R.id.list_book_list_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        // Only the title is shown; the other book-list fields are not used here.
        holder.m_book_ite_title.setText(m_booklist.getM_title());

        return view;
    }

    class ViewHolder{
        TextView m_book_ite_title;
    }
}
