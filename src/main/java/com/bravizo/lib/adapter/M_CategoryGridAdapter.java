/*
 * Shows category names as grid cells, recycling each cell through a holder kept in the view tag.
 * Odd positions hide their divider, which fits a two-column grid where those cells sit on the
 * right, so the divider depends on list order. m_setCategory only stores the list and calls no
 * notify method, so the grid redraws only when the caller triggers it.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.model.M_Category;

import java.util.List;

public class M_CategoryGridAdapter extends BaseAdapter {
    private List<M_Category> m_categories;
    private Context m_ctx;
    private M_Category m_selected;

    public M_CategoryGridAdapter(Context context, List<M_Category> categories) {
        super();
        m_categories = categories;
        m_ctx = context;
    }

    public void m_setCategory(List<M_Category> categories){
        m_categories = categories;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells.
        if (m_categories != null) {
            return m_categories.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (m_categories != null) {
            return m_categories.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        M_Category category = m_categories.get(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's layout_ attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.grid_category_child_item, null);
            holder = new ViewHolder();
            holder.m_category_ite_name = (TextView) convertView.findViewById(R.id.category_ite_name);
            holder.m_category_ite_div = convertView.findViewById(R.id.category_ite_div);

            // Keeping the holder in the tag lets recycled cells skip the lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.m_category_ite_name.setText(category.m_name);

        // Odd (right-hand) grid cells hide their divider
        if(position % 2 == 1){
            // Example: position 3 gives 3 % 2 = 1 and hides the divider, position 4 gives 0 and
            // shows it; both branches set visibility so a recycled cell is reset.
            holder.m_category_ite_div.setVisibility(View.GONE);
        }
        else{
            holder.m_category_ite_div.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView m_category_ite_name;
        View m_category_ite_div;
    }

}
