/*
 * Hosts the paid-membership web page in a WebView and links it to native login, sharing and
 * payment handling. onCreate registers with EventBus and builds m_handler before initView wires
 * the buttons and m_initWebview sets up the WebView. m_initWebview then calls m_loadUrlWithToken,
 * which may refresh the user's token before m_loadUrl adds the token and client query parameters
 * to the configured URL. Page JavaScript reaches native code through the bridge object, which only
 * posts Messages to m_handler, so all view and WebView work runs on the main thread.
 * Payment-success events reload the page through the same token path, and onDestroy unregisters
 * and drains the handler.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.model.eventbus.M_AliPayToPersonalScoreA;
import com.bravizo.lib.model.eventbus.M_WXPayToPersonalScoreA;
import com.bravizo.lib.popup.M_VIPPayPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 付费享钜惠界面
 */
public class M_VIPActivity extends M_BaseActivity {
    private ImageButton m_vip_share;
    private WebView m_vip_web_view;
    /**
     * Holds the last URL built by m_loadUrl, with query parameters already appended; the offline
     * retry click and the log at the end of m_initWebview read it.
     */
    private String m_url;
    private TextView m_vip_botto_join;

    private M_VIPPayPopupWindow m_popupWindow;

    /**
     * Guards the join button so repeated taps cannot open a second pay popup; it is set when a
     * popup opens and cleared only by that popup's hide listener.
     */
    private boolean m_isPopupShow;


    /**
     * Message codes for m_handler; each bridge method and share-visibility change posts one of
     * these, and handleMessage dispatches on them.
     */
    private static final int SHARE_BTN_SHOW = 2;
    private static final int SHARE_BTN_HIDE = 3;
    private static final int JAVA_METHOD_GETLOGINSTATE = 4;
    private static final  int JAVA_METHOD_GETTOKENID = 5;
    private static final int JAVA_METHOD_TOLOGIN = 6;
    /**
     * Created in onCreate and set to null in onDestroy; the bridge methods test for null, so
     * JavaScript calls that arrive after destruction are dropped.
     */
    Handler m_handler;  // h5 to java

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        EventBus.getDefault().register(this);


        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread here, so the cases below may touch views and the WebView.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case JAVA_METHOD_GETLOGINSTATE:
                        String callback = msg.getData().getString("callback");
                        // The page-supplied name is spliced straight into a javascript: URL, so it
                        // must pass m_isCallbackName; any other value gets no reply at all.
                        if (!m_isCallbackName(callback)) {
                            break;
                        }
                        // A default (not logged-in) user gets 0 and anyone else gets 1, e.g.
                        // callback "app.onState" for a logged-in user runs
                        // javascript:app.onState(1).
                        if (M_AppContext.isDefaultUser()) {
                            m_vip_web_view.loadUrl("javascript:" + callback + "(0)");
                        }else {
                            m_vip_web_view.loadUrl("javascript:" + callback + "(1)");
                        }
                        break;
                    case JAVA_METHOD_GETTOKENID:
                        String gettokenId_callBack = msg.getData().getString("callback");
                        // The token is sent back only when the page currently shown is on the VIP
                        // host; on any other page, or with a bad callback name, the request is
                        // silently ignored.
                        if (!m_isCallbackName(gettokenId_callBack) || !m_isVipPage(m_vip_web_view.getUrl())) {
                            break;
                        }
                        // The token is passed as a single-quoted JavaScript string, e.g.
                        // cb('T123').
                        m_vip_web_view.loadUrl("javascript:" + gettokenId_callBack + "('" + M_AppContext.getM_user().getTokenid()+"')");
                        break;
                    case SHARE_BTN_SHOW:
                        m_vip_share.setVisibility(View.VISIBLE);
                        break;
                    case SHARE_BTN_HIDE:
                        m_vip_share.setVisibility(View.GONE);
                        break;
                    case JAVA_METHOD_TOLOGIN:
                        // The callback carried in the message is not read for this case; the login
                        // screen is started without asking for a result.
                        startActivity(new Intent(M_VIPActivity.this, M_LoginMainActivity.class));
                        break;

                }


            }
        };


        // Runs after m_handler is assigned because the page load started inside it can trigger
        // bridge calls that post to the handler.
        initView();

    }

    /**
     * Accepts one or more JavaScript identifiers joined by dots, where each starts with a letter,
     * underscore or $ and continues with word characters or $. For example, "window.cb_1" passes,
     * while "cb()", "a..b" and null fail.
     */
    private static boolean m_isCallbackName(String callback) {
        return callback != null && callback.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private static boolean m_isVipPage(String url) {
        String base = M_AppContext.m_vip_url;
        if (url == null || base == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri vip = Uri.parse(base);
        String scheme = page.getScheme();
        return page.getHost() != null && page.getHost().equalsIgnoreCase(vip.getHost())
                && ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme));
    }

    private void initView() {
        m_vip_share = (ImageButton)findViewById(R.id.vip_share);
        m_vip_web_view = (WebView)findViewById(R.id.vip_web_view);
        m_vip_botto_join = (TextView)findViewById(R.id.vip_botto_join);

        // Back and share both go to m_onClick, which picks the action by view id.
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        findViewById(R.id.vip_share).setOnClickListener(this::m_onClick);

        // Configures the WebView and starts the first load before the join button is wired.
        m_initWebview();


        m_vip_botto_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup object is built on every allowed tap; the flag blocks taps until
                // the hide listener clears it.
                if (!m_isPopupShow) {
                    m_isPopupShow = true;

                    m_popupWindow = new M_VIPPayPopupWindow(M_VIPActivity.this, new M_VIPPayPopupWindow.M_VIPPayPopupListener() {
                        @Override
                        public void m_isShow() {
                            m_showHideView();
                        }
                        @Override
                        public void m_login() {
                            Intent intent = new Intent(M_VIPActivity.this, M_LoginMainActivity.class);
                            // Request code 777 is matched in onActivityResult, where result code
                            // 779 refreshes the popup's user info.
                            startActivityForResult(intent,777);
                        }
                    });

                    m_popupWindow.setM_onHideClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          // Removing the overlay and clearing the flag together let the next tap
                          // open a new popup.
                          m_removeHideView();

                          m_isPopupShow = false;
                        }
                    });

                    //设置layout在PopupWindow中显示的位置
                    m_popupWindow.showAtLocation(((ViewGroup) M_VIPActivity.this.findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


                }


            }
        });



    }

     final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getSource(String html) {
            M_ZLog.log("html=" , html);
            // Each pattern finds the first meta tag that carries the quoted name and then
            // content="...", and group 6 captures the content value. For example, <meta
            // name="h5:share:if" content="1"> yields "1".
            String isshare=getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)");
            String shareurl=getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:url\")(.*?)(content=\")(.*?)(\">)");
            String imageurl=getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:image\")(.*?)(content=\")(.*?)(\">)");
            String title=getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:title\")(.*?)(content=\")(.*?)(\">)");
            String content=getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:content\")(.*?)(content=\")(.*?)(\">)");

            // Only the exact value "1" shows the share button; a missing tag or any other value
            // hides it.
            if ("1".equals(isshare)) {// 显示分享

                if (m_handler != null) m_handler .sendEmptyMessage(SHARE_BTN_SHOW);
            }else {// 隐藏分享

                if (m_handler != null) m_handler .sendEmptyMessage(SHARE_BTN_HIDE);
            }
        }

         @JavascriptInterface
         public void getLoginState(String callback) {
             // The callback name is not checked here; validation happens in handleMessage on the
             // main thread.
             if (m_handler != null) {
                 Message msg = new Message();
                 msg.what = JAVA_METHOD_GETLOGINSTATE;
                 Bundle bundle = new Bundle();
                 bundle.putString("callback",callback);
                 msg.setData(bundle);
                 m_handler.sendMessage(msg);
             }
         }

         @JavascriptInterface
         public void getTokenId(String callback) {
             if (m_handler != null) {
                 Message msg = new Message();
                 msg.what = JAVA_METHOD_GETTOKENID;
                 Bundle bundle = new Bundle();
                 bundle.putString("callback",callback);
                 msg.setData(bundle);
                 m_handler.sendMessage(msg);
             }
         }

         @JavascriptInterface
         public void toLogin(String callback) {
             if (m_handler != null) {
                 Message msg = new Message();
                 msg.what = JAVA_METHOD_TOLOGIN;
                 Bundle bundle = new Bundle();
                 bundle.putString("callback",callback);
                 msg.setData(bundle);
                 m_handler.sendMessage(msg);
             }
         }


        /**
         * CASE_INSENSITIVE and DOTALL let a tag that spans lines or uses upper case still match,
         * and the lazy groups keep the match to the first qualifying tag. Returns null when
         * nothing matches. Group 6 is the sixth parenthesised group, which is the content value.
         */
        public String getStrFromHtml(String html,String patternstr){


            Pattern p = Pattern.compile(patternstr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher m = p.matcher(html);
            if (m.find()) {
                String s=m.group(6);
                M_ZLog.log("shareif="+s);
                return s;
            }else
            {return null;}
        }
    }


    private void m_initWebview() {
        WebSettings localSettings = m_vip_web_view.getSettings();

        localSettings.setBuiltInZoomControls(true);
        // NARROW_COLUMNS reflows text to fit the screen width.
        localSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//把html里面的文字单独变成一列

        localSettings.setUseWideViewPort(true);

        localSettings.setLoadWithOverviewMode(true);


        localSettings.setSavePassword(true);
        localSettings.setSaveFormData(true);// save the form data if the user want
        localSettings.setJavaScriptEnabled(true);

        // enable navigator.geolocation 启用地理定位
        localSettings.setGeolocationEnabled(true);
        // Pages loaded from file URLs may not read other files or cross-origin content.
        localSettings.setAllowFileAccessFromFileURLs(false);
        localSettings.setAllowUniversalAccessFromFileURLs(false);
        localSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // enable Web Storage: localStorage, sessionStorage
        localSettings.setDomStorageEnabled(true);

        m_vip_web_view.requestFocus();
        m_vip_web_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Lets page media start playing without a user tap; the setter only exists from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            m_vip_web_view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        m_vip_web_view.getSettings().setJavaScriptEnabled(true);

        // Added before any load so the script injected in onPageFinished can find window.java_obj.
        m_vip_web_view.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");

        m_vip_web_view.setWebViewClient(new WebViewClient() {

            //页面加载过程中回调
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // m_showWaiting and m_hideWaiting bracket each page load.
                m_showWaiting();
            }

            //页面加载结束时回调
            public void onPageFinished(WebView view, String url) {

                // After every page finishes, the html element's inner markup is passed to
                // getSource, so the share button's visibility is worked out again for each page.
                view.loadUrl("javascript:window.java_obj.getSource(document.getElementsByTagName('html')[0].innerHTML);");

                super.onPageFinished(view, url);

                m_hideWaiting();
            }

            // doc88 链接打开文档，其他链接在当前 WebView 内加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // This String overload serves older platforms, and the WebResourceRequest overload
                // below serves newer ones; both treat the custom scheme the same way.
                Uri uri = Uri.parse(url);
                // The scheme compare is case-sensitive, so only the exact lower-case scheme is
                // intercepted.
                if ("doc88".equals(uri.getScheme())) {
                    // A user who is not logged in gets a login prompt, and the link is consumed
                    // without opening anything.
                    if (M_AppContext.isDefaultUser()) {
                        M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_VIPActivity.this);
                        builder.setMessage("您尚未登录");
                        builder.create().show();
                    }else {
                        String m_pcode = M_FromUrlActivity.getPcode(uri.toString());
                        // With no p_code in the link, the URI is handed to the system viewer
                        // instead of the document reader.
                        if (m_pcode != null && m_pcode.length() > 0) {
                            // Builds a cache path keyed by p_code under the save path, e.g. p_code
                            // "abc" gives <savePath>/.../cache/abc/doc.ybs.
                            String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_pcode + File.separator;

                            Uri data = Uri.parse(path  + "doc.ybs");
                            Intent intent = new Intent(M_VIPActivity.this, M_MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(data);
                            // NEW_TASK is added so the reader starts in its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("p_code", m_pcode);

                            String uuid = M_FromUrlActivity.getValueByName(uri.toString(), "uuid");
                            intent.putExtra("uuid", uuid);
                            startActivity(intent);

                            M_ZLog.log("读取doc88文档，p_code：" + m_pcode);
                            M_ZLog.log("读取doc88文档，uuid" + uuid);
                            // The server is notified after the reader has already started; a
                            // success is only logged and a failure is ignored, so the document
                            // opens either way.
                            M_Doc88Api.m_webStartApp(m_pcode, uuid, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String response) {

                                    M_ZLog.log("读取doc88文档，m_webStartApp" + response);
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {

                                }
                            });
                        } else {
                            Intent httpintent = new Intent(Intent.ACTION_VIEW, uri);
                            M_VIPActivity.this.startActivity(httpintent);
                        }
                    }
                } else {
                    // Other links load inside this WebView, and returning true stops the WebView
                    // from also handling the navigation itself.
                    view.loadUrl(url);   // 在自身WebView加载
                }

                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // On the newer overload the URL comes from the request object, not a string
                // argument.
                Uri uri = request.getUrl();
                if ("doc88".equals(uri.getScheme())) {
                    if (M_AppContext.isDefaultUser()) {
                        M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(M_VIPActivity.this);
                        builder.setMessage("您尚未登录");
                        builder.create().show();
                    }else {
                        String m_pcode = M_FromUrlActivity.getPcode(uri.toString());
                        if (m_pcode != null && m_pcode.length() > 0) {
                            String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_pcode + File.separator;

                            Uri data = Uri.parse(path  + "doc.ybs");
                            Intent intent = new Intent(M_VIPActivity.this, M_MuPDFActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(data);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            intent.putExtra("p_code", m_pcode);

                            String uuid = M_FromUrlActivity.getValueByName(uri.toString(), "uuid");
                            intent.putExtra("uuid", uuid);
                            startActivity(intent);

                            M_ZLog.log("读取doc88文档，p_code：" + m_pcode);
                            M_ZLog.log("读取doc88文档，uuid" + uuid);
                            M_Doc88Api.m_webStartApp(m_pcode, uuid, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String response) {

                                    M_ZLog.log("读取doc88文档，m_webStartApp" + response);
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {

                                }
                            });
                        } else {
                            Intent httpintent = new Intent(Intent.ACTION_VIEW, uri);
                            M_VIPActivity.this.startActivity(httpintent);
                        }
                    }
                } else {
                    super.shouldOverrideUrlLoading(view, request);
                }

                return true;
            }
        });

        m_vip_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Replaces the page's alert with a confirm dialog; the positive button dismisses
                // it and confirms the JsResult.
                M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_VIPActivity.this);
                builder.setTitle("提示").setMessage(message).
                        setPositiveButton("确定", (DialogInterface dialog, int which)->
                        {dialog.dismiss(); result.confirm();}).setPositiveButtonColor(R.color.doc88_blue);

                M_ConfirmDialog alert = builder.create();
                // Backing out of the dialog cancels the JsResult, so the page's script is not left
                // waiting on an unanswered alert.
                alert.setOnCancelListener(d -> result.cancel());
                alert.show();

                // Returning true tells the WebView this alert was handled here and it should not
                // show its own.
                return true;
            }

        });

        // Starts the first page load once the clients and bridge are in place.
        m_loadUrlWithToken();

        M_ZLog.log("VIP " + m_url);
    }


    /**
     * Only a logged-in user whose token has expired triggers a token refresh; every branch,
     * including failures, ends in m_loadUrl, so the page always loads.
     */
    private void m_loadUrlWithToken() {
        if (!M_AppContext.isDefaultUser()) {
            if (M_AppContext.isTokenOverTime()) {
                M_Doc88Api.m_get_tokenid(M_AppContext.getM_user().getAccess_token(), new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            M_ZLog.log("M_GlobleVariation.getM_user().getAccess_token():" + M_AppContext.getM_user().getAccess_token());
                            JSONObject object = new JSONObject(response);
                            M_ZLog.log(response);
                            int result = object.getInt("result");
                            // A result of 1 updates the in-memory user and saves it. If the
                            // database update throws, the page still loads with the in-memory
                            // values already changed.
                            if (result == 1) {
                                M_User m_user = M_AppContext.getM_user();
                                DbUtils dbUtils = M_AppContext.getDbUtils();
                                try {

                                    m_user.setAccess_token_life(M_JsonUtil.m_getLong(object, "time"));
                                    m_user.setTokenid(object.getString("tokenId"));
                                    m_user.setHead_icon(object.getString("face"));
                                    m_user.setLogindate(new Date());
                                    m_user.setNickname(object.getString("nick_name"));

                                    M_ZLog.log("当前用户的tokenid为:" + m_user.getTokenid());

                                    dbUtils.update(m_user);

                                    m_loadUrl();
                                } catch (DbException e) {
                                    m_loadUrl();
                                }
                            } else {
                                // Any other result drops to the default user and turns off
                                // auto-login in the reader settings, so the page loads with the
                                // default user's token.
                                M_AppContext.setM_user(M_AppContext.getDefaultUser());
                                SharedPreferences pref = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putBoolean("READER_AUTOLOGIN", false);
                                editor.commit();
                                m_loadUrl();
                            }
                        } catch (JSONException e) {
                            // A malformed response loads the page with whatever token the user
                            // already holds.
                            m_loadUrl();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // A network failure loads the page with whatever token the user already
                        // holds.
                        m_loadUrl();
                    }
                });
            } else {
                m_loadUrl();
            }
        } else {
            m_loadUrl();
        }
    }


    private void m_loadUrl() {
        // Resets m_url from the base on each call so parameters do not pile up across reloads.
        m_url = M_AppContext.m_vip_url;

        if (M_BaseUtil.isNetworkAvailable()) {
            if (m_url != null) {
                if (m_url.contains("?")) {
                    m_url = m_url + "&tokenId=" + M_AppContext.getM_user().getTokenid()+"&clientType="+M_AppContext.m_getClientType()+"&clientVersion=" + M_AppContext.VERSIONCODE;
                } else {
                    m_url = m_url + "?tokenId=" + M_AppContext.getM_user().getTokenid()+"&clientType="+M_AppContext.m_getClientType()+"&clientVersion=" + M_AppContext.VERSIONCODE;
                }
                m_vip_web_view.setVisibility(View.VISIBLE);
                m_vip_web_view.loadUrl(m_url);
            } else {
                // A null base URL shows the no-data placeholder and leaves the WebView untouched.
                m_show_placeholder_no_data_view();
            }
        } else {
            // When offline, the WebView is hidden and a disconnect placeholder with a retry action
            // is shown.
            m_vip_web_view.setVisibility(View.GONE);

            m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {
                @Override
                public void m_click_do() {
                    // Retry builds the URL from the current m_url and the user's token at click
                    // time, then loads it and removes the placeholder; connectivity is not checked
                    // again.
                    if (m_url != null) {
                        if (m_url.contains("?")) {
                            m_url = m_url + "&tokenId=" + M_AppContext.getM_user().getTokenid()+"&clientType="+M_AppContext.m_getClientType()+"&clientVersion=" + M_AppContext.VERSIONCODE;
                        } else {
                            m_url = m_url + "?tokenId=" + M_AppContext.getM_user().getTokenid()+"&clientType="+M_AppContext.m_getClientType()+"&clientVersion=" + M_AppContext.VERSIONCODE;
                        }
                        m_vip_web_view.setVisibility(View.VISIBLE);
                        m_vip_web_view.loadUrl(m_url);

                        m_remove_placeholder_view();
                    }
                }
            });
        }
    }


    /**
     * Closes the screen.
     */
    public void m_goBack(View v){
        finish();
    }

    //分享到vip
    public void m_vipShare(View v){
        // Shares the base VIP URL, without the token parameters, using the default logo image.
        String title = "道客巴巴VIP";
        String content = "VIP特权";

        UMImage umlogo = new UMImage(this, R.mipmap.icon_default_logo);
        M_ShareUitls.m_share(title,content,umlogo, M_AppContext.m_vip_url,this,"vip",-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login result of 779 for request 777 refreshes the popup, and only while it is
        // still showing.
        if(requestCode==777 && resultCode== 779){

            if(m_popupWindow.isShowing()){
                m_popupWindow.m_setUserInfo();
            }
        }
    }

    //**ali pay return**//
    @Subscribe
    public void m_alipayreturn(M_AliPayToPersonalScoreA m_eventBusPayReturn){
        // A result of 0 means success: it logs an analytics event and reloads the page through the
        // token-refresh path. A non-zero result does nothing.
        if(m_eventBusPayReturn.getResult() == 0){
            MobclickAgent.onEvent(this, "personal_vip_ali_pay_success_click");
            m_loadUrlWithToken();
        }else{
            m_eventBusPayReturn.getResult();
        }
    }

    //**wx pay return**//
    @Subscribe
    public void m_wxpayreturn(M_WXPayToPersonalScoreA m_eventBusPayReturn){
        // A result of 0 means success, handled the same way as the other payment event. A non-zero
        // result does nothing.
        if(m_eventBusPayReturn.getResult() == 0){
            MobclickAgent.onEvent(this, "personal_vip_weixin_pay_success_click");
            m_loadUrlWithToken();
        }else{
            m_eventBusPayReturn.getResult();
        }
    }

    /**
     * Shared click target for the back and share buttons, dispatched by view id.
     */
    public void m_onClick(View v) {
        int id = v.getId();
        if (id == R.id.vip_share) {
            m_vipShare(v);
        } else if (id == R.id.back) {
            m_goBack(v);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops payment events from reaching a finished activity.
        EventBus.getDefault().unregister(this);
        if (m_handler != null) {
            // Drops queued bridge messages so none touch the destroyed WebView, and the null makes
            // later bridge calls no-ops.
            m_handler.removeCallbacksAndMessages(null);
            m_handler = null;
        }
    }
}
