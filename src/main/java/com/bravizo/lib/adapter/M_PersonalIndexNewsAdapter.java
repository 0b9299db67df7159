/*
 * Binds each item of a personal news feed into one list row, picking the row's content by the
 * item's m_ml_type: 2, 5, 6 or 15, with any other value giving a blank row. convert looks up every
 * view of the row, resets the shared parts to a hidden default, and then lets the branch for the
 * type show what it needs. Taps on like, comment and delete either change the M_News objects in
 * place or remove them from m_news_array, then call notifyDataSetChanged so convert runs again and
 * draws the new state. m_ctx is cast to M_BaseActivity and Activity in several places, so it must
 * be an M_BaseActivity. Row times come from a single static "MM-dd HH:mm" format that every
 * instance shares.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_CommentActivity;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.imagebrowser.view.ImageBrowseActivity;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.popup.M_CommentInputPopupWindow;
import com.bravizo.lib.span.M_NoLineClickSpan;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_ImageSpanUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalIndexNewsAdapter extends BaseQuickAdapter<M_News, BaseViewHolder> {
    /**
     * One formatter is shared by formatDate, parseDate and every adapter instance. Its pattern has
     * no year, and it uses the default locale and time zone.
     */
    private static DateFormat dateFormat = new SimpleDateFormat(
            "MM-dd HH:mm");
    /**
     * A new popup is built each time a logged-in user taps comment on a type-15 row. It is kept
     * here so that m_hideInputPopupWindow can close it from outside the adapter.
     */
    private M_CommentInputPopupWindow m_commentInputPopupWindow;

    /**
     * Does nothing when no popup has been opened yet or when the current one is already closed, so
     * a host activity can call it at any time.
     */
    public void m_hideInputPopupWindow() {
        if (m_commentInputPopupWindow != null && m_commentInputPopupWindow.isShowing()) {
            m_commentInputPopupWindow.dismiss();
        }
    }
    /**
     * The adapter's own reference to the item list. m_toComment searches it by id and a successful
     * delete removes from it. The constructors replace null with an empty list, so it is never
     * null after construction.
     */
    List<M_News> m_news_array;
    /**
     * Used for views, intents, toasts and dialogs. Because of the casts in convert and m_toComment
     * it must be an M_BaseActivity, or a ClassCastException follows.
     */
    Context m_ctx;

    /**
     * Uses the default list_news_item row layout. m_is_my_news stays false, so type-15 rows never
     * show the delete button.
     */
    public M_PersonalIndexNewsAdapter(Context ctx, @Nullable List<M_News> data) {
        super(R.layout.list_news_item, data);

        this.m_news_array = data;
        this.m_ctx = ctx;
        if (m_news_array == null) {
            m_news_array = new ArrayList<>();
        }
    }
    /**
     * Lets the caller supply the row layout. It must contain every id that convert looks up. A
     * missing id gives a null view, and the first call on it throws NullPointerException, which
     * convert's JSONException handler does not catch.
     */
    public M_PersonalIndexNewsAdapter(Context ctx, @Nullable List<M_News> data, @LayoutRes int layoutResId) {
        super(layoutResId, data);

        this.m_news_array = data;
        this.m_ctx = ctx;
        if (m_news_array == null) {
            m_news_array = new ArrayList<>();
        }
    }

    /**
     * Pass true when the list shows the current user's own states. That reveals the delete button
     * on type-15 rows.
     */
    public M_PersonalIndexNewsAdapter(Context ctx, @Nullable List<M_News> data, boolean is_my_state) {
        super(R.layout.list_news_item, data);

        this.m_news_array = data;
        this.m_ctx = ctx;
        if (m_news_array == null) {
            m_news_array = new ArrayList<>();
        }
        // Field initializers run after super() and before the rest of the constructor body, so
        // this assignment overrides the false default of m_is_my_news.
        this.m_is_my_news = is_my_state;
    }

    /**
     * True turns on the delete button for type-15 rows. It is set only by the three-argument
     * constructor.
     */
    boolean m_is_my_news = false;

    /**
     * Runs for each bind of a recycled row. A new ViewHolder is filled by findViewById on every
     * call, so nothing is cached between binds. Every view a branch may show must first be reset
     * here, or a recycled row keeps the previous item's state.
     */
    @Override
    protected void convert(BaseViewHolder helper, M_News info) {
        View view = helper.getConvertView();
        ViewHolder m_holder = new ViewHolder();
        m_holder.m_icon = view.findViewById(R.id.list_personal_index_news_ite_icon);
        m_holder.m_icon_text = view.findViewById(R.id.list_personal_index_news_ite_icon_text);
        m_holder.m_list_personal_index_news_ite_username = view.findViewById(R.id.list_personal_index_news_ite_username);
        m_holder.m_list_personal_index_news_ite_content = view.findViewById(R.id.list_personal_index_news_ite_content);

        m_holder.m_list_personal_index_news_ite_friend_name = view.findViewById(R.id.list_personal_index_news_ite_friend_name);
        m_holder.m_content = view.findViewById(R.id.list_personal_index_news_ite_doc);
        m_holder.m_doc_view = view.findViewById(R.id.list_personal_index_news_ite_doc_image);
        m_holder.m_content_text = view.findViewById(R.id.list_personal_index_news_ite_doc_title);
        m_holder.m_list_personal_index_news_ite_image_area = view.findViewById(R.id.list_personal_index_news_ite_image_area);
        m_holder.m_list_personal_index_news_ite_image_0 = view.findViewById(R.id.list_personal_index_news_ite_image);
        m_holder.m_list_personal_index_news_ite_image_1 = view.findViewById(R.id.list_personal_index_news_ite_image_1);
        m_holder.m_list_personal_index_news_ite_image_2 = view.findViewById(R.id.list_personal_index_news_ite_image_2);
        m_holder.m_list_personal_index_news_ite_image_3 = view.findViewById(R.id.list_personal_index_news_ite_image_3);
        m_holder.m_list_personal_index_news_ite_image_4 = view.findViewById(R.id.list_personal_index_news_ite_image_4);
        m_holder.m_list_personal_index_news_ite_image_5 = view.findViewById(R.id.list_personal_index_news_ite_image_5);
        m_holder.m_list_personal_index_news_ite_image_6 = view.findViewById(R.id.list_personal_index_news_ite_image_6);
        m_holder.m_list_personal_index_news_ite_image_7 = view.findViewById(R.id.list_personal_index_news_ite_image_7);
        m_holder.m_list_personal_index_news_ite_image_8 = view.findViewById(R.id.list_personal_index_news_ite_image_8);
        m_holder.m_list_personal_index_news_ite_image_9 = view.findViewById(R.id.list_personal_index_news_ite_image_9);
        m_holder.m_date = view.findViewById(R.id.personal_index_botto_date);
        m_holder.m_comment = view.findViewById(R.id.personal_index_botto_comment);
        m_holder.m_good = view.findViewById(R.id.personal_index_botto_good);
        m_holder.m_delete = view.findViewById(R.id.personal_index_botto_delete);
        m_holder.m_personal_index_comment_area = view.findViewById(R.id.personal_index_comment_area);
        m_holder.m_personal_index_comment_area_good_area = view.findViewById(R.id.personal_index_comment_area_good_area);
        m_holder.m_personal_index_comment_area_good_text = view.findViewById(R.id.personal_index_comment_area_good_text);
        m_holder.m_personal_index_botto_comment_txt = view.findViewById(R.id.personal_index_botto_comment_txt);
        m_holder.m_personal_index_botto_good_txt = view.findViewById(R.id.personal_index_botto_good_txt);
        m_holder.m_personal_index_botto_comment_image = view.findViewById(R.id.personal_index_botto_comment_image);
        m_holder.m_personal_index_botto_good_image = view.findViewById(R.id.personal_index_botto_good_image);
        m_holder.m_personal_index_comment_area_parent = view.findViewById(R.id.personal_index_comment_area_parent);
        // Only JSONException is caught. It is declared by m_getMyDisplayName and
        // m_getFriendDisplayName, so any other runtime exception in binding still propagates.
        try {
            M_News news = info;
            int m_ml_type = news.m_ml_type;
            // Resets the row before branching: delete, friend name, doc card and the whole comment
            // and like panel are hidden, and m_setStateImages(null, …) hides all ten image views
            // and returns early.
            m_holder.m_delete.setVisibility(View.GONE);
            m_holder.m_list_personal_index_news_ite_friend_name.setVisibility(View.GONE);
            // Count labels come straight from the model. For example, m_count_remsg 3 and
            // m_count_zan 0 give "评论(3)" and "点赞(0)". Type 5 hides both labels later.
            m_holder.m_personal_index_botto_comment_txt.setText("评论("+news.m_count_remsg+")");
            m_holder.m_personal_index_botto_good_txt.setText("点赞("+news.m_count_zan+")");
            m_holder.m_personal_index_comment_area_parent.setVisibility(View.GONE);
            m_holder.m_personal_index_comment_area_good_area.setVisibility(View.GONE);
            m_holder.m_content.setVisibility(View.GONE);
            m_setStateImages(null, m_holder);
            // Shown again on every bind because a type-5 bind hides it, and that hidden state
            // would otherwise carry over to the next item using this row.
            m_holder.m_personal_index_botto_comment_txt.setVisibility(View.VISIBLE);
            // Type 2. When m_ml_state is 1 the row shows the member's face and name, and tapping
            // the name opens m_member_id's index. Otherwise it shows the friend's face and name,
            // and the tap opens m_other_id. Both calls to m_setFace pass m_member_id as the id.
            if (m_ml_type == 2) {
                if (news.m_ml_state == 1) {
                    M_FaceUtil.m_setFace(m_ctx, news.m_member_face, news.m_member_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getMyDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_2_1_1);
                    M_FaceUtil.m_setNewsNicknameToIndexListener(m_holder.m_list_personal_index_news_ite_username, (M_BaseActivity) m_ctx, news.m_member_id);
                } else {
                    M_FaceUtil.m_setFace(m_ctx, news.m_friend_face, news.m_friend_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getFriendDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_2_2_1);
                    M_FaceUtil.m_setNewsNicknameToIndexListener(m_holder.m_list_personal_index_news_ite_username, (M_BaseActivity) m_ctx, news.m_other_id);
                }
                // The document card appears only when m_doc is set. Its thumbnail URL is the PNG
                // root plus the item's m_pngpath, whereas type 15 uses m_doc.m_image instead.
                if (news.m_doc != null) {
                    m_holder.m_content.setVisibility(View.VISIBLE);
                    M_OnDocClickListener listener = new M_OnDocClickListener(news.m_doc, m_ctx);
                    listener.m_setCoundShare(true);
                    m_holder.m_content.setOnClickListener(listener);
                    Picasso.with(m_ctx).load(M_AppContext.getPngRoot()+news.m_pngpath).into(m_holder.m_doc_view);
                    m_holder.m_content_text.setText(news.m_doc.m_p_name);
                }
                m_holder.m_comment.setVisibility(View.VISIBLE);
                // On type 2 the comment button opens M_CommentActivity for the attached document
                // instead of the inline popup. Without a document the tap does nothing apart from
                // the row's default behavior. The extras send an empty JSON array as comments,
                // type "2", and the product id and code.
                m_holder.m_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (news.m_doc == null) return;
                        MobclickAgent.onEvent(m_ctx, "news_comment_click");
                        Intent intent = new Intent(m_ctx, M_CommentActivity.class);
                        intent.putExtra("comments", "[]");
                        intent.putExtra("product_id", news.m_doc.m_p_id);
                        intent.putExtra("type", "2");
                        intent.putExtra("p_code", news.m_doc.m_p_code);
                        m_ctx.startActivity(intent);
                    }
                });
                List<M_News.M_Remsg> remsgs = null;
                int m_count_remsg = news.m_count_remsg;
                remsgs = news.m_remsg;
                // Both a positive count and a non-empty list are needed to show comments.
                // removeAllViews comes first so that a recycled row does not add this item's
                // comments after the old item's ones.
                if (m_count_remsg > 0 && remsgs.size() > 0) {
                    m_holder.m_personal_index_comment_area_parent.setVisibility(View.VISIBLE);
                    m_holder.m_personal_index_comment_area.setVisibility(View.VISIBLE);
                    m_holder.m_personal_index_comment_area.removeAllViews();
                    for (int i = 0; i < remsgs.size(); ++i) {
                        M_News.M_Remsg remsg = remsgs.get(i);
                        m_addComment(m_holder.m_personal_index_comment_area, remsg);
                    }
                    if (remsgs.size() == 0) {
                        m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                    }
                } else {
                    m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                }
            } else if (m_ml_type == 5) {
                if (news.m_ml_state == 1) {
                    M_FaceUtil.m_setFace(m_ctx, news.m_member_face, news.m_member_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getMyDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_5_1);
                    m_holder.m_list_personal_index_news_ite_friend_name.setVisibility(View.VISIBLE);
                    m_holder.m_list_personal_index_news_ite_friend_name.setText(news.m_friend_nick_name);
                } else {
                    M_FaceUtil.m_setFace(m_ctx, news.m_friend_face, news.m_friend_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getFriendDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_5_1);
                    m_holder.m_list_personal_index_news_ite_friend_name.setVisibility(View.VISIBLE);
                    m_holder.m_list_personal_index_news_ite_friend_name.setText(news.m_member_nick_name);
                }
                // Hides the doc card, the comment and like buttons and both count labels, so a
                // type-5 row offers no actions.
                m_holder.m_content.setVisibility(View.GONE);
                m_holder.m_comment.setVisibility(View.GONE);
                m_holder.m_good.setVisibility(View.GONE);

                m_holder.m_personal_index_botto_good_txt.setVisibility(View.GONE);
                m_holder.m_personal_index_botto_comment_txt.setVisibility(View.GONE);

                m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
            } else if (m_ml_type == 6) {
                if (news.m_ml_state == 1) {
                    M_FaceUtil.m_setFace(m_ctx, news.m_member_face, news.m_member_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getMyDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_6_1_1);
                } else {
                    M_FaceUtil.m_setFace(m_ctx, news.m_friend_face, news.m_friend_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                    m_holder.m_list_personal_index_news_ite_username.setText(m_getFriendDisplayName(news));
                    m_holder.m_list_personal_index_news_ite_content.setText(R.string.personal_index_ml_type_6_2_1);
                }

                if (news.m_doc != null) {
                    m_holder.m_content.setVisibility(View.VISIBLE);
                    M_OnDocClickListener listener = new M_OnDocClickListener(news.m_doc, m_ctx);
                    listener.m_setCoundShare(true);
                    m_holder.m_content.setOnClickListener(listener);
                    Picasso.with(m_ctx).load(M_AppContext.getPngRoot()+news.m_pngpath).into(m_holder.m_doc_view);
                    m_holder.m_content_text.setText(news.m_doc.m_p_name);
                }

                m_holder.m_good.setVisibility(View.GONE);

                m_holder.m_personal_index_botto_good_txt.setVisibility(View.GONE);
                m_holder.m_comment.setVisibility(View.VISIBLE);
                m_holder.m_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (news.m_doc == null) return;
                        MobclickAgent.onEvent(m_ctx, "news_comment_click");
                        Intent intent = new Intent(m_ctx, M_CommentActivity.class);
                        intent.putExtra("comments", "[]");
                        intent.putExtra("product_id", news.m_doc.m_p_id);
                        intent.putExtra("type", "2");
                        intent.putExtra("p_code", news.m_doc.m_p_code);
                        m_ctx.startActivity(intent);
                    }
                });

                if (news.m_count_remsg > 0) {
                    // 评论的个数大于0
                    List<M_News.M_Remsg> remsgs = news.m_remsg;
                    if (remsgs != null && remsgs.size() > 0) {
                        m_holder.m_personal_index_comment_area_parent.setVisibility(View.VISIBLE);
                        m_holder.m_personal_index_comment_area.setVisibility(View.VISIBLE);
                        m_holder.m_personal_index_comment_area.removeAllViews();
                        for (int i = 0; i < remsgs.size(); ++i) {
                            M_News.M_Remsg remsg = remsgs.get(i);
                            m_addComment(m_holder.m_personal_index_comment_area, remsg);
                        }
                        if (remsgs.size() == 0) {
                            m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                        }
                    }
                } else {
                    m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                }
            } else if (m_ml_type == 15) {
                M_FaceUtil.m_setFace(m_ctx, news.m_member_face, news.m_member_nick_name, news.m_member_id, m_holder.m_icon, m_holder.m_icon_text);
                m_holder.m_list_personal_index_news_ite_username.setText(m_getMyDisplayName(news));
                m_holder.m_list_personal_index_news_ite_content.setText(M_ImageSpanUtil.handler(m_ctx, m_holder.m_content_text, news.m_content));
                M_FaceUtil.m_setNewsFaceToIndexListener(m_holder.m_icon, (M_BaseActivity) m_ctx, news.m_member_id);

                // Shows one large image or up to nine thumbnails from m_imagepath, as set out in
                // m_setStateImages.
                m_setStateImages(news.m_imagepath, m_holder);
                m_holder.m_good.setVisibility(View.VISIBLE);
                m_holder.m_personal_index_botto_good_txt.setVisibility(View.VISIBLE);

                // The document card is shown only when m_file_ids starts with "p_" and m_doc is
                // set. m_file_ids must not be null here, because startsWith on null throws
                // NullPointerException.
                if (news.m_file_ids.startsWith("p_") && news.m_doc != null) {
                    m_holder.m_content.setVisibility(View.VISIBLE);
                    M_OnDocClickListener listener = new M_OnDocClickListener(news.m_doc, m_ctx);
                    listener.m_setCoundShare(true);
                    m_holder.m_content.setOnClickListener(listener);
                    Picasso.with(m_ctx).load(M_AppContext.getPngRoot()+news.m_doc.m_image).into(m_holder.m_doc_view);
                    m_holder.m_content_text.setText(news.m_doc.m_p_name);
                } else {
                    m_holder.m_content.setVisibility(View.GONE);
                }

                // Unlike types 2 and 6, this opens the inline comment popup, passing type "1" and
                // this row's comment container.
                m_holder.m_comment.setVisibility(View.VISIBLE);
                m_holder.m_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_toComment(news.m_id, "1", v, m_holder.m_personal_index_comment_area);
                    }
                });
                // When the current user has liked the item, the icon turns blue and the user's own
                // name must appear in the like list. If m_zan has no entry with the current
                // username, for example after a like response changed only the counts, a new M_Zan
                // with the user's login and nick name is put at the front. That changes the model,
                // so later binds find the entry and do not add it again.
                if (news.m_if_zan == 1) {
                    m_holder.m_personal_index_botto_good_image.setImageResource(R.mipmap.icon_global_good_blue);
                    M_News.M_Zan zan = null;
                    // The scan keeps the last matching entry. m_zan must be non-null here, and
                    // each entry's m_login_name must be non-null for equals.
                    for (int i = 0; i < news.m_zan.size(); ++i) {
                        M_News.M_Zan z = news.m_zan.get(i);
                        if (z.m_login_name.equals(M_AppContext.getM_user().getUsername())) {
                            zan = z;
                        }
                    }
                    if (zan == null) {
                        zan = new M_News.M_Zan();
                        zan.m_login_name = M_AppContext.getM_user().getUsername();
                        zan.m_nick_name = M_AppContext.getM_user().getNickname();
                        news.m_zan.add(0, zan);
                    }
                    m_holder.m_personal_index_comment_area_good_area.setVisibility(View.VISIBLE);
                    m_addZan(m_holder.m_personal_index_comment_area_good_text, news.m_zan, m_holder.m_personal_index_comment_area_good_area);

                    // The outer panel holding likes and comments is revealed once at least one
                    // name is listed.
                    if (news.m_zan != null && news.m_zan.size() > 0) {
                        m_holder.m_personal_index_comment_area_parent.setVisibility(View.VISIBLE);
                    }
                } else {
                    // When the item is not liked, the icon turns gray and any entry for the
                    // current user is removed from m_zan before redrawing. This mirrors the add
                    // above, so toggling a like off also removes the user's name.
                    m_holder.m_personal_index_botto_good_image.setImageResource(R.mipmap.icon_global_good_gray);
                    m_deleteZan(m_holder.m_personal_index_comment_area_good_text, news.m_zan, m_holder.m_personal_index_comment_area_good_area);
                    if (news.m_zan != null && news.m_zan.size() > 0) {
                        m_holder.m_personal_index_comment_area_parent.setVisibility(View.VISIBLE);
                    }
                }


                // Guest users get a login prompt instead of a request. Otherwise the server's
                // "result" decides the new state: 1 means now liked, so a count of 4 becomes 5 and
                // m_if_zan becomes 1, while 2 means unliked and the count drops by one. Any other
                // result leaves the model unchanged. The list is refreshed and a server "msg"
                // shown as a toast in every case that parses.
                m_holder.m_good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MobclickAgent.onEvent(m_ctx, "discover_circle_good");
                        if (M_AppContext.isDefaultUser()) {
                            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder((Activity) m_ctx);
                            builder.setMessage("您尚未登录\n登录后，可以继续点赞");
                            builder.create().show();
                        } else {
                            M_Doc88Api.m_addNewsZan(news.m_id, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        JSONObject json = new JSONObject(s);
                                        if (M_JsonUtil.m_getInt(json, "result") == 1) {
                                            news.m_if_zan = 1;
                                            news.m_count_zan += 1;
                                        } else if (M_JsonUtil.m_getInt(json, "result") == 2) {
                                            news.m_if_zan = 0;
                                            news.m_count_zan -= 1;
                                        }
                                        notifyDataSetChanged();
                                        if (json.has("msg")) {
                                            M_Toast.showToast(m_ctx, json.getString("msg"), Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    M_Toast.showToast(m_ctx, "点赞失败", Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });

                // Shown only in my-news mode. A confirm dialog comes first. On a server result of
                // 1 the item is removed from m_news_array and the list refreshed. Any other result
                // only shows a failure toast.
                if (m_is_my_news) {
                    m_holder.m_delete.setVisibility(View.VISIBLE);
                    m_holder.m_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(m_ctx);
                            builder.setTitle("提示").setMessage("确定删除该状态吗？").setPositiveButton("删除", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    MobclickAgent.onEvent(m_ctx, "personal_my_state_delete_click");
                                    M_Doc88Api.m_delUserState(news.m_id, new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String s) {
                                            try {
                                                JSONObject json = new JSONObject(s);
                                                // JSONObject.getInt throws JSONException when
                                                // "result" is missing or not numeric, and that is
                                                // caught just below.
                                                if (json.getInt("result") == 1) {
                                                    M_Toast.showToast(m_ctx, "状态删除成功", Toast.LENGTH_SHORT);
                                                    m_news_array.remove(news);
                                                    notifyDataSetChanged();
                                                } else {
                                                    M_Toast.showToast(m_ctx, "状态删除失败", Toast.LENGTH_SHORT);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, Request request) {
                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for the response.
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                } else {
                    m_holder.m_delete.setVisibility(View.GONE);
                }
                // Same comment rebuild as type 6: a positive count with a non-empty, non-null
                // list, cleared before adding.
                List<M_News.M_Remsg> remsgs = null;
                if (news.m_count_remsg > 0) {
                    // 评论的个数大于0
                    remsgs = news.m_remsg;
                    if (remsgs != null && remsgs.size() > 0) {
                        m_holder.m_personal_index_comment_area_parent.setVisibility(View.VISIBLE);
                        m_holder.m_personal_index_comment_area.setVisibility(View.VISIBLE);
                        m_holder.m_personal_index_comment_area.removeAllViews();
                        for (int i = 0; i < remsgs.size(); ++i) {
                            M_News.M_Remsg remsg = remsgs.get(i);
                            m_addComment(m_holder.m_personal_index_comment_area, remsg);
                        }
                        if (remsgs.size() == 0) {
                            m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                        }
                    }
                } else {
                    m_holder.m_personal_index_comment_area.setVisibility(View.GONE);
                }
            } else {
                m_holder.m_list_personal_index_news_ite_username.setText("");
                m_holder.m_list_personal_index_news_ite_content.setText("");
                m_holder.m_content.setVisibility(View.GONE);
            }

            // m_ml_time holds seconds. The 1000L makes the product a long, which matters because
            // 2,200,000 seconds times 1000 already passes int's maximum of about 2.1 billion.
            m_holder.m_date.setText(formatDate(new Date(info.m_ml_time * 1000L)));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the analytics event, then either prompts a guest to log in or opens a fresh comment
     * popup anchored at the bottom of the screen. The send listener updates only the local model:
     * it finds the item by m_id, appends the typed text as a comment from the current user, raises
     * the count and refreshes. It makes no network call itself.
     */
    private void m_toComment(final String m_id, String m_type, final View v, final LinearLayout m_panent_area) {
        MobclickAgent.onEvent(m_ctx, "news_comment_click");
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder((Activity) m_ctx);
            builder.setMessage("您尚未登录\n登录后，可以继续评论");
            builder.create().show();
        } else {
            m_commentInputPopupWindow = new M_CommentInputPopupWindow(((M_BaseActivity)m_ctx));
            m_commentInputPopupWindow.setM_onSendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The loop keeps the last item whose id matches. If none matches, the changes
                    // go to this new object, which is not in the list, and nothing visible
                    // changes.
                    M_News news = new M_News();
                    for (M_News cur_news : m_news_array) {
                        if (cur_news.m_id.equals(m_id)) {
                            news = cur_news;
                        }
                    }

                    M_News.M_Remsg remsg = new M_News.M_Remsg();
                    remsg.m_login_name = M_AppContext.getM_user().getUsername();
                    remsg.m_member_name = M_AppContext.getM_user().getUsername();
                    remsg.m_nick_name = M_AppContext.getM_user().getNickname();
                    remsg.m_member_id = M_AppContext.getM_user().getM_member_id();
                    remsg.m_message_content = m_commentInputPopupWindow.getM_popup_comment_input_input().getText().toString();

                    // Adding at index size() appends, so the new comment appears last, matching
                    // the order m_addComment draws.
                    news.m_remsg.add(news.m_remsg.size(), remsg);
                    news.m_count_remsg += 1;

                    notifyDataSetChanged();
                }
            });
            // The hide listener is set but has an empty body.
            m_commentInputPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // The popup gets the item id and comment type, with null as the third argument.
            m_commentInputPopupWindow.m_init(m_id, m_type, null);
            // The popup is anchored to the first child of the activity's content root, at bottom
            // center with no offset.
            ViewGroup container = (ViewGroup)((M_BaseActivity)m_ctx).findViewById(android.R.id.content);
            m_commentInputPopupWindow.showAtLocation(container.getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // The keyboard is forced open 500 ms later, posted on the tapped view, rather than
            // right after showAtLocation.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) m_ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        }

    }

    /**
     * Returns the member nickname, or m_member_name when the nickname is null or empty. For
     * example, nick "" and name "abc" give "abc". It declares JSONException though nothing in the
     * body throws it, and that declaration is why convert is wrapped in try.
     */
    public String m_getMyDisplayName(M_News info) throws JSONException {
        String m_nick_name = info.m_member_nick_name;
        if (m_nick_name == null || m_nick_name.length() == 0) {
            m_nick_name = info.m_member_name;
        }
        return m_nick_name;
    }

    /**
     * Same fallback for the friend: m_friend_nick_name, or m_friend_name when it is null or empty.
     */
    public String m_getFriendDisplayName(M_News info) throws JSONException {
        String m_nick_name = info.m_friend_nick_name;
        if (m_nick_name == null || m_nick_name.length() == 0) {
            m_nick_name = info.m_friend_name;
        }
        return m_nick_name;
    }

    /**
     * Commenter name: nickname, or login name when the nickname is null or empty.
     */
    public String m_getCommentDisplayName(M_News.M_Remsg remsg) {
        String m_nick_name = remsg.m_nick_name;
        if (m_nick_name == null || m_nick_name.length() == 0) {
            m_nick_name = remsg.m_login_name;
        }
        return m_nick_name;
    }

    /**
     * Liker name: nickname, or login name when the nickname is null or empty.
     */
    public String m_getZanDisplayName(M_News.M_Zan zan) {
        String m_nick_name = zan.m_nick_name;
        if (m_nick_name == null || m_nick_name.length() == 0) {
            m_nick_name = zan.m_login_name;
        }
        return m_nick_name;
    }


    /**
     * Adds one TextView per comment in the form name:content. Only the name is a clickable span,
     * opening the commenter's personal index with isOthers true. LinkMovementMethod is needed for
     * the span to receive taps, and the link and highlight colors style it.
     */
    public void m_addComment(LinearLayout container, final M_News.M_Remsg m_remsg) {
        TextView text = new TextView(m_ctx);
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setLinkTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        text.setHighlightColor(ContextCompat.getColor(m_ctx, R.color.doc88_light_blue));
        M_NoLineClickSpan span = new M_NoLineClickSpan(){
            @Override
            public void onClick(View view) {
                super.onClick(view);
                MobclickAgent.onEvent(m_ctx, "news_username_click");
                Intent intent = new Intent();
                intent.setClass(m_ctx, M_PersonalIndexActivity.class);
                intent.putExtra("member_id", m_remsg.m_member_id);
                intent.putExtra("isOthers", true);
                m_ctx.startActivity(intent);
            }
        };
        SpannableStringBuilder ssb = new SpannableStringBuilder(m_getCommentDisplayName(m_remsg));

        // The span is set before anything is appended, and EXCLUSIVE_EXCLUSIVE keeps it from
        // growing. So for name "abc" it covers only 0 to 3, and the ":" and message stay plain.
        ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(":");
        // The content goes through M_ImageSpanUtil.handler with this TextView before being
        // appended.
        ssb.append(M_ImageSpanUtil.handler(m_ctx, text, m_remsg.m_message_content));
        text.setText(ssb);
        container.addView(text);
    }

    /**
     * Replaces the like text with all liker names joined by commas, each its own clickable span to
     * that liker's index. For names "a" and "bb" the text is "a,bb": the first span is 0 to 1, the
     * second is 4-2=2 to 4. zans must be non-null. The parent row is hidden when the text is empty
     * and shown otherwise.
     */
    public void m_addZan(TextView container, List<M_News.M_Zan> zans, LinearLayout parent) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (int i = 0; i < zans.size(); ++i) {
            final M_News.M_Zan zan = zans.get(i);
            final String cur_name = m_getZanDisplayName(zan);
            M_NoLineClickSpan span = new M_NoLineClickSpan(){
                @Override
                public void onClick(View view) {
                    super.onClick(view);
                    M_ZLog.log("on zan nickname click");
                    Intent intent = new Intent();
                    intent.setClass(m_ctx, M_PersonalIndexActivity.class);
                    intent.putExtra("member_id", zan.m_member_id);
                    intent.putExtra("isOthers", true);
                    m_ctx.startActivity(intent);
                }
            };
            if (ssb.length() > 0) {
                ssb.append(",");
            }
            ssb.append(cur_name);
            ssb.setSpan(span, ssb.length() - cur_name.length(), ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        container.setMovementMethod(LinkMovementMethod.getInstance());
        container.setLinkTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
        container.setHighlightColor(ContextCompat.getColor(m_ctx, R.color.doc88_light_blue));
        container.setText(ssb);
        // Visibility is changed only when it differs from the wanted value.
        if (ssb.length() == 0) {
            if (parent.getVisibility() != View.GONE)
                parent.setVisibility(View.GONE);
        } else {
            if (parent.getVisibility() != View.VISIBLE)
                parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the current user's like entry, matching login name against username and keeping the
     * last match, then redraws through m_addZan. With no match the list is left as it is and only
     * redrawn.
     */
    public void m_deleteZan(TextView container, List<M_News.M_Zan> zans, LinearLayout parent) {
        M_News.M_Zan zan = null;
        for (int i = 0; i < zans.size(); ++i) {
            M_News.M_Zan z = zans.get(i);
            if (z.m_login_name.equals(M_AppContext.getM_user().getUsername())) {
                // 是我， 则删除
                zan = z;
            }
        }
        if (zan != null) {
            zans.remove(zan);
        }
        m_addZan(container, zans, parent);
    }

    /**
     * Hides all image views first, so a null or empty list leaves none visible. One image shows in
     * the large view, scaled to fit within 600×500 from its stored width and height. Two or more
     * fill up to nine 140×140 center-cropped thumbnails. A tap opens ImageBrowseActivity with full
     * URLs (web root plus file path) and the tapped index.
     */
    public void m_setStateImages(List<M_News.M_Imagepath> imagepaths, ViewHolder m_holder) {
        List<ImageView> list_images = new ArrayList<>();
        list_images.add(m_holder.m_list_personal_index_news_ite_image_1);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_2);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_3);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_4);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_5);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_6);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_7);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_8);
        list_images.add(m_holder.m_list_personal_index_news_ite_image_9);
        for (ImageView image : list_images) {
            image.setVisibility(View.GONE);
        }
        m_holder.m_list_personal_index_news_ite_image_0.setVisibility(View.GONE);
        if (imagepaths == null || imagepaths.size() <= 0) {
            return;
        }
        // The single-image case uses the stored m_width and m_height, so the view is sized before
        // Glide delivers the bitmap, and the gray background fills it meanwhile.
        if (imagepaths.size() == 1) {
            m_holder.m_list_personal_index_news_ite_image_0.setVisibility(View.VISIBLE);
            final List<M_News.M_Imagepath> m_imagepaths = imagepaths;
            m_holder.m_list_personal_index_news_ite_image_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(M_AppContext.getWebRoot()+m_imagepaths.get(0).m_filepath);
                    ImageBrowseActivity.startActivity(m_ctx, list, 0);
                }
            });
            int width = m_imagepaths.get(0).m_width;
            int height = m_imagepaths.get(0).m_height;
            Map<String, Integer> map = M_BitMapUtils.m_scaleSize(width, height, 600, 500);
            // m_scaleSize's result must have "width" and "height" keys. A missing key makes the
            // unboxing throw NullPointerException.
            width = map.get("width");
            height = map.get("height");
            // The cast requires the large image's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) m_holder.m_list_personal_index_news_ite_image_0.getLayoutParams();
            params.width = width;
            params.height = height;
            m_holder.m_list_personal_index_news_ite_image_0.setLayoutParams(params);
            m_holder.m_list_personal_index_news_ite_image_0.setBackgroundResource(R.color.doc88_gray_cc);
            // Glide gets the application context, so the load follows the application's lifecycle
            // rather than the activity's. The override matches the 600×500 bound used for sizing.
            Glide.with(M_AppContext.getAppctx()).load(M_AppContext.getWebRoot()+imagepaths.get(0).m_filepath)
                    .apply(RequestOptions.overrideOf(600, 500)).into(m_holder.m_list_personal_index_news_ite_image_0);
        } else {
            m_holder.m_list_personal_index_news_ite_image_0.setVisibility(View.GONE);
            // Only as many thumbnails as both lists allow are filled. With 12 images, 9 are shown,
            // and tapping the third still sends all 12 URLs with index 2.
            for (int i = 0; i < imagepaths.size() && i < list_images.size(); ++i) {
                list_images.get(i).setVisibility(View.VISIBLE);
                final int finalI = i;
                final List<M_News.M_Imagepath> m_imagepaths = imagepaths;
                list_images.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (M_News.M_Imagepath item : m_imagepaths) {
                            list.add(M_AppContext.getWebRoot()+item.m_filepath);
                        }
                        ImageBrowseActivity.startActivity(m_ctx, list, finalI);
                    }
                });
                Glide.with(M_AppContext.getAppctx()).load(M_AppContext.getWebRoot()+imagepaths.get(i).m_filepath).apply(RequestOptions.centerCropTransform().override(140, 140)).into(list_images.get(i));
            }
        }
    }

    /**
     * Plain field holder filled anew in each convert call and then discarded. The fields map
     * one-to-one to the layout ids looked up there.
     */
    class ViewHolder {
        ImageView m_icon;
        TextView m_icon_text;
        TextView m_list_personal_index_news_ite_username;
        TextView m_list_personal_index_news_ite_content;
        TextView m_list_personal_index_news_ite_friend_name;
        LinearLayout m_content;
        ImageView m_doc_view;
        TextView m_content_text;
        LinearLayout m_list_personal_index_news_ite_image_area;
        ImageView m_list_personal_index_news_ite_image_0;
        ImageView m_list_personal_index_news_ite_image_1;
        ImageView m_list_personal_index_news_ite_image_2;
        ImageView m_list_personal_index_news_ite_image_3;
        ImageView m_list_personal_index_news_ite_image_4;
        ImageView m_list_personal_index_news_ite_image_5;
        ImageView m_list_personal_index_news_ite_image_6;
        ImageView m_list_personal_index_news_ite_image_7;
        ImageView m_list_personal_index_news_ite_image_8;
        ImageView m_list_personal_index_news_ite_image_9;
        TextView m_date;

        LinearLayout m_personal_index_comment_area;
        LinearLayout m_personal_index_comment_area_good_area;
        TextView m_personal_index_comment_area_good_text;
        TextView m_personal_index_botto_comment_txt;
        TextView m_personal_index_botto_good_txt;
        /**
         * Outer container for both the like row and the comment list. convert hides it on each
         * bind and each branch shows it again when it has content.
         */
        View m_personal_index_comment_area_parent;

        ImageView m_personal_index_botto_comment_image;
        ImageView m_personal_index_botto_good_image;
        View m_comment;
        View m_good;
        View m_delete;
    }

    /**
     * Parses text in the shared "MM-dd HH:mm" pattern. With no year in the pattern,
     * SimpleDateFormat fills the year as 1970. A ParseException is rethrown unchanged.
     */
    public static Date parseDate(String date) throws ParseException {
        try {
            return dateFormat.parse(date);
        } catch (ParseException pe) {
            throw pe;
        }
    }

    /**
     * Formats with the shared pattern: two-digit month and day, then 24-hour hour and minute, in
     * the default time zone.
     */
    public static String formatDate(Date date) {
        return dateFormat.format(date);
    }
}
