/*
 * Shows one member's personal page: a collapsing header with avatar, blurred background, nickname,
 * counts and description, above a tab bar and a ViewPager whose fragments come from
 * M_PersonalIndexPagerAdapter. onCreate reads the intent to decide whose page it is. m_loadData
 * then fills the header twice: first from the signed-in user (own page only), then from the
 * M_Doc88Api.m_personal_index_info response. That response sets the shared fields m_user_json,
 * m_is_me, m_is_friend and m_uid, which m_init_bottom_view, onFollowClick, onPrivateMessageClick
 * and m_onShareClick read later. Follow and unfollow requests change m_is_friend and the button
 * label only when the server reports success.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_PersonalIndexPagerAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.fragment.M_PersonalIndexHoldingsFragment;
import com.bravizo.lib.fragment.M_PersonalIndexRecentFragment;
import com.bravizo.lib.fragment.M_PersonalIndexStateFragment;
import com.bravizo.lib.imagebrowser.view.ImageBrowseActivity;
import com.bravizo.lib.util.M_ColorUtil;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.transform.M_BlurTransform;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends M_BaseActivity, which supplies the m_toast helper used when sharing is unavailable.
 */
public class M_PersonalIndexActivity extends M_BaseActivity {
    private TabLayout m_personal_index_tab;
    private ViewPager m_personal_index_pager;
    M_PersonalIndexPagerAdapter m_personalIndexPagerAdapter;
    private View m_personal_index_top_bar;
    private RelativeLayout m_personal_index_top;
    private ImageView m_personal_index_top_bg;
    File m_face_cache;

    /**
     * Header height in pixels, measured lazily by the offset listener; a value of 0 or less means
     * it has not been read yet, so the listener keeps re-reading it until the header has a real
     * height.
     */
    int m_topInfoHeight = 0;
    private ImageView m_personal_index_face;
    private TextView m_personal_index_top_btn_follow_text;
    private TextView m_personal_index_face_text;
    private ImageButton m_personal_index_share;
    private ImageButton m_back;
    private TextView m_personal_index_nickname;

    private TextView m_personal_index_info;
    private TextView m_personal_index_description;
    private Toolbar m_personal_index_toolbar;
    private CollapsingToolbarLayout m_personal_index_collapsing_toolbar;
    private AppBarLayout m_personal_index_appbar;
    /**
     * Id of the member whose page is shown. It is sent to every M_Doc88Api call here and seeds the
     * fallback background colour, so it must be settled before m_loadData runs.
     */
    private String m_member_id = "";
    /**
     * True when the caller opened someone else's page; false means the page is the signed-in
     * user's own.
     */
    private boolean m_isOthers = false;
    private View m_personal_index_top_btn;
    private TextView m_personal_index_doc_count,m_personal_index_friend_count,m_personal_index_view_count;
    /**
     * Starts as 1 and is overwritten by the server's "is_me" value. Until the info response
     * arrives, share logic therefore treats the page as the user's own.
     */
    private int m_is_me = 1;
    /**
     * Parsed info response; it stays null until a response parses. m_onShareClick reads it only
     * when m_is_me is not 1, and m_is_me changes only after this field is assigned.
     */
    JSONObject m_user_json;
    /**
     * 0 means not followed and any other value means followed; m_init_bottom_view tests != 0 while
     * onFollowClick tests == 0.
     */
    public int m_is_friend = 0;
    /**
     * Server "uid" that is appended to M_AppContext.m_webRoot to build the share link; while it is
     * null, sharing only shows a toast.
     */
    public String m_uid = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_index);
        m_initView();
        // A single-space title keeps the collapsing toolbar from drawing its own title; the
        // nickname is shown in a separate TextView that this listener recolours.
        m_personal_index_collapsing_toolbar.setTitle(" ");
        // Fade in the top bar and switch icon/text colors as the header collapses
        m_personal_index_appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header is measured on the first callback where it has a positive height, and
                // that value is then reused for every later offset.
                if (m_topInfoHeight <= 0) {
                    m_topInfoHeight = m_personal_index_top.getHeight();
                }

                // The offset is scaled by 1.5 so the bar reaches the switch points sooner. For
                // example, scrolling 200px gives 300, which is compared with the header height.
                int verticalOffsetTemp = (int) (Math.abs(verticalOffset) * 1.5);

                // The white colour, the scaled offset and the header height go to
                // M_ColorUtil.m_getAlpheColor, which derives the bar background from how far the
                // header has collapsed.
                m_personal_index_top_bar.setBackgroundColor(M_ColorUtil.m_getAlpheColor(
                        ContextCompat.getColor(M_PersonalIndexActivity.this, R.color.white),
                        verticalOffsetTemp, m_topInfoHeight));

                // Dark icons and text are used once the scaled offset passes half the header. With
                // a 400px header, a raw offset of 200 scales to 300 > 200 and gives dark icons,
                // while a raw offset of 100 scales to 150 and keeps the white ones.
                if (verticalOffsetTemp > m_topInfoHeight * 0.5) {
                    m_back.setImageResource(R.mipmap.icon_back);
                    m_personal_index_nickname.setTextColor(ContextCompat.getColor(M_PersonalIndexActivity.this, R.color.doc88_gray_33));
                    m_personal_index_share.setImageResource(R.mipmap.icon_share_black_64);
                } else {
                    m_back.setImageResource(R.mipmap.icon_back_white);
                    m_personal_index_nickname.setTextColor(ContextCompat.getColor(M_PersonalIndexActivity.this, R.color.white));
                    m_personal_index_share.setImageResource(R.mipmap.icon_share_white_64);
                }
            }
        });

        m_member_id = getIntent().getStringExtra("member_id");
        m_isOthers = getIntent().getBooleanExtra("isOthers", false);
        // The follow/message buttons start visible only for other members; m_init_bottom_view
        // later applies the server's is_me and the default-user check.
        if (m_isOthers) {
            m_personal_index_top_btn.setVisibility(View.VISIBLE);
        } else {
            m_personal_index_top_btn.setVisibility(View.GONE);
            // On the own page the "member_id" extra is ignored and the signed-in user's id is used
            // instead.
            m_member_id = M_AppContext.getM_user().getM_member_id();
        }

        // The request is asynchronous, so the pager below is set up before any profile data
        // arrives.
        m_loadData();

        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not recreate their fragments.
        m_personal_index_pager.setOffscreenPageLimit(3);
        getWindowManager().getDefaultDisplay().getHeight();
        m_personalIndexPagerAdapter = new M_PersonalIndexPagerAdapter(getSupportFragmentManager());
        m_personal_index_pager.setAdapter(m_personalIndexPagerAdapter);
        // The tabs take their labels from the adapter's page titles, so this call must follow
        // setAdapter.
        m_personal_index_tab.setupWithViewPager(m_personal_index_pager);
    }

    /**
     * Must run right after setContentView, because every other method here dereferences these view
     * fields without null checks.
     */
    private void m_initView() {
        m_personal_index_tab = findViewById(R.id.personal_index_tab);
        m_personal_index_pager = findViewById(R.id.personal_index_pager);
        m_personal_index_top_bar = findViewById(R.id.personal_index_top_bar);
        m_personal_index_top = findViewById(R.id.personal_index_top);
        m_personal_index_top_bg = findViewById(R.id.personal_index_top_bg);
        m_personal_index_face = findViewById(R.id.personal_index_face);
        m_personal_index_face_text = findViewById(R.id.personal_index_face_text);
        m_personal_index_top_btn = findViewById(R.id.personal_index_top_btn);
        m_personal_index_top_btn_follow_text = findViewById(R.id.personal_index_top_btn_follow_text);
        m_personal_index_share = findViewById(R.id.personal_index_share);
        m_back = findViewById(R.id.back);
        m_personal_index_nickname = findViewById(R.id.personal_index_nickname);
        m_personal_index_info = findViewById(R.id.personal_index_info);
        m_personal_index_description = findViewById(R.id.personal_index_description);
        m_personal_index_toolbar = findViewById(R.id.personal_index_toolbar);
        m_personal_index_collapsing_toolbar = findViewById(R.id.personal_index_collapsing_toolbar);
        m_personal_index_appbar = findViewById(R.id.personal_index_appbar);
        m_personal_index_view_count = findViewById(R.id.personal_index_view_count);
        m_personal_index_doc_count = findViewById(R.id.personal_index_doc_count);
        m_personal_index_friend_count = findViewById(R.id.personal_index_friend_count);

        findViewById(R.id.personal_index_top_btn_follow).setOnClickListener(this::onFollowClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_index_share).setOnClickListener(this::m_onShareClick);
        findViewById(R.id.personal_index_top_btn_message).setOnClickListener(this::onPrivateMessageClick);
    }

    private void m_loadData() {
        if (!m_isOthers) {
            // On the own page, the header is painted at once from the cached signed-in user so it
            // is not blank while the info request is in flight.
            M_FaceUtil.m_setFace(this, M_AppContext.getM_user().getHead_icon(), M_AppContext.getM_user().getNickname(), M_AppContext.getM_user().getM_member_id(), m_personal_index_face, m_personal_index_face_text);
            m_personal_index_face.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imageIds = new ArrayList<String>();
                    // The viewer gets the head icon path with the "b.jpg" suffix, while the
                    // blurred background below uses the "s.jpg" suffix of the same path.
                    imageIds.add(M_AppContext.getWebRoot() + M_AppContext.getM_user().getHead_icon() + "b.jpg");
                    ImageBrowseActivity.startActivity(M_PersonalIndexActivity.this, imageIds, 0);
                }
            });

            String facePath_S = M_AppContext.getWebRoot() + M_AppContext.getM_user().getHead_icon() + "s.jpg";
            // Both branches set the member-derived colour background and copy the header's current
            // height onto the background view. Only a non-empty head icon adds the blurred Picasso
            // image, which draws over that colour once it loads.
            if (M_AppContext.getM_user().getHead_icon().length() == 0) {
                m_personal_index_top_bg.setBackgroundResource(M_FaceUtil.m_getColorId(m_member_id));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_personal_index_top_bg.getLayoutParams();
                layoutParams.height = m_personal_index_top.getHeight();
                m_personal_index_top_bg.setLayoutParams(layoutParams);
            } else {
                m_personal_index_top_bg.setBackgroundResource(M_FaceUtil.m_getColorId(m_member_id));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_personal_index_top_bg.getLayoutParams();
                layoutParams.height = m_personal_index_top.getHeight();
                m_personal_index_top_bg.setLayoutParams(layoutParams);
                Picasso.with(M_PersonalIndexActivity.this).load(facePath_S).transform(new M_BlurTransform()).into(m_personal_index_top_bg);
            }
        }

        // On success this overwrites what the own-page branch set, including the face click
        // listener, with server data for m_member_id.
        M_Doc88Api.m_personal_index_info(m_member_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                M_ZLog.log("index_info = " + response);
                try {
                    m_user_json = new JSONObject(response);
                    M_ZLog.log("--------json---------" + m_user_json.toString());
                    m_personal_index_nickname.setText(M_JsonUtil.m_getString(m_user_json, "nick_name"));
                    // Joins gender, province and city with dots; for values a, b and c the line
                    // reads "a.b.c", and empty values leave adjacent dots.
                    m_personal_index_info.setText(M_JsonUtil.m_getString(m_user_json, "gender") + "." + M_JsonUtil.m_getString(m_user_json, "province") + "." + M_JsonUtil.m_getString(m_user_json, "city"));
                    m_personal_index_description.setText(M_JsonUtil.m_getString(m_user_json, "info"));
                    m_personal_index_view_count.setText(M_JsonUtil.m_getString(m_user_json, "view_count") + "");
                    m_personal_index_doc_count.setText(M_JsonUtil.m_getString(m_user_json, "doc_count") + "");
                    m_personal_index_friend_count.setText(M_JsonUtil.m_getString(m_user_json, "friend_count") + "");
                    // These three fields must be set before m_init_bottom_view, and before any
                    // click handler that reads them.
                    m_is_me = M_JsonUtil.m_getInt(m_user_json, "is_me");
                    m_is_friend = M_JsonUtil.m_getInt(m_user_json, "is_friend");
                    m_uid = M_JsonUtil.m_getString(m_user_json, "uid");
                    // The face now comes from the response's "face" field rather than the cached
                    // user, and the click listener registered here replaces any earlier one.
                    M_FaceUtil.m_setFace(M_PersonalIndexActivity.this, M_JsonUtil.m_getString(m_user_json, "face"), M_JsonUtil.m_getString(m_user_json, "nick_name"), m_member_id, m_personal_index_face, m_personal_index_face_text);
                    m_personal_index_face.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                ArrayList<String> imageIds = new ArrayList<>();
                                // The face path is re-read from m_user_json at click time, so the
                                // viewer shows whatever the latest response held.
                                imageIds.add(M_AppContext.getWebRoot() + M_JsonUtil.m_getString(m_user_json, "face") + "b.jpg");
                                ImageBrowseActivity.startActivity(M_PersonalIndexActivity.this, imageIds, 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Runs only after m_is_me and m_is_friend hold server values; if parsing fails
                    // earlier, the buttons keep the visibility set in onCreate.
                    m_init_bottom_view();

                    String facePath_S = M_AppContext.getWebRoot() + M_JsonUtil.m_getString(m_user_json, "face") + "s.jpg";
                    // Same background rule as the own-page branch: colour always, and the blurred
                    // image only when the face path is non-empty.
                    if (M_JsonUtil.m_getString(m_user_json, "face").length() == 0) {
                        m_personal_index_top_bg.setBackgroundResource(M_FaceUtil.m_getColorId(m_member_id));
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_personal_index_top_bg.getLayoutParams();
                        layoutParams.height = m_personal_index_top.getHeight();
                        m_personal_index_top_bg.setLayoutParams(layoutParams);
                    } else {
                        m_personal_index_top_bg.setBackgroundResource(M_FaceUtil.m_getColorId(m_member_id));
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_personal_index_top_bg.getLayoutParams();
                        layoutParams.height = m_personal_index_top.getHeight();
                        m_personal_index_top_bg.setLayoutParams(layoutParams);
                        Picasso.with(M_PersonalIndexActivity.this).load(facePath_S).transform(new M_BlurTransform()).into(m_personal_index_top_bg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                // On network failure only the colour background is applied and sized; the header
                // text stays as the layout or the own-page branch left it.
                m_personal_index_top_bg.setBackgroundResource(M_FaceUtil.m_getColorId(m_member_id));
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_personal_index_top_bg.getLayoutParams();
                layoutParams.height = m_personal_index_top.getHeight();
                m_personal_index_top_bg.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Order of checks: is_me hides the buttons outright; otherwise the label follows m_is_friend,
     * and a default user hides them even after they were made visible.
     */
    private void m_init_bottom_view() {
        if (m_is_me == 1) {
            m_personal_index_top_btn.setVisibility(View.GONE);
        } else {
            m_personal_index_top_btn.setVisibility(View.VISIBLE);
            if (m_is_friend != 0) {
                m_personal_index_top_btn_follow_text.setText("已关注");
            } else {
                m_personal_index_top_btn_follow_text.setText("关注Ta");
            }
            if (M_AppContext.isDefaultUser()) {
                m_personal_index_top_btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles follow state. When m_is_friend is 0 a follow request is sent directly; otherwise a
     * confirm dialog guards the unfollow. The server message is toasted in every parsed case, but
     * state and label change only when "result" is 1.
     */
    public void onFollowClick(View v) {
        MobclickAgent.onEvent(this, "person_index_follow_btn_click");
        if (m_is_friend == 0) {
            M_Doc88Api.m_follow(m_member_id, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        M_Toast.showToast(M_PersonalIndexActivity.this, json.getString("message"), Toast.LENGTH_SHORT);
                        if (json.getInt("result") == 1) {
                            m_is_friend = 1;
                            m_personal_index_top_btn_follow_text.setText("已关注");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    M_Toast.showToast(M_PersonalIndexActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                }
            });
        } else {
            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
            builder.setTitle("提示").setMessage("确定不再关注TA了吗？")
                    .setPositiveButton("取消关注", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed as soon as the request starts, and the label
                            // updates later from the callback.
                            M_Doc88Api.m_cancel_follow(m_member_id, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.getInt("result") == 1) {
                                            m_is_friend = 0;
                                            m_personal_index_top_btn_follow_text.setText("关注Ta");
                                        }
                                        M_Toast.showToast(M_PersonalIndexActivity.this, json.getString("message"), Toast.LENGTH_SHORT);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    M_Toast.showToast(M_PersonalIndexActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                            dialog.dismiss();
                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Passes the member id, the nickname as currently displayed (empty until loaded) and the
     * current follow flag to the message screen.
     */
    public void onPrivateMessageClick(View v) {
        MobclickAgent.onEvent(this, "person_index_message_btn_click");
        Intent intent = new Intent(this, M_PersonalMessageDetailActivity.class);
        intent.putExtra("friend_id", m_member_id);
        intent.putExtra("friend_name", m_personal_index_nickname.getText());
        intent.putExtra("is_friend", m_is_friend);
        startActivity(intent);
    }

    private void m_goBack(View v) {
        finish();
    }

    /**
     * Picks the share image: on the own page it uses the signed-in user's head icon, and for
     * others the response's "face". When that path is empty, defaultFace stays true and the
     * bundled logo is shared instead.
     */
    private void m_onShareClick(View view) {
        MobclickAgent.onEvent(getApplicationContext(), "personal_my_index_share_click");

        boolean defaultFace = true;
        String faceUrlPath = "";
        if (m_is_me == 1) {
            if (M_AppContext.getM_user().getHead_icon() != null && M_AppContext.getM_user().getHead_icon().length() != 0) {
                faceUrlPath = M_AppContext.getWebRoot() + M_AppContext.getM_user().getHead_icon() + "b.jpg";
                defaultFace = false;
            }
        } else {
            try {
                if (M_JsonUtil.m_getString(m_user_json, "face").length() != 0) {
                    faceUrlPath = M_AppContext.getWebRoot() + M_JsonUtil.m_getString(m_user_json, "face") + "b.jpg";
                    defaultFace = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // m_uid is set only by a parsed info response, so before one arrives (or after a failure)
        // sharing is refused with a toast.
        if (m_uid != null) {
            String shareUrl = M_AppContext.m_webRoot + m_uid;
            // Both branches substitute the same fixed text when the description is empty. The
            // default-face case passes a bundled UMImage with the "friend" tag, and the other case
            // passes the face URL with the "index" tag.
            if (defaultFace) {
                String shareDescription = m_personal_index_description.getText().toString();
                if (shareDescription.length() == 0) {
                    shareDescription = "Ta还没有写自我介绍";
                }
                M_ShareUitls.m_share(m_personal_index_nickname.getText().toString(), shareDescription, new UMImage(this, R.mipmap.icon_default_logo), shareUrl, this, "friend", -1);
            } else {
                String shareDescription = m_personal_index_description.getText().toString();
                if (shareDescription.length() == 0) {
                    shareDescription = "Ta还没有写自我介绍";
                }
                M_ShareUitls.m_share(m_personal_index_nickname.getText().toString(), shareDescription, faceUrlPath, shareUrl, this, "index", -1);
            }
        } else {
            m_toast("由于系统升级，暂时无法分享");
        }

    }

    /**
     * The static m_destory calls on the three fragment classes run before super.onDestroy, while
     * the activity is still alive.
     */
    @Override
    protected void onDestroy() {
        M_PersonalIndexHoldingsFragment.m_destory();
        M_PersonalIndexRecentFragment.m_destory();
        M_PersonalIndexStateFragment.m_destory();
        super.onDestroy();
    }

}
