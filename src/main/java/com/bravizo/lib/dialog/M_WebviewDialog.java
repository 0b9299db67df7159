/*
 * Shows a web page inside a dialog and links the page to the app through a JavaScript bridge named
 * "external". Builder.create() inflates the layout, hands the WebView to the dialog, sizes the
 * container and runs m_initView. setM_url stores an address and runs the same setup again, which
 * loads that address. When each page finishes, injected script returns the page HTML to getSource,
 * which reads a share meta tag and posts a show or hide code. The other bridge methods post their
 * values to one static Handler shared by every instance.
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
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A dialog with a webview.
 */
public class M_WebviewDialog extends Dialog {


    /**
     * Static, so every dialog shares it, and each m_initWebView run replaces it; bridge methods
     * check it for null because a page can call them before any handler exists.
     */
    static Handler m_handler;
    /**
     * Message codes that the bridge posts to m_handler.
     */
    private static final int SHARE_BTN_SHOW = 2;
    private static final int SHARE_BTN_HIDE = 3;
    private static final int JAVA_METHOD_GETLOGINSTATE =4;
    private static final int JAVA_METHOD_GETTOKENID =5;
    private static final int JAVA_METHOD_TOLOGIN =6;
    private M_BaseActivity m_baseActivity;
    private WebView m_webview;
    private String m_url;
    public M_WebviewDialog(M_BaseActivity context) {
        super(context);
        this.m_baseActivity = context;
    }

    public M_WebviewDialog(M_BaseActivity context, int theme) {
        super(context, theme);
        this.m_baseActivity = context;
    }

    /**
     * Calls a setPercent function that the page must define, e.g. percent 42 runs setPercent(42);
     * the returned value is ignored. evaluateJavascript must be called on the UI thread.
     */
    public void setDownloadProgress(final int percent) {
        m_webview.evaluateJavascript("javascript:setPercent(" + percent + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
            }
        });
    }


    public String getM_url() {
        return m_url;
    }

    /**
     * Reruns the full setup, so the bridge and client are attached again and the new address is
     * loaded at once.
     */
    public void setM_url(String m_url) {
        this.m_url = m_url;
        m_initView();
    }

    /**
     * Needs m_webview and the content view to be set, which Builder.create() does before calling
     * it.
     */
    private void m_initView() {
        m_initWebView();
        findViewById(R.id.btn_close).setOnClickListener(this::onViewClicked);
    }

    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            dismiss();
        }
    }

    public void m_initWebView() {
        WebSettings webSettings = m_webview.getSettings();
        //支持内容重新布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //使用宽视口
        webSettings.setUseWideViewPort(true);
        //以概览模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        //设置可以保存密码
        webSettings.setSavePassword(true);
        //设置可以保存表单数据
        webSettings.setSaveFormData(true);
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //不允许access file域名
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);//去掉缩放按钮
        webSettings.setBuiltInZoomControls(false); // 不使用内置缩放控件
        webSettings.setSupportZoom(false); // 不支持缩放


        m_webview.requestFocus();
        m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // This setting exists only from API 17, hence the check; false lets page media play
        // without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            m_webview.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // The page reaches this object as window.external; on API 17 and later only methods marked
        // @JavascriptInterface can be called.
        m_webview.addJavascriptInterface(new InJavaScriptLocalObj(m_baseActivity), "external");//添加js监听 这样html就能调用客户端

        m_webview.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                M_ZLog.log(url);
            }


            // 页面加载完成后把页面源码传给客户端
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load and sends the root element's inner HTML to getSource,
                // which sets the share state.
                view.loadUrl("javascript:window.external.getSource(document.getElementsByTagName('html')[0].innerHTML);");
                super.onPageFinished(view, url);
            }

            // 链接在当前webview中打开
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older callback: loads every link in this same view and returns true so no other
                // app handles it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                request.getUrl().toString();
                super.shouldOverrideUrlLoading(view, request);
                return true;
            }
        });

        // Handler() binds to the calling thread's Looper, so this must run on the UI thread, as
        // create() and setM_url do when called from the activity.
        m_handler = m_newHandler();
        M_ZLog.log("initWebView url:" + m_url);
        m_webview.loadUrl(m_url);
    }
    private static Handler m_newHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only the GETTOKENID code has its own case, which reads the "callback" string;
                // all other codes, including the share and login codes, fall through to default.
                switch (msg.what) {
                    case JAVA_METHOD_GETTOKENID:{
                        String value  = msg.getData().getString("callback");
                    }
                    break;

                    default:
                        break;
                }
            }
        };
    }


    /**
     * js->java
     */
    class InJavaScriptLocalObj {
        private Context context;

        public InJavaScriptLocalObj(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void CppCall(String funname, String parm) {
            M_ZLog.log("act=" + funname);
            // Only "close" does anything; any other name returns at once and parm is never read.
            switch (funname) {
                case "close":
                    dismiss();
                    break;
                default:
                    return;
            }
        }

        @JavascriptInterface
        public void getSource(String html) {
            // Group 6 holds the content value: <meta name="h5:share:if" content="1"> gives "1" and
            // posts SHOW. Any other value, or no matching tag (null), posts HIDE.
            String result = getStrFromHtml(html, "(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)");
            if ("1".equals(result)) {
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
        public void getLoginState(String value){
            // Wraps the string under the key "callback" so the handler can read it back from the
            // bundle.
            if(m_handler != null) {
                Message message = new Message();
                message.what = JAVA_METHOD_GETLOGINSTATE;
                Bundle bundle = new Bundle();
                bundle.putString("callback",value);
                message.setData(bundle);
                m_handler.sendMessage(message);
            }

        }

        @JavascriptInterface
        public void getTokenId(String value){
            if(m_handler != null) {
                Message message = new Message();
                message.what = JAVA_METHOD_GETTOKENID;
                Bundle bundle = new Bundle();
                bundle.putString("callback",value);
                message.setData(bundle);
                m_handler.sendMessage(message);
            }

        }

        @JavascriptInterface
        public void toLogin(String value){
            if(m_handler != null) {
                Message message = new Message();
                message.what = JAVA_METHOD_TOLOGIN;
                Bundle bundle = new Bundle();
                bundle.putString("callback",value);
                message.setData(bundle);
                m_handler.sendMessage(message);
            }
        }

        /**
         * 正则匹配出目标字符串
         * 例如：(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)
         * 返回第一个匹配的第6组内容，没有匹配时返回null
         */
        public String getStrFromHtml(String soruce, String regex) {
            // 匹配的模式
            Pattern p = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(soruce);
            // Returns on the first match, so later matching tags are ignored.
            while (m.find()) {
                String shareif = m.group(6);
                M_ZLog.log("shareif=" + shareif);
                return shareif;
            }
            return null;
        }

    }

    /**
     * Builder class for easy creation of {@link M_WebviewDialog}.
     */
    public static class Builder {
        private M_BaseActivity m_baseActivity;
        private WebView m_webview;
        private RelativeLayout m_dialog_webview_main;
        /**
         * Constructor of {@link M_WebviewDialog}.
         *
         * @param context Activity.
         */
        public Builder(M_BaseActivity context) {
            this.m_baseActivity = context;
        }
        /**
         * Create {@link M_WebviewDialog} based on the setting of the builder.
         *
         * @return the {@link M_WebviewDialog} object.
         */
        public M_WebviewDialog create() {
            final LayoutInflater inflater = (LayoutInflater) m_baseActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 将自定义dialog_webview布局加载到dialog中
            final M_WebviewDialog dialog = new M_WebviewDialog(m_baseActivity,R.style.my_dialog);

            View layout = inflater.inflate(R.layout.dialog_webview, null);
            dialog.setContentView(layout);

            // The same WebView goes to the dialog and to this builder; m_initView needs the
            // dialog's copy to be set.
            dialog.m_webview = m_webview =(WebView)layout.findViewById(R.id.dialog_webview_content);
            m_dialog_webview_main = (RelativeLayout)layout.findViewById(R.id.dialog_webview_main);
            // The container is fixed at 320 by 584 dp, converted to pixels for this screen,
            // whatever the dialog style sets.
            int width = M_DensityUtil.dip2px(m_baseActivity,320);
            int height= M_DensityUtil.dip2px(m_baseActivity,584);
            ViewGroup.LayoutParams params = m_dialog_webview_main.getLayoutParams();
            params.width =width;
            params.height =height;//设置当前控件布局的高度
            m_dialog_webview_main.setLayoutParams(params);//将设置好的布局参数应用到控件中
            // Setup runs here before any address has been given; calling setM_url later repeats it
            // with the address.
            dialog.m_initView();
            return dialog;
        }

    }
}
