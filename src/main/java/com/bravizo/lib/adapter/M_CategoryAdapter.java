/*
 * Lists category names in ListView rows and highlights the one selected category, matched with
 * M_Category.equals: that row gets a blue background, white text and a hidden divider. Rows are
 * recycled through a holder kept in the view tag. m_setCategory and setM_selectedCategory only
 * store their argument and call no notify method, so the list redraws with new data or a new
 * selection only when the caller triggers it.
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
import com.bravizo.lib.model.M_Category;

import java.util.List;

public class M_CategoryAdapter extends BaseAdapter {
    private List<M_Category> m_categories;
    private Context m_ctx;
    /**
     * Null means no row is highlighted.
     */
    private M_Category m_selected;

    public M_CategoryAdapter(Context context, List<M_Category> categories) {
        super();
        m_categories = categories;
        m_ctx = context;
    }

    public void m_setCategory(List<M_Category> categories){
        m_categories = categories;
    }

    public M_Category getM_selectedCategory() {
        return m_selected;
    }

    public void setM_selectedCategory(M_Category m_selected) {
        this.m_selected = m_selected;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position.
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
        // Needs no null check here since getView is only called for positions below getCount,
        // which is zero for a null list.
        M_Category category = m_categories.get(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root's layout_ attributes from the XML are not applied.
            convertView = inflater.inflate(R.layout.list_category_item, null);
            holder = new ViewHolder();
            holder.m_category_ite_name = (TextView) convertView.findViewById(R.id.category_ite_name);
            holder.m_category_ite_div = convertView.findViewById(R.id.category_ite_div);
            holder.m_category_ite_bg = convertView.findViewById(R.id.category_ite_bg);

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.m_category_ite_name.setText(category.m_name);

        //凸显选中项目的特殊效果
        if (m_selected != null
                && m_selected.equals(category)) {
            // Both branches set divider, background and text colour, so a recycled row never keeps
            // a previous row's highlight.
            holder.m_category_ite_div.setVisibility(View.INVISIBLE);
            holder.m_category_ite_bg.setBackgroundResource(R.color.doc88_blue);
            holder.m_category_ite_name.setTextColor(ContextCompat.getColor(m_ctx,R.color.white));
        } else {
            holder.m_category_ite_div.setVisibility(View.VISIBLE);
            holder.m_category_ite_bg.setBackgroundResource(R.color.none);
            holder.m_category_ite_name.setTextColor(ContextCompat.getColor(m_ctx,R.color.doc88_blue));
        }
        return convertView;
    }

    class ViewHolder {
        TextView m_category_ite_name;
        View m_category_ite_div;
        View m_category_ite_bg;
    }

}
