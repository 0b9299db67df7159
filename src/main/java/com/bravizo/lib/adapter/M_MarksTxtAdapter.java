/*
 * Binds a list of bookmarks to rows that show each bookmark's content and date, and adds a
 * selection mode for picking several bookmarks. A long press on any row turns selection mode on
 * for the whole adapter, rebinds every visible row so the checkboxes appear, and asks the callback
 * to show its buttons. In selection mode, a tap on a row or its checkbox adds the bookmark to, or
 * removes it from, the checked list the caller passed in. Outside selection mode, a tap shows a
 * toast and hands the bookmark's stored position to the callback. The checked list is shared with
 * the caller and changed in place, so the caller reads the selection from that list.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Bookmark;
import com.bravizo.lib.util.M_Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class M_MarksTxtAdapter extends BaseAdapter {
    private List<M_Bookmark> m_bookmarks;
    int m_count = 1;
    private Context m_ctx;
    private int m_total = 1;
    /**
     * Can be set by a long press or by setIsSelecter. setIsSelecter does not call
     * notifyDataSetChanged, so the caller must refresh the list for the change to show.
     */
    public boolean isSelecter = false;
    M_DoSelected m_callback;
    /**
     * contains and remove decide membership through M_Bookmark.equals, so the bookmark objects
     * must compare equal to the ones stored here.
     */
    private List<M_Bookmark> m_checkedMarkd;
    int m_selectedPosition;

    public M_MarksTxtAdapter(List<M_Bookmark> bookmarks, M_DoSelected callback, int total, List<M_Bookmark> list) {
        this.m_bookmarks = bookmarks;
        // The context always comes from the application context, not from the caller.
        this.m_ctx = M_AppContext.getAppctx();
        this.m_callback = callback;
        this.m_total = total;
        this.m_checkedMarkd = list;
    }

    public void setIsSelecter(boolean aSelecter) {
        this.isSelecter = aSelecter;
    }

    public int getCount() {
        // A null list gives zero rows, so the list can be empty before data arrives.
        return this.m_bookmarks == null ? 0 : this.m_bookmarks.size();
    }

    public Object getItem(int position) {
        return this.m_bookmarks.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) this.m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_mark_ite_txt, null);
        }
        // Listeners are set again on every bind because a recycled row may now show a different
        // position. Each closure captures the bookmark and views of the current bind.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                isSelecter = true;
                // Rebinding all rows is what makes the checkbox visible on rows already on screen.
                notifyDataSetChanged();
                M_MarksTxtAdapter.this.m_callback.m_showBtn();
                return false;
            }
        });
        // This is the bookmark's own stored position value, not its index in the list, and it is
        // what the callback receives on a tap.
        final int m_markPosition = this.m_bookmarks.get(position).getM_position();
        final M_Bookmark bookmark = this.m_bookmarks.get(position);
        TextView markName = (TextView) convertView.findViewById(R.id.mark_name);
        TextView markContent = (TextView) convertView.findViewById(R.id.mark_content);
        TextView markDate = (TextView) convertView.findViewById(R.id.mark_date);
        markDate.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(bookmark.getDate()));
        final ImageView select_btn = (ImageView) convertView.findViewById(R.id.mark_checked);
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isSelecter) {
                    // Toggles the bookmark. The icon is changed directly, so the row updates
                    // without a rebind, and the list change persists for later binds.
                    if (M_MarksTxtAdapter.this.m_checkedMarkd.contains(bookmark)) {
                        select_btn.setImageResource(R.mipmap.icon_check_box);
                        M_MarksTxtAdapter.this.m_checkedMarkd.remove(bookmark);
                        return;
                    }
                    select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                    M_MarksTxtAdapter.this.m_checkedMarkd.add(bookmark);
                    return;
                }
                // Only reached when selection mode is off.
                M_Toast.showToast(M_MarksTxtAdapter.this.m_ctx, "点击跳转", Toast.LENGTH_LONG);
                M_MarksTxtAdapter.this.m_callback.m_toTurnPosition(m_markPosition);
            }
        });
        // This toggle does not check isSelecter, but the checkbox is only visible while selection
        // mode is on.
        select_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (M_MarksTxtAdapter.this.m_checkedMarkd.contains(bookmark)) {
                    select_btn.setImageResource(R.mipmap.icon_check_box);
                    M_MarksTxtAdapter.this.m_checkedMarkd.remove(bookmark);
                    return;
                }
                select_btn.setImageResource(R.mipmap.icon_check_box_checked);
                M_MarksTxtAdapter.this.m_checkedMarkd.add(bookmark);
            }
        });
        // The checkbox icon and visibility are set on every bind so a recycled row never keeps
        // another bookmark's state.
        if (this.isSelecter) {
            if (this.m_checkedMarkd.contains(bookmark)) {
                select_btn.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                select_btn.setImageResource(R.mipmap.icon_check_box);
            }
            select_btn.setVisibility(View.VISIBLE);
        } else {
            select_btn.setVisibility(View.GONE);
        }
        new DecimalFormat("0.00");
        markContent.setText(this.m_bookmarks.get(position).getM_content());
        markContent.setVisibility(View.VISIBLE);
        View mark_ite_div = convertView.findViewById(R.id.mark_ite_div);
        // The divider is hidden on the last row only.
        if (position == this.m_bookmarks.size() - 1) {
            mark_ite_div.setVisibility(View.GONE);
        } else {
            mark_ite_div.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Implemented by the host screen: m_showBtn runs when selection mode starts, and
     * m_toTurnPosition receives a bookmark's stored position.
     */
    public interface M_DoSelected {
        void m_showBtn();

        void m_toTurnPosition(int i);
    }
}
