/*
 * Binds a list of M_Friend entries to rows showing an avatar, a display name and a follow or
 * followed control, and taps lead to that member's personal page. The constructor flag picks which
 * id in each entry names the other person: m_member_id for people who follow the user, m_friend_id
 * otherwise. That id is then used for the avatar, the page link and the follow calls. Following
 * and unfollowing go through M_Doc88Api. On a result of 1, the entry's m_isfriend is changed in
 * place and notifyDataSetChanged redraws, so getView chooses between m_setFollowListener and
 * m_setFollowedListener again.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.model.M_Friend;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalFriendsListAdapter extends BaseAdapter {

    /**
     * Read directly by getCount and getView, so it must be non-null. The follow callbacks change
     * entries' m_isfriend in place.
     */
    List<M_Friend> m_friends;
    Context m_ctx;
    /**
     * True when the rows are people following the user; decides which id field names the other
     * member.
     */
    boolean m_isFollowMe;

    public M_PersonalFriendsListAdapter(boolean m_isFollowMe, Context m_ctx, List<M_Friend> m_friends) {
        super();
        this.m_isFollowMe = m_isFollowMe;
        this.m_ctx = m_ctx;
        this.m_friends = m_friends;
    }

    @Override
    public int getCount() {
        return m_friends.size();
    }

    @Override
    public Object getItem(int position) {
        return m_friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final M_Friend f = m_friends.get(position);
        ViewHolder vh = null;
        // Inflates once per recycled row and caches its views in the tag; every bind below resets
        // visibility and listeners so no earlier friend's state leaks through.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_personal_friend_item, null);
            vh = new ViewHolder();
            vh.m_list_personal_friend_ite_face = (ImageView) convertView.findViewById(R.id.list_personal_friend_ite_face);
            vh.m_list_personal_friend_ite_nickname = (TextView) convertView.findViewById(R.id.list_personal_friend_ite_nickname);
            vh.m_list_personal_friend_ite_has_followed = convertView.findViewById(R.id.list_personal_friend_ite_has_followed);
            vh.m_list_personal_friend_ite_has_followed_each_other = convertView.findViewById(R.id.list_personal_friend_ite_has_followed_each_other);
            vh.m_list_personal_friend_ite_follow = convertView.findViewById(R.id.list_personal_friend_ite_follow);
            vh.m_list_personal_friend_ite_face_text = (TextView) convertView.findViewById(R.id.list_personal_friend_ite_face_text);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.m_list_personal_friend_ite_nickname.setText(m_getFriendDisplayName(f));

        final String m_friend_id;
        // For example, with m_isFollowMe true the row uses f.m_member_id, and with false it uses
        // f.m_friend_id.
        if (m_isFollowMe) {
            m_friend_id = f.m_member_id;
        }
        else {
            m_friend_id = f.m_friend_id;
        }

        M_FaceUtil.m_setFace(m_ctx, f.m_face, f.m_nick_name, m_friend_id, vh.m_list_personal_friend_ite_face, vh.m_list_personal_friend_ite_face_text);
        m_setToIndexListener(vh.m_list_personal_friend_ite_face, m_friend_id);
        // m_isfriend of 1 shows the followed control; any other value shows the follow button.
        // Each setter resets all three controls' visibility.
        if (f.m_isfriend == 1) {
            m_setFollowedListener(vh, m_friend_id, f);
        }
        else {
            m_setFollowListener(vh, m_friend_id, f);
        }

        // The whole row opens the same page as the avatar, but without the log line and analytics
        // event that m_setToIndexListener adds.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(m_ctx, M_PersonalIndexActivity.class);
                intent.putExtra("member_id", m_friend_id);
                intent.putExtra("isOthers", true);
                m_ctx.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * A non-empty remark wins. Otherwise the nick name is used, replaced by the true name for
     * member types 3 and 4. If the chosen value is null or empty, the login name is used instead.
     * For example: empty remark, type 3 and a null true name give the login name, even when a nick
     * name exists; empty remark, type 1 and a nick name give the nick name.
     */
    public String m_getFriendDisplayName(M_Friend m_f) {
        String m_display_name;
        String m_remak_name = m_f.m_remark;
        if (m_remak_name != null && m_remak_name.length() != 0) {
            m_display_name = m_remak_name;
        }
        else {
            m_display_name = m_f.m_nick_name;
            if (m_f.m_member_type == 3) {
                m_display_name = m_f.m_true_name;
            }
            else if (m_f.m_member_type == 4) {
                m_display_name = m_f.m_true_name;
            }
        }

        if (m_display_name == null || m_display_name.length() == 0) {
            m_display_name = m_f.m_login_name;
        }
        return m_display_name;
    }


    /**
     * Shows only the follow button. When the reply has result 1, m_isfriend is set and the list is
     * redrawn, so the row that shows this friend by then switches to the followed state (the holder
     * may have been recycled for another friend). The server message is shown as a toast either way.
     */
    public void m_setFollowListener(final ViewHolder m_v, final String m_friend_id, final M_Friend m_friend) {
        m_v.m_list_personal_friend_ite_follow.setVisibility(View.VISIBLE);
        m_v.m_list_personal_friend_ite_has_followed.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_has_followed_each_other.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "personal_my_friend_follow_click");
                M_Doc88Api.m_follow(m_friend_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String m_t) {
                        try {
                            JSONObject json = new JSONObject(m_t);
                            if (json.getInt("result") == 1) {
                                m_friend.m_isfriend = 1;
                                notifyDataSetChanged();
                            }
                            // A reply lacking result or message throws JSONException, which is
                            // only printed, so no toast appears in that case.
                            M_Toast.showToast(m_ctx, json.getString("message"), Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception m_exp, Request m_request) {
                        // Any request failure shows the generic network-error string, not the
                        // exception's text.
                        M_Toast.showToast(m_ctx, m_ctx.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    /**
     * Shows only the followed control, and a tap asks for confirmation in a dialog before calling
     * m_cancel_follow. On result 1 the entry's m_isfriend becomes 0, and the redraw swaps the row
     * back to the follow button. The message toast and the JSON handling mirror
     * m_setFollowListener.
     */
    public void m_setFollowedListener(final ViewHolder m_v, final String m_friend_id, final M_Friend m_friend) {
        m_v.m_list_personal_friend_ite_follow.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_has_followed.setVisibility(View.VISIBLE);
        m_v.m_list_personal_friend_ite_has_followed_each_other.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_has_followed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "personal_my_friend_cancel_follow_click");

                M_ConfirmDialog.Builder builer = new M_ConfirmDialog.Builder(m_ctx);
                builer.setTitle("提示").setMessage("确定不再关注TA了吗？").setPositiveButton("取消关注", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M_Doc88Api.m_cancel_follow(m_friend_id, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String m_t) {
                                try {
                                    JSONObject json = new JSONObject(m_t);
                                    if (json.getInt("result") == 1) {
                                        m_friend.m_isfriend = 0;
                                        notifyDataSetChanged();
                                    }
                                    M_Toast.showToast(m_ctx, json.getString("message"), Toast.LENGTH_SHORT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception m_exp, Request m_request) {
                                M_Toast.showToast(m_ctx, m_ctx.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                            }
                        });
                        // The dialog closes as soon as the request is sent, not when the reply
                        // arrives, so the callback's toast can appear after it is gone.
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button only closes the dialog; nothing is sent.
                        dialog.dismiss();
                    }
                });
                builer.create().show();
            }
        });
    }

    /**
     * Opens M_PersonalIndexActivity for the given member with isOthers set to true, first logging
     * the id through M_ZLog and recording an analytics event.
     */
    public void m_setToIndexListener(View view, final String m_member_id) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                M_ZLog.log("to member " + m_member_id + " index");
                MobclickAgent.onEvent(m_ctx, "news_username_click");

                Intent intent = new Intent();
                intent.setClass(m_ctx, M_PersonalIndexActivity.class);
                intent.putExtra("member_id", m_member_id);
                intent.putExtra("isOthers", true);
                m_ctx.startActivity(intent);
            }
        });
    }

    /**
     * Friend-row views cached in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView m_list_personal_friend_ite_face;
        TextView m_list_personal_friend_ite_nickname;
        View m_list_personal_friend_ite_has_followed;
        View m_list_personal_friend_ite_has_followed_each_other;
        View m_list_personal_friend_ite_follow;
        TextView m_list_personal_friend_ite_face_text;
    }
}
