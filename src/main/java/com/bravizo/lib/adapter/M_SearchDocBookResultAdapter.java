/*
 * Feeds an ExpandableListView with search results in two sections, booklists then docs, each
 * preceded by a header group. With B booklists and D docs both non-empty, group 0 is the "文辑"
 * header and groups 1..B are booklists. Group B+1 is the "文档" header, and groups B+2..B+D+1 are
 * docs. Only booklist groups have children, namely that booklist's own docs. getGroupCount,
 * getGroup, getChildrenCount and the two view methods all rely on this same position arithmetic.
 * The cover-mode flag is read from shared preferences and decides whether doc rows show a remote
 * thumbnail or a format icon.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnBooklistClickListener;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_ToSearchActivity_LoadBooklist;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class M_SearchDocBookResultAdapter extends BaseExpandableListAdapter {
    Context m_ctx;
    /**
     * Cached COVER_MODE setting. When true, doc rows always show the format icon instead of the
     * doc's image.
     */
    private boolean m_cover_mode;
    /**
     * Booklist section. Each booklist's getM_docs list supplies the child rows of its group.
     */
    List<M_Booklist> m_books;
    List<M_Doc> m_docs;
    List<M_Lib> m_libs;

    /**
     * m_ctx is assigned before initCoverMode runs because that method reads preferences through
     * it.
     */
    public M_SearchDocBookResultAdapter(Context ctx, List<M_Booklist> books,
                                        List<M_Doc> docs, List<M_Lib> libs) {
        this.m_ctx = ctx;
        this.m_books = books;
        this.m_docs = docs;
        this.m_libs = libs;
        initCoverMode();
    }


    /**
     * Replaces all lists and rereads cover mode but does not notify the list. Rows change only
     * after the caller calls notifyDataSetChanged.
     */
    public void m_setData(List<M_Booklist> books,
                          List<M_Doc> docs, List<M_Lib> libs) {
        this.m_books = books;
        this.m_docs = docs;
        this.m_libs = libs;
        initCoverMode();
    }

    /**
     * Every child and group id is 0. This is consistent with hasStableIds returning false, so the
     * list does not rely on ids.
     */
    @Override
    public long getChildId(int arg0, int arg1) {
        return 0;
    }

    /**
     * Group g maps to booklist g-1. Header and doc groups fall outside 0..B-1 and get 0 children.
     * For example, with B=2, group 2 gives booklist 1, while group 3 (the doc header) gives index
     * 2, fails the size check and returns 0.
     */
    @Override
    public int getChildrenCount(int arg0) {
        if (m_books != null && m_books.size() != 0
                && m_books.size() > arg0 - 1 && arg0 - 1 >= 0) {
            if (m_books.get(arg0 - 1).getM_docs() != null) {
                return m_books.get(arg0 - 1).getM_docs().size();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public long getGroupId(int arg0) {
        return 0;
    }

    /**
     * Each non-empty section adds one header group. For example, B=3 and D=5 gives 3+5+2=10
     * groups, while B=0 and D=4 gives 5. If either list is null, the count is 0.
     */
    @Override
    public int getGroupCount() {
        if (m_books != null && m_docs != null) {
            if (m_books.size() == 0 && m_docs.size() != 0) {
                return m_docs.size() + 1;
            } else if (m_books.size() != 0 && m_docs.size() == 0) {
                return m_books.size() + 1;
            } else if (m_books.size() == 0 && m_docs.size() == 0) {
                return 0;
            } else {
                return m_books.size() + m_docs.size() + 2;
            }
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * 根据位置返回分组对象
     */
    @Override
    public Object getGroup(int arg0) {
        // Unlike getGroupCount, this assumes m_books and m_docs are non-null. Header positions
        // return null.
        int books = m_books.size();
        if (books != 0 && arg0 >= 1 && arg0 <= books) {
            return m_books.get(arg0 - 1);
        }
        // Worked mapping with B=3: position 5 gives 5-2-3=0, the first doc. Position 4 (the doc
        // header) gives -1 and returns null, as does position 0. With B=0, position 1 maps to doc
        // 0.
        int docIndex = books == 0 ? arg0 - 1 : arg0 - 2 - books;
        if (docIndex >= 0 && docIndex < m_docs.size()) {
            return m_docs.get(docIndex);
        }
        return null;
    }

    /**
     * Valid only for booklist groups. Other groups report 0 children, so the list does not request
     * children for them.
     */
    @Override
    public Object getChild(int arg0, int arg1) {
        // group 0 is the section header, so booklists start at group 1
        return m_books.get(arg0 - 1).getM_docs().get(arg1);
    }

    /*
     * 返回主父条目
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.list_book_search_result_item, null);
            holder = new ViewHolder();
            holder.m_book_list_ite_div = convertView
                    .findViewById(R.id.book_list_ite_div);
            holder.m_book_list_ite_part = convertView
                    .findViewById(R.id.book_list_ite_part);
            holder.m_book_list_ite_part_title = (TextView) convertView
                    .findViewById(R.id.book_list_ite_part_title);
            holder.m_book_list_ite_main = convertView
                    .findViewById(R.id.book_list_ite_main);
            holder.m_book_list_ite_image = (ImageView) convertView
                    .findViewById(R.id.book_list_ite_image);
            holder.m_book_list_ite_image_bg = (ImageView) convertView
                    .findViewById(R.id.book_list_ite_image_bg);
            holder.m_book_list_ite_title = (TextView) convertView
                    .findViewById(R.id.book_list_ite_title);
            holder.m_book_list_ite_title_jingpin = convertView
                    .findViewById(R.id.book_list_ite_title_jingpin);
            holder.m_book_list_ite_page = (TextView) convertView
                    .findViewById(R.id.book_list_ite_page);
            holder.m_book_list_ite_upload_date = (TextView) convertView
                    .findViewById(R.id.book_list_ite_upload_date);
            holder.m_book_list_ite_upload_nickname = (TextView) convertView
                    .findViewById(R.id.book_list_ite_upload_nickname);
            holder.m_book_list_ite_view_count = (TextView) convertView
                    .findViewById(R.id.book_list_ite_view_count);
            holder.m_book_list_ite_collect_btn = convertView
                    .findViewById(R.id.book_list_ite_collect_btn);
            holder.m_book_list_ite_collect_btn_text = (ImageView) convertView
                    .findViewById(R.id.book_list_ite_collect_btn_text);
            // The holder is stored in the tag so a recycled view skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The booklist header appears at group 0 only when booklists exist. Header rows clear the
        // click listener because a recycled view may still carry a booklist or doc listener.
        if ((groupPosition == 0 && m_books.size() != 0)) {
            holder.m_book_list_ite_part.setVisibility(View.VISIBLE);
            holder.m_book_list_ite_main.setVisibility(View.GONE);
            holder.m_book_list_ite_div.setVisibility(View.GONE);
            holder.m_book_list_ite_part_title.setText("文辑");
            convertView.setOnClickListener(null);
        } else if ((m_books.size() == 0 && groupPosition == 0
                && m_docs.size() != 0)
                || (m_books.size() != 0
                && groupPosition == m_books.size() + 1 && m_docs
                .size() != 0)) {
            // This branch is the doc header: group 0 when there are no booklists, otherwise group
            // B+1. The divider is shown only when a booklist section sits above it.
            if (m_books.size() != 0) {
                holder.m_book_list_ite_div.setVisibility(View.VISIBLE);
            } else {
                holder.m_book_list_ite_div.setVisibility(View.GONE);
            }
            holder.m_book_list_ite_part.setVisibility(View.VISIBLE);
            holder.m_book_list_ite_main.setVisibility(View.GONE);
            holder.m_book_list_ite_part_title.setText("文档");
            convertView.setOnClickListener(null);
        } else {
            // Content row. The header views are hidden and the main block is shown, undoing
            // whatever a recycled header row set.
            holder.m_book_list_ite_div.setVisibility(View.GONE);
            holder.m_book_list_ite_part.setVisibility(View.GONE);
            holder.m_book_list_ite_main.setVisibility(View.VISIBLE);
            // Because both header positions were handled above, groupPosition here is at least 1.
            // Positions up to B are booklists. With B=0 the check fails and the row is a doc.
            if (m_books.size() != 0 && m_books.size() > groupPosition - 1) {
                final M_Booklist m_booklist = m_books.get(groupPosition - 1);
                Picasso.with(m_ctx).load(R.mipmap.icon_book)
                        .into(holder.m_book_list_ite_image);
                // The expand button's icon follows the booklist's m_is_child_visable flag: close
                // when its docs are shown, open otherwise.
                if (m_booklist.m_is_child_visable) {
                    holder.m_book_list_ite_collect_btn_text
                            .setImageResource(R.mipmap.icon_list_doc_close);
                } else {
                    holder.m_book_list_ite_collect_btn_text
                            .setImageResource(R.mipmap.icon_list_doc_open);
                }
                holder.m_book_list_ite_collect_btn.setVisibility(View.VISIBLE);
                // The tap is not handled here. It posts the booklist and its group position over
                // the default EventBus for a subscriber of M_ToSearchActivity_LoadBooklist.
                holder.m_book_list_ite_collect_btn
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                EventBus.getDefault().post(
                                        new M_ToSearchActivity_LoadBooklist(
                                                m_booklist, groupPosition));
                            }
                        });
                holder.m_book_list_ite_title.setText(m_booklist.getM_title());
                if (m_booklist.selected_state == 3) {
                    holder.m_book_list_ite_title_jingpin
                            .setVisibility(View.VISIBLE);
                } else {
                    holder.m_book_list_ite_title_jingpin.setVisibility(View.GONE);
                }
                holder.m_book_list_ite_page.setText("文档量："
                        + m_booklist.getM_docnum());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                holder.m_book_list_ite_upload_date.setText("创建日期："
                        + format.format(m_booklist.getM_create_time()));
                holder.m_book_list_ite_upload_nickname.setText("创建者："
                        + m_booklist.getM_nickname());
                // Cleared because a recycled view may still show a doc row's view count.
                holder.m_book_list_ite_view_count.setText("");
                convertView.setOnClickListener(new M_OnBooklistClickListener(
                        m_booklist, m_ctx));
            } else {
                M_Doc m_doc;
                // Same offset as getGroup: groupPosition-1 without booklists, otherwise
                // groupPosition-2-B. For example, B=2 and group 4 give doc 0.
                if (m_books.size() == 0) {
                    m_doc = m_docs.get(groupPosition - 1);
                } else {
                    m_doc = m_docs.get(groupPosition - 2 - m_books.size());
                }
                // Cover mode, a null image or an empty image string all fall back to an icon
                // chosen from the doc's format.
                if (m_cover_mode == true || m_doc.getImage() == null
                        || m_doc.getImage().length() <= 0) {
                    M_FormatIconUtil.m_setFormatIconRect(m_ctx,
                            holder.m_book_list_ite_image,
                            m_doc.getDocformat());
                } else {
                    holder.m_book_list_ite_image.setVisibility(View.VISIBLE);
                    // Values starting with "http" (which includes "https") are loaded as full
                    // URLs. Any other value is treated as a path under M_AppContext.getPngRoot().
                    if (m_doc.getImage().startsWith("https")
                            || m_doc.getImage().startsWith("http")) {
                        Picasso.with(m_ctx).load(m_doc.getImage())
                                .into(holder.m_book_list_ite_image);
                    } else {
                        Picasso.with(m_ctx)
                                .load(M_AppContext.getPngRoot() + m_doc.getImage())
                                .into(holder.m_book_list_ite_image);
                    }
                    // The null check lets the inflated layout omit the image background view.
                    if (holder.m_book_list_ite_image_bg != null) {
                        holder.m_book_list_ite_image_bg
                                .setVisibility(View.VISIBLE);
                    }
                }

                holder.m_book_list_ite_title.setText(m_doc.getTitle());
                // Both the badge and the expand button are hidden because a recycled booklist row
                // may have shown them.
                holder.m_book_list_ite_title_jingpin.setVisibility(View.GONE);
                holder.m_book_list_ite_collect_btn.setVisibility(View.GONE);
                // Builds the format and page count. For example, format "pdf" with 12 pages shows
                // "PDF/12". A null format throws NullPointerException.
                holder.m_book_list_ite_page.setText(m_doc.getDocformat()
                        .toUpperCase() + "/" + m_doc.getPagecount());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                holder.m_book_list_ite_upload_date.setText("上传日期："
                        + format.format(m_doc.getDate()));
                holder.m_book_list_ite_upload_nickname.setText("上传者："
                        + m_doc.getNickName());
                holder.m_book_list_ite_view_count.setText("浏览量："
                        + m_doc.getM_view_count());
                convertView.setOnClickListener(new M_OnDocClickListener(
                        m_doc, m_ctx));
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Children exist only under booklist groups, so groupPosition-1 is the booklist index, the
        // same offset getChildrenCount uses.
        final M_Doc m_doc = m_books.get(groupPosition - 1).getM_docs()
                .get(childPosition);
        ChildViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_doc_search_result_item,
                    null);
            holder = new ChildViewHolder();
            holder.m_doc_list_ite_title = (TextView) convertView
                    .findViewById(R.id.doc_list_ite_title);
            holder.m_doc_list_ite_page = (TextView) convertView
                    .findViewById(R.id.doc_list_ite_page);
            holder.m_doc_list_ite_upload_date = (TextView) convertView
                    .findViewById(R.id.doc_list_ite_upload_date);
            holder.m_doc_list_ite_upload_nickname = (TextView) convertView
                    .findViewById(R.id.doc_list_ite_upload_nickname);
            holder.m_doc_list_ite_view_count = (TextView) convertView
                    .findViewById(R.id.doc_list_ite_view_count);
            holder.m_doc_list_ite_collect_btn = convertView
                    .findViewById(R.id.doc_list_ite_collect_btn);
            holder.m_doc_list_ite_collect_btn_text = (ImageView) convertView
                    .findViewById(R.id.doc_list_ite_collect_btn_text);
            holder.m_doc_list_ite_image = (ImageView) convertView
                    .findViewById(R.id.doc_list_ite_image);
            holder.m_doc_list_ite_image_bg = (ImageView) convertView
                    .findViewById(R.id.doc_list_ite_image_bg);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Same thumbnail choice as doc group rows: format icon in cover mode or without an image,
        // otherwise a full URL or a path under the PNG root.
        if (m_cover_mode == true || m_doc.getImage() == null
                || m_doc.getImage().length() <= 0) {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx,
                    holder.m_doc_list_ite_image,
                    m_doc.getDocformat());
        } else {
            holder.m_doc_list_ite_image.setVisibility(View.VISIBLE);
            if (m_doc.getImage().startsWith("https")
                    || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage())
                        .into(holder.m_doc_list_ite_image);
            } else {
                Picasso.with(m_ctx)
                        .load(M_AppContext.getPngRoot() + m_doc.getImage())
                        .into(holder.m_doc_list_ite_image);
            }
            if (holder.m_doc_list_ite_image_bg != null) {
                holder.m_doc_list_ite_image_bg.setVisibility(View.VISIBLE);
            }
        }

        holder.m_doc_list_ite_title.setText(m_doc.getTitle());
        holder.m_doc_list_ite_page.setText(m_doc.getDocformat().toUpperCase()
                + "/" + m_doc.getPagecount());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        holder.m_doc_list_ite_upload_date.setText("上传日期："
                + format.format(m_doc.getDate()));
        holder.m_doc_list_ite_upload_nickname.setText("上传者："
                + m_doc.getNickName());
        holder.m_doc_list_ite_view_count.setText("浏览量："
                + m_doc.getM_view_count());
        // A fresh listener is set on every bind, so a recycled view always opens the doc it
        // currently shows.
        convertView.setOnClickListener(new M_OnDocClickListener(m_doc,
                m_ctx));

        return convertView;
    }

    /**
     * Shows the collect button with an icon chosen by m_is_added_to_lib: 1 means collected, and a
     * tap cancels the collection. Any other value shows the collect icon, and a tap collects the
     * doc. On a successful collect, the activity result is set to 2, which requires m_ctx to be an
     * M_BaseActivity or the cast throws ClassCastException.
     */
    private void m_setCollectBtn(final M_Doc m_doc,
                                 final View m_doc_list_ite_collect_btn,
                                 final ImageView m_doc_list_ite_collect_btn_text) {
        if (m_doc.getM_is_added_to_lib() == 1) {
            m_doc_list_ite_collect_btn.setVisibility(View.VISIBLE);
            m_doc_list_ite_collect_btn_text
                    .setImageResource(R.mipmap.icon_list_doc_collected);
            m_doc_list_ite_collect_btn.setOnClickListener(v -> M_Doc88Operations
                    .m_cancelCollection_whiteBg(m_ctx, m_doc,
                            m_doc_list_ite_collect_btn_text,
                            m_doc_list_ite_collect_btn, null));
        } else {
            m_doc_list_ite_collect_btn.setVisibility(View.VISIBLE);
            m_doc_list_ite_collect_btn_text
                    .setImageResource(R.mipmap.icon_list_doc_collect);

            m_doc_list_ite_collect_btn.setOnClickListener(v -> M_Doc88Operations
                    .m_collectDoc_whiteBg(m_ctx, m_doc,
                            m_doc_list_ite_collect_btn_text,
                            m_doc_list_ite_collect_btn,
                            new M_Doc88Operations.M_Doc88OperationsCallback() {
                                @Override
                                public void m_onSuccess() {
                                    ((M_BaseActivity) m_ctx).setResult(2);
                                }

                                @Override
                                public void m_onFailure() {
                                }
                            }));
        }
    }

    /**
     * Caches the views of list_book_search_result_item. The same layout serves header, booklist
     * and doc group rows, and getGroupView toggles which parts are visible.
     */
    class ViewHolder {
        View m_book_list_ite_div;
        View m_book_list_ite_part;
        TextView m_book_list_ite_part_title;
        View m_book_list_ite_main;
        View m_book_list_ite_title_jingpin;
        ImageView m_book_list_ite_image;
        ImageView m_book_list_ite_image_bg;
        TextView m_book_list_ite_title;
        TextView m_book_list_ite_page;
        TextView m_book_list_ite_upload_date;
        TextView m_book_list_ite_upload_nickname;
        TextView m_book_list_ite_view_count;
        View m_book_list_ite_collect_btn;
        ImageView m_book_list_ite_collect_btn_text;
    }

    /**
     * Caches the views of list_doc_search_result_item for doc rows nested under a booklist.
     */
    class ChildViewHolder {
        ImageView m_doc_list_ite_image;
        ImageView m_doc_list_ite_image_bg;
        TextView m_doc_list_ite_title;
        TextView m_doc_list_ite_page;
        TextView m_doc_list_ite_upload_date;
        TextView m_doc_list_ite_upload_nickname;
        TextView m_doc_list_ite_view_count;
        View m_doc_list_ite_collect_btn;
        ImageView m_doc_list_ite_collect_btn_text;
    }

    /**
     * Reads the COVER_MODE boolean from the private READER_SETTINGS preferences, defaulting to
     * false. Calling it alone only updates the flag, and existing rows change when they are next
     * bound.
     */
    public void initCoverMode() {

        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

}
