/*
 * Hosts a web page in a WebView and links it to the app's login state. onCreate reads the URL and
 * display options from the launching Intent, styles the action bar, configures the WebView and
 * loads the page through m_loadUrl, which can append tokenId, clientType and clientVersion query
 * parameters. After each page finishes, injected script sends the page's HTML to
 * InJavaScriptLocalObj, whose share meta tags decide whether the share button shows. Page script
 * can also ask for the login state, the token or the login screen; these requests are posted to
 * m_handler and answered by calling a named JavaScript callback, and login results come back
 * through onActivityResult under request code 710.
 */
package com.bravizo.lib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_ZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M_WebViewActivity extends M_BaseActivity {

	String m_url = null;
	private WebView m_webview_main;
	private View m_webview_actionbar;
	private ImageButton m_webview_back;
	private TextView m_webview_title;
	
	/**
	 * m_is_change_title, when true, replaces the action bar title with the page's own title after
	 * every load.
	 */
	boolean  m_is_banner_green,m_is_change_title;
	/**
	 * m_share of 1 shows the share button; m_login of 1 makes onActivityResult act on a login
	 * result, and can be set by the Intent or by the page's toLogin call.
	 */
	int m_share = 0,m_login = 0; // 是否分享,登录
	
	/**
	 * 是否在网址后追加tokenId等参数
	 */
	boolean is_ping = true;

	/*
	 * 分享按钮处理
	 */
	private static final int SHARE_BTN_SHOW = 2;
	private static final int SHARE_BTN_HIDE = 3;
	private static final int JAVA_METHOD_GETLOGINSTATE = 4; // 获取登录状态
	private static final int JAVA_METHOD_GETTOKENID = 5; // 获取tokenid
	private static final int JAVA_METHOD_TOLOGIN = 6; // 登录
	/**
	 * Created in onCreate and set to null in onDestroy; every bridge method checks it for null, so
	 * requests that arrive after destruction are dropped.
	 */
	Handler m_handler;

	/**
	 * Set from page meta tags only when the page's share flag is "1"; a non-empty m_share_title is
	 * what lets the share button act.
	 */
	String m_share_content = "", m_share_title = "", m_share_url = "",
			m_share_image = "";

	private boolean is_ShowBack;
	private View back2;
	private View m_webview_actionbar_line;
	private View m_webview_share;

	/**
	 * Callback name passed to toLogin; after a successful login it is called with the token query
	 * string.
	 */
	String m_login_callback = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 setContentView(R.layout.activity_webview);
		m_initView();

		// Bridge methods run on a thread other than the one that owns the WebView, so they post
		// here and loadUrl is called on the thread that created the view.
		m_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				/** 显示分享按钮 */
				case SHARE_BTN_SHOW:
					m_webview_share.setVisibility(View.VISIBLE);
					break;
				/** 隐藏分享按钮 */
				case SHARE_BTN_HIDE:
					m_webview_share.setVisibility(View.GONE);
					break;
				/** 获取登录状态 */
				case JAVA_METHOD_GETLOGINSTATE:

					Bundle b = msg.getData();
					String getLoginStateCallBackFuncName = b.getString("callback");
					// Names that are not a plain identifier or dotted path are dropped before
					// being joined into the javascript: URL; for example "app.onState" passes and
					// "f();x" does not.
					if (!m_isCallbackName(getLoginStateCallBackFuncName)) {
						break;
					}
					// The default user counts as logged out, so the callback receives 0; any other
					// user gives 1.
					if (M_AppContext.isDefaultUser()) {// 处于未登录状态
						m_webview_main.loadUrl("javascript:"
								+ getLoginStateCallBackFuncName + "(0)");
					} else {
						m_webview_main.loadUrl("javascript:"
								+ getLoginStateCallBackFuncName + "(1)");
					}

					break;
				/** 获取tokenid */
				case JAVA_METHOD_GETTOKENID:

					Bundle b2 = msg.getData();
					String getTokenIdCallBackFuncName = b2.getString("callback");
					// The token goes out only when the page now shown is on the same host as m_url
					// and the callback name passes the same check.
					if (m_isOwnPage() && m_isCallbackName(getTokenIdCallBackFuncName)) {
                      m_webview_main.loadUrl("javascript:"+ getTokenIdCallBackFuncName+ "('"+M_AppContext.getM_user().getTokenid()+"')");
					}
					break;

				/** 去登录 */
				case JAVA_METHOD_TOLOGIN:
					// Marks the login as requested by this page, so the result for 710 is handled
					// in onActivityResult.
					m_login = 1;
					Bundle b3 = msg.getData();
					m_login_callback = b3.getString("callback");
					Intent intent = new Intent(M_WebViewActivity.this, M_LoginMainActivity.class);
					startActivityForResult(intent, 710);
					break;
				}
			}
		};
		// A missing url extra leaves m_url null, which m_loadUrl shows as the no-data placeholder.
		m_url = this.getIntent().getStringExtra("url");
		m_share = this.getIntent().getIntExtra("share", 0);
		m_login = this.getIntent().getIntExtra("login", 0);

		is_ping = this.getIntent().getBooleanExtra("is_ping", true);
	
		is_ShowBack = getIntent().getBooleanExtra("is_ShowBack", false);
		// This second back button closes the screen directly, skipping the WebView history.
		back2.setVisibility(is_ShowBack ? View.VISIBLE : View.GONE);
		String title = getIntent().getStringExtra("title");
		m_is_change_title = getIntent().getBooleanExtra("is_change_title", true);
		boolean is_banner_green = getIntent().getBooleanExtra("is_banner_green",
				false);
		m_is_banner_green = is_banner_green;
		if (is_banner_green) {
			m_webview_actionbar
					.setBackgroundResource(R.color.doc88_blue);
			m_webview_title.setTextColor(ContextCompat.getColor(this, R.color.white));
			m_webview_back.setImageResource(R.mipmap.icon_back_white);
			m_webview_actionbar_line.setVisibility(View.GONE);
		} else {
			m_webview_actionbar
					.setBackgroundResource(R.color.top_actionbar);
		}
		m_webview_title.setText(title);
		/** 处理Webview */
		WebSettings webSettings = m_webview_main.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		/**
		 * 防止android 调用本地文件攻击
		 */
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		// enable navigator.geolocation
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		// enable Web Storage: localStorage, sessionStorage
		webSettings.setDomStorageEnabled(true);
		m_webview_main.requestFocus();
		m_webview_main.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Turning off the user-gesture requirement lets pages start media without a tap; the
		// setting is called only on the API levels that the check allows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			m_webview_main.getSettings().setMediaPlaybackRequiresUserGesture(
					false);
		}

		m_webview_main.getSettings().setJavaScriptEnabled(true);
		// Exposed to page script as window.java_obj, the name used by the script injected in
		// onPageFinished.
		m_webview_main.addJavascriptInterface(new InJavaScriptLocalObj(),
				"java_obj");
		m_webview_main.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				m_showWaiting();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// html加载完成之后，获取html代码
				view.loadUrl("javascript:window.java_obj.getSource"
						+ "(document.getElementsByTagName('html')[0].innerHTML);");

				super.onPageFinished(view, url);
				if (m_is_change_title) {
					String newTitle = view.getTitle();
					m_webview_title.setText(newTitle);
				}

				m_hideWaiting();
			}

			@Override
			@SuppressLint("NewApi")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links using the custom scheme open through the system as an ACTION_VIEW intent
				// for a logged-in user, and show a login prompt otherwise; any other URL is loaded
				// in this same WebView, and returning true stops the default handling.
				Uri uri = Uri.parse(url);
				if ("doc88".equals(uri.getScheme())) {
					
					if (M_AppContext.isDefaultUser()) {
						M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(
								M_WebViewActivity.this);
						builder.setMessage("您尚未登录\n登录后，即可以与客服对话");
						builder.create().show();

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				// Same custom-scheme routing for the request-based callback used on newer API
				// levels.
				Uri uri = request.getUrl();
				if ("doc88".equals(uri.getScheme())) {
	
					if (M_AppContext.isDefaultUser()) {
						M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(
								M_WebViewActivity.this);
						builder.setMessage("您尚未登录\n登录后，即可以与客服对话");
						builder.create().show();

					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}

				} else {
					super.shouldOverrideUrlLoading(view, request);
				}
				return true;
			}

		});

		m_webview_main.setWebChromeClient(new WebChromeClient() {
			@Override
			 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                     // Shows the page's alert() text in the app's dialog; result.confirm on the
                     // button or result.cancel on cancel must run so the page's script can
                     // continue, and returning true keeps the WebView from showing its own alert.
                     M_ConfirmDialog.Builder builder=new M_ConfirmDialog.Builder(M_WebViewActivity.this);
                     builder.setTitle("提示").setMessage(message).setPositiveButton("确定",(dialog, which)->{
                          dialog.dismiss();
                          result.confirm();
                     }).setPositiveButtonColor(R.color.doc88_blue);
                     M_ConfirmDialog alert = builder.create();
                     alert.setOnCancelListener(d -> result.cancel());
                     alert.show();
				return true;
			}
		});

		/** 加载页面 */
		m_loadUrl();
		
		M_ZLog.log("M_WebViewActivity load "+m_url);
		// When the Intent asked for login and the user is still the default user, the login screen
		// opens at once; its result is handled under 710.
		if (M_WebViewActivity.this.m_login == 1
				&& M_AppContext.isDefaultUser()) {
			Intent intent = new Intent(M_WebViewActivity.this,
					M_LoginMainActivity.class);
			startActivityForResult(intent, 710);
		}
		
		
		if (m_share == 1) {
			m_webview_share.setVisibility(View.VISIBLE);
			m_webview_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An empty title means getSource has not yet found share data, so the user is
					// asked to wait instead.
					if (m_share_title != null && m_share_title.length() != 0) {
						M_ShareUitls.m_share(m_share_title, m_share_content,
								m_share_image, m_share_url, M_WebViewActivity.this);
					} else {
						m_toast("页面加载中，请稍后");
					}
				}
			});

		}

	}

	private void m_initView() {
		m_webview_title = (TextView) findViewById(R.id.webview_title);
		m_webview_main = (WebView) findViewById(R.id.webview_main);
		m_webview_actionbar = findViewById(R.id.webview_actionbar);
		m_webview_back = (ImageButton) findViewById(R.id.back);
		back2 = findViewById(R.id.back2);
		m_webview_actionbar_line = findViewById(R.id.webview_actionbar_line);
		m_webview_share = findViewById(R.id.webview_share);

		// The back arrow steps back through the page history first and closes the screen only when
		// there is nothing to go back to.
		m_webview_back.setOnClickListener(this::onBackClick);
		back2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Timers are paused in onDestroy; WebView timers apply to all WebViews in the process, so
		// they are resumed here.
		m_webview_main.resumeTimers();
	}

	/**
	 * 加载网址
	 */
	private void m_loadUrl() {
		if (M_BaseUtil.isNetworkAvailable()) {
			if (m_url != null) {
				if (is_ping) {
					if (m_url.contains("?")) {
						m_url += "&tokenId="
								+ M_AppContext.getM_user().getTokenid()
								+ "&clientType=" + M_AppContext.m_getClientType()
								+ "&clientVersion="
								+ M_AppContext.VERSIONCODE;
					} else {
						m_url += "?tokenId="
								+ M_AppContext.getM_user().getTokenid()
								+ "&clientType=" + M_AppContext.m_getClientType()
								+ "&clientVersion="
								+ M_AppContext.VERSIONCODE;
					}
				}
				m_webview_main.setVisibility(View.VISIBLE);
				m_webview_main.loadUrl(m_url);
			} else {
				m_show_placeholder_no_data_view();
			}
		} else {
			// Offline, the WebView is hidden and a placeholder is shown whose click builds the URL
			// the same way, loads it and removes the placeholder.
			m_webview_main.setVisibility(View.GONE);
			m_show_placeholder_disconnet_internet_view(new M_DisconnectInternetLayoutClick() {

				@Override
				public void m_click_do() {
					if (m_url != null) {
						if (is_ping) {
							if (m_url.contains("?")) {
								m_url += "&tokenId="
										+ M_AppContext.getM_user().getTokenid()
										+ "&clientType="
										+ M_AppContext.m_getClientType()
										+ "&clientVersion="
										+ M_AppContext.VERSIONCODE;
							} else {
								m_url += "?tokenId="
										+ M_AppContext.getM_user().getTokenid()
										+ "&clientType="
										+ M_AppContext.m_getClientType()
										+ "&clientVersion="
										+ M_AppContext.VERSIONCODE;
							}
						}
						m_webview_main.setVisibility(View.VISIBLE);
						m_webview_main.loadUrl(m_url);
						m_remove_placeholder_view();
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key steps back through the WebView history before falling through to
		// the default behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& m_webview_main.canGoBack()) {
			m_webview_main.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackClick(View view) {
		if (m_webview_main.canGoBack()) {
			m_webview_main.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		switch (requestCode) {

		case 710:
			// Only a login that this screen asked for is acted on. Result code 779 with a real
			// user goes on to the callback; 779 while still the default user, or any other code,
			// closes the screen.
			if (m_login == 1) {
				if (resultCode == 779) {
					if (M_AppContext.isDefaultUser()) {
						this.finish();
					} else {
						// Same host and name checks as the token request; the callback receives a
						// string such as 'tokenId=T&clientType=C&clientVersion=V'.
						if (m_isOwnPage() && m_isCallbackName(m_login_callback)) {
							m_webview_main
									.loadUrl("javascript:"
											+ m_login_callback
											+ "('tokenId="
											+ M_AppContext.getM_user().getTokenid()
											+ "&clientType="
											+ M_AppContext.m_getClientType()
											+ "&clientVersion="
											+ M_AppContext.VERSIONCODE + "')");

						}
					}

				} else {
					this.finish();
				}
			}
			break;
		}

	}

	private static boolean m_isCallbackName(String callback) {
		// Accepts a letter, underscore or $ followed by word characters, $ or dots, so "cb_1" and
		// "a.b" pass while null, empty, "1cb" and "f('x')" fail.
		return callback != null && callback.matches("[A-Za-z_$][\\w$.]*");
	}

	/** the page shown is on the host this screen was opened for */
	private boolean m_isOwnPage() {
		String pageUrl = m_webview_main.getUrl();
		String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		return pageHost != null && m_url != null && pageHost.equalsIgnoreCase(Uri.parse(m_url).getHost());
	}

	final class InJavaScriptLocalObj {

		@JavascriptInterface
		public void getSource(String html) {

			M_ZLog.log("html=", html);
			// Each share field comes from the first meta tag that has the quoted key before
			// content="..." and ends with ">; for example <meta name="h5:share:if" content="1">
			// gives "1". A field that is missing gives null.
			String shareif = getStrFromHtml(html,
					"(<meta)(.*?)(\"h5:share:if\")(.*?)(content=\")(.*?)(\">)");

			String shareurl = getStrFromHtml(html,
					"(<meta)(.*?)(\"h5:share:url\")(.*?)(content=\")(.*?)(\">)");

			String shareimage = getStrFromHtml(html,
					"(<meta)(.*?)(\"h5:share:image\")(.*?)(content=\")(.*?)(\">)");

			String sharetitle = getStrFromHtml(html,
					"(<meta)(.*?)(\"h5:share:title\")(.*?)(content=\")(.*?)(\">)");

			String sharecontent = getStrFromHtml(html,
					"(<meta)(.*?)(\"h5:share:content\")(.*?)(content=\")(.*?)(\">)");

			// Only the exact value "1" shows the button and stores the fields; otherwise the
			// button is hidden and the earlier share values stay in place.
			if ("1".equals(shareif)) {
				if (m_handler != null)
					m_handler.sendEmptyMessage(SHARE_BTN_SHOW);
				m_share_content = sharecontent;
				m_share_title = sharetitle;
				m_share_url = shareurl;
				m_share_image = shareimage;
			} else {
				if (m_handler != null)
					m_handler.sendEmptyMessage(SHARE_BTN_HIDE);
			}
		}

		/**
		 * Java与js交互
		 * 
		 * Js 代码交互：
		 * 
		 * java_obj.getLoginState(callbackname)
		 * 
		 * java_obj.getTokenId(callbackname)
		 * 
		 * java_obj.toLogin(callbackname)
		 */

		/*
		 * 获取登录状态
		 */
		@JavascriptInterface
		public void getLoginState(String getLoginStateCallBackFuncName) {
			if (m_handler != null) {
				// Each bridge request carries its callback name in the Bundle under "callback",
				// where handleMessage reads it.
				Message msg = new Message();
				msg.what = JAVA_METHOD_GETLOGINSTATE;
				Bundle b = new Bundle();
				b.putString("callback", getLoginStateCallBackFuncName);
				msg.setData(b);

				m_handler.sendMessage(msg);
			}
		}

		/*
		 * 获取tokenId
		 */
		@JavascriptInterface
		public void getTokenId(String getTokenIdCallBackFuncName) {
			if (m_handler != null) {
				Message msg = new Message();
				msg.what = JAVA_METHOD_GETTOKENID;
				Bundle b = new Bundle();
				b.putString("callback", getTokenIdCallBackFuncName);
				msg.setData(b);

				m_handler.sendMessage(msg);
			}
		}

		/*
		 * 去登录
		 */
		@JavascriptInterface
		public void toLogin(String toLoginCallBackFuncName) {
			
			// The login screen opens from handleMessage and not here, because starting it has to
			// happen on the handler's thread.
			if (m_handler != null) {
				Message msg = new Message();
				msg.what = JAVA_METHOD_TOLOGIN;
				Bundle b = new Bundle();
				b.putString("callback", toLoginCallBackFuncName);
				msg.setData(b);

				m_handler.sendMessage(msg);
			}
		}

		public String getStrFromHtml(String html, String pattern) {

			// DOTALL lets a tag span several lines and CASE_INSENSITIVE allows <META ...>; find
			// takes the first match, and group 6 is the text between content=" and the closing ">.
			Matcher matcher = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
			if (matcher.find()) {
				String shareif = matcher.group(6);
				M_ZLog.log("shareif=" + shareif);
				return shareif;
			} else {
				return null;
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
			// Clearing pending messages and nulling the handler makes any later bridge call a
			// no-op.
			if (m_handler != null) {
				m_handler.removeCallbacksAndMessages(null);
				m_handler = null;
			}
			if (m_webview_main != null) {
				// Loading is stopped and the page replaced with about:blank before destroy, so no
				// page script keeps running once the view is released.
				m_webview_main.stopLoading();
				m_webview_main.clearHistory();
				m_webview_main.clearCache(true);
				m_webview_main.loadUrl("about:blank");
				m_webview_main.pauseTimers();
				m_webview_main.destroy();
				m_webview_main = null;
			}
	}
}
