/*
 * On click, opens the booklist detail screen for the captured booklist, passing the book id as a
 * string extra together with an is_mine flag.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bravizo.lib.activity.M_BookListDetailActivity;
import com.bravizo.lib.model.db.M_Booklist;

public class M_OnBooklistClickListener implements View.OnClickListener {
    /**
     * Stays false unless the four-argument constructor sets it.
     */
    boolean m_is_mine = false;
    M_Booklist m_booklist;
    Context m_context;
    M_ToStartActivity m_callback;

    public M_OnBooklistClickListener(M_Booklist m_booklist, Context m_context) {
        this.m_booklist = m_booklist;
        this.m_context = m_context;
    }

    public M_OnBooklistClickListener(M_Booklist m_booklist, Context m_context, M_OnBooklistClickListener.M_ToStartActivity callback, boolean is_mine) {
        this.m_booklist = m_booklist;
        this.m_context = m_context;
        this.m_callback = callback;
        this.m_is_mine = is_mine;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(m_context, M_BookListDetailActivity.class);
        // Concatenating with an empty string turns the id into text, so the detail screen must
        // read book_id as a string extra.
        intent.putExtra("book_id", "" + m_booklist.getM_book_id());
        intent.putExtra("is_mine", m_is_mine);
        m_context.startActivity(intent);
    }

    public interface M_ToStartActivity {
        void m_startActivityForResult(Intent intent);
    }
}
