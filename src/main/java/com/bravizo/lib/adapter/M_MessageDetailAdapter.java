/*
 * Binds one conversation's messages to rows that each hold three alternative layouts, and makes
 * exactly one of them visible per bind. Messages with m_type 1 go on the right, using the current
 * user's own head icon and nickname. Other messages from one specific login name go in a centered
 * admin block, and all remaining messages go on the left with the sender's face. A date header
 * appears on the first row and after gaps of more than 300 seconds. A touch listener records where
 * the finger is inside the row, and the long-click handlers pass that point with the position and
 * text to the M_ChooseMenuListener.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_MessageDetail;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_ImageSpanUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.List;

public class M_MessageDetailAdapter extends BaseAdapter {
    Context m_ctx;
    /**
     * Receives long-click requests for the tip menu. It is called without a null check, so it must
     * be set before any long click on a message can happen.
     */
    private M_ChooseMenuListener m_onChooseMenuListener;
    List<M_MessageDetail> m_details;

    public interface M_ChooseMenuListener{
        /**
         * The point is relative to the row's parent frame, not to the screen.
         */
        void showTip(int position,Point point,String text);
    }

    class ViewHolder {
        LinearLayout m_list_message_detail_admin;
        TextView m_list_message_detail_date;
        ImageView m_list_message_detail_face_left;
        ImageView m_list_message_detail_face_right;
        TextView m_list_message_detail_face_text_left;
        TextView m_list_message_detail_face_text_right;
        LinearLayout m_list_message_detail_left;
        TextView m_list_message_detail_message_admin;
        TextView m_list_message_detail_message_left;
        TextView m_list_message_detail_message_right;
        FrameLayout m_list_message_detail_parent;
        LinearLayout m_list_message_detail_right;

        ViewHolder() {
        }
    }

    public M_MessageDetailAdapter(Context ctx, List<M_MessageDetail> details) {
        this.m_ctx = ctx;
        this.m_details = details;
    }

    /**
     * Swaps the list without refreshing, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setM_details(List<M_MessageDetail> m_details) {
        this.m_details = m_details;
    }

    public void setM_onChooseMenuListener(M_ChooseMenuListener m_onChooseMenuListener) {
        this.m_onChooseMenuListener = m_onChooseMenuListener;
    }

    public int getCount() {
        return this.m_details != null ? this.m_details.size() : 0;
    }

    public M_MessageDetail getItem(int position) {
        return this.m_details.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final M_MessageDetail md = this.m_details.get(i);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_message_detail, null);
            viewHolder = new ViewHolder();
            viewHolder.m_list_message_detail_parent = (FrameLayout) convertView.findViewById(R.id.list_message_detail_parent);
            viewHolder.m_list_message_detail_date = (TextView) convertView.findViewById(R.id.list_message_detail_date);
            viewHolder.m_list_message_detail_left = (LinearLayout) convertView.findViewById(R.id.list_message_detail_left);
            viewHolder.m_list_message_detail_face_left = (ImageView) convertView.findViewById(R.id.list_message_detail_face_left);
            viewHolder.m_list_message_detail_face_text_left = (TextView) convertView.findViewById(R.id.list_message_detail_face_text_left);
            viewHolder.m_list_message_detail_message_left = (TextView) convertView.findViewById(R.id.list_message_detail_message_left);
            viewHolder.m_list_message_detail_right = (LinearLayout) convertView.findViewById(R.id.list_message_detail_right);
            viewHolder.m_list_message_detail_face_right = (ImageView) convertView.findViewById(R.id.list_message_detail_face_right);
            viewHolder.m_list_message_detail_face_text_right = (TextView) convertView.findViewById(R.id.list_message_detail_face_text_right);
            viewHolder.m_list_message_detail_message_right = (TextView) convertView.findViewById(R.id.list_message_detail_message_right);
            viewHolder.m_list_message_detail_admin = (LinearLayout) convertView.findViewById(R.id.list_message_detail_admin);
            viewHolder.m_list_message_detail_message_admin = (TextView) convertView.findViewById(R.id.list_message_detail_message_admin);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The date text is set on every bind, even when the header is hidden, so a recycled row
        // never shows another message's date.
        viewHolder.m_list_message_detail_date.setText(M_DateUtils.getFriendlyDateForMessageDetail(md.m_md_time * 1000L));
        // show the date on the first message and after a gap of more than 300 seconds
        if (i == 0) {
            viewHolder.m_list_message_detail_date.setVisibility(View.VISIBLE);
        } else if (i - 1 >= 0 && this.m_details.get(i).m_md_time - this.m_details.get(i - 1).m_md_time > 300) {
            viewHolder.m_list_message_detail_date.setVisibility(View.VISIBLE);
        } else {
            viewHolder.m_list_message_detail_date.setVisibility(View.GONE);
        }
        // Each branch sets the visibility of all three layouts, because a recycled row may have
        // shown a different kind of message.
        if (md.m_type != 1) {
            if ("doc88".equals(md.m_login_name)) {
                viewHolder.m_list_message_detail_admin.setVisibility(View.VISIBLE);
                viewHolder.m_list_message_detail_left.setVisibility(View.GONE);
                viewHolder.m_list_message_detail_right.setVisibility(View.GONE);
                viewHolder.m_list_message_detail_message_admin.setText(md.m_message);
                viewHolder.m_list_message_detail_message_admin.setText(M_ImageSpanUtil.handler(this.m_ctx, viewHolder.m_list_message_detail_message_admin, md.m_message));
            } else {
                viewHolder.m_list_message_detail_left.setVisibility(View.VISIBLE);
                viewHolder.m_list_message_detail_admin.setVisibility(View.GONE);
                viewHolder.m_list_message_detail_right.setVisibility(View.GONE);
                M_FaceUtil.m_setFace(this.m_ctx, md.m_face, md.m_nick_name, md.m_member_id, viewHolder.m_list_message_detail_face_left, viewHolder.m_list_message_detail_face_text_left);
                viewHolder.m_list_message_detail_message_left.setText(md.m_message);
                viewHolder.m_list_message_detail_message_left.setText(M_ImageSpanUtil.handler(this.m_ctx, viewHolder.m_list_message_detail_message_left, md.m_message));
            }
        } else {
            viewHolder.m_list_message_detail_left.setVisibility(View.GONE);
            viewHolder.m_list_message_detail_admin.setVisibility(View.GONE);
            viewHolder.m_list_message_detail_right.setVisibility(View.VISIBLE);
            // The face comes from the logged-in user held by M_AppContext, while the id still
            // comes from the message.
            M_FaceUtil.m_setFace(this.m_ctx, M_AppContext.getM_user().getHead_icon(), M_AppContext.getM_user().getNickname(), md.m_member_id, viewHolder.m_list_message_detail_face_right, viewHolder.m_list_message_detail_face_text_right);
            viewHolder.m_list_message_detail_message_right.setText(md.m_message);
            viewHolder.m_list_message_detail_message_right.setText(M_ImageSpanUtil.handler(this.m_ctx, viewHolder.m_list_message_detail_message_right, md.m_message));
        }
        // A new Point is created on each bind and shared by that bind's touch listener and
        // long-click lambdas. A long click therefore reads the point last written by a touch on
        // this row's views.
        final Point m_touchPoint = new Point();
        final View m_parentFrame = viewHolder.m_list_message_detail_parent;
        View.OnTouchListener m_touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] m_parentLoc = new int[2];
                m_parentFrame.getLocationOnScreen(m_parentLoc);
                // Subtracts the frame's screen location from the raw screen coordinates. For
                // example, a raw touch at (500, 900) on a frame located at (0, 600) gives (500,
                // 300).
                m_touchPoint.y = (int) event.getRawY() - m_parentLoc[1];
                m_touchPoint.x = (int) event.getRawX() - m_parentLoc[0];
                M_ZLog.log("touchPoint X" + m_touchPoint.x);
                M_ZLog.log("touchPoint Y" + m_touchPoint.y);
                // Returning false leaves the event unconsumed, so the views still handle it and
                // can detect the long click.
                return false;
            }
        };
        // The same listener goes on the frame and on both message views, so the point is recorded
        // wherever the touch lands. The admin text view gets no listeners here.
        viewHolder.m_list_message_detail_parent.setOnTouchListener(m_touchListener);
        viewHolder.m_list_message_detail_message_right.setOnTouchListener(m_touchListener);
        viewHolder.m_list_message_detail_message_left.setOnTouchListener(m_touchListener);
        // Left and right messages share the same handler. Returning false leaves the long click
        // unconsumed.
        viewHolder.m_list_message_detail_message_right.setOnLongClickListener(v -> {
            m_showTip(i, m_touchPoint, md.m_message);
            return false;
        });
        viewHolder.m_list_message_detail_message_left.setOnLongClickListener(v -> {
            m_showTip(i, m_touchPoint, md.m_message);
            return false;
        });
        return convertView;
    }

    /**
     * Forwards straight to the listener that was set; it is not checked for null.
     */
    private void m_showTip(int i, Point m_touchPoint, String text) {
        m_onChooseMenuListener.showTip(i, m_touchPoint, text);
    }
}
