/*
 * Binds messages to rows that show an avatar, a display name, the message text, a friendly time,
 * an unread badge and a divider. A ViewHolder kept in each row's tag caches the child views, so a
 * recycled row skips the findViewById lookups. Messages from two specific login names get a fixed
 * admin icon, cropped round by M_RoundTransform to a size derived from the face text size. Every
 * other message's avatar is drawn by M_FaceUtil.m_setFace. The name rule lives in the static
 * m_getMessageDisplayName, so other code can produce the same name without an adapter.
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
import com.bravizo.lib.model.M_Message;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class M_MessageAdapter extends BaseAdapter {
    Context m_ctx;
    List<M_Message> m_messages;

    /**
     * Holds one row's child views. It is created once per inflated row and read back from the tag
     * when the row is reused.
     */
    class ViewHolder {
        TextView m_list_message_content;
        TextView m_list_message_date;
        View m_list_message_div;
        ImageView m_list_message_face;
        TextView m_list_message_face_text;
        TextView m_list_message_new_count;
        TextView m_list_message_nickname;

        ViewHolder() {
        }
    }

    public M_MessageAdapter(Context ctx, List<M_Message> messages) {
        this.m_ctx = ctx;
        this.m_messages = messages;
    }

    public int getCount() {
        return this.m_messages != null ? this.m_messages.size() : 0;
    }

    public Object getItem(int position) {
        return this.m_messages.get(position);
    }

    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        M_Message message = this.m_messages.get(position);
        if (convertView == null) {
            convertView = ((LayoutInflater) this.m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_message, null);
            viewHolder = new ViewHolder();
            viewHolder.m_list_message_face = (ImageView) convertView.findViewById(R.id.list_message_face);
            viewHolder.m_list_message_face_text = (TextView) convertView.findViewById(R.id.list_message_face_text);
            viewHolder.m_list_message_nickname = (TextView) convertView.findViewById(R.id.list_message_nickname);
            viewHolder.m_list_message_content = (TextView) convertView.findViewById(R.id.list_message_content);
            viewHolder.m_list_message_date = (TextView) convertView.findViewById(R.id.list_message_date);
            viewHolder.m_list_message_new_count = (TextView) convertView.findViewById(R.id.list_message_new_count);
            viewHolder.m_list_message_div = convertView.findViewById(R.id.list_message_div);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries the holder that was stored when the row was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if ("doc88".equals(message.m_login_name)) {
            // The size passed to the transform is the face text size times 3 times
            // M_FaceUtil.m_radio. For example, 14 px text with m_radio of 1 gives 42, truncated by
            // the int cast.
            Picasso.with(this.m_ctx).load(R.mipmap.icon_admin_message_face).transform(new M_RoundTransform((int) (viewHolder.m_list_message_face_text.getTextSize() * 3.0f * M_FaceUtil.m_radio))).into(viewHolder.m_list_message_face);
            // The face text is cleared so a recycled row does not keep text from another message's
            // avatar.
            viewHolder.m_list_message_face_text.setText("");
        } else if ("sysmsg".equals(message.m_login_name)) {
            Picasso.with(this.m_ctx).load(R.mipmap.icon_admin_message_face).transform(new M_RoundTransform((int) (viewHolder.m_list_message_face_text.getTextSize() * 3.0f * M_FaceUtil.m_radio))).into(viewHolder.m_list_message_face);
            viewHolder.m_list_message_face_text.setText("");
            // This writes into the message object itself, so the new nickname stays in the list.
            // It shows only when the message has no remark, because the display name prefers the
            // remark.
            message.m_nick_name = "道客巴巴官方客服";
        } else {
            M_FaceUtil.m_setFace(this.m_ctx, message.m_face, message.m_nick_name, message.m_friend_id, viewHolder.m_list_message_face, viewHolder.m_list_message_face_text);
        }
        viewHolder.m_list_message_nickname.setText(m_getMessageDisplayName(message));
        viewHolder.m_list_message_content.setText(message.m_message);
        // m_md_time is taken as seconds; multiplying by 1000L gives a long millisecond value for
        // the date helper.
        viewHolder.m_list_message_date.setText(M_DateUtils.getFriendlyDateTime(message.m_md_time * 1000L));
        // A read state of 0 hides the badge, and any other value shows it.
        if (message.m_read_state == 0) {
            viewHolder.m_list_message_new_count.setVisibility(View.GONE);
        } else {
            viewHolder.m_list_message_new_count.setVisibility(View.VISIBLE);
        }
        // The divider is hidden on the last row only.
        if (position == getCount() - 1) {
            viewHolder.m_list_message_div.setVisibility(View.GONE);
        } else {
            viewHolder.m_list_message_div.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Falls back from remark to nickname to login name, skipping null or empty values. For
     * example, remark "" and nickname null return the login name, which is returned even if it is
     * itself null or empty.
     */
    public static String m_getMessageDisplayName(M_Message message) {
        String m_message_name = message.m_remark;
        if (m_message_name == null || m_message_name.length() == 0) {
            m_message_name = message.m_nick_name;
        }
        if (m_message_name == null || m_message_name.length() == 0) {
            return message.m_login_name;
        }
        return m_message_name;
    }
}
