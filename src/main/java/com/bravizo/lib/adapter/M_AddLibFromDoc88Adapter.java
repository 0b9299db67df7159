/*
 * Renders M_Doc rows in list_doc_import_item, each with an import button and no selection
 * checkbox. The icon shape follows the global grid column setting. Each row's import image shows
 * success when the doc is already in the library. Otherwise tapping it hands the doc, both button
 * views and the library list to M_OnDocImportToLibClickListener, and sets result code 2 on the
 * hosting activity.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnDocImportToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_FormatIconUtil;

import java.util.List;

public class M_AddLibFromDoc88Adapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {
    private Context m_ctx;
    private List<M_Doc> m_docs;
    private boolean m_is_choose_mode = false;//默认是查看模式
    private List<M_Doc> m_selected_docs;
    /**
     * Library entries passed unchanged to every import listener this adapter creates.
     */
    private List<M_Lib> m_libs;

    public M_AddLibFromDoc88Adapter(Context ctx, List<M_Doc> docs, List<M_Lib> m_libs) {
        super(R.layout.list_doc_import_item, docs);
        this.m_ctx = ctx;
        this.m_docs = docs;
        this.m_libs = m_libs;
    }

    /**
     * Replaces the list held in m_docs.
     */
    public void m_setDocs(List<M_Doc> docs) {

        this.m_docs = docs;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Doc item) {
        // Views are looked up again on each bind; the holder is not kept between binds.
        View view = helper.getConvertView();

        final ViewHolder m_holder = new ViewHolder();
        m_holder.m_list_doc_import_ite_image = (ImageView) view.findViewById(R.id.list_doc_import_ite_image);
        m_holder.m_list_doc_import_ite_title = (TextView) view.findViewById(R.id.list_doc_import_ite_title);
        m_holder.m_list_doc_import_ite_page = (TextView) view.findViewById(R.id.list_doc_import_ite_page);
        m_holder.m_list_doc_import_ite_check_box = (ImageView) view.findViewById(R.id.list_doc_import_ite_check_box);
        m_holder.m_list_doc_import_ite_import_btn = (LinearLayout) view.findViewById(R.id.list_doc_import_ite_import_btn);
        m_holder.m_list_doc_import_ite_import_btn_text = (ImageView) view.findViewById(R.id.list_doc_import_ite_import_btn_text);

        final M_Doc doc = item;
        // A column count of exactly 3 selects the square icon; any other value, such as 2, selects
        // the rectangular one.
        if (M_AppContext.m_document_grid_column == 3) {
            M_FormatIconUtil.m_setFormatIconSquareM(m_ctx, m_holder.m_list_doc_import_ite_image, doc.getDocformat());
        } else {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, m_holder.m_list_doc_import_ite_image, doc.getDocformat());
        }
        m_holder.m_list_doc_import_ite_title.setText(doc.getTitle());
        // The label reads "Page count:" followed by the doc's page count.
        m_holder.m_list_doc_import_ite_page.setText("页数：" + doc.getPagecount());
        m_holder.m_list_doc_import_ite_import_btn.setVisibility(View.VISIBLE);
        // The import button is always shown and the checkbox always hidden, because this list only
        // imports.
        m_holder.m_list_doc_import_ite_check_box.setVisibility(View.GONE);
        m_setCollectBtn(doc, m_holder.m_list_doc_import_ite_import_btn, m_holder.m_list_doc_import_ite_import_btn_text);
    }

    private void m_setCollectBtn(M_Doc m_doc, View m_btn, ImageView m_btn_text) {

        // A flag of 1 marks the doc as already in the library. The listener is cleared so that a
        // recycled view which earlier showed an importable doc loses its old handler.
        if (m_doc.getM_is_added_to_lib() == 1) {
            m_btn_text.setImageResource(R.mipmap.icon_import_success);
            m_btn_text.setOnClickListener(null);
        } else {
            m_btn_text.setImageResource(R.mipmap.icon_import);
            m_btn_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    //点击事件  返回参数
                    new M_OnDocImportToLibClickListener(m_doc, m_ctx, m_btn, m_btn_text, m_libs).onClick(null);
                    ((M_BaseActivity) m_ctx).setResult(2);
                }
            });
        }

    }

    class ViewHolder {
        ImageView m_list_doc_import_ite_image;
        TextView m_list_doc_import_ite_title;
        TextView m_list_doc_import_ite_page;
        ImageView m_list_doc_import_ite_check_box;
        LinearLayout m_list_doc_import_ite_import_btn;
        ImageView m_list_doc_import_ite_import_btn_text;
    }
}
