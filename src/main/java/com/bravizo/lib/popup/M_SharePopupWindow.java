/*
 * Shows a full-width share sheet anchored at the bottom of the screen. Its buttons either post a
 * web link through the Umeng ShareAction API or open a code-share dialog. Callers fill the shared
 * fields with an m_init overload before showing the window: link, description, title, and a
 * thumbnail or thumbnail URL, plus an optional source label and page count. Each button goes
 * through the three-argument m_share, which first resolves m_image, possibly after an asynchronous
 * download, and then hands off to the two-argument m_share to dispatch. Handlers notify the hide
 * listener and then call super.dismiss(), so the overridden dismiss() does not notify it a second
 * time.
 */
package com.bravizo.lib.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_CodeShareDialog;
import com.bravizo.lib.dialog.M_CodeShareDialog2;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import okhttp3.Request;

public class M_SharePopupWindow extends PopupWindow {
    private Context m_ctx;
    private View m_shareView;
    private View.OnClickListener m_onHideClickListener;
    /**
     * Thumbnail for the web share. When it is null, the three-argument m_share resolves it first.
     * Once set, later shares reuse it until the String m_init overload clears it.
     */
    private UMImage m_image;
    private String m_title;
    /**
     * Default link, used until an m_init overload replaces it. It is also the message shown by
     * both code-share dialogs.
     */
    private String m_url = "http://www.docshare.example/app/book-";
    private String m_image_url;
    private String m_content = "";
    /**
     * Only the six-argument m_init overloads set these. A non-null m_from selects
     * M_CodeShareDialog2, and m_count becomes its page count.
     */
    private int m_count;
    private String m_from;

    public M_SharePopupWindow(final M_BaseActivity context) {
        super(context);
        m_ctx = context;
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the XML root's layout params, so width and height are
        // set explicitly below.
        m_shareView = inflater.inflate(R.layout.popup_share, null);
        setContentView(m_shareView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.botto_popup_animation_style);
        // A non-null background lets the window handle back-key and outside dismissal; a
        // transparent one keeps the layout's own appearance.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_initView(m_shareView);
        m_shareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A release above the board's top edge counts as a tap on the empty area and
                // closes the sheet. For example, with the board top at 600 px, a release at y=420
                // closes it and a release at y=700 does not. The handler returns true, so it
                // consumes every touch on the root.
                int height = m_shareView.findViewById(R.id.popup_share_board).getTop();
                int y = (int)event.getY();
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y < height){
                        if(m_onHideClickListener != null){
                            m_onHideClickListener.onClick(v);
                        }
                        // The parent's dismiss is called here because the listener has already
                        // been notified with the real view; the override would notify it again
                        // with null.
                        M_SharePopupWindow.super.dismiss();
                    }
                }
                return true;
            }
        });
        m_shareView.findViewById(R.id.popup_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty id makes the two-argument m_share post a web share. If a thumbnail
                // download is pending, the share runs later from the download callback, after the
                // sheet has already closed.
                m_share("", SHARE_MEDIA.WEIXIN, m_image_url);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_weixin_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.WEIXIN_CIRCLE, m_image_url);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.QQ, m_image_url);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.QZONE, m_image_url);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_doc88).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This id makes the two-argument m_share take its no-op branch, and the platform
                // argument is unused there.
                m_share("umeng_sharebutton_doc88", SHARE_MEDIA.QZONE, m_image_url);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
        m_shareView.findViewById(R.id.popup_share_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes straight to the two-argument m_share, skipping thumbnail resolution,
                // because the code dialogs read only m_url, m_from, m_title and m_count.
                m_share("umeng_sharebutton_code", SHARE_MEDIA.QZONE);
                if (m_onHideClickListener != null) {
                    m_onHideClickListener.onClick(v);
                }
                M_SharePopupWindow.super.dismiss();
            }
        });
    }

    private void m_initView(View sharelayout) {
    }

    /**
     * m_from and m_count persist across later four-argument m_init calls, because those overloads
     * never reset them.
     */
    public void m_init(String url, String content, UMImage image, String title, String from, int count){
        m_from = from;
        m_count = count;
        m_init(url, content, image, title);
    }

    /**
     * m_image_url is left as it was. If image is null, the next share downloads whatever URL an
     * earlier String overload stored.
     */
    public void m_init(String url, String content, UMImage image, String title){
        m_url = url;
        m_content = content;
        m_image = image;
        m_title = title;
    }

    public void m_init(String url, String content, String imageurl, String title, String from, int count){
        m_from = from;
        m_count = count;
        m_init(url, content, imageurl, title);
    }

    /**
     * m_image is reset here, so the next share resolves its thumbnail from imageurl.
     */
    public void m_init(String url, String content, String imageurl, String title){
        m_url = url;
        m_content = content;
        m_image = null;
        m_image_url = imageurl;
        m_title = title;
    }

    /**
     * Close paths that do not notify the listener themselves reach this, and the listener gets a
     * null view, so its handler must accept null.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (m_onHideClickListener != null) {
            m_onHideClickListener.onClick(null);
        }
    }

    /**
     * Holds a single listener; each call replaces the previous one, and null turns notification
     * off.
     */
    public void setM_onHideClickListener(View.OnClickListener onHideClickListener){
        m_onHideClickListener = onHideClickListener;
    }

    public void m_share(final String id, final SHARE_MEDIA platform, final String imageurl) {
        // Resolution order: a cached m_image is used first, otherwise the image is downloaded from
        // imageurl, otherwise the bundled default logo is used.
        if(m_image == null){
            if(imageurl != null){
                M_Toast.showToast(m_ctx, "请稍候", Toast.LENGTH_SHORT);
                // The file name includes the current time in milliseconds, so successive downloads
                // into the same cache directory get distinct names.
                String dir2 = M_FileService.makeFileDir(M_AppContext.getSavePath() + File.separator + "docshare" + File.separator + "cache" + File.separator + "image" + File.separator);
                M_AppContext.getOkHttpUtils().download(imageurl, dir2, "share_image_" + System.currentTimeMillis() + ".png", new M_RequestCallBack<File>() {
                    @Override
                    public void onSuccess(File path) {
                        // Storing the result lets later shares reuse the downloaded file instead
                        // of downloading again.
                        m_image = new UMImage(m_ctx, path);
                        m_share(id, platform);
                    }
                    @Override
                    public void onFailure(Exception e, Request request) {
                        // A failed download still shares, falling back to the default logo as the
                        // thumbnail.
                        m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
                        m_share(id, platform);
                    }
                });
            }else{
                m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
                m_share(id, platform);
            }
        }else{
            m_share(id, platform);
        }
    }

    public void m_share(final String id, final SHARE_MEDIA platform) {
        // The callbacks only show a toast naming the platform; onStart does nothing.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                M_Toast.showToast(m_ctx, platform + " 分享成功啦", Toast.LENGTH_SHORT);
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                M_Toast.showToast(m_ctx, platform + " 分享失败啦", Toast.LENGTH_SHORT);
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
                M_Toast.showToast(m_ctx, platform + " 分享取消了", Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        };
        // id must be non-null, since equals is called on it. The first id does nothing, the code
        // id opens a dialog, and any other id, including the empty string the share buttons pass,
        // posts a web share.
        if(id.equals("umeng_sharebutton_doc88")){
            // this button shares nothing
        }else if(id.equals("umeng_sharebutton_code")){
            // With a source label set, the richer dialog also shows the title and page count.
            // Otherwise the basic dialog shows only the link and a close button.
            if(m_from != null){
                M_CodeShareDialog2.Builder builder = new M_CodeShareDialog2.Builder(m_ctx);
                builder.setMessage(m_url);
                builder.setFrom(m_from);
                builder.setTitle(m_title);
                builder.setPageCount(m_count);
                builder.create().show();
            }else{
                M_CodeShareDialog.Builder builder = new M_CodeShareDialog.Builder(m_ctx);
                builder.setMessage(m_url);
                builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }else{
            // Fields are read when this runs; after a download, that is when the callback fires,
            // not when the button was tapped.
            UMWeb web = new UMWeb(m_url);
            web.setTitle(m_title);
            web.setThumb(m_image);
            web.setDescription(m_content);
            new ShareAction((Activity) m_ctx).setPlatform(platform)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share();
        }
    }
}
