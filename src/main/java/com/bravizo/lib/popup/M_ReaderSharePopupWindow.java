/*
 * A bottom popup that lets the reader share the current document. The constructor inflates the
 * board, wires each button and shows or hides buttons according to whether the document is
 * private. Callers set the link, text and title, plus either a ready UMImage or an image URL,
 * through an m_init overload before the user taps. Platform taps go through the three-argument
 * m_share, which makes sure a thumbnail exists, then hand off to the two-argument m_share, which
 * builds the payload or opens the code dialog. Every close path ends in dismiss, which notifies
 * the hide listener.
 */
package com.bravizo.lib.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.bravizo.lib.dialog.M_CodeShareDialog2;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;

import okhttp3.Request;

public class M_ReaderSharePopupWindow extends PopupWindow {
	private Context m_ctx;
	private View m_shareView;
	private View m_popup_share_doc88;
	private View m_popup_share_code;
	private View m_popup_share_transfer;
	private View m_popup_share_block_1;
	private View m_popup_share_block_2;
	private View m_popup_share_cancel;
	private View m_popup_share_board_main_hover;
	private View m_popup_share_cancel_hover;
	private View.OnClickListener m_onHideClickListener;
	
	/**
	 * Cached thumbnail: once it is non-null, later shares reuse it without downloading, and only
	 * the URL-based m_init overloads clear it.
	 */
	private UMImage m_image;		
	/**
	 * Default link base, used until an m_init call replaces it.
	 */
	private String m_url = "http://www.reader-books.example/app/book-";
	private String m_content = "";
	private String m_image_url;
	private String m_title;
	/**
	 * Set to null by every m_init overload that has no password parameter.
	 */
	private String m_private_password;
	private String m_from;
	private int    m_page_count;
	private String m_doc_type;
	/**
	 * Fixed at construction; it decides which buttons are shown and whether shared text carries
	 * the password.
	 */
	private boolean m_is_private_doc;
	public M_ReaderSharePopupWindow(M_BaseActivity ctx) {
		// The one-argument form treats the document as public.
		this(ctx, false);
	}

	/**
	 * The doc88 and transfer buttons cast ctx to M_MuPDFActivity, so those buttons need that
	 * activity type.
	 */
	public M_ReaderSharePopupWindow(final M_BaseActivity ctx, boolean isPrivateDoc) {
		super(ctx);
		m_ctx = ctx;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_reader_share, null);
		m_shareView = view;
		m_initView(view);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Making the popup focusable and giving it a non-null background, here transparent, lets
		// back presses and outside touches dismiss it.
		this.setFocusable(true);
		this.setAnimationStyle(R.style.botto_popup_animation_style);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A touch released above the share board closes the popup
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Both the board top and event.getY are in the root view's coordinates. For
				// example, with the board top at 600, a release at y=450 dismisses the popup and a
				// release at y=700 does not. Returning true consumes every touch that reaches the
				// root.
				int height = m_shareView.findViewById(R.id.popup_share_board).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		view.findViewById(R.id.popup_share_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		view.findViewById(R.id.popup_share_weixin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty type string sends the call into the platform branch of the two-argument
				// m_share.
				m_share("", SHARE_MEDIA.WEIXIN, m_image_url);
				dismiss();
			}
		});
		view.findViewById(R.id.popup_share_weixin_circle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.WEIXIN_CIRCLE, m_image_url);
				dismiss();
			}
		});

		view.findViewById(R.id.popup_share_qq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.QQ, m_image_url);
				dismiss();
			}
		});
		view.findViewById(R.id.popup_share_qzone).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.QZONE, m_image_url);
				dismiss();
			}
		});
		
		view.findViewById(R.id.popup_share_doc88).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((M_MuPDFActivity) ctx).m_shareToDoc88Circle();
				dismiss();
			}
		});

		view.findViewById(R.id.popup_share_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code share skips thumbnail loading and opens the code dialog directly.
				m_share("umeng_sharebutton_code", SHARE_MEDIA.MORE);
				dismiss();
			}
		});
		
		view.findViewById(R.id.popup_share_transfer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((M_MuPDFActivity) ctx).m_transfer();
				dismiss();
			}
		});
		
		m_is_private_doc = isPrivateDoc;
		// For private documents the doc88 and code buttons are hidden and the two block views are
		// shown in their place; public documents get the reverse.
		if (m_is_private_doc) {
			m_popup_share_doc88.setVisibility(View.GONE);
			m_popup_share_code.setVisibility(View.GONE);
			m_popup_share_block_1.setVisibility(View.VISIBLE);
			m_popup_share_block_2.setVisibility(View.VISIBLE);
		} else {
			m_popup_share_doc88.setVisibility(View.VISIBLE);
			m_popup_share_code.setVisibility(View.VISIBLE);
			m_popup_share_block_1.setVisibility(View.GONE);
			m_popup_share_block_2.setVisibility(View.GONE);
		}
	}
	public void m_init(String m_url , String m_content, UMImage m_image, String title, String from, int pageCount, String docType) {
		// Forwards a null password.
		m_init(m_url, m_content, m_image, title, null, from, pageCount, docType);
	}
	
	public void m_init(String m_url , String m_content, UMImage m_image, String title, String private_password, String from, int pageCount, String docType) {
		// This overload sets m_image directly and leaves m_image_url unchanged, so the URL is
		// ignored while the image is non-null.
		this.m_url = m_url;
		this.m_content = m_content;
		this.m_image = m_image;
		this.m_title = title;
		this.m_private_password = private_password;
		this.m_from = from;
		this.m_page_count = pageCount;
		this.m_doc_type = docType;
	}
	
	/**
	 * The URL overloads leave m_from, m_page_count and m_doc_type unchanged and reset m_image, so
	 * the next share resolves its thumbnail from the new URL.
	 */
	public void m_init(String m_url , String m_content, String m_image_url, String title) {
		m_init(m_url, m_content, m_image_url, title, null);
	}
	
	public void m_init(String m_url , String m_content, String m_image_url, String title, String private_password) {
		this.m_url = m_url;
		this.m_content = m_content;
		this.m_image = null;
		this.m_image_url = m_image_url;
		this.m_title = title;
		this.m_private_password = private_password;
	}
	
	/**
	 * Looks up the views whose visibility the constructor toggles.
	 */
	private void m_initView(View view) {
		m_popup_share_doc88      = view.findViewById(R.id.popup_share_doc88);
		m_popup_share_code       = view.findViewById(R.id.popup_share_code);
		m_popup_share_transfer   = view.findViewById(R.id.popup_share_transfer);
		
		m_popup_share_block_1    = view.findViewById(R.id.popup_share_block_1);
		m_popup_share_block_2    = view.findViewById(R.id.popup_share_block_2);
		m_popup_share_cancel     = view.findViewById(R.id.popup_share_cancel);
		m_popup_share_board_main_hover = view.findViewById(R.id.popup_share_board_main_hover);
		m_popup_share_cancel_hover = view.findViewById(R.id.popup_share_cancel_hover);
	}
	/**
	 * The listener is called from dismiss, not from any button.
	 */
	public void setM_onHideClickListener(android.view.View.OnClickListener m_onHideClickListener) {
		this.m_onHideClickListener = m_onHideClickListener;
	}

	// Loads the thumbnail (downloaded, or the default logo) before sharing
	public void m_share(final String m_type, final SHARE_MEDIA m_platform , final String m_image_url) {
		// There are three paths. A cached image shares at once. Otherwise a URL is downloaded
		// asynchronously. With no URL, the default logo is used.
		if (m_image != null) {
			m_share(m_type, m_platform);
		} else {
			if (m_image_url != null) {
				// A short toast is shown because the share only happens after the download
				// callback.
				M_Toast.showToast(m_ctx, "请稍候", Toast.LENGTH_SHORT);
				// Downloads always go to the same file name in the cache folder, so each download
				// overwrites the previous one.
				M_AppContext.getOkHttpUtils().download(m_image_url, M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator, "share_image.png",
						new M_RequestCallBack<File>() {
							@Override
							public void onSuccess(File response) {
								// Caching the downloaded file in m_image means the next share on
								// this popup skips the download.
								m_image = new UMImage(m_ctx, response);
								m_share(m_type, m_platform);
							}

							@Override
							public void onFailure(Exception e, Request request) {
								// A failed download still shares, falling back to the default
								// logo.
								m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
								m_share(m_type, m_platform);
							}
						});
			} else {
				m_image = new UMImage(m_ctx, R.mipmap.icon_default_logo);
				m_share(m_type, m_platform);
			}
		}
	}
	
	public void m_share(final String m_type, final SHARE_MEDIA m_platform ) {
		// Results are reported with a toast that names the platform; onStart does nothing.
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
			public void onStart(SHARE_MEDIA arg0) {
			}
		};
		// m_type selects the action. The code value opens a dialog, the doc88 value does nothing
		// here, and any other value shares to m_platform.
		if (m_type.equals("umeng_sharebutton_doc88")) {

		} else if (m_type.equals("umeng_sharebutton_code")) {
			// The dialog is built only from the link, title, source, page count and type; the
			// thumbnail is not used.
			M_CodeShareDialog2.Builder builder =new M_CodeShareDialog2.Builder(m_ctx);
			builder.setMessage(m_url);
			builder.setTitle(m_title);
			builder.setFrom(m_from);
			builder.setPageCount(m_page_count);
			builder.setDocType(m_doc_type);
			builder.create().show();
		} else {
			if (m_platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				UMWeb web = new UMWeb(m_url);

				// For the circle target the password is added to the card title on a new line, and
				// the share still goes through the library.
				if (m_is_private_doc) {
					web.setTitle(m_title + "\n提取密码：" + m_private_password);
				} else {
					web.setTitle(m_title);
				}
				web.setThumb(m_image);
				web.setDescription(m_content);
				new ShareAction((Activity) m_ctx).setPlatform(m_platform).withMedia(web).setCallback(umShareListener).share();
			} else if (m_platform == SHARE_MEDIA.WEIXIN) {
				// For a private document on WEIXIN, the library is bypassed and title, link and
				// password are sent as plain text. No share listener is attached, so no result
				// toast appears.
				if (m_is_private_doc) {
					shareToWx(m_title + "\n" + m_url + "\n提取密码：" + m_private_password);
				} else {
					UMWeb web = new UMWeb(m_url);
					web.setTitle(m_title);
					web.setThumb(m_image);
					web.setDescription(m_content);

					new ShareAction((Activity) m_ctx).setPlatform(m_platform).withMedia(web).setCallback(umShareListener).share();
				}
			} else if (m_platform == SHARE_MEDIA.QQ) {
				// A private document on QQ follows the same plain-text route, through shareToQQ.
				if (m_is_private_doc) {
					shareToQQ(m_title + "\n" + m_url + "\n提取密码：" + m_private_password);
				} else {
					UMWeb web = new UMWeb(m_url);
					web.setTitle(m_title);
					web.setThumb(m_image);
					web.setDescription(m_content);
					
					new ShareAction((Activity) m_ctx).setPlatform(m_platform).withMedia(web).setCallback(umShareListener).share();
				}
			} else {
				// Every remaining platform (QZONE among the buttons here) gets a link card, and
				// for private documents the password is prefixed to the description.
				UMWeb web = new UMWeb(m_url);
				web.setTitle(m_title);
				web.setThumb(m_image);
				if (m_is_private_doc) {
					web.setDescription("提取密码：" + m_private_password + "  " + m_content);
				} else {
					web.setDescription(m_content);
				}
				new ShareAction((Activity) m_ctx).setPlatform(m_platform).withMedia(web).setCallback(umShareListener).share();
			}
		}
	}

	/**
	 * Sends plain text to a named component of the QQ package. If starting the activity throws,
	 * for example because the app is absent, the error is only logged and the user sees no toast.
	 */
	public void shareToQQ(String m_message) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, m_message);
		intent.setType("text/plain");
		intent.setPackage("com.tencent.mobileqq");
		intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		try {
			m_ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			M_ZLog.log("未安装QQ，或QQ版本过低！");
		}
	}

	public void shareToWx(String m_message) {
		Intent intent = new Intent();
		intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, m_message);
		// NEW_TASK is added here but not in shareToQQ.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			m_ctx.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			M_ZLog.log("未安装微信,或微信版本过低！");
		}
	}
	/**
	 * Every close path ends here, and the hide listener fires once, with a null view.
	 */
	@Override
	public void dismiss() {
		// The window is closed before the listener runs, so the listener sees it already
		// dismissed.
		super.dismiss();
		if (m_onHideClickListener != null) {
			m_onHideClickListener.onClick(null);
		}
		// The navigation bar is hidden again only when the popup belongs to the reader activity.
		if (m_ctx instanceof M_MuPDFActivity) {
			M_BaseUtil.m_hideNavigationBar((M_MuPDFActivity) m_ctx);
		}
	}
}
