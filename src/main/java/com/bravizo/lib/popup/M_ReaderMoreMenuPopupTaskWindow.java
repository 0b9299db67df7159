/*
 * A bottom popup menu for the reader screen. It inflates the task menu layout and shows an
 * optional download entry and an optional print entry. It closes on cancel, on a tap above the
 * menu board, or on an item click. The optional hide listener learns of each close. Cancel and the
 * outside tap pass it the touched view and close through m_dismiss. Item clicks close through
 * dismiss(), which passes it null. The print entry needs the hosting activity to be an
 * M_MuPDFActivity.
 */
package com.bravizo.lib.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.reader.core.M_MuPDFActivity;

public class M_ReaderMoreMenuPopupTaskWindow extends PopupWindow {
	
	private View m_moreView;
	/**
	 * Optional callback told when the popup hides. It may be null, so every call site checks it
	 * first.
	 */
	private View.OnClickListener m_onHideClickListener;
	private View m_popup_more_board_main_hover;
	private View m_popup_reader_more_menu_cancel;
	private View m_popup_reader_more_menu_cancel_hover;
	private Context m_ctx;
	
	private View m_popup_reader_more_menu_download;
	private View m_popup_txt_reader_more_menu_print_image;
	public M_ReaderMoreMenuPopupTaskWindow(M_BaseActivity activity) {
		this(activity, false);
	}
	
	/**
	 * The flag b decides whether the download entry is shown and wired; when false it is set to
	 * GONE and gets no listener.
	 */
	public M_ReaderMoreMenuPopupTaskWindow(final M_BaseActivity m_ctx, boolean b) {
		super(m_ctx);
		this.m_ctx = m_ctx;
		LayoutInflater inflater = (LayoutInflater)m_ctx.getSystemService(m_ctx.LAYOUT_INFLATER_SERVICE);
		m_moreView = inflater.inflate(R.layout.popup_reader_more_task_menu, null);
		this.setContentView(m_moreView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.botto_popup_animation_style);
		// A non-null background lets the popup react to outside touches and the back key on older
		// platform versions.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_initView(m_moreView);
		// Touching above the menu board closes the popup
		m_moreView.setOnTouchListener(new OnTouchListener() { 
		 	@Override
            public boolean onTouch(View v, MotionEvent event) {
		 		// The board's top offset is the dividing line. For example, with a top of 300, a
		 		// release at y 120 closes the popup and a release at y 450 is ignored.
		 		int height = m_moreView.findViewById(R.id.popup_more_board).getTop();
                int y=(int) event.getY();  
                    if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                    	if (m_onHideClickListener != null) {
                    		m_onHideClickListener.onClick(v);
                    	}
                    	// m_dismiss skips the overridden dismiss(), so the listener just called is
                    	// not called a second time.
                    	m_dismiss(); 
                    }
                }                          
                // Returning true consumes every touch that reaches the content view, including the
                // ones that do not close it.
                return true;  
			} 
		 	}); 
		if (b) {
			m_popup_reader_more_menu_download.setVisibility(View.VISIBLE);
			m_popup_reader_more_menu_download.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toast text is a fixed server-unavailable message. Closing through
					// dismiss() then notifies the hide listener with null.
					M_Toast.showToast(m_ctx, "服务器无响应，请稍后再试！");
					M_ReaderMoreMenuPopupTaskWindow.this.dismiss();
				}
			});
		}else {
			m_popup_reader_more_menu_download.setVisibility(View.GONE);
		}
		
		m_popup_reader_more_menu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_onHideClickListener != null) {
                	m_onHideClickListener.onClick(v);
                }
				// The listener gets the cancel view first, and m_dismiss keeps it from being
				// notified again.
				M_ReaderMoreMenuPopupTaskWindow.this.m_dismiss();
			}
		});
	}
	
	private void m_initView(View v) {
		m_popup_reader_more_menu_download = v.findViewById(R.id.popup_reader_more_menu_download);
		m_popup_txt_reader_more_menu_print_image = v.findViewById(R.id.popup_txt_reader_more_menu_print_image);
		m_popup_reader_more_menu_cancel = v.findViewById(R.id.popup_reader_more_menu_cancel);
		m_popup_more_board_main_hover = v.findViewById(R.id.popup_more_board_main_hover);
		m_popup_reader_more_menu_cancel_hover = v.findViewById(R.id.popup_reader_more_menu_cancel_hover);
	}
	
	public void setM_onHideClickListener(OnClickListener m_onHideClickListener) {
		this.m_onHideClickListener = m_onHideClickListener;
	}
	
	/**
	 * Closes the popup without notifying the hide listener.
	 */
	public void m_dismiss() {
		super.dismiss();
	}
	
    @Override
    public void dismiss() {
    	super.dismiss();
        if (m_onHideClickListener != null) {
        	m_onHideClickListener.onClick(null);
        }
    }

    /**
     * Reveals the print entry and wires it. The click casts the context to M_MuPDFActivity, so any
     * other host fails with ClassCastException when tapped.
     */
    public void m_initPrint(String url) {
		m_popup_txt_reader_more_menu_print_image.setVisibility(View.VISIBLE);			
		m_popup_txt_reader_more_menu_print_image.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				M_MuPDFActivity activity = (M_MuPDFActivity) m_ctx;
				activity.m_printTheDocument();
				M_ReaderMoreMenuPopupTaskWindow.this.dismiss();
			}
		});
	}

	/**
	 * Only hides the entry; the click listener set by m_initPrint stays attached.
	 */
	public void m_hidePrint() {
		m_popup_txt_reader_more_menu_print_image.setVisibility(View.GONE);			
	}
}
