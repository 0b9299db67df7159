/*
 * Shows a full-width bottom sheet of share targets over an M_BaseActivity and routes each button
 * to m_share. m_share either hands an image to the UMeng ShareAction, starts
 * M_NewsPublishActivity, or shows a code-share dialog. The caller stores the url, text, image path
 * and title through m_init before showing the window, and m_share reads those fields at tap time.
 * Every button and a tap above the share board close through super.dismiss() after calling the
 * hide listener with the tapped view, so the overriding dismiss() with its null-view call runs
 * only for the other closes.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_NewsPublishActivity;
import com.bravizo.lib.dialog.M_CodeShareDialog;
import com.bravizo.lib.dialog.M_CodeShareDialog2;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.ArrayList;

public class M_ShareTextPopupWindow extends PopupWindow {

    /**
     * Default target, replaced by m_init. In this class only the two code-share dialogs read it.
     */
    private String m_url = "http://www.sharebooks.example/app/book-";
    /**
     * Empty until m_init. Sent as the publish text and as the shared image's description.
     */
    private String m_content = "";
    /**
     * Path of a local image file. The plain share branch wraps it in a File, so it has to be set
     * through m_init before a platform button is tapped.
     */
    private String m_image;
    private String m_title;
    /**
     * Chooses the code-share dialog. When non-null, M_CodeShareDialog2 receives it together with
     * the title and m_count; when null, M_CodeShareDialog is used.
     */
    private String m_from;
    private M_BaseActivity m_ctx;
    private View m_shareView;
    /**
     * The buttons and the outside-tap handler call this with the tapped view; other closes reach
     * it through dismiss() with null, so it must accept a null view.
     */
    private View.OnClickListener m_onHideClickListener;
    /**
     * Page count that only M_CodeShareDialog2 receives.
     */
    private int m_count;

    public M_ShareTextPopupWindow(final M_BaseActivity m_ctx) {
        super(m_ctx);
        this.m_ctx = m_ctx;
        final LayoutInflater inflater = (LayoutInflater) m_ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root's layout params from XML are not applied; the
        // window size is set explicitly below instead.
        m_shareView = inflater.inflate(R.layout.popup_share_text, null);
        m_initView(m_shareView);
        setContentView(m_shareView);

        // Full screen width, and as tall as the layout needs.
        setWidth(RelativeLayout.LayoutParams.FILL_PARENT);
        setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

        // A focusable window takes key input, such as back, ahead of the activity.
        setFocusable(true);

        setAnimationStyle(R.style.botto_popup_animation_style);
        // Transparent, so only the layout's own board is drawn over the activity.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The root view covers the area above the share board, so an ACTION_UP above the board's
        // top counts as a tap outside. For example, with the board top at 600 px, lifting at y=420
        // closes the window and lifting at y=650 does not. The comparison only holds while the
        // board is a direct child of the root. Returning true consumes every touch on the root.
        m_shareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = m_shareView.findViewById(R.id.popup_share_board).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        if (null != m_onHideClickListener) {
                            m_onHideClickListener.onClick(v);
                        }
                        // super.dismiss() skips the override below, so the hide listener is called
                        // once, with the root view rather than null.
                        M_ShareTextPopupWindow.super.dismiss();
                    }
                }
                return true;
            }
        });

        m_shareView.findViewById(R.id.popup_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                // Closes without sharing, again bypassing the override so the listener is not
                // called a second time with null.
                M_ShareTextPopupWindow.super.dismiss();
            }
        });

        m_shareView.findViewById(R.id.popup_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty tag sends this tap to the UMeng branch of m_share with the WeChat
                // platform.
                m_share("", SHARE_MEDIA.WEIXIN);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });

        m_shareView.findViewById(R.id.popup_share_weixin_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same path as the WeChat button, but with the moments platform.
                m_share("", SHARE_MEDIA.WEIXIN_CIRCLE);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.QQ);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });

        m_shareView.findViewById(R.id.popup_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.QZONE);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });

        m_shareView.findViewById(R.id.popup_share_doc88).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag, not the platform, selects the branch here: this tag starts
                // M_NewsPublishActivity, and the QZONE value is never read.
                m_share("umeng_sharebutton_doc88", SHARE_MEDIA.QZONE);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });

        m_shareView.findViewById(R.id.popup_share_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tag makes m_share show a code-share dialog, and the platform argument is
                // again ignored.
                m_share("umeng_sharebutton_code", SHARE_MEDIA.QZONE);
                if (null != m_onHideClickListener) {
                    m_onHideClickListener.onClick(v);
                }
                M_ShareTextPopupWindow.super.dismiss();
            }
        });
    }

    /**
     * Stores the values m_share reads on the next tap. This is the only place that sets m_image
     * and m_title, so call it before showing the window.
     */
    public void m_init(String url, String content, String shareImg, String title){
        m_url = url;
        m_content = content;
        m_image = shareImg;
        m_title = title;
    }

    /**
     * Replaces any earlier listener. See the field comment for the view it receives.
     */
    public void setM_onHideClickListener(View.OnClickListener m_onHideClickListener) {
        this.m_onHideClickListener = m_onHideClickListener;
    }

    /**
     * Branches on shareTag. The publish tag starts M_NewsPublishActivity with m_content and a list
     * holding m_image. The code tag shows a dialog with m_url. Any other tag, including the empty
     * one the platform buttons pass, shares m_image to type. shareTag must not be null, because
     * equals is called on it.
     */
    public void m_share(String shareTag, SHARE_MEDIA type){
        //通过获取U盟提供的监听回调来触发自己的需求
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                M_ZLog.log("UMshare:share start");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                M_ZLog.log("UMshare:share success");
                M_Toast.showToast(m_ctx, share_media + " 分享成功啦", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                M_ZLog.log("UMshare:share error");
                M_Toast.showToast(m_ctx, share_media + " 分享失败啦", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                M_ZLog.log("UMshare:share cancel");
                M_Toast.showToast(m_ctx, share_media + " 分享取消了", Toast.LENGTH_SHORT);
            }
        };

        if(shareTag.equals("umeng_sharebutton_doc88")){
            Intent intent = new Intent(m_ctx, M_NewsPublishActivity.class);
            intent.putExtra("content",m_content);

            // A raw ArrayList makes putExtra pick its Serializable overload; the extra is stored
            // under "file_list".
            ArrayList list = new ArrayList<>();
            list.add(m_image);
            intent.putExtra("file_list", list);
            // 727 is the request code this activity receives in onActivityResult when the publish
            // screen finishes.
            m_ctx.startActivityForResult(intent, 727);
        }else if(shareTag.equals("umeng_sharebutton_code")){
            if(m_from != null){
                // Used only when m_from is non-null, and it is given no close button here.
                M_CodeShareDialog2.Builder ibuilder = new M_CodeShareDialog2.Builder(m_ctx);
                ibuilder.setMessage(m_url);
                ibuilder.setFrom(m_from);
                ibuilder.setTitle(m_title);
                ibuilder.setPageCount(m_count);
                ibuilder.create().show();
            } else{
                M_CodeShareDialog.Builder ibuilder = new M_CodeShareDialog.Builder(m_ctx);
                ibuilder.setMessage(m_url);
                // This dialog gets a close button that just dismisses it.
                ibuilder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                ibuilder.create().show();
            }
        }else{
            // new File throws NullPointerException on a null path, so m_init must have supplied
            // m_image before this branch runs.
            UMImage image = new UMImage(m_ctx, new File(m_image));
            image.compressStyle = UMImage.CompressStyle.QUALITY;

            image.setTitle(m_title);
            image.setDescription(m_content);
            // Sends the image to the platform in type, with m_title as its title and m_content as
            // its description. Start, result, error and cancel come back to umShareListener, which
            // logs each one and shows a toast for all but start.
            new ShareAction(m_ctx).setPlatform(type)
                    .withMedia(image)
                    .setCallback(umShareListener)
                    .share();
        }
    }

    private void m_initView(View v){
    }


    /**
     * Close paths that do not notify the hide listener themselves end here. If a hide listener is
     * set, it gets a call with a null view after the window is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (null != m_onHideClickListener) {
            m_onHideClickListener.onClick(null);
        }
    }
}
