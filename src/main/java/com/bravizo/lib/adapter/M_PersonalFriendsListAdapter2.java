/*
 * Binds each M_Friend into a friend-list row: it shows the avatar and a display name, and switches
 * the row between a follow button and a followed indicator according to m_isfriend. The id of the
 * other member comes from m_member_id when m_isFollowMe is true and from m_friend_id otherwise,
 * and that one id drives the avatar, the profile links and the follow calls. The follow and
 * unfollow callbacks finish asynchronously, then flip m_isfriend and swap the row state through
 * the opposite setter. The friend object stored as the follow view's tag lets a late callback
 * check the row still shows that friend.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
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

public class M_PersonalFriendsListAdapter2 extends BaseQuickAdapter<M_Friend,BaseViewHolder> {
    /**
     * Context used for the avatar loader, analytics events, toasts, dialogs and starting the
     * profile activity.
     */
    Context m_ctx;
    /**
     * Fixed at construction; it chooses which M_Friend field identifies the other member on every
     * bind.
     */
    boolean m_isFollowMe;
    /**
     * The same list reference handed to the base adapter.
     */
    List<M_Friend> m_friends;
    public M_PersonalFriendsListAdapter2(Context ctx,List<M_Friend> friends,boolean isFollowMe){
        super(R.layout.list_personal_friend_item,friends);
        m_isFollowMe=isFollowMe;
        m_ctx=ctx;
        m_friends=friends;
    }


    @Override
    protected void convert(BaseViewHolder helper, final M_Friend data) {
        View convertView=helper.getConvertView();
        // The holder is local to this call, so every bind looks the views up again.
        ViewHolder holder=new ViewHolder();
        holder.m_list_personal_friend_ite_face=convertView.findViewById(R.id.list_personal_friend_ite_face);
        holder.m_list_personal_friend_ite_nickname=convertView.findViewById(R.id.list_personal_friend_ite_nickname);
        holder.m_list_personal_friend_ite_has_followed=convertView.findViewById(R.id.list_personal_friend_ite_has_followed);
        holder.m_list_personal_friend_ite_has_followed_each_other=convertView.findViewById(R.id.list_personal_friend_ite_has_followed_each_other);
        holder.m_list_personal_friend_ite_follow=convertView.findViewById(R.id.list_personal_friend_ite_follow);
        holder.m_list_personal_friend_ite_face_text=convertView.findViewById(R.id.list_personal_friend_ite_face_text);
        holder.m_list_personal_friend_ite_nickname.setText(m_getFriendDisplayName(data));
        String m_friend_id;
        if(m_isFollowMe){
            m_friend_id=data.m_member_id;
        }else{
            m_friend_id=data.m_friend_id;
        }
        M_FaceUtil.m_setFace(m_ctx,data.m_face,
                data.m_nick_name,
                m_friend_id,
                holder.m_list_personal_friend_ite_face,
                holder.m_list_personal_friend_ite_face_text);
        m_setToIndexListener(holder.m_list_personal_friend_ite_face,m_friend_id);

        // Only the value 1 shows the followed state; 0 or any other value shows the follow button.
        if(data.m_isfriend==1){
            m_setFollowedListener(holder,m_friend_id,data);
        }else{
            m_setFollowListener(holder,m_friend_id,data);
        }

        // A tap on the whole row opens the same profile page as the avatar, but it logs no
        // analytics event.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(m_ctx, M_PersonalIndexActivity.class);
                it.putExtra("member_id", m_friend_id);
                it.putExtra("isOthers", true);
                m_ctx.startActivity(it);
            }
        });
    }


    /**
     * Uses the remark first. If the remark is empty, it takes the nick name, but member types 3
     * and 4 use the true name instead, even when that is empty. Anything still null or empty falls
     * back to the login name. For example, remark "" with type 3, a nick name and a null true name
     * gives the login name. The result is null if the login name is null too.
     */
    public String m_getFriendDisplayName(final M_Friend friend){
        String nick_name=friend.m_remark;

        if(nick_name==null||nick_name.length()==0){
            nick_name=friend.m_nick_name;
            if(friend.m_member_type==3){
                nick_name = friend.m_true_name;
            }else if(friend.m_member_type==4){
                nick_name = friend.m_true_name;
            }
        }
        if(nick_name==null||nick_name.length()==0){
            nick_name=friend.m_login_name;
        }

        return nick_name;
    }
    /**
     * Puts the row in the not-followed state and tags the follow view with this friend. On tap it
     * logs an event and calls m_follow. Any JSON reply shows its "message" toast, whatever the
     * result code. A malformed reply is only printed, and a network failure shows the
     * network_error string.
     */
    public void m_setFollowListener(final ViewHolder m_v,final String m_friend_id,final M_Friend m_friend){
        m_v.m_list_personal_friend_ite_follow.setVisibility(View.VISIBLE);
        m_v.m_list_personal_friend_ite_follow.setTag(m_friend);
        m_v.m_list_personal_friend_ite_has_followed.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_has_followed_each_other.setVisibility(View.GONE);

        m_v.m_list_personal_friend_ite_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx,"personal_my_friend_follow_click");
                M_Doc88Api.m_follow(m_friend_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String t) {
                        try {
                            JSONObject rst=new JSONObject(t);
                            int rst_code=rst.getInt("result");
                            if(rst_code==1){
                                // The model is updated even when the row now shows someone else,
                                // so the next bind of this friend draws the followed state.
                                m_friend.m_isfriend=1;
                                // Rows are reused while the request is in flight. This reference
                                // check swaps the view state only if the same friend object is
                                // still bound to these views.
                                if(m_v.m_list_personal_friend_ite_follow.getTag()==m_friend){
                                    m_setFollowedListener(m_v,m_friend_id,m_friend);
                                }
                            }
                            M_Toast.showToast(m_ctx,rst.getString("message"),Toast.LENGTH_SHORT);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        M_Toast.showToast(m_ctx,m_ctx.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }
    /**
     * Mirrors m_setFollowListener for the followed state. The tag is set on the follow view even
     * while it is hidden, because both callbacks compare against that view's tag. A tap opens a
     * confirm dialog, and only its positive button calls m_cancel_follow.
     */
    public void m_setFollowedListener(final ViewHolder m_v, final String m_friend_id, final M_Friend m_friend){

        m_v.m_list_personal_friend_ite_follow.setVisibility(View.GONE);
        m_v.m_list_personal_friend_ite_follow.setTag(m_friend);
        m_v.m_list_personal_friend_ite_has_followed.setVisibility(View.VISIBLE);
        // The mutual-follow indicator is set to GONE in both states.
        m_v.m_list_personal_friend_ite_has_followed_each_other.setVisibility(View.GONE);

        m_v.m_list_personal_friend_ite_has_followed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx,"personal_my_friend_cancel_follow_click");
                M_ConfirmDialog.Builder b=new M_ConfirmDialog.Builder(m_ctx);
                b.setTitle("提示").setMessage("确定不再关注TA了吗？").setPositiveButton("取消关注", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M_Doc88Api.m_cancel_follow(m_friend_id, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String t) {
                                try {
                                    JSONObject rst=new JSONObject(t);
                                    int rst_code=rst.getInt("result");
                                    if(rst_code==1){
                                        // Zero puts this friend back into the follow-button branch
                                        // of convert on its next bind.
                                        m_friend.m_isfriend=0;
                                        if(m_v.m_list_personal_friend_ite_follow.getTag()==m_friend){
                                            m_setFollowListener(m_v,m_friend_id,m_friend);
                                        }
                                    }
                                    M_Toast.showToast(m_ctx,rst.getString("message"),Toast.LENGTH_SHORT);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Exception e, Request request) {
                                M_Toast.showToast(m_ctx,m_ctx.getResources().getString(R.string.network_error),Toast.LENGTH_SHORT);
                            }
                        });
                        // The dialog closes as soon as the request starts. The callback uses the
                        // captured row views, not the dialog.
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                b.create().show();
            }
        });
    }
    /**
     * Sets a tap handler that logs the member id, records an analytics event, and opens
     * M_PersonalIndexActivity with member_id and isOthers set to true.
     */
    public void m_setToIndexListener(View v,final String member_id){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_ZLog.log("to member "+member_id+" index");
                // 友盟统计
                MobclickAgent.onEvent(m_ctx, "news_username_click");
                Intent it = new Intent();
                it.setClass(m_ctx, M_PersonalIndexActivity.class);
                it.putExtra("member_id", member_id);
                it.putExtra("isOthers", true);
                m_ctx.startActivity(it);
            }
        });
    }

    /**
     * Plain container for the row views found in convert.
     */
    static class ViewHolder{
        ImageView m_list_personal_friend_ite_face;
        View m_list_personal_friend_ite_follow;
        TextView m_list_personal_friend_ite_nickname;
        TextView m_list_personal_friend_ite_face_text;
        View m_list_personal_friend_ite_has_followed,m_list_personal_friend_ite_has_followed_each_other;
    }
}
