/*
 * Backs a ListView of saved search-history entries, one row per M_SearchHistory showing its
 * content text and a close icon. The list starts empty and is replaced as a whole through
 * m_setSearchHistories, which also asks the view to redraw; a null list yields zero rows. Deletion
 * is not done here: tapping a row's close icon passes that entry to the registered
 * M_HistoryOperation, and with none registered the tap does nothing.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.model.db.M_SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史文档的Adapter
 *
 */
public class M_SearchDocHistoryAdapter extends BaseAdapter {
    private M_BaseActivity m_ctx;
    private List<M_SearchHistory> m_searchHistories;

    /**
     * Optional callback for close taps; it may stay null or be swapped at any time, because it is
     * read when the tap happens, not when the row is bound.
     */
    private M_HistoryOperation m_historyOperation;
    public M_HistoryOperation getM_historyOperation() {
        return m_historyOperation;
    }

    public void setM_historyOperation(M_HistoryOperation m_historyOperation) {
        this.m_historyOperation = m_historyOperation;
    }



    public M_SearchDocHistoryAdapter(M_BaseActivity m_ctx){
        super();
        this.m_ctx = m_ctx;
        // Starts as an empty list so getCount returns 0 before any data is supplied.
        m_searchHistories = new ArrayList<>();
    }

    public void m_setSearchHistories(List<M_SearchHistory> m_searchHistories) {
        this.m_searchHistories = m_searchHistories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (m_searchHistories != null){
           return m_searchHistories.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount this has no null guard, so it needs a non-null list and a position below
        // getCount.
        return m_searchHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Each row view is inflated and its children looked up only once, then cached as the
        // view's tag; recycled views reuse that holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_search_doc_item, null);
            holder = new ViewHolder();
            holder.m_list_search_doc_ite_icon = (ImageView) convertView.findViewById(R.id.list_search_doc_ite_icon);
            holder.m_list_search_doc_ite_title = (TextView) convertView.findViewById(R.id.list_search_doc_ite_title);
            holder.m_list_search_doc_ite_close = (ImageView) convertView.findViewById(R.id.list_search_doc_ite_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.m_list_search_doc_ite_title.setText(m_searchHistories.get(position).getM_content());
        // A new listener is attached on every bind so that a recycled row reports its current
        // position; the entry is fetched again at tap time, so if the list was replaced in
        // between, the entry now at that position is the one passed.
        holder.m_list_search_doc_ite_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_historyOperation != null){
                    m_historyOperation.m_deleteItem(m_searchHistories.get(position));
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView m_list_search_doc_ite_icon;
        TextView m_list_search_doc_ite_title;
        ImageView m_list_search_doc_ite_close;
    }

    public static interface M_HistoryOperation {
        public void m_deleteItem(M_SearchHistory m_searchHistory);
    }
}
