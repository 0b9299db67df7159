/*
 * Builds the screen shown after a document's last page: a full-screen inflated layout with share
 * buttons, the owner's name and avatar, and a download or purchase panel. It implements
 * M_MuPDFView so it can take a page's place, but nearly all of those view methods do nothing.
 * Callers fill it through m_init (share data), m_initMemberInfo (a profile fetched from the
 * server) and m_initDownloadInfo (button and price text). A share click runs m_share, which first
 * resolves a thumbnail by downloading m_image_url or falling back to the default logo. It then
 * hands a web link to the share library, and the thumbnail stays cached in m_image for later
 * clicks.
 */
package com.bravizo.reader.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_PersonalIndexActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_CodeShareDialog;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ReaderLastPage extends RelativeLayout implements M_MuPDFView {

    /**
     * Held as a plain Context but cast where it is used: m_share needs an Activity for ShareAction
     * and the doc88 circle button needs an M_MuPDFActivity, so any other context throws
     * ClassCastException at those points.
     */
    Context m_ctx;
    /**
     * Default share link, kept only until an m_init overload with arguments replaces it.
     */
    private String m_url = "http://www.docreader.example/app/book-";
    private String m_content = "";
    /**
     * Set only by the String-image m_init overloads; the platform buttons pass it to m_share so it
     * can be downloaded.
     */
    private String m_image_url;
    /**
     * Cached thumbnail; once non-null, m_share reuses it and never downloads again, and only the
     * UMImage m_init overloads replace it.
     */
    private UMImage m_image;
    private String m_title;
    /**
     * True exactly when the password given to m_init was non-null.
     */
    private boolean m_is_private_doc;
    private String m_private_password;

    /**
     * When true, m_initDownloadInfo leaves the price area hidden whatever the opt code.
     */
    private boolean m_is_task;


    /**
     * Root of the inflated layout; every findViewById in this class goes through it.
     */
    View m_reader_last_page;

    public M_ReaderLastPage(Context context) {
        super(context);
        m_ctx = context;
        m_initView();
    }

    public M_ReaderLastPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_ctx = context;
        m_initView();
    }

    public M_ReaderLastPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_ctx = context;
        m_initView();
    }

    public boolean isM_is_task() {
        return m_is_task;
    }

    public void setM_is_task(boolean m_is_task) {
        this.m_is_task = m_is_task;
    }

    private void m_initView() {
        LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view carries no layout params until addView below
        // gives it the RelativeLayout defaults.
        m_reader_last_page = inflater.inflate(R.layout.view_reader_last_page, null);
        addView(m_reader_last_page);
        // Must come after addView, because before it getLayoutParams would return null. The copied
        // params are then centred and stretched to the full screen size from M_ScreenUtils.
        LayoutParams layoutParams = new LayoutParams(m_reader_last_page.getLayoutParams());
        layoutParams.addRule(CENTER_IN_PARENT);
        Point size = M_ScreenUtils.getScreenSize(m_ctx);
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        m_reader_last_page.setLayoutParams(layoutParams);
        // Each of the three platform buttons calls m_share with an empty type, which lands in the
        // web-link branch. It also passes m_image_url, which stays null unless a String-image
        // m_init has run.
        m_reader_last_page.findViewById(R.id.popup_share_weixin_circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.WEIXIN_CIRCLE, m_image_url);
            }
        });
        m_reader_last_page.findViewById(R.id.popup_share_weixin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.WEIXIN, m_image_url);
            }
        });
        m_reader_last_page.findViewById(R.id.popup_share_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                m_share("", SHARE_MEDIA.QQ, m_image_url);
            }
        });
        // Hands the click straight to the host activity, so this only works when the context is an
        // M_MuPDFActivity.
        m_reader_last_page.findViewById(R.id.popup_share_doc88_circle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((M_MuPDFActivity)m_ctx).m_shareToDoc88Circle();
            }
        });
    }

    /**
     * Fetches the member's profile asynchronously, so the views change after this method returns.
     * On success it sets the nick name and passes the face, name and id to M_FaceUtil for the
     * avatar views. Only after that does the avatar become a link to that member's personal index
     * page.
     */
    public void m_initMemberInfo(final String m_member_id){
        M_Doc88Api.m_personal_index_info(m_member_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                M_ZLog.log("index_info = "+response);
                JSONObject json;
                try {
                    // On a JSONException the stack trace is printed and the views keep whatever
                    // they showed before.
                    json = new JSONObject(response);
                    M_ZLog.log("--------json---------"+json.toString());
                    TextView personal_index_name = (TextView) m_reader_last_page.findViewById(R.id.personal_index_info);
                    personal_index_name.setText(M_JsonUtil.m_getString(json, "nick_name"));
                    ImageView personal_index_face = (ImageView) m_reader_last_page.findViewById(R.id.personal_index_face);
                    TextView personal_index_face_txt = (TextView) m_reader_last_page.findViewById(R.id.personal_index_face_text);
                    M_FaceUtil.m_setFace(m_ctx, M_JsonUtil.m_getString(json, "face"), M_JsonUtil.m_getString(json, "nick_name"), m_member_id, personal_index_face, personal_index_face_txt);
                    personal_index_face.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(m_ctx, M_PersonalIndexActivity.class);
                            intent.putExtra("member_id",m_member_id);
                            intent.putExtra("isOthers",true);
                            m_ctx.startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures are ignored; the name and avatar stay as the layout left them.
            @Override
            public void onFailure(Exception e, Request request) {

            }
        });
    }

    @Override
    public Hit passClickEvent(float x, float y) {
        //不捕获滑动事件，让下层连续操作
        return Hit.Nothing;
    }

    /**
     * Hides the share area; the overloads that take arguments make it visible again.
     */
    public void m_init() {
        m_reader_last_page.findViewById(R.id.popup_share_area).setVisibility(GONE);
    }

    /**
     * Same as the full overload with no password, so the document counts as public.
     */
    public void m_init(String url, String content, UMImage image, String title) {
        m_init(url, content, image, title, null);
    }

    /**
     * Password defaults to null through the shorter overloads. A non-null password marks the
     * document private, so m_share adds it to the share text.
     */
    public void m_init(String url, String content, UMImage image, String title, String password) {
        m_url = url;
        m_content = content;
        m_image = image;
        m_title = title;
        m_private_password = password;
        m_is_private_doc = password != null;
        // Private documents lose the doc88 circle button, and no overload shows it again, so a
        // later public m_init keeps it hidden.
        if(m_is_private_doc) m_reader_last_page.findViewById(R.id.popup_share_doc88_circle).setVisibility(GONE);
        m_reader_last_page.findViewById(R.id.popup_share_area).setVisibility(View.VISIBLE);
    }

    public void m_init(String url, String content, String image_url, String title) {
        m_init(url, content, image_url, title, null);
    }

    /**
     * Mirrors the UMImage overload but stores an image URL instead. m_image is left as it is, so a
     * thumbnail cached from an earlier share still takes priority over the new URL.
     */
    public void m_init(String url, String content, String image_url, String title,String password) {
        m_url = url;
        m_content = content;
        m_image_url = image_url;
        m_title = title;
        m_private_password = password;
        m_is_private_doc = password != null;
        if(m_is_private_doc) m_reader_last_page.findViewById(R.id.popup_share_doc88_circle).setVisibility(GONE);
        m_reader_last_page.findViewById(R.id.popup_share_area).setVisibility(VISIBLE);
    }

    /**
     * Ensures m_image is set before delegating to the two-argument m_share. If m_image is null and
     * a URL is given, it shows a wait toast and downloads the image to doc88/cache/share_image.png
     * under the app save path, overwriting any earlier file. A successful download wraps the file,
     * a failed one uses the default logo, and in both cases the share runs from the download
     * callback. With no URL the default logo is used at once.
     */
    public void m_share(String type, SHARE_MEDIA platform, String image_url) {
        if (m_image == null) {
            if (image_url != null) {
                M_Toast.showToast(m_ctx, "请稍候", Toast.LENGTH_SHORT);
                M_AppContext.getOkHttpUtils().download(image_url, M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator, "share_image.png", new M_RequestCallBack<File>() {
                    @Override
                    public void onSuccess(File response) {
                        m_image = new UMImage(m_ctx, response);
                        m_share(type, platform);
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
                        m_share(type, platform);
                    }
                });
            } else {
                m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
                m_share(type, platform);
            }
        } else {
            m_share(type, platform);
        }
    }

    /**
     * Picks the action by type, which must not be null. The doc88 button type does nothing, and
     * the code type shows a dialog whose message is m_url with a close button. Any other type,
     * including the empty string from the platform buttons, shares m_url as a web link with a
     * title, thumbnail and description.
     */
    public void m_share(String type, SHARE_MEDIA platform) {
        // Reports the outcome of a share as a short toast naming the platform; onStart stays
        // silent.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                M_Toast.showToast(m_ctx, share_media + " 分享成功啦", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                M_Toast.showToast(m_ctx, share_media + " 分享失败啦", Toast.LENGTH_SHORT);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                M_Toast.showToast(m_ctx, share_media + " 分享取消了", Toast.LENGTH_SHORT);
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };
        if(type.equals("umeng_sharebutton_doc88")){
        }else if(type.equals("umeng_sharebutton_code")){
            M_CodeShareDialog.Builder builder = new M_CodeShareDialog.Builder(m_ctx);
            builder.setMessage(m_url);
            builder.setNegativeButton("关闭",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else{
            // For Moments the extraction password is appended to the title. Other platforms get it
            // prefixed to the description. Both only when m_is_private_doc is set.
            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                UMWeb web = new UMWeb(m_url);
                // Example: title "Annual report" with password "ab12" becomes "Annual report", a
                // newline, then the password label and "ab12".
                web.setTitle(m_is_private_doc ? m_title+"\n提取密码："+m_private_password : m_title);
                web.setThumb(m_image);
                web.setDescription(m_content);
                new ShareAction((Activity) m_ctx).setPlatform(platform).withMedia(web).setCallback(umShareListener).share();
            } else {
                UMWeb web = new UMWeb(m_url);
                web.setTitle(m_title);
                web.setThumb(m_image);
                if(m_is_private_doc){
                    // Example: password "ab12" and content "Chapter notes" give the password
                    // label, "ab12", two spaces, then "Chapter notes".
                    web.setDescription("提取密码："+m_private_password+"  "+m_content);
                }else {
                    web.setDescription(m_content);
                }
                new ShareAction((Activity) m_ctx).setPlatform(platform).withMedia(web).setCallback(umShareListener).share();
            }
        }
    }

    /**
     * From here through getPointDraw, the M_MuPDFView members do nothing or return null, 0, false
     * or an empty array; this view has no document page, links, text selection, annotations or
     * drawing.
     */
    @Override
    public void setChangeReporter(Runnable reporter) {

    }

    @Override
    public void update() {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void releaseBitmaps() {

    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        return null;
    }

    @Override
    public void blank(int page) {

    }

    @Override
    public void setPage(int page, PointF size){

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public int getPage() {
        return 0;
    }

    @Override
    public void selectText(float x0, float y0, float x1, float y1) {

    }

    @Override
    public void deselectText() {

    }

    @Override
    public boolean copySelection() {
        return false;
    }

    @Override
    public boolean markupSelection(Annotation.Type type) {
        return false;
    }

    @Override
    public boolean shareSelection(String title, String file, String content, M_BaseActivity activity) {
        return false;
    }

    @Override
    public void deleteSelectedAnnotation() {

    }

    @Override
    public void deselectAnnotation() {

    }

    @Override
    public void startDraw(float x, float y) {

    }

    @Override
    public void continueDraw(float x, float y) {

    }

    @Override
    public void cancelDraw() {

    }

    @Override
    public void updateHq(boolean update) {

    }

    @Override
    public void removeHq() {

    }

    @Override
    public void setSearchBoxes(RectF[] searchBoxes) {

    }

    @Override
    public void setLinkHighlighting(boolean f) {

    }

    @Override
    public void setPaintStrockWidth(float strockWidth) {

    }

    @Override
    public void setPaintStrockType(String strockType) {

    }

    @Override
    public void setPaintStrockBean(PaintSettingsBean paintStrockBeanList) {

    }

    @Override
    public boolean saveDraw() {
        return false;
    }

    @Override
    public PointF[][] getPointDraw() {
        return new PointF[0][];
    }

    /**
     * Passes page 0, so opt 3 takes the plain download path.
     */
    public void m_initDownloadInfo(int opt,int price,boolean is_display){
        m_initDownloadInfo(opt,price,is_display,0);
    }

    /**
     * Shows the price area first, then hides it again when m_is_task is set. opt 0 with is_display
     * sets the no-download text and hides the price. opt 0 otherwise, opt 2 and opt 99 show the
     * download text and the price in points, and opt 1 shows the free texts. Any other opt changes
     * only the price area's visibility.
     */
    public void m_initDownloadInfo(int opt,int price,boolean is_display,int page){
        m_reader_last_page.findViewById(R.id.reader_last_page_price_area).setVisibility(View.VISIBLE);
        if(m_is_task){
            m_reader_last_page.findViewById(R.id.reader_last_page_price_area).setVisibility(View.GONE);
        }
        if(opt == 0){
            if(is_display){
                ((Button)m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("不提供下载");
                m_reader_last_page.findViewById(R.id.reader_last_page_price_area).setVisibility(View.GONE);
            }else {
                ((Button) m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("下载此文档");
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText(price + "积分");
            }
        }else if(opt == 1){
            ((Button)m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("免费下载此文档");
            ((TextView)m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText("免费");
        }else if(opt == 2){
            ((Button)m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("下载此文档");
            ((TextView)m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText(price + "积分");
        }else if(opt == 3){
            // A non-zero page is the count of pages left unread. Example: opt 3, price 5, page 12
            // gives the pay-to-read button, "5积分" as the price, and a tip, in place of the default
            // one, saying 12 pages remain.
            if(page == 0) {
                ((Button) m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("下载此文档");
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText(price + "积分");
            }else{
                ((Button) m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("付费阅读全文");
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText(price + "积分");
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_tip_default)).setVisibility(GONE);
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_tip_1)).setVisibility(VISIBLE);
                ((TextView) m_reader_last_page.findViewById(R.id.reader_last_page_tip_1)).setText("试读结束，还剩" + page + "页未读，是否继续阅读？");
            }
        }else if(opt == 99){
            ((Button)m_reader_last_page.findViewById(R.id.reader_last_page_download_btn)).setText("下载此文档");
            ((TextView)m_reader_last_page.findViewById(R.id.reader_last_page_price)).setText(price + "积分");
        }
    }
}
