/*
 * Fills a user's avatar pair. With a face path, Picasso loads a rounded image from the web root
 * and the text is cleared. Without one, any pending load is cancelled and a coloured oval is shown
 * with the nickname's first character. The colour comes from the member id's hash, so a member
 * always gets the same one. Every click helper opens the personal page marked as another user's,
 * and only the nickname helper also records an analytics event.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.transform.M_RoundTransform;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户头像：有头像时加载圆形头像，没有时用按会员分配的底色加昵称首字；点击头像进入个人主页。
 */
public class M_FaceUtil {

    /** 圆角半径与头像边长（文字大小的 3 倍）之比，0.5 即圆形 */
    public static float m_radio = 0.5f;

    /**
     * Seven colours, from which m_getColorId picks one by the member id's hash.
     */
    private static final int[] COLORS = {R.color.doc88_blue, R.color.doc88_light_green, R.color.doc88_orange,
            R.color.doc88_dark_green, R.color.doc88_light_blue, R.color.btn_light_blue, R.color.btn_light_green};

    public static void m_setFace(Context context, String face, String nickName, String memberId,
                                 ImageView imageView, TextView textView) {
        // The radius derives from the text size: 14 px text with m_radio 0.5 gives 14*3*0.5 = 21
        // px.
        int radius = (int) (textView.getTextSize() * 3 * m_radio);
        if (face != null && face.length() > 0) {
            textView.setText("");
            // The image URL is the web root plus the stored path plus the "b.jpg" suffix.
            Picasso.with(context).load(M_AppContext.getWebRoot() + face + "b.jpg")
                    .transform(new M_RoundTransform(radius)).into(imageView);
        } else {
            // Cancelling keeps an earlier load on this view, such as one from a reused list row,
            // from later replacing the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(ContextCompat.getColor(context, m_getColorId(memberId)));
            imageView.setImageDrawable(bg);
            // A null or empty nickname leaves the text blank.
            textView.setText(nickName != null && nickName.length() > 0 ? nickName.substring(0, 1) : "");
        }
    }

    /** 按会员号取一种底色（同一会员总是同一色） */
    public static int m_getColorId(String memberId) {
        // A null member id maps to hash 0, which is the first colour.
        int hash = memberId == null ? 0 : memberId.hashCode();
        // The remainder is taken first, so it lies in -6..6 even for negative hashes, and Math.abs
        // turns it into a valid index: a hash of -9 gives -9 % 7 = -2, which is index 2.
        return COLORS[Math.abs(hash % COLORS.length)];
    }

    /**
     * Shared by the public setters; a null event means no analytics call is made.
     */
    private static void m_setToIndexListener(View view, final M_BaseActivity activity, final String memberId, final String event) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (event != null) {
                    MobclickAgent.onEvent(activity, event);
                }
                Intent intent = new Intent(activity, M_PersonalIndexActivity.class);
                intent.putExtra("member_id", memberId);
                // Set to true whatever the member id is.
                intent.putExtra("isOthers", true);
                activity.startActivity(intent);
            }
        });
    }

    public static void m_setFaceToIndexListener(View view, M_BaseActivity activity, String memberId) {
        m_setToIndexListener(view, activity, memberId, null);
    }

    public static void m_setNewsFaceToIndexListener(View view, M_BaseActivity activity, String memberId) {
        m_setToIndexListener(view, activity, memberId, null);
    }

    public static void m_setNewsNicknameToIndexListener(View view, M_BaseActivity activity, String memberId) {
        m_setToIndexListener(view, activity, memberId, "news_username_click");
    }

    public static void m_setSuggestDocFaceToIndexListener(View view, M_BaseActivity activity, String memberId) {
        m_setToIndexListener(view, activity, memberId, null);
    }

    public static void m_setTaskDetailFaceToIndexListener(View view, M_BaseActivity activity, String memberId) {
        m_setToIndexListener(view, activity, memberId, null);
    }
}
