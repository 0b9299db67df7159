/*
 * Binds search hits to a RecyclerView through BaseQuickAdapter. Each card shows the title parsed
 * as HTML, a snippet loaded remotely, a format icon, a combined metadata line and, optionally, up
 * to three documents from the hit's book list. Clicks are not handled here: the title, snippet,
 * the three side documents and the book link are registered as child-click targets for the
 * adapter's child-click listener. When a card is recycled, its snippet view is handed to
 * M_RemoteDataLoader.clear.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_RemoteDataLoader;

import java.text.SimpleDateFormat;
import java.util.List;

public class M_SearchPagerRVAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {


    Context m_ctx;
    List<M_Doc> m_docs;

    public M_SearchPagerRVAdapter(Context ctx, List<M_Doc> data) {
        super(R.layout.list_search_result_item, data);
        this.m_ctx = ctx;
        this.m_docs = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Doc item) {
        helper.setText(R.id.list_search_doc_title, Html.fromHtml(item.getHltitle()));


        // The snippet text is not part of the item; M_RemoteDataLoader is given the item's content
        // URL and the snippet TextView as its target.
        M_RemoteDataLoader.with(m_ctx)
                .load(item.getContentUrl())
                .into((TextView) helper.getView(R.id.list_search_doc_content));

        m_setFormatIcon(helper, item.getDocformat(), R.id.list_search_format_icon);

        // getDate and getDocformat are used without null checks, so each result must carry both;
        // for 12 pages, format "pdf" and 340 views, the line ends "· 页数：12 · 格式：PDF · 浏览：340".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        StringBuffer sb = new StringBuffer();
        sb.append("上传时间：").append(format.format(item.getDate())).append(" · ")
                .append("页数：").append(item.getPagecount()).append(" · ")
                .append("格式：").append(item.getDocformat().toUpperCase()).append(" · ")
                .append("浏览：").append(item.getM_view_count());
        helper.setText(R.id.list_search_doc_upload_date, sb.toString());

        //设置文档相关
        M_Doc.BookListLite m_bookList = item.getM_book_list();
        if (m_bookList != null) {
            List<M_Doc> m_docs = m_bookList.getM_docs();

            if (m_docs != null && m_docs.size() > 0) {

                // All three side slots are hidden first and then re-shown one per document,
                // because a recycled card may still show slots from its previous item. With two
                // documents the third slot stays hidden, and documents beyond the third are
                // ignored.
                helper.setVisible(R.id.list_search_booklist_area, true);
                helper.setVisible(R.id.list_search_side_doc_1, false);
                helper.setVisible(R.id.list_search_side_doc_2, false);
                helper.setVisible(R.id.list_search_side_doc_3, false);
                for (int i = 0; i < m_docs.size(); i++) {
                    M_Doc doc = m_docs.get(i);
                    if (i == 0) {
                        helper.setVisible(R.id.list_search_side_doc_1, true);
                        m_setFormatIcon(helper, doc.getDocformat(), R.id.list_search_side_doc_format_icon_1);
                        helper.setText(R.id.list_search_side_doc_title_1, doc.getTitle());
                        helper.setText(R.id.list_search_side_doc_page_1, doc.getPagecount() + "页");
                    } else if (i == 1) {
                        helper.setVisible(R.id.list_search_side_doc_2, true);
                        m_setFormatIcon(helper, doc.getDocformat(), R.id.list_search_side_doc_format_icon_2);
                        helper.setText(R.id.list_search_side_doc_title_2, doc.getTitle());
                        helper.setText(R.id.list_search_side_doc_page_2, doc.getPagecount() + "页");
                    } else if (i == 2) {
                        helper.setVisible(R.id.list_search_side_doc_3, true);
                        m_setFormatIcon(helper, doc.getDocformat(), R.id.list_search_side_doc_format_icon_3);
                        helper.setText(R.id.list_search_side_doc_title_3, doc.getTitle());
                        helper.setText(R.id.list_search_side_doc_page_3, doc.getPagecount() + "页");
                    }
                }
            } else {
                helper.setVisible(R.id.list_search_booklist_area, false);
            }

            // The book link text is set whenever a book list exists, even when its area is hidden
            // because the list holds no documents.
            helper.setText(R.id.list_search_book_title, "查看《" + item.getM_bookname() + "》文辑里的更多文档 >");
        } else {
            helper.setVisible(R.id.list_search_booklist_area, false);
        }

        // The registrations are repeated on every bind and are keyed by view id, which is how a
        // child-click handler tells the targets apart.
        helper.addOnClickListener(R.id.list_search_doc_title);
        helper.addOnClickListener(R.id.list_search_doc_content);
        helper.addOnClickListener(R.id.list_search_side_doc_1);
        helper.addOnClickListener(R.id.list_search_side_doc_2);
        helper.addOnClickListener(R.id.list_search_side_doc_3);
        helper.addOnClickListener(R.id.list_search_book);
    }

    /**
     * Passes the snippet TextView to M_RemoteDataLoader.clear before the base class recycles the
     * holder, pairing with the load started in convert.
     */
    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        if (holder != null) {
            TextView view = (TextView) holder.getView(R.id.list_search_doc_content);
            if (view != null) {
                M_RemoteDataLoader.clear(view);
            }
        }
        super.onViewRecycled(holder);
    }

    /**
     * Matches the format case-insensitively: "docx" becomes "DOCX" and gets the doc icon.
     * PPT/PPTX, XLS/XLSX and TXT each have their own icon. PDF, and any other value such as
     * "EPUB", gets the PDF icon. The format must be non-null because toUpperCase is called on it.
     */
    private void m_setFormatIcon(BaseViewHolder helper, String format, int viewId) {
        switch (format.toUpperCase()) {

            case "DOCX":
            case "DOC":
                helper.setImageResource(viewId, R.mipmap.icon_search_doc);
                break;
            case "PPT":
            case "PPTX":
                helper.setImageResource(viewId, R.mipmap.icon_search_ppt);
                break;
            case "XLS":
            case "XLSX":
                helper.setImageResource(viewId, R.mipmap.icon_search_xls);
                break;
            case "TXT":
                helper.setImageResource(viewId, R.mipmap.icon_search_txt);
                break;
            case "PDF":
                helper.setImageResource(viewId, R.mipmap.icon_search_pdf);
                break;
            default:
                helper.setImageResource(viewId, R.mipmap.icon_search_pdf);
        }
    }
}
