/*
 * A bottom popup menu for the reader screen that pairs sharing targets with reader actions such as
 * changing screen, adding to a booklist and caching. Share buttons call m_share, which reads the
 * link, title, thumbnail, description and password stored by m_initShare. That means m_initShare
 * must run before a share button is tapped. m_initBuy and m_initCache toggle the buy, download and
 * cache entries from outside state. Reader actions cast the context to M_MuPDFActivity. Every
 * close goes through the overridden dismiss(), which notifies the hide listener with null.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.dialog.M_CodeShareDialog;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class M_ReaderMoreMenuPopupWindow_Backup extends PopupWindow {
	
	private View m_moreView;
	/**
	 * Optional hide callback. Share and cancel clicks call it with the clicked view, and dismiss()
	 * calls it again with null.
	 */
	private View.OnClickListener m_onHideClickListener;
	private View m_popup_reader_more_menu_change_screen;
	private View m_popup_reader_more_menu_add_to_booklist;
	private View m_popup_reader_more_menu_buy;
	private View m_popup_reader_more_menu_download;
	private View m_popup_reader_more_menu_cache;
	private View m_popup_reader_more_menu_cancel;
	private Context m_ctx;
	private ImageView m_popup_reader_more_menu_buy_image;
	private TextView m_popup_reader_more_menu_buy_text;
	private View m_popup_share_doc88_circle;
	private View m_popup_share_weixin;
	private View m_popup_share_weixin_circle;
	private View m_popup_share_qq;
	private View m_popup_share_qzone;
	private View m_popup_share_code;
	/**
	 * Default share link, replaced by whatever m_initShare stores.
	 */
	private String m_url = "http://www.bravizo.com/app/book-";
	private String m_title;
	private UMImage m_image;
	private String m_content = "";
	/**
	 * For a private document, the doc88-circle and code-share entries are hidden and the
	 * extraction password is added to shared text.
	 */
	private boolean m_is_private_doc;
	private String m_private_password;
	
	public M_ReaderMoreMenuPopupWindow_Backup(final M_BaseActivity m_ctx, boolean m_is_private_doc) {  
	    super(m_ctx);
	    this.m_ctx = m_ctx;
	    LayoutInflater inflater = (LayoutInflater)m_ctx.getSystemService(m_ctx.LAYOUT_INFLATER_SERVICE);
	    m_moreView = inflater.inflate(R.layout.popup_reader_more_menu_backup, null);
	    this.setContentView(m_moreView);
	    this.setWidth(LayoutParams.MATCH_PARENT);
	    this.setHeight(LayoutParams.WRAP_CONTENT);
	    this.setFocusable(true);
	    this.setAnimationStyle(R.style.botto_popup_animation_style);
	    this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  
	    m_initView(m_moreView);
	    // Touching above the menu board closes the popup
	    m_moreView.setOnTouchListener(new OnTouchListener() { 
	    	@Override
            public boolean onTouch(View v, MotionEvent event) {
	    		// A release above the board's top offset closes the popup. For example, with a top
	    		// of 300, y 120 closes it and y 450 does nothing.
	    		int height = m_moreView.findViewById(R.id.popup_more_board).getTop();
                int y=(int) event.getY();  
                    if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                    	if (m_onHideClickListener != null) {
                    		m_onHideClickListener.onClick(v);
                    	}
                    	// This dismiss() also notifies the hide listener, with a null view, after
                    	// the call just made with v.
                    	dismiss(); 
                    }
                }                          
                return true;  
			} 
	    }); 
	    
	    this.m_is_private_doc = m_is_private_doc;
	    
	    // Both entries are set explicitly in each branch, so the constructor flag alone decides
	    // their visibility.
	    if (m_is_private_doc) {
	    	m_popup_share_doc88_circle.setVisibility(View.GONE);
			m_popup_share_code.setVisibility(View.GONE);
		}else {
			m_popup_share_doc88_circle.setVisibility(View.VISIBLE);
			m_popup_share_code.setVisibility(View.VISIBLE);
		}
	    
	    
	    m_popup_share_doc88_circle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The host activity performs this share itself; m_share is not involved.
				M_MuPDFActivity activity = (M_MuPDFActivity) (m_ctx);
				activity.m_shareToDoc88Circle();
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    
	    m_popup_share_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty type string sends m_share down its web-share branch for the given
				// platform.
				m_share("", SHARE_MEDIA.WEIXIN);
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    m_popup_share_weixin_circle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.WEIXIN_CIRCLE);
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    m_popup_share_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.QQ);
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    m_popup_share_qzone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_share("", SHARE_MEDIA.QZONE);
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    m_popup_share_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type string routes this to the code dialog before the media argument is
				// read, so QZONE has no effect here.
				m_share("umeng_sharebutton_code", SHARE_MEDIA.QZONE);
				if (m_onHideClickListener != null) {
					m_onHideClickListener.onClick(v);
				}
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	    
		m_popup_reader_more_menu_change_screen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reader actions close through dismiss() only, so the hide listener sees just the
				// null notification.
				M_MuPDFActivity activity = (M_MuPDFActivity) m_ctx;
				activity.m_changeScreen();
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
		
		m_popup_reader_more_menu_add_to_booklist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				M_MuPDFActivity activity = (M_MuPDFActivity) m_ctx;
				activity.m_addToBooklistClick();
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
		
		
		m_popup_reader_more_menu_cache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				M_MuPDFActivity activity = (M_MuPDFActivity) m_ctx;
				// onCacheButtonClick belongs to the host activity; the cache entry's visibility is
				// set separately by m_initCache.
				activity.onCacheButtonClick();
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
		
		
		m_popup_reader_more_menu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onHideClickListener != null) {
                	m_onHideClickListener.onClick(v);
                }
				M_ReaderMoreMenuPopupWindow_Backup.this.dismiss();
			}
		});
	}
	
	/**
	 * Shares without a password. A private document shared after this call shows "null" where the
	 * password goes.
	 */
	public void m_initShare(String url, String content, UMImage image, String title) {
		m_initShare(url, content, image, title, null);
	}
	
  /**
   * Stores the share data as given. m_share reads these fields at click time, so calling this
   * again changes later shares.
   */
  public void m_initShare(String url, String content, UMImage image, String title, String private_password) {
		m_url = url;
		m_content = content;
		m_image = image;
		m_title = title;
		m_private_password = private_password;
	}

/**
 * The type string chooses the path: the doc88 type does nothing, the code type opens a dialog, and
 * any other value builds a web share for media. The listener only shows toasts for success,
 * failure and cancel, prefixed with the platform name.
 */
public void m_share(String type, SHARE_MEDIA media) {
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
	  // Compares against a literal, so a null type throws NullPointerException before any branch
	  // is taken.
	  if (type.equals("umeng_sharebutton_doc88")) {
		  // nothing to share here
	  }else if (type.equals("umeng_sharebutton_code")) {
		  M_CodeShareDialog.Builder builder = new M_CodeShareDialog.Builder(m_ctx);
		  // The dialog shows the stored link as its message, with one close button that just
		  // dismisses it.
		  builder.setMessage(m_url);
		  builder.setNegativeButton("关闭", new android.content.DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
              }
          });
		  builder.create().show();
	  }else {
		  // Timeline posts put the password in the title and other platforms put it in the
		  // description. For example, title "A" and password "p" give the title "A", a newline,
		  // then the password line here, while elsewhere the description is the password line, two
		  // spaces, then the content.
		  if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
			  UMWeb web = new UMWeb(m_url);  
			  if (m_is_private_doc) {
				  web.setTitle(m_title + "\n提取密码：" + m_private_password);//标题  
			  }else {
				  web.setTitle(m_title);//标题  
			  }
			  web.setThumb(m_image);
			  web.setDescription(m_content);//描述
			  // ShareAction needs an Activity, so the context stored from the constructor's
			  // M_BaseActivity is cast back.
			  new ShareAction((Activity)m_ctx).setPlatform(media).withMedia(web)
			  .setCallback(umShareListener).share();
		  }else {
			  UMWeb web = new UMWeb(m_url);  
			  web.setTitle(m_title);//标题  
			  web.setThumb(m_image);
			  if (m_is_private_doc) {
				  web.setDescription("提取密码：" + m_private_password + "  " + m_content);//描述
			  }else {
				  web.setDescription(m_content);//描述
			  }
			  new ShareAction((Activity)m_ctx).setPlatform(media).withMedia(web)
			  .setCallback(umShareListener).share();
		  }
	  }
}

	/**
	 * Looks up every view the listeners and toggles use. The constructor calls this before wiring,
	 * so a missing id there fails at the first setVisibility or setOnClickListener.
	 */
	private void m_initView(View v) {
		m_popup_reader_more_menu_change_screen = v.findViewById(R.id.popup_reader_more_menu_change_screen);
		m_popup_reader_more_menu_add_to_booklist = v.findViewById(R.id.popup_reader_more_menu_add_to_booklist);
		m_popup_reader_more_menu_buy = v.findViewById(R.id.popup_reader_more_menu_buy);
		m_popup_reader_more_menu_download = v.findViewById(R.id.popup_reader_more_menu_download);
		m_popup_reader_more_menu_cache = v.findViewById(R.id.popup_reader_more_menu_cache);
		m_popup_reader_more_menu_cancel = v.findViewById(R.id.popup_reader_more_menu_cancel);
		m_popup_reader_more_menu_buy_image = (ImageView) v.findViewById(R.id.popup_reader_more_menu_buy_image);
		m_popup_reader_more_menu_buy_text = (TextView) v.findViewById(R.id.popup_reader_more_menu_buy_text);
		m_popup_share_doc88_circle = v.findViewById(R.id.popup_share_doc88_circle);
		m_popup_share_weixin = v.findViewById(R.id.popup_share_weixin);
		m_popup_share_weixin_circle = v.findViewById(R.id.popup_share_weixin_circle);
		m_popup_share_qq = v.findViewById(R.id.popup_share_qq);
		m_popup_share_qzone = v.findViewById(R.id.popup_share_qzone);
		m_popup_share_code = v.findViewById(R.id.popup_share_code);
	}
	
	public void setM_onHideClickListener(OnClickListener m_onHideClickListener) {
		this.m_onHideClickListener = m_onHideClickListener;
	}
	
	public M_ReaderMoreMenuPopupWindow_Backup(M_BaseActivity activity) {
		this(activity, false);
	}

   /**
    * buyType sets the entries: 0 hides both, 1 shows download only, and 2 or 3 show buy only. Any
    * other value leaves both as they were. buyLink, buyText and price do not affect the result.
    */
   public void m_initBuy(String buyLink, String buyText, int buyType, int price) {
		
		if (buyType == 0) {
			m_popup_reader_more_menu_buy.setVisibility(View.GONE);
			m_popup_reader_more_menu_download.setVisibility(View.GONE);
		}else if (buyType == 1) {
			m_popup_reader_more_menu_buy.setVisibility(View.GONE);
			m_popup_reader_more_menu_download.setVisibility(View.VISIBLE);
		} else if (buyType == 2) {
			m_popup_reader_more_menu_buy.setVisibility(View.VISIBLE);
			m_popup_reader_more_menu_download.setVisibility(View.GONE);
		}else if (buyType == 3) {
			m_popup_reader_more_menu_buy.setVisibility(View.VISIBLE);
			m_popup_reader_more_menu_download.setVisibility(View.GONE);
			
		}
	}
    
    /**
     * The window closes first and then the listener is told with a null view. Handlers must
     * therefore accept null.
     */
    @Override
    public void dismiss() {
    	super.dismiss();
        if (m_onHideClickListener != null) {
        	m_onHideClickListener.onClick(null);
        }
    }

	public void m_initCache(String doc_id) {
		// The cache entry is shown only while M_DocSrcStateUtil reports the document as not fully
		// downloaded.
		if (M_DocSrcStateUtil.m_isDownloadOk(doc_id)) {
			m_popup_reader_more_menu_cache.setVisibility(View.GONE);
		}else {
			m_popup_reader_more_menu_cache.setVisibility(View.VISIBLE);
		}
	}
}
