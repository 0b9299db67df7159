/*
 * Binds a list of M_Doc records to rows of the list_doc_book_item layout, showing a cover image or
 * format icon, the title and a page count. Each row caches its child views in a ViewHolder stored
 * as the view's tag, so recycled rows skip the findViewById lookups. The cover-mode flag is read
 * from shared preferences at construction. In edit mode, each row's delete control passes that
 * row's document to an M_EditBookInterface supplied by the caller.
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
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Desc: doc 列表adapter
 */

public class M_DocBookViewAdapter extends BaseAdapter {


    private Context m_ctx;

    private List<M_Doc> m_docs;

    private boolean m_edit_mode = false;

    private M_EditBookInterface m_editor;

    private boolean m_cover_mode;

    /**
     * Read-only variant: edit mode stays off and no editor is held.
     */
    public M_DocBookViewAdapter(Context m_ctx, List<M_Doc> m_docs) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
        initCoverMode();
    }

    /**
     * When edit is true, m_editor must be non-null, because tapping a delete control calls it
     * directly.
     */
    public M_DocBookViewAdapter(Context m_ctx, List<M_Doc> m_docs, boolean edit, M_EditBookInterface m_editor) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
        m_edit_mode = edit;
        this.m_editor = m_editor;
        initCoverMode();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows zero rows instead of failing.
        if (m_docs != null) {
            return m_docs.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (m_docs != null) {
            return m_docs.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        if (m_docs != null) {
            M_Doc doc = m_docs.get(i);
            doc.getP_id();
        }
        return 0;
    }

    /**
     * Replaces only the list reference and does not notify observers, so the rows change only
     * after notifyDataSetChanged or another refresh.
     */
    public void m_setDocs(List<M_Doc> m_docs) {
        this.m_docs = m_docs;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // This reads m_docs without a null check. It is only reached for positions below getCount,
        // which is zero when the list is null.
        final M_Doc m_doc = m_docs.get(i);
        ViewHolder m_holder;
        if (view == null) {
            LayoutInflater m_inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = m_inflater.inflate(R.layout.list_doc_book_item, null);
            m_holder = new ViewHolder();
            m_holder.m_book_list_doc_image = (ImageView) view.findViewById(R.id.book_list_doc_image);
            m_holder.m_book_list_doc_title = (TextView) view.findViewById(R.id.book_list_doc_title);
            m_holder.m_book_list_doc_page = (TextView) view.findViewById(R.id.book_list_doc_page);
            m_holder.m_book_list_doc_delete = view.findViewById(R.id.book_list_doc_delete);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        // Cover images show only when cover mode is off and the image path is non-empty. Values
        // starting with "http" load as URLs; anything else is appended to
        // M_AppContext.getPngRoot(), so "a.png" becomes getPngRoot() + "a.png".
        if (!m_cover_mode && m_doc.getImage() != null && m_doc.getImage().length() > 0) {
            m_holder.m_book_list_doc_image.setVisibility(View.VISIBLE);
            if (m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(m_holder.m_book_list_doc_image);
            } else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(m_holder.m_book_list_doc_image);
            }
        } else {
            // Cancelling any pending Picasso load first stops a recycled row's earlier image
            // request from later overwriting the format icon.
            Picasso.with(m_ctx).cancelRequest(m_holder.m_book_list_doc_image);
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_book_list_doc_image, m_doc.getDocformat());
        }
        m_holder.m_book_list_doc_title.setText(m_doc.getTitle());
        m_holder.m_book_list_doc_page.setText("页数：" + m_doc.getPagecount());

        if (m_edit_mode) {
            m_holder.m_book_list_doc_delete.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so the captured m_doc matches the row's
            // current position, even on a recycled view.
            m_holder.m_book_list_doc_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_editor.m_deleteDoc(m_doc);
                }
            });
        }

        return view;
    }

    /**
     * Called once from each constructor. A changed COVER_MODE preference takes effect only after
     * this runs again and the list is refreshed.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    class ViewHolder {
        View m_book_list_doc_delete;
        ImageView m_book_list_doc_image;
        TextView m_book_list_doc_title;
        TextView m_book_list_doc_page;
    }

    public interface M_EditBookInterface {
        void m_deleteDoc(M_Doc m_doc);
    }
}
