/*
 * Shows a privacy agreement page in a WebView inside a fixed-size dialog and asks the user to
 * confirm before leaving it. Builder.create() only inflates and sizes the layout, so setM_url must
 * be called afterwards: it finds the views, configures the WebView, registers the script bridge as
 * "external" and loads the page. Button taps and back presses share two pieces of state: the
 * checkbox flag m_isConfirmPrivacy, and m_confirm2Do, which decides whether the confirmation
 * panel's positive button quits or just dismisses. Page scripts reach Java through
 * InJavaScriptLocalObj, whose methods post messages to the static m_handler.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M_PrivacyConfirmDialog extends Dialog {
    private M_BaseActivity m_baseActivity;
    private WebView m_webview;
    private View m_confirm;
    private ImageView m_check_box_confirm_privacy;
    private View m_layout_confirm_privacy;
    /**
     * Checkbox state, toggled by tapping the privacy row; the enter button closes the dialog only
     * while this is true.
     */
    private boolean m_isConfirmPrivacy = false;
    private TextView m_confirmMessage;
    /**
     * Action for the confirmation panel's positive button: CONFIRM_QUIT finishes the activity, and
     * CONFIRM_DISMISS only closes the dialog. m_hideConfirm always resets it to CONFIRM_QUIT.
     */
    private int m_confirm2Do = CONFIRM_QUIT;
    private String m_url;
    private static final int CONFIRM_QUIT = 3;
    private static final int CONFIRM_DISMISS = 4;

    /**
     * Message codes for m_handler. Some share values with the CONFIRM_ constants, but these are
     * only compared against Message.what.
     */
    private static final int JAVA_METHOD_GETLOGINSTATE = 4;
    private static final int JAVA_METHOD_GETTOKENID = 5;
    private static final int JAVA_METHOD_TOLOGIN = 6;
    private static final int SHARE_BTN_SHOW = 2;
    private static final int SHARE_BTN_HIDE = 3;
    /**
     * Static, so every instance shares one handler, and each run of m_initWebView replaces it.
     */
    static Handler m_handler;

    public String getM_url() {
        return m_url;
    }

    /**
     * Besides storing the URL, this does all view setup and starts loading. Call it once, after
     * create() has set the content view; before that, findViewById finds nothing.
     */
    public void setM_url(String m_url) {
        this.m_url = m_url;
        m_initView();
    }

    public M_PrivacyConfirmDialog(M_BaseActivity context) {
        super(context);
        this.m_baseActivity = context;
    }

    public M_PrivacyConfirmDialog(M_BaseActivity context, int theme) {
        super(context, theme);
        this.m_baseActivity = context;
    }

    public static class Builder {
        private M_BaseActivity m_baseActivity;
        private RelativeLayout m_layout_dialog_privacy_confir;
        public Builder(M_BaseActivity context) {
            this.m_baseActivity = context;
        }
        public M_PrivacyConfirmDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_baseActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final M_PrivacyConfirmDialog dialog = new M_PrivacyConfirmDialog(m_baseActivity, R.style.my_dialog);
            View layout = inflater.inflate(R.layout.dialog_privacy_confir, null);
            dialog.setContentView(layout);
            m_layout_dialog_privacy_confir = layout.findViewById(R.id.layout_dialog_privacy_confir);
            // The container is forced to 320 by 484 dp, converted to pixels for this screen, which
            // overrides the size set in the layout.
            int width = M_DensityUtil.dip2px(m_baseActivity, 320);
            int height = M_DensityUtil.dip2px(m_baseActivity, 484);
            ViewGroup.LayoutParams params = m_layout_dialog_privacy_confir.getLayoutParams();
            params.width = width;
            params.height = height;
            m_layout_dialog_privacy_confir.setLayoutParams(params);
            return dialog;
        }
    }


    private void m_initView() {
        m_webview = findViewById(R.id.dialog_webview_content);
        m_initWebView();
        m_confirm = findViewById(R.id.dialog_pdf_extract_merge_confir);
        m_confirmMessage = findViewById(R.id.confir_message);
        m_layout_confirm_privacy = findViewById(R.id.layout_confir_privacy);
        m_check_box_confirm_privacy = findViewById(R.id.check_box_confir_privacy);
        findViewById(R.id.btn_come_in).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_negativeButton).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_positiveButton).setOnClickListener(this::onViewClicked);
        findViewById(R.id.layout_confir_privacy).setOnClickListener(this::onViewClicked);
    }

    /**
     * Single click handler for the four views bound in m_initView, told apart by view id.
     */
    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.confir_positiveButton) {
            switch (m_confirm2Do){
                // super.cancel() is called so that the overridden cancel() below, which would
                // reopen the confirmation panel, is skipped.
                case CONFIRM_QUIT:
                    m_baseActivity.finish();
                    super.cancel();
                    break;
                case CONFIRM_DISMISS:
                    dismiss();
                    break;
                default:
                    break;
            }
            // Runs after either branch, so the panel hides and m_confirm2Do returns to
            // CONFIRM_QUIT.
            m_hideConfirm();
        } else if (id == R.id.confir_negativeButton) {
            m_hideConfirm();
        } else if (id == R.id.btn_come_in) {
            if(m_isConfirmPrivacy){
                dismiss();
            }else {
                // With the checkbox unticked, entering opens the confirmation panel for the
                // current action, normally the quit prompt.
                m_showConfirm(m_confirm2Do);
            }
        } else if (id == R.id.layout_confir_privacy) {
            // Flips the flag and swaps the checkbox icon to match it.
            if(m_isConfirmPrivacy){
                m_isConfirmPrivacy = false;
                m_check_box_confirm_privacy.setImageResource(R.mipmap.icon_check_circle);
            }else {
                m_isConfirmPrivacy = true;
                m_check_box_confirm_privacy.setImageResource(R.mipmap.icon_check_circle_checked);
            }
        }

    }
    public void m_initWebView(){
        WebSettings mWebSettings = m_webview.getSettings();
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSavePassword(true);
        mWebSettings.setSaveFormData(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // Enable DOM storage API
        mWebSettings.setDomStorageEnabled(true);

        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false);
        m_webview.requestFocus();
        m_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            m_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Page scripts call the bridge methods as window.external.<method>, which relies on
        // JavaScript being enabled above.
        m_webview.addJavascriptInterface(new InJavaScriptLocalObj(m_baseActivity),
            "external");
        m_webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                M_ZLog.log(url);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // The injected script passes the inner markup of the html element to getSource on
                // window.external.
                view.loadUrl("javascript:window.external.getSource(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(view, url);
                // The privacy row is revealed only once a page has finished loading.
                m_showPrivacyConfirmBtn();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//重写此方法表明点击网页里面的链接还是在当前的webView里跳转
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Requests arriving through this overload go to the base client, and returning
                // true tells the WebView that the host has handled them.
                request.getUrl().toString();
                super.shouldOverrideUrlLoading(view, request);
                return true;
            }

        });

        // The handler is built on the thread that calls setM_url. Bridge calls, which WebView runs
        // on its own background thread, are therefore passed to that thread's looper.
        m_handler = m_newHandler();
        M_ZLog.log("initWebView url:"+m_url);
        m_webview.loadUrl(m_url);
    }
    private static Handler m_newHandler() {
        return new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only this code is examined, by reading the callback string from the message
                // Bundle; other codes go no further than the base Handler.
                if (msg.what == JAVA_METHOD_GETTOKENID) {
                    msg.getData().getString("callback");
                }
            }
        };
    }
    private void m_showPrivacyConfirmBtn(){
        // Guards against the row view not being found in the layout.
        if(m_layout_confirm_privacy != null){
            m_layout_confirm_privacy.setVisibility(View.VISIBLE);
        }
    }
    class InJavaScriptLocalObj {
        private Context context;

        public InJavaScriptLocalObj(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void CppCall(String s, String s1) {
            M_ZLog.log("act="+s);
            switch (s) {
                case "close":
                    dismiss();
                    break;

            }
        }

        @JavascriptInterface
        public void getSource(String html) {
            // Each pattern picks the content attribute of the meta tag whose quoted name it
            // contains; for example, <meta name="h5:share:if" content="1"> yields "1".
            String share_if = getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)");
            String share_url = getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:url\")(.*?)(content=\")(.*?)(\">)");
            String share_image_url = getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:image\")(.*?)(content=\")(.*?)(\">)");
            String share_title = getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:title\")(.*?)(content=\")(.*?)(\">)");
            String share_content = getStrFromHtml(html,"(<meta)(.*?)(\"h5:share:content\")(.*?)(content=\")(.*?)(\">)");
        // The message depends on share_if alone: exactly "1" posts SHARE_BTN_SHOW, and anything
        // else, including null when the tag is absent, posts SHARE_BTN_HIDE.
        if("1".equals(share_if)){
            if(m_handler != null){
                m_handler.sendEmptyMessage(SHARE_BTN_SHOW);
            }

        }else{
            if(m_handler != null){
                m_handler.sendEmptyMessage(SHARE_BTN_HIDE);
            }
        }

        }


        @JavascriptInterface
        public void getLoginState(String callback) {
            // The page's callback name travels in the Bundle under "callback"; if no handler
            // exists yet, the call does nothing.
            if(m_handler != null){
                Message msg = new Message();
                msg.what = JAVA_METHOD_GETLOGINSTATE;
                Bundle data = new Bundle();
                data.putString("callback",callback);
                msg.setData(data);
                m_handler.sendMessage(msg);
            }
        }
        @JavascriptInterface
        public void getTokenId(String callback) {
            // Same packaging as getLoginState, but with code JAVA_METHOD_GETTOKENID.
            if(m_handler != null){
                Message msg = new Message();
                msg.what = JAVA_METHOD_GETTOKENID;
                Bundle data = new Bundle();
                data.putString("callback",callback);
                msg.setData(data);
                m_handler.sendMessage(msg);
            }
        }
        @JavascriptInterface
        public void toLogin(String callback) {
            // Same packaging again, with code JAVA_METHOD_TOLOGIN.
            if(m_handler != null){
                Message msg = new Message();
                msg.what = JAVA_METHOD_TOLOGIN;
                Bundle data = new Bundle();
                data.putString("callback",callback);
                msg.setData(data);
                m_handler.sendMessage(msg);
            }
        }

        public String getStrFromHtml(String str, String strTab) {
            // Matching ignores case, and "." also matches line breaks. The method returns group 6
            // of the first match, the text between content=" and the closing ">, or null when
            // nothing matches.
            Pattern pattern = Pattern.compile(strTab, Pattern.DOTALL
                | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(str);
            String strHtml = null;
            if (matcher.find()) {
                strHtml = matcher.group(6);
                M_ZLog.log("shareif="+strHtml);
            }
            return strHtml;
        }
    }
    /**
     * Shows the panel with text for the given action: the quit code asks whether to decline the
     * agreement and exit, the dismiss code asks whether to accept and start reading, and any other
     * code shows an empty message.
     */
    private void m_showConfirm(int do2) {
        m_confirm.setVisibility(View.VISIBLE);

        String message = "";
        switch (do2) {
            case CONFIRM_QUIT:
                message = "确定不同意协议并退出应用么？";
                break;
            case CONFIRM_DISMISS:
                message = "确定同意协议并开启阅读之旅么？";
                break;
            default:
                break;
        }
        m_confirmMessage.setText(message);
    }

    private void m_hideConfirm() {
        m_confirm.setVisibility(View.GONE);
        m_confirm2Do = CONFIRM_QUIT;
    }

    @Override
    public void cancel() {
        // A back press lands here instead of closing the dialog. With the checkbox ticked, the
        // first press shows the accept prompt and the second hides it; unticked, every press shows
        // the quit prompt again.
        if (m_confirm2Do == CONFIRM_QUIT) {
            if (m_isConfirmPrivacy) {
                m_confirm2Do = CONFIRM_DISMISS;
            }else {
                m_confirm2Do = CONFIRM_QUIT;
            }
            m_showConfirm(m_confirm2Do);
        }else {
            m_hideConfirm();
        }
    }
}
