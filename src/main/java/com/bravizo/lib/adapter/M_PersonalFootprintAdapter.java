/*
 * Feeds an expandable list of reading-history groups. Each group row shows its m_date and an
 * arrow, and each child row shows one M_ReadingLog with its format icon, page count, source line,
 * view count and a collect toggle. The caller owns both the group list and the selected-log list,
 * and the adapter only reads them. So after changing either list, or the selection-mode flag, the
 * caller must call notifyDataSetChanged to redraw. In selection mode, child check boxes reflect
 * membership in the selected list, and a group box is checked only when none of its logs is
 * missing from that list. The collect button turns the log into an M_Doc through m_parseReadingLog
 * before handing it to M_Doc88Operations.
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
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_FootprintGroup;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_Toast;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

public class M_PersonalFootprintAdapter extends BaseExpandableListAdapter {

    Context m_ctx;
    /**
     * Shared with the caller and read in place; a null list yields zero groups.
     */
    List<M_FootprintGroup> m_groups;
    /**
     * Selected logs, also owned by the caller. Membership is tested with List.contains, so it
     * depends on M_ReadingLog's equals and scans the list on each check.
     */
    List<M_ReadingLog> m_selected_docs;

    /**
     * When true, group and child rows show check boxes; changing it does not redraw by itself.
     */
    private boolean m_selected_mode = false;

    public M_PersonalFootprintAdapter(Context m_ctx, List<M_FootprintGroup> m_groups, List<M_ReadingLog> m_selected_docs) {
        this.m_ctx = m_ctx;
        this.m_groups = m_groups;
        this.m_selected_docs = m_selected_docs;
    }

    public boolean isM_selected_mode() {
        return m_selected_mode;
    }

    public void setM_selected_mode(boolean m_selected_mode) {
        this.m_selected_mode = m_selected_mode;
    }

    @Override
    public int getGroupCount() {
        if (m_groups != null) {
            return m_groups.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards both the outer list and the group's m_docs, returning 0 when either is null.
        if (m_groups != null && m_groups.get(groupPosition).m_docs != null) {
            return m_groups.get(groupPosition).m_docs.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return m_groups.get(groupPosition).m_docs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0 and hasStableIds is false, so the list cannot track rows by id across data
        // changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final M_FootprintGroup group = m_groups.get(groupPosition);

        ViewHolder vh = null;
        // Rows are recycled: a layout is inflated once and its views are cached in a ViewHolder
        // tag. Every later bind must reset each view it touches, because a recycled row still
        // carries the previous group's state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_footprint_group_item, null);
            vh = new ViewHolder();
            vh.m_expandable_list_footprint_group_date = (TextView) convertView.findViewById(R.id.expandable_list_footprint_group_date);
            vh.m_expandable_list_footprint_group_image = (ImageView) convertView.findViewById(R.id.expandable_list_footprint_group_image);
            vh.m_expandable_list_footprint_group_check_btn = (ImageView) convertView.findViewById(R.id.expandable_list_footprint_group_check_btn);
            vh.m_expandable_list_footprint_group_bottom = convertView.findViewById(R.id.expandable_list_footprint_group_bottom);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.m_expandable_list_footprint_group_date.setText(group.m_date);

        // Arrow and bottom strip follow the group's own m_is_child_visable flag, not the
        // isExpanded argument, so whatever expands or collapses a group must keep that flag in
        // step.
        if(group.m_is_child_visable){
            vh.m_expandable_list_footprint_group_image.setImageResource(R.mipmap.icon_arrow_down_black);
            vh.m_expandable_list_footprint_group_bottom.setVisibility(View.VISIBLE);
        }else{
            vh.m_expandable_list_footprint_group_image.setImageResource(R.mipmap.icon_goto_arrow_right_black);
            vh.m_expandable_list_footprint_group_bottom.setVisibility(View.GONE);
        }

        // selected mode
        if (this.m_selected_mode) {
            vh.m_expandable_list_footprint_group_check_btn.setVisibility(View.VISIBLE);
            // Starts true and is cleared by the first unselected log, so a group with an empty
            // m_docs shows as checked. For example, 3 logs with only the first 2 selected gives
            // false at the third.
            boolean isAllSelected = true;
            for(M_ReadingLog log: group.m_docs){
                if(!m_selected_docs.contains(log)){
                    isAllSelected = false;
                    break;
                }
            }
            if(isAllSelected){
                vh.m_expandable_list_footprint_group_check_btn.setImageResource(R.mipmap.icon_check_box_checked);
            }else{
                vh.m_expandable_list_footprint_group_check_btn.setImageResource(R.mipmap.icon_check_box);
            }
        }
        else {
            vh.m_expandable_list_footprint_group_check_btn.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder vh = null;
        // Fetched before the recycle check because every branch below binds from this log.
        final M_ReadingLog l = m_groups.get(groupPosition).m_docs.get(childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_footprint_child_item, null);
            vh = new ChildViewHolder();
            vh.m_doc_list_ite_title = (TextView) convertView.findViewById(R.id.doc_list_ite_title);
            vh.m_doc_list_ite_page = (TextView) convertView.findViewById(R.id.doc_list_ite_page);
            vh.m_doc_list_ite_upload_date = (TextView) convertView.findViewById(R.id.doc_list_ite_upload_date);
            vh.m_doc_list_ite_upload_nickname = (TextView) convertView.findViewById(R.id.doc_list_ite_upload_nickname);
            vh.m_doc_list_ite_view_count = (TextView) convertView.findViewById(R.id.doc_list_ite_view_count);
            vh.m_doc_list_ite_collect_btn = convertView.findViewById(R.id.doc_list_ite_collect_btn);
            vh.m_doc_list_ite_collect_btn_text = (ImageView) convertView.findViewById(R.id.doc_list_ite_collect_btn_text);
            vh.m_doc_list_ite_image = (ImageView) convertView.findViewById(R.id.doc_list_ite_image);
            vh.m_doc_list_ite_check_btn = (ImageView) convertView.findViewById(R.id.doc_list_ite_check_btn);
            vh.m_doc_list_ite_bottom = convertView.findViewById(R.id.doc_list_ite_bottom);
            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }

        // set doc img
        M_FormatIconUtil.m_setFormatIconRect(m_ctx, vh.m_doc_list_ite_image, l.getDocformat());

        // setText
        vh.m_doc_list_ite_title.setText(l.getTitle());
        // Each label is a fixed string prefix followed by the log's value.
        vh.m_doc_list_ite_page.setText("\u9875\u6570\uff1a" + l.getPagecount());
        // is P_code
        if (M_BaseUtil.m_isP_code(l.getP_code())) {
            // A log whose P_code passes M_BaseUtil.m_isP_code gets a yyyy-MM-dd upload date and
            // the uploader's nick name, each falling back to a fixed placeholder when null or
            // empty. The formatter is built on every bind and uses the default locale and time
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            vh.m_doc_list_ite_upload_date.setText("\u4e0a\u4f20\u65e5\u671f\uff1a" + (l.getM_p_upload_time() != null ? sdf.format(l.getM_p_upload_time()) : "未知"));
            vh.m_doc_list_ite_upload_nickname.setText("\u4e0a\u4f20\u8005\uff1a" + ((l.getM_nick_name() != null && l.getM_nick_name().length() > 0) ? l.getM_nick_name() : "未知"));
        }
        // is local doc
        else {
            // Otherwise the row shows a fixed source label, plus the nick name or, if that is null
            // or empty, the username.
            vh.m_doc_list_ite_upload_date.setText("\u6765\u6e90\uff1a\u672c\u5730\u6587\u6863");
            vh.m_doc_list_ite_upload_nickname.setText("\u5f53\u524d\u7528\u6237\uff1a" + (l.getM_nick_name() != null && l.getM_nick_name().length() != 0 ? l.getM_nick_name() : l.getUsername()));
        }
        // An empty view-count string shows 0; any other value is shown as stored, not parsed.
        if (l.getM_view_count().length() == 0) {
            vh.m_doc_list_ite_view_count.setText("\u6d4f\u89c8\u91cf\uff1a0");
        }
        else {
            vh.m_doc_list_ite_view_count.setText("\u6d4f\u89c8\u91cf\uff1a" + l.getM_view_count());
        }
        // selected mode
        if (this.m_selected_mode) {
            vh.m_doc_list_ite_check_btn.setVisibility(View.VISIBLE);
            if (m_selected_docs.contains(l)) {
                vh.m_doc_list_ite_check_btn.setImageResource(R.mipmap.icon_check_box_checked);
            }
            else {
                vh.m_doc_list_ite_check_btn.setImageResource(R.mipmap.icon_check_box);
            }
        }
        else {
            vh.m_doc_list_ite_check_btn.setVisibility(View.GONE);
        }

        // The bottom view is hidden only on the group's last child. For example, with 4 logs,
        // childPosition 3 hides it and positions 0–2 show it.
        if (childPosition == m_groups.get(groupPosition).m_docs.size() - 1) {
            vh.m_doc_list_ite_bottom.setVisibility(View.GONE);
        }
        else {
            vh.m_doc_list_ite_bottom.setVisibility(View.VISIBLE);
        }

        // Runs on every bind so that a recycled row's listener refers to this log rather than the
        // one it showed before.
        m_setCollectBtn(l, vh.m_doc_list_ite_collect_btn, vh.m_doc_list_ite_collect_btn_text);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a new M_Doc from a reading log for the collect operations. Upload time, nick name,
     * view count and collect flag are each set twice, and the later calls win. So the doc ends
     * with the log's m_p_upload_time, m_nick_name and m_view_count rather than its date, username
     * and an empty string. The doc's username comes from the logged-in user through M_AppContext,
     * which must have a user at this point.
     */
    public static M_Doc m_parseReadingLog(M_ReadingLog m_log) {
        M_Doc m_doc = new M_Doc();
        m_doc.setDocformat(m_log.getDocformat());
        m_doc.setTitle(m_log.getTitle());
        m_doc.setPagecount(m_log.getPagecount());
        m_doc.setM_p_upload_time(m_log.getDate());
        m_doc.setNickName(m_log.getUsername());
        m_doc.setM_view_count("");

        m_doc.setP_id(m_log.getP_id());
        m_doc.setP_code(m_log.getP_code());
        m_doc.setDate(m_log.getDate());

        m_doc.setM_is_collect(m_log.getM_is_collect());
        m_doc.setImage(m_log.getImage());
        m_doc.setM_p_upload_time(m_log.getM_p_upload_time());
        m_doc.setNickName(m_log.getM_nick_name());
        m_doc.setM_view_count(m_log.getM_view_count());
        m_doc.setM_is_collect(m_log.getM_is_collect());
        m_doc.setUsername(M_AppContext.getM_user().getUsername());
        return m_doc;
    }

    /**
     * Makes the button visible, shows the icon that matches the log's collect flag (1 means
     * collected) and attaches the matching action. The image and button are passed on to
     * M_Doc88Operations, and the flag set after a click is set on the M_Doc built here.
     */
    private void m_setCollectBtn(final M_ReadingLog m_readingLog, final View m_btn, final ImageView m_btn_image) {
        m_btn.setVisibility(View.VISIBLE);
        final M_Doc m_doc = m_parseReadingLog(m_readingLog);
        if (m_doc.getM_is_collect() == 1) {
            m_btn_image.setImageResource(R.mipmap.icon_list_doc_collected);
            m_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A log with a non-empty file path only gets a toast on the cancel path and
                    // stops there; the collect path has no such check.
                    if (m_readingLog.getM_file_path() != null && m_readingLog.getM_file_path().length() > 0) {
                        M_Toast.showToast(m_ctx, "此文档是本地文档");
                        return;
                    }
                    M_Doc88Operations.m_cancelCollection_whiteBg(m_ctx, m_doc, m_btn_image, m_btn, null);
                    m_doc.setM_is_collect(0);
                }
            });
        }
        else {
            m_btn_image.setImageResource(R.mipmap.icon_list_doc_collect);
            m_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the collect tap to Umeng analytics before sending the request.
                    MobclickAgent.onEvent(m_ctx, "personal_my_footprint_collect_click");
                    M_Doc88Operations.m_collectDoc_whiteBg(m_ctx, m_doc, m_btn_image, m_btn, null);
                    m_doc.setM_is_collect(1);
                }
            });
        }
    }

    /**
     * Child-row views cached in the row's tag so recycled rows skip findViewById.
     */
    class ChildViewHolder {
        TextView m_doc_list_ite_title;
        TextView m_doc_list_ite_page;
        TextView m_doc_list_ite_upload_date;
        TextView m_doc_list_ite_upload_nickname;
        TextView m_doc_list_ite_view_count;
        View m_doc_list_ite_collect_btn;
        ImageView m_doc_list_ite_collect_btn_text;
        ImageView m_doc_list_ite_image;
        ImageView m_doc_list_ite_check_btn;
        View m_doc_list_ite_bottom;
    }

    /**
     * Group-row views cached in the row's tag in the same way.
     */
    class ViewHolder {
        TextView m_expandable_list_footprint_group_date;
        ImageView m_expandable_list_footprint_group_image;
        ImageView m_expandable_list_footprint_group_check_btn;
        View m_expandable_list_footprint_group_bottom;
    }

}
