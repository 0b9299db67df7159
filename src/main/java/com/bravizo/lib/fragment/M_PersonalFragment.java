/*
 * Shows the personal page. The nickname, face, VIP state and score are drawn by m_setView from the
 * local user, SharedPreferences and m_score. m_requestInfo runs when the page resumes or is shown
 * again. It draws local data first, then for a logged-in user fetches member info and score,
 * stores them, and draws again. The static m_fragment points at the latest instance so other
 * screens can call m_requestInfo on it. Each entry opens an activity, and entries that need an
 * account send guests to login instead.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_DownloadUploadManagerActivity;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_PersonalFootprintActivity;
import com.bravizo.lib.activity.M_PersonalFriendsActivity;
import com.bravizo.lib.activity.M_PersonalInfoActivity;
import com.bravizo.lib.activity.M_PersonalMessageActivity;
import com.bravizo.lib.activity.M_PersonalMyDocActivity;
import com.bravizo.lib.activity.M_PersonalMyTaskActivity;
import com.bravizo.lib.activity.M_PersonalScoreActivity;
import com.bravizo.lib.activity.M_PersonalSettingActivity;
import com.bravizo.lib.activity.M_VIPActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.personalmybooklist.M_PersonalMyBooklistActivity_VP;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;

/**
 * "我的"：登录用户的头像、昵称、会员状态和积分（来自服务器），以及各个个人页面的入口；游客点头像登录。
 */
public class M_PersonalFragment extends M_BaseFragment {
    /**
     * It is set by getInstance, by getNewInstance and by onCreate, so it follows the instance most
     * recently created or attached.
     */
    public static M_PersonalFragment m_fragment;
    private View m_fragment_view;
    private ImageView m_personal_face;
    private TextView m_personal_face_text;
    private TextView m_personal_nickname;
    private TextView m_personal_vip_state;
    private TextView m_personal_score_text;
    private View m_personal_to_vip;
    /** 积分余额（显示值 = score.all * 100），未取到时为 null */
    private String m_score;

    /**
     * This creates the instance lazily and returns the same one afterwards; getNewInstance always
     * replaces it.
     */
    public static M_PersonalFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_PersonalFragment();
        }
        return m_fragment;
    }

    public static M_PersonalFragment getNewInstance() {
        m_fragment = new M_PersonalFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It points the static at the instance the system actually created, including one
        // recreated without these factory methods.
        m_fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and the same view is returned on later onCreateView calls.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_personal, null);
        }
        // The fields are rebound on each call; with the cached view they point at the same
        // widgets.
        m_personal_face = m_bindView(getActivity(), m_fragment_view, R.id.personal_face);
        m_personal_face_text = m_bindView(getActivity(), m_fragment_view, R.id.personal_face_text);
        m_personal_nickname = m_bindView(getActivity(), m_fragment_view, R.id.personal_nickname);
        m_personal_vip_state = m_bindView(getActivity(), m_fragment_view, R.id.personal_vip_state);
        m_personal_score_text = m_bindView(getActivity(), m_fragment_view, R.id.personal_score_text);
        m_personal_to_vip = m_bindView(getActivity(), m_fragment_view, R.id.personal_to_vip);

        // The header and the info row open the same page. Footprint, VIP, download and settings
        // are open to guests too.
        m_bindView(getActivity(), m_fragment_view, R.id.personal_header).setOnClickListener(v -> m_open(M_PersonalInfoActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_info).setOnClickListener(v -> m_open(M_PersonalInfoActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_my_doc).setOnClickListener(v -> m_open(M_PersonalMyDocActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_booklist).setOnClickListener(v -> m_open(M_PersonalMyBooklistActivity_VP.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_task).setOnClickListener(v -> m_open(M_PersonalMyTaskActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_friends).setOnClickListener(v -> m_open(M_PersonalFriendsActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_message).setOnClickListener(v -> m_open(M_PersonalMessageActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_footprint).setOnClickListener(v -> m_open(M_PersonalFootprintActivity.class, false));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_score).setOnClickListener(v -> m_open(M_PersonalScoreActivity.class, true));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_vip).setOnClickListener(v -> m_open(M_VIPActivity.class, false));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_download).setOnClickListener(v -> m_open(M_DownloadUploadManagerActivity.class, false));
        m_bindView(getActivity(), m_fragment_view, R.id.personal_to_setting).setOnClickListener(v -> m_open(M_PersonalSettingActivity.class, false));
        return m_fragment_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从登录、设置（退出登录）、资料、充值等页面回来时刷新
        if (!isHidden()) {
            // A hidden fragment skips the refresh here; onHiddenChanged covers it when it is shown
            // again.
            m_requestInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            m_requestInfo();
        }
    }

    /**
     * 游客打开需要账号的页面时先去登录（结果 778/779 回到主界面，本页 onResume 时刷新）。
     */
    private void m_open(Class<?> cls, boolean needLogin) {
        if (m_isNotAvailable()) return;
        if (needLogin && M_AppContext.isDefaultUser()) {
            // The activity, not this fragment, starts login with request code 777, so the result
            // goes to the activity's onActivityResult.
            getActivity().startActivityForResult(new Intent(getActivity(), M_LoginMainActivity.class), 777);
            return;
        }
        startActivity(new Intent(getActivity(), cls));
    }

    /**
     * 先按本地用户显示；登录用户再向服务器取资料（头像、昵称、会员）和积分。也在支付成功后由 M_VIPPayActivity 调用，
     * 此时本页可能还没有界面，只更新用户和会员状态。
     */
    public void m_requestInfo() {
        // Cached local values show at once, before any network reply.
        m_setView();
        if (M_AppContext.isDefaultUser()) {
            // The score is cleared for guests, so a later login shows "积分 --" until its own score
            // arrives.
            m_score = null;
            return;
        }
        // The info and score requests run independently, and each redraws on success in whatever
        // order they finish. A failure leaves the current display as it is.
        M_Doc88Api.m_requestInfo(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // getString throws when member_info, face or nick_name is missing. The user is
                    // then not saved, but m_setView below still runs.
                    JSONObject info = new JSONObject(response).getJSONObject("member_info");
                    M_User user = M_AppContext.getM_user();
                    user.setHead_icon(info.getString("face"));
                    user.setNickname(info.getString("nick_name"));
                    M_AppContext.getDbUtils().saveOrUpdate(user);
                    // The VIP values are written only when is_vip is present; otherwise the
                    // earlier stored state stays. They go to the same READER_SETTINGS file that
                    // m_setView reads.
                    if (info.has("is_vip")) {
                        SharedPreferences.Editor editor = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("VIP_STATE", M_JsonUtil.m_getInt(info, "is_vip") == 1);
                        editor.putString("VIP_EXPIRE", M_JsonUtil.m_getString(info, "vip_expire"));
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // This runs even after a parse or database error and shows whatever is stored.
                m_setView();
            }

            @Override
            public void onFailure(Exception e, Request request) {
            }
        });
        M_Doc88Api.m_get_score(new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The balance is scaled by 100 and rounded: all = 0.125 gives 12.5, which
                    // rounds to 13 and is stored as "13". A parse error leaves the previous
                    // m_score.
                    m_score = "" + Math.round(new JSONObject(response).getJSONObject("score").getDouble("all") * 100);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                m_setView();
            }

            @Override
            public void onFailure(Exception e, Request request) {
            }
        });
    }

    private void m_setView() {
        // A null nickname view means onCreateView has not run yet. This covers the call from the
        // payment screen, where only the stored state is updated.
        if (m_isNotAvailable() || m_personal_nickname == null) return;
        M_User user = M_AppContext.getM_user();
        SharedPreferences settings = getActivity().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        boolean is_vip = settings.getBoolean("VIP_STATE", false);
        // 与阅读器一致：未开放会员入口时不显示（已是会员除外）
        m_personal_to_vip.setVisibility(is_vip || settings.getBoolean("SHOW_VIP_ENTRANCE", false) ? View.VISIBLE : View.GONE);
        if (M_AppContext.isDefaultUser()) {
            // Guests get the face drawn from an empty icon, the label "游客" and member id "0".
            M_FaceUtil.m_setFace(getActivity(), "", "游客", "0", m_personal_face, m_personal_face_text);
            m_personal_nickname.setText("点击登录");
            m_personal_vip_state.setText("登录后查看积分和会员");
            m_personal_score_text.setText("");
            return;
        }
        // The nickname falls back to the username when it is null or empty.
        String nickname = user.getNickname() != null && user.getNickname().length() > 0 ? user.getNickname() : user.getUsername();
        M_FaceUtil.m_setFace(getActivity(), user.getHead_icon(), nickname, user.getM_member_id(), m_personal_face, m_personal_face_text);
        m_personal_nickname.setText(nickname);
        // vip_expire is shown verbatim between the prefix and the suffix, and is empty when it was
        // never stored.
        m_personal_vip_state.setText(is_vip ? "VIP会员 " + settings.getString("VIP_EXPIRE", "") + " 到期" : "普通用户");
        // "--" stands in until the score request succeeds.
        m_personal_score_text.setText(m_score == null ? "积分 --" : "积分 " + m_score);
    }
}
