/*
 * Handles clicks on a list of booklists. The clicked position picks a booklist, and an intent for
 * its detail screen is handed to the callback to start. The caller therefore controls how the
 * screen is launched, such as for a result.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.model.db.M_Booklist;

import java.util.List;

public class M_OnBooklistItemClickListener implements AdapterView.OnItemClickListener {

    boolean m_is_mine = false;
    List<M_Booklist> m_booklists;
    Context m_context;
    M_ToStartActivity m_callback;

    public M_OnBooklistItemClickListener(List<M_Booklist> m_booklists, Context m_context, M_ToStartActivity callback) {
        this.m_booklists = m_booklists;
        this.m_context = m_context;
        this.m_callback = callback;
    }

    public M_OnBooklistItemClickListener(List<M_Booklist> m_booklists, Context m_context, M_ToStartActivity callback, boolean is_mine) {
        this.m_booklists = m_booklists;
        this.m_context = m_context;
        this.m_callback = callback;
        this.m_is_mine = is_mine;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored; for example, position 5 in a list of 5
        // does nothing.
        if (position < m_booklists.size()) {
            Intent intent = new Intent(m_context, M_BookListDetailActivity.class);
            intent.putExtra("book_id", "" + m_booklists.get(position).getM_book_id());
            intent.putExtra("is_mine", m_is_mine);
            // The context only builds the intent. The callback must be non-null here, or the click
            // throws.
            m_callback.m_startActivityForResult(intent);
        }
    }

    public interface M_ToStartActivity {
        void m_startActivityForResult(Intent intent);
    }
}
