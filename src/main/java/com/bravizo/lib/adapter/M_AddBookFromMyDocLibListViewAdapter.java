/*
 * Binds M_Doc records into list_doc_item rows that show a format icon, the title and the page
 * count. In choose mode each row also shows a checkbox that reflects whether its doc is in a
 * selection list supplied by the caller. Tapping a row adds the doc to that same list or removes
 * it, and swaps the checkbox image directly. The caller therefore reads the current selection from
 * the List object it passed in, with no callback involved.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.util.List;

public class M_AddBookFromMyDocLibListViewAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {
    private Context m_ctx;
    private List<M_Doc> m_docs;
    private boolean m_is_choose_mode = false;//默认是查看模式
    /**
     * Shared by reference with the caller, and only the four-argument constructor sets it. Row
     * taps add docs to it and remove them, so the caller always sees the live selection.
     */
    private List<M_Doc> m_selected_docs;


    /**
     * Viewing constructor: choose mode stays false and m_selected_docs stays null.
     */
    public M_AddBookFromMyDocLibListViewAdapter(Context ctx, List<M_Doc> docs) {
        super(R.layout.list_doc_item, docs);
        this.m_ctx = ctx;
        this.m_docs = docs;
    }

    /**
     * @param ctx             上下文环境
     * @param docs            数据
     * @param m_is_choose_mode 是否为多选模式
     * @param selected_docs   选中的文档
     */
    public M_AddBookFromMyDocLibListViewAdapter(Context ctx, List<M_Doc> docs, boolean m_is_choose_mode, List<M_Doc> selected_docs) {
        super(R.layout.list_doc_item, docs);
        this.m_ctx = ctx;
        this.m_docs = docs;
        this.m_is_choose_mode = m_is_choose_mode;
        this.m_selected_docs = selected_docs;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Doc item) {
        // Views are looked up again on every bind from the recycled row view. The ViewHolder is
        // only a local bundle for this call and is never cached on the view.
        View view = helper.getConvertView();
        final ViewHolder m_holder = new ViewHolder();
        m_holder.m_doc_list_ite_image = (ImageView) view.findViewById(R.id.doc_list_ite_image);
        m_holder.m_doc_list_ite_title = (TextView) view.findViewById(R.id.doc_list_ite_title);
        m_holder.m_doc_list_ite_page = (TextView) view.findViewById(R.id.doc_list_ite_page);
        m_holder.m_doc_list_ite_check_box = (ImageView) view.findViewById(R.id.doc_list_ite_check_box);
        final M_Doc doc = item;

        M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_doc_list_ite_image, doc.getDocformat());
        m_holder.m_doc_list_ite_title.setText(doc.getTitle());
        // The label reads "Page count:" followed by the doc's page count.
        m_holder.m_doc_list_ite_page.setText("页数：" + doc.getPagecount());
        // Only this branch touches the checkbox, so outside choose mode its visibility is whatever
        // the layout declares.
        if (m_is_choose_mode == true) {
            m_holder.m_doc_list_ite_check_box.setVisibility(View.VISIBLE);
            // The match goes through List.contains, so it follows M_Doc.equals.
            if (m_selected_docs.contains(doc) == true) {
                m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
            }
        }
        //点击事件选中和未选中
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a toggle. With selection [A], tapping A leaves []; tapping B instead
                // gives [A, B], and the image changes to match.
                if (m_selected_docs.contains(doc) == true) {
                    m_selected_docs.remove(doc);
                    m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box);
                } else {
                    m_selected_docs.add(doc);
                    m_holder.m_doc_list_ite_check_box.setImageResource(R.mipmap.icon_check_box_checked);
                }

            }
        });


    }

    @Override
    public long getItemId(int i) {
        if (m_docs != null) {
            m_docs.get(i).getP_id();
        }
        return 0;
    }

    class ViewHolder {
        ImageView m_doc_list_ite_image;
        TextView m_doc_list_ite_title;
        TextView m_doc_list_ite_page;
        ImageView m_doc_list_ite_check_box;
    }

    /**
     * Replaces the list held in m_docs, which getItemId reads.
     */
    public void m_setDocs(List<M_Doc> docs) {

        this.m_docs = docs;
    }
}
