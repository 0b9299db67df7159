/*
 * Supplies rows for a plain list of libraries using list_book_list_item, caching a holder in each
 * view's tag so reused views skip the lookup. Row 0 is reserved for a create-new-folder entry and
 * shows a fixed blue label. Every other row shows its library's name in gray.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Lib;

import java.util.ArrayList;
import java.util.List;

public class M_GroupViewListAdapter extends BaseAdapter {

    Context m_ctx;
    List<M_Lib> m_libs = new ArrayList<M_Lib>();

    public M_GroupViewListAdapter(Context ctx, List<M_Lib> libs) {
        super();
        m_ctx = ctx;
        m_libs = libs;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list instead of an exception.
        if (m_libs == null)
            return 0;
        return m_libs.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position returns null rather than throwing.
        if (m_libs == null || m_libs.size() <= position)
            return null;
        return m_libs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The item is read even for row 0, so the list must hold an entry at index 0 for that
        // action row.
        final M_Lib m_lib = m_libs.get(position);
        ViewHolder viewHolder;

        // Only a new view is inflated and given a holder; a recycled view supplies its holder
        // through getTag.
        if (convertView == null) {
            convertView = ((LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_book_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.m_book_ite_title = (TextView) convertView.findViewById(R.id.list_book_list_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row 0 sets both text and color every time, because a recycled view may carry the other
        // style.
        if (position == 0) {
            viewHolder.m_book_ite_title.setText("+创建新文件夹");
            viewHolder.m_book_ite_title.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        } else {
            viewHolder.m_book_ite_title.setText(m_lib.getM_name());
            viewHolder.m_book_ite_title.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_33));
        }


        return convertView;
    }

    class ViewHolder {
        TextView m_book_ite_title;
    }
}
