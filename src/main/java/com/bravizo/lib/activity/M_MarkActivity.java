/*
 * Loads the current user's bookmarks for one document from the local database, in page order, and
 * lists them through M_MarksAdapter. The adapter calls back through M_DoSelected: m_turnToPosition
 * returns a page to the caller, and m_showBtn reveals the bottom bar once selection starts.
 * m_checkedMarks is the list handed to the adapter, so it holds the selection that the delete
 * button removes from both the screen list and the database.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_MarksAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Bookmark;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks of the document open in the reader ("p_code"), by page. A tap returns result 1
 * with the bookmark's "page"; a long press selects bookmarks for deletion.
 */
public class M_MarkActivity extends M_BaseActivity implements M_MarksAdapter.M_DoSelected {
    /**
     * Ends up empty rather than null when the query throws or finds nothing.
     */
    private List<M_Bookmark> m_bookmarks;
    private final List<M_Bookmark> m_checkedMarks = new ArrayList<M_Bookmark>();
    private M_MarksAdapter m_adapter;
    private View m_mark_bottom_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mark);
        String p_code = getIntent().getStringExtra("p_code");
        try {
            m_bookmarks = M_AppContext.getDbUtils().findAll(Selector.from(M_Bookmark.class)
                    .where("p_code", "=", p_code)
                    .and("username", "=", M_AppContext.getM_user().getUsername())
                    .orderBy("page"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (m_bookmarks == null)
            m_bookmarks = new ArrayList<M_Bookmark>();
        ((TextView) findViewById(R.id.reader_mark_title)).setText("书签");
        m_adapter = new M_MarksAdapter(m_bookmarks, this, m_checkedMarks);
        ((ListView) findViewById(R.id.reader_left_menu_list)).setAdapter(m_adapter);
        m_mark_bottom_bar = findViewById(R.id.mark_bottom_bar);
        m_mark_bottom_bar.setVisibility(View.GONE);
        findViewById(R.id.mark_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_endSelecting();
            }
        });
        findViewById(R.id.mark_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked bookmark leaves the shown list before its database delete. A failed
                // delete is only logged, and the row still disappears from the screen.
                for (M_Bookmark bm : m_checkedMarks) {
                    try {
                        m_bookmarks.remove(bm);
                        M_AppContext.getDbUtils().delete(bm);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                m_endSelecting();
            }
        });
    }

    /**
     * Clears the selection, leaves selection mode and hides the bar. After a delete, the same
     * refresh also drops the removed rows.
     */
    private void m_endSelecting() {
        m_checkedMarks.clear();
        m_adapter.setIsSelecter(false);
        m_adapter.notifyDataSetChanged();
        m_mark_bottom_bar.setVisibility(View.GONE);
    }

    @Override
    public void m_turnToPosition(int page) {
        Intent intent = new Intent();
        // The caller reads result code 1 and the "page" extra to jump to that page.
        intent.putExtra("page", page);
        setResult(1, intent);
        finish();
    }

    @Override
    public void m_showBtn() {
        m_mark_bottom_bar.setVisibility(View.VISIBLE);
    }
}
