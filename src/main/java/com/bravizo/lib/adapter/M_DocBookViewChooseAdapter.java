/*
 * Renders document rows as a multi-select list. Each row shows a cover image or format icon, the
 * title, the page count and a checkbox icon that reflects whether its M_Doc is in m_select_docs.
 * Tapping anywhere on a row toggles that document in the selection list and swaps the checkbox
 * icon in place. It then posts an M_ToBookListBatchDownloadActivity event carrying the new
 * selection size on the default EventBus. A caller can share the selection list by passing it to a
 * constructor, and the cover-mode flag comes from shared preferences at construction.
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
import com.bravizo.lib.model.eventbus.M_ToBookListBatchDownloadActivity;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Desc: doc 列表adapter
 */

public class M_DocBookViewChooseAdapter extends BaseAdapter {


    private Context m_ctx;

    private List<M_Doc> m_docs;

    /**
     * Starts empty unless the constructor that takes a selection list supplies one. Membership
     * tests use List.contains and remove, so they follow M_Doc's equals.
     */
    private List<M_Doc> m_select_docs = new ArrayList<>();

    private boolean m_edit_mode = false;

    private boolean m_cover_mode;

    public M_DocBookViewChooseAdapter(Context m_ctx, List<M_Doc> m_docs) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
        initCoverMode();
    }

    /**
     * The given list is held by reference, so taps change the caller's list and documents already
     * in it render as checked. It must not be null, because getView calls contains on it.
     */
    public M_DocBookViewChooseAdapter(Context m_ctx, List<M_Doc> m_docs, List<M_Doc> m_select_docs) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
        this.m_select_docs = m_select_docs;
        initCoverMode();
    }

    public M_DocBookViewChooseAdapter(Context m_ctx, List<M_Doc> m_docs, boolean edit) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
        m_edit_mode = edit;
        initCoverMode();
    }

    @Override
    public int getCount() {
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
     * Only the document list changes. Selected documents stay in m_select_docs, and no refresh is
     * triggered here.
     */
    public void m_setDocs(List<M_Doc> m_docs) {
        this.m_docs = m_docs;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reached only for positions below getCount, so the missing null check matters only if the
        // list is swapped without a refresh.
        final M_Doc m_doc = m_docs.get(i);
        final ViewHolder m_holder;
        if (view == null) {
            LayoutInflater m_inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = m_inflater.inflate(R.layout.list_doc_book_item, null);
            m_holder = new ViewHolder();
            m_holder.m_book_list_doc_image = (ImageView) view.findViewById(R.id.book_list_doc_image);
            m_holder.m_book_list_doc_title = (TextView) view.findViewById(R.id.book_list_doc_title);
            m_holder.m_book_list_doc_page = (TextView) view.findViewById(R.id.book_list_doc_page);
            m_holder.m_book_list_doc_delete = (ImageView) view.findViewById(R.id.book_list_doc_delete);
            view.setTag(m_holder);
        } else {
            m_holder = (ViewHolder) view.getTag();
        }

        // Picks the image the same way as the plain list adapter: cover image when cover mode is
        // off and a path exists, with "http" paths loaded as URLs and others under getPngRoot().
        if (!m_cover_mode && m_doc.getImage() != null && m_doc.getImage().length() > 0) {
            m_holder.m_book_list_doc_image.setVisibility(View.VISIBLE);
            if (m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(m_holder.m_book_list_doc_image);
            } else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(m_holder.m_book_list_doc_image);
            }
        } else {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_book_list_doc_image, m_doc.getDocformat());
        }
        m_holder.m_book_list_doc_title.setText(m_doc.getTitle());
        m_holder.m_book_list_doc_page.setText("页数：" + m_doc.getPagecount());

        // The delete slot serves as the checkbox and is always visible here. Its icon is set on
        // every bind because a recycled row may still show the previous document's state.
        m_holder.m_book_list_doc_delete.setVisibility(View.VISIBLE);
        if (m_select_docs.contains(m_doc)) {
            m_holder.m_book_list_doc_delete.setImageResource(R.mipmap.icon_check_box_checked);
        } else {
            m_holder.m_book_list_doc_delete.setImageResource(R.mipmap.icon_check_box);
        }

        // Example: with two documents selected, tapping an unselected row adds it, shows the
        // checked icon and posts a count of 3. Tapping it again removes it and posts 2. Only this
        // row's icon changes; the list is not refreshed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_select_docs.contains(m_doc)) {
                    m_select_docs.remove(m_doc);
                    m_holder.m_book_list_doc_delete.setImageResource(R.mipmap.icon_check_box);
                } else {
                    m_select_docs.add(m_doc);
                    m_holder.m_book_list_doc_delete.setImageResource(R.mipmap.icon_check_box_checked);
                }
                EventBus.getDefault().post(new M_ToBookListBatchDownloadActivity(m_select_docs.size()));
            }
        });

        return view;
    }

    /**
     * Runs once per constructor, so a later COVER_MODE change needs another call and a list
     * refresh to show.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    class ViewHolder {
        ImageView m_book_list_doc_delete;
        ImageView m_book_list_doc_image;
        TextView m_book_list_doc_title;
        TextView m_book_list_doc_page;
    }

}
