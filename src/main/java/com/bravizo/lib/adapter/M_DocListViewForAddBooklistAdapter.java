/*
 * Binds documents to rows showing a format icon, the title and the page count, recycling rows
 * through a holder kept as the view's tag. In choose mode a row has two tap targets. The check-box
 * area toggles the document in a selection list that the caller injects and keeps owning. The rest
 * of the row opens the document through M_OnDocClickListener. The check-box icon reflects the
 * selection by p_code, while taps change the list by its own contains, remove and add.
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
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.util.List;

/**
 * 显示媒体封面列表的适配器
 */
public class M_DocListViewForAddBooklistAdapter extends BaseAdapter {
    /**
     * 本页面所有的媒体列表
     */
    private List<M_Doc> m_docs;
    /**
     * 上下文
     */
    private Context m_ctx;
    /**
     * 是否是选择文献模式
     */
    private boolean m_is_choose_mode = false;

    public boolean isM_is_choose_mode() {
        return m_is_choose_mode;
    }

    /**
     * Affects only rows bound afterwards; rows on screen change when the list view rebinds them.
     */
    public void setM_is_choose_mode(boolean m_is_choose_mode) {
        this.m_is_choose_mode = m_is_choose_mode;
    }

    /**
     * 已经选择的列表，这是一个注入的对象
     */
    private List<M_Doc> m_selected_docs;

    /**
     * Leaves the selection list null, so choose mode must stay off here, because binding would
     * iterate over null.
     */
    public M_DocListViewForAddBooklistAdapter(Context m_ctx,
                                              List<M_Doc> m_docs) {
        this.m_ctx = m_ctx;
        this.m_docs = m_docs;
    }

    /**
     * The selected list is stored by reference; taps on check-box areas change the caller's own
     * list.
     */
    public M_DocListViewForAddBooklistAdapter(Context ctx, List<M_Doc> docs, boolean isChooseMode, List<M_Doc> selectedDocs) {
        this.m_ctx = ctx;
        this.m_docs = docs;
        this.m_is_choose_mode = isChooseMode;
        this.m_selected_docs = selectedDocs;
    }

    /**
     * A null list counts as empty, so getView is not asked for rows with no list behind them.
     */
    @Override
    public int getCount() {
        if (m_docs != null) {
            return m_docs.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int pos) {
        if (m_docs != null) {
            return m_docs.get(pos);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 for every position; with a list set, an out-of-range position still throws from
     * get.
     */
    @Override
    public long getItemId(int pos) {
        if (m_docs != null) {
            M_Doc doc = m_docs.get(pos);
            doc.getP_id();
        }
        return 0;
    }

    /**
     * 从外面设置书刊
     */
    public void m_setDocs(List<M_Doc> docs) {
        // Does not notify the view; call notifyDataSetChanged afterwards.
        this.m_docs = docs;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // 获得需要显示的书刊
        final M_Doc doc = m_docs.get(pos);
        final ViewHolder holder;
        // Inflates with no parent and caches five child views, including the separate check-box
        // tap area, in the tag-held holder.
        if (view == null) {
            LayoutInflater mInflater;
            mInflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_doc_item, null);
            holder = new ViewHolder();
            holder.m_doc_list_ite_image = (ImageView) view.findViewById(R.id.doc_list_ite_image);
            holder.m_doc_list_ite_title = (TextView) view.findViewById(R.id.doc_list_ite_title);
            holder.m_doc_list_ite_page = (TextView) view.findViewById(R.id.doc_list_ite_page);
            holder.m_doc_list_ite_check_box = (ImageView) view.findViewById(R.id.doc_list_ite_check_box);
            holder.m_doc_list_ite_check_box_area = view.findViewById(R.id.doc_list_ite_check_box_area);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        M_FormatIconUtil.m_setFormatIconRect(m_ctx, holder.m_doc_list_ite_image, doc.getDocformat());

        holder.m_doc_list_ite_title.setText(doc.getTitle());
        holder.m_doc_list_ite_page.setText("页数：" + doc.getPagecount());
        if (m_is_choose_mode) {
            holder.m_doc_list_ite_check_box.setVisibility(View.VISIBLE);
            // Checked state is decided by p_code, so any selected entry with an equal code marks
            // this row, even a different object.
            if (m_isContains(m_selected_docs, doc)) {
                holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }

            final ViewHolder m_holder = holder;
            // The listener sits on the check-box area, not the row, so toggling selection and
            // opening the document are separate targets.
            holder.m_doc_list_ite_check_box_area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by the list's contains, remove and add, then redraws only this row's
                    // icon.
                    if (m_selected_docs.contains(doc)) {
                        m_selected_docs.remove(doc);
                        m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
                    } else {
                        m_selected_docs.add(doc);
                        m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
                    }
                }
            });

            // A row tap outside the check-box area opens the document instead of selecting it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a fresh listener from this row's document and the context on each
                    // tap, and calls it at once with a null view, so that listener must not need
                    // the clicked view.
                    new M_OnDocClickListener(doc, m_ctx).onClick(null);
                }
            });
        } else {
            holder.m_doc_list_ite_check_box.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Stops at the first entry whose p_code equals the new item's; listed items need non-null
     * codes, because equals is called on them.
     */
    private boolean m_isContains(List<M_Doc> list, M_Doc new_item) {
        for (M_Doc item : list) {
            if (item.getP_code().equals(new_item.getP_code())) {
                return true;
            }
        }
        return false;
    }

    class ViewHolder {
        ImageView m_doc_list_ite_image;
        TextView m_doc_list_ite_title;
        TextView m_doc_list_ite_page;
        ImageView m_doc_list_ite_check_box;
        View m_doc_list_ite_check_box_area;
    }
}
