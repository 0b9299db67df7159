/*
 * Shows a privacy agreement page in a fixed-size WebView dialog and records whether the user
 * accepts it. Builder.create inflates the layout, hands the WebView to the dialog and sizes it.
 * setM_url must come next, since it wires the buttons and loads the page through m_initWebView.
 * Back presses go through the overridden cancel, which opens an in-dialog confirm panel instead of
 * closing; that panel either finishes the activity or calls m_comeIn, which saves the acceptance
 * flag and fires the positive listener. Page script reaches Java through InJavaScriptLocalObj,
 * which forwards requests as messages to the shared static m_handler.
 */
package com.bravizo.lib.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义对话框
 */
public class M_PrivacyWebviewDialog extends Dialog {

    /**
     * Only set by Builder.create when setPositiveButton was called. m_comeIn skips it when it is
     * null.
     */
    private DialogInterface.OnClickListener positiveButtonClickListener;
    /**
     * Assigned by Builder.create, not by the constructors, so every method that touches it needs
     * that step done first.
     */
    private WebView m_webview;
    /**
     * Chooses which prompt cancel opens: true picks the accept prompt, false the quit prompt.
     */
    private boolean m_isConfirmPrivacy = false;
    /**
     * Checked for null in m_showPrivacyConfirmBtn, so the panel is shown only when a view has been
     * assigned here.
     */
    private View m_layout_confirm_privacy;
    private M_BaseActivity m_baseActivity;
    private View m_confirm;// 确定取消对话框
    /**
     * What the confirm panel's positive button does; m_hideConfirm resets it to CONFIRM_QUIT, and
     * cancel reads any other value as "the accept prompt is open".
     */
    private int m_confirm2Do = CONFIRM_QUIT;
    private TextView m_confirmMessage;

    /**
     * Values for m_confirm2Do only; they share numbers with the message codes below, but
     * m_confirm2Do and msg.what are each compared only against their own set.
     */
    private final static int CONFIRM_QUIT = 3;
    private final static int CONFIRM_DISMISS = 4;
    /**
     * Read only when m_initWebView loads the page, so a new value takes effect only through
     * setM_url.
     */
    private String m_url;

    /**
     * Keeps the activity so the dialog can finish it when the user declines.
     */
    public M_PrivacyWebviewDialog(M_BaseActivity activity) {
        super(activity);
        this.m_baseActivity = activity;
    }


    public M_PrivacyWebviewDialog(M_BaseActivity context, int theme) {
        super(context, theme);
        this.m_baseActivity = context;
    }

    /**
     * Calls the page's own setPercent function with p, e.g. p = 42 runs setPercent(42); the
     * returned value is ignored. Needs m_webview, so it works only on a dialog made by
     * Builder.create.
     */
    public void setDownloadProgress(int p) {
        m_webview.evaluateJavascript("javascript:setPercent(" + p + ")",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
    }

    public String getM_url() {
        return m_url;
    }

    /**
     * Stores the URL, then builds the view, so it must be called after Builder.create has set the
     * content view and the WebView; calling it again repeats the setup and reloads the page.
     */
    public void setM_url(String m_url) {
        this.m_url = m_url;
        m_initView();

    }

    /**
     * Looks up the confirm panel and binds all four buttons to onViewClicked; the ids must exist
     * in the layout set by Builder.create or findViewById returns null here.
     */
    private void m_initView() {
        m_initWebView();
        m_confirm = this.findViewById(R.id.dialog_pdf_extract_merge_confir);
        m_confirmMessage = (TextView) this.findViewById(R.id.confir_message);
        findViewById(R.id.btn_come_in).setOnClickListener(this::onViewClicked);
        findViewById(R.id.btn_come_out).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_negativeButton).setOnClickListener(this::onViewClicked);
        findViewById(R.id.confir_positiveButton).setOnClickListener(this::onViewClicked);
    }


    /**
     * Single dispatcher for the dialog's buttons, keyed by view id.
     */
    private void onViewClicked(View view) {
        int i_id = view.getId();
        // Confirm "yes" acts on whichever prompt cancel opened, then hides the panel and resets
        // the mode.
        if (i_id == R.id.confir_positiveButton) {
            switch (m_confirm2Do) {
                case CONFIRM_QUIT:
                    m_baseActivity.finish();
                    // Calls Dialog.cancel directly, bypassing the override below, which would
                    // otherwise open the confirm panel again.
                    super.cancel();
                    break;
                case CONFIRM_DISMISS:
                    m_comeIn();
                    break;
            }
            m_hideConfirm();
        } else if (i_id == R.id.confir_negativeButton) {
            m_hideConfirm();
        } else if (i_id == R.id.btn_come_in) {
            m_comeIn();
        } else if (i_id == R.id.btn_come_out) {
            // The decline button closes at once without the confirm step and ends the host
            // activity.
            this.dismiss();
            m_baseActivity.finish();
        } else if (i_id == R.id.layout_confir_privacy) {
        }
    }

    /**
     * Records acceptance before closing. The key is PRIVACY_PROTECTION_DIALOG plus the
     * version_code string, so a new version code gives a new key that is not yet set. commit
     * writes synchronously, so the flag is stored before the listener runs, and the listener
     * receives which = 0.
     */
    private void m_comeIn() {
        SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("PRIVACY_PROTECTION_DIALOG" + M_AppContext.getAppctx().getString(R.string.version_code), true);
        editor.commit();
        this.dismiss();
        if (positiveButtonClickListener != null) {
            positiveButtonClickListener.onClick(this, 0);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void m_initWebView() {
        // JavaScript and DOM storage are enabled so the page's scripts and the external bridge
        // work; zoom is turned off at every level so the fixed-size dialog keeps its layout.
        WebSettings settings = m_webview.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        settings.setJavaScriptEnabled(true);
        // 是否允许通过file url加载的Javascript读取其他的本地文件
        settings.setAllowFileAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript可以访问其他的源，包括其他的文件和http，https等其他的源
        settings.setAllowUniversalAccessFromFileURLs(false);
        // 允许js弹出窗口，即window.open
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        settings.setDomStorageEnabled(true);

        settings.setDisplayZoomControls(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        m_webview.requestFocus();
        m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Lets the page start media without a tap on API 17 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            m_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Registers the bridge under the name external, which is the window.external object that
        // the onPageFinished script calls.
        m_webview.addJavascriptInterface(new InJavaScriptLocalObj(m_baseActivity), "external");

        m_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                M_ZLog.log(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hands the whole rendered html back to InJavaScriptLocalObj.getSource, which
                // reads the share meta tags from it.
                view.loadUrl("javascript:window.external.getSource" + "(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(view, url);
                m_showPrivacyConfirmBtn();
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this same WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String path = uri.toString();
                super.shouldOverrideUrlLoading(view, request);
                return true;
            }
        });
        // Replaces the static handler on each initialization; the bridge methods read whichever
        // handler is current.
        m_handler = m_createHandler();
        M_ZLog.log("initWebView url:" + m_url);

        m_webview.loadUrl(m_url);
    }

    /**
     * A Handler made with the no-argument constructor binds to the calling thread's Looper, so
     * m_initWebView must run on a thread that has one, such as the main thread. Of the message
     * codes, only JAVA_METHOD_GETTOKENID is read here, and it pulls the callback name from the
     * bundle.
     */
    private static Handler m_createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == JAVA_METHOD_GETTOKENID) {
                    Bundle bundle = msg.getData();
                    String callback = bundle.getString("callback");
                }
            }
        };
    }

    private void m_showPrivacyConfirmBtn() {
        if (m_layout_confirm_privacy != null) {
            m_layout_confirm_privacy.setVisibility(View.VISIBLE);
        }
    }

    private void m_showConfirm(int todo) {
        m_confirm.setVisibility(View.VISIBLE);
        String message = "";
        switch (todo) {
            case CONFIRM_QUIT:
                message = "确定不同意协议并退出应用么？";
                break;
            case CONFIRM_DISMISS:
                message = "确定同意协议并开启阅读之旅么？";
                break;
            default:
        }
        m_confirmMessage.setText(message);

    }

    /**
     * Hiding always resets the mode to CONFIRM_QUIT, so the next cancel starts from the quit path.
     */
    private void m_hideConfirm() {
        m_confirm.setVisibility(View.GONE);
        m_confirm2Do = CONFIRM_QUIT;
    }

    /**
     * Back presses and outside taps arrive here instead of closing the dialog. Trace: with mode
     * QUIT and m_isConfirmPrivacy false, the quit prompt shows and the mode stays QUIT, so another
     * back press shows it again; with mode DISMISS, the accept prompt is closed instead.
     */
    @Override
    public void cancel() {
        if (m_confirm2Do != CONFIRM_QUIT) {
            m_hideConfirm();
        } else {
            if (m_isConfirmPrivacy) {
                m_confirm2Do = CONFIRM_DISMISS;
            } else {
                m_confirm2Do = CONFIRM_QUIT;
            }
            m_showConfirm(m_confirm2Do);
        }
    }

    /**
     * Message codes that the bridge sends to m_handler.
     */
    private final static int SHARE_BTN_SHOW = 2;
    private final static int SHARE_BTN_HIDE = 3;
    private final static int JAVA_METHOD_GETLOGINSTATE = 4;
    private final static int JAVA_METHOD_GETTOKENID = 5;
    private final static int JAVA_METHOD_TOLOGIN = 6;

    /**
     * Static, so one handler is shared by every dialog instance; it is set by m_initWebView.
     */
    static Handler m_handler = null;

    class InJavaScriptLocalObj {
        private Context context;

        public InJavaScriptLocalObj(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void CppCall(String act, String str) {
            M_ZLog.log("act=" + act);
            switch (act) {
                case "close":
                    M_PrivacyWebviewDialog.this.dismiss();
                    break;
                default:
                    break;
            }
        }

        @JavascriptInterface
        public void getSource(String html) {
            String meta_props = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)");
            String meta_url = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:url\")(.*?)(content=\")(.*?)(\">)");
            String meta_image = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:image\")(.*?)(content=\")(.*?)(\">)");
            String meta_title = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:title\")(.*?)(content=\")(.*?)(\">)");
            String meta_content = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:content\")(.*?)(content=\")(.*?)(\">)");
            if ("1".equals(meta_props)) {
                if (m_handler != null) {
                    m_handler.sendEmptyMessage(SHARE_BTN_SHOW);
                }
            } else {
                if (m_handler != null) {
                    m_handler.sendEmptyMessage(SHARE_BTN_HIDE);
                }
            }
        }

        @JavascriptInterface
        public void getLoginState(String callback) {
            if (m_handler != null) {
                Message msg = new Message();
                msg.what = JAVA_METHOD_GETLOGINSTATE;
                Bundle bundle = new Bundle();
                bundle.putString("callback", callback);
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
                bundle.putString("callback", callback);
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
                bundle.putString("callback", callback);
                msg.setData(bundle);
                m_handler.sendMessage(msg);
            }
        }


        /**
         * Matches case-insensitively with DOTALL so a tag spanning several lines still matches,
         * and returns group 6, the content value. Example: <meta name="h5:share:if" content="1">
         * yields "1"; the tag must end right after the closing quote with >, and no match returns
         * null.
         */
        public String getStrFromHtml(String content, String reg) {
            Pattern pattern = Pattern.compile(reg,
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                String shareif = matcher.group(6);
                M_ZLog.log("shareif=" + shareif);
                return shareif;
            } else {
                return null;
            }

        }
    }


    /**
     * 构造类
     */
    public static class Builder {
        private M_BaseActivity m_baseActivity;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private WebView m_webview;
        private RelativeLayout m_dialog_webview_main;

        public Builder(M_BaseActivity context) {
            this.m_baseActivity = context;
        }

        /**
         * Set the positive button listener
         */
        public Builder setPositiveButton(
                DialogInterface.OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 创建对话框
         */
        public M_PrivacyWebviewDialog create() {
            // Builds the dialog with the my_dialog style, installs the inflated layout and passes
            // the WebView into the dialog's private field; nothing is loaded here, so setM_url is
            // still required.
            LayoutInflater inflater = (LayoutInflater) m_baseActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final M_PrivacyWebviewDialog dialog = new M_PrivacyWebviewDialog(m_baseActivity,
                    R.style.my_dialog);

            View layout = inflater.inflate(R.layout.dialog_privacy_webview, null);
            dialog.setContentView(layout);

            m_webview = layout.findViewById(R.id.dialog_webview_content);
            dialog.m_webview = m_webview;
            m_dialog_webview_main = layout.findViewById(R.id.dialog_webview_main);

            // Fixes the main container at 320 x 584 dp, converted to pixels for this device.
            int width = M_DensityUtil.dip2px(m_baseActivity, 320);
            int height = M_DensityUtil.dip2px(m_baseActivity, 584);
            ViewGroup.LayoutParams params = m_dialog_webview_main.getLayoutParams();
            params.width = width;
            params.height = height;
            m_dialog_webview_main.setLayoutParams(params);

            // Copied only when set, which leaves the dialog's listener null otherwise; m_comeIn
            // checks for that.
            if (positiveButtonClickListener != null) {
                dialog.positiveButtonClickListener = positiveButtonClickListener;
            }
            return dialog;
        }


    }


}
