/*
 * Bottom popup offering edit, delete and cancel actions on a booklist entry, built once in the
 * constructor from an inflated layout and set to full width, focusable and animated from the
 * bottom. Callers register an optional hide listener and optional edit and delete listeners
 * through the setters. Each button runs the hide listener, then its own callback, then closes.
 * Those closes call the superclass dismiss, so the hide listener does not run twice. Any other
 * call to dismiss runs the override, which reports the hide with a null view.
 */
package com.bravizo.lib.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;

public class M_PersonalMyBooklistMorePopupWindow extends PopupWindow{
	
	private View m_personalMyBooklistMoreView;
	private View.OnClickListener m_onHideClickListener, m_onEditClickListener, m_onDeleteClickListener;
	private M_BaseActivity m_ctx;
	
	public M_PersonalMyBooklistMorePopupWindow(M_BaseActivity ctx) {
		super(ctx);
		m_ctx = ctx;
		LayoutInflater inflater=(LayoutInflater)ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		m_personalMyBooklistMoreView = inflater.inflate(R.layout.popup_personal_my_booklist_more, null, false);
		m_initView(m_personalMyBooklistMoreView);
		this.setContentView(m_personalMyBooklistMoreView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.botto_popup_animation_style);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// A tap released above the board closes the popup
		m_personalMyBooklistMoreView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The board's top edge is read on every event, so it follows the laid-out
				// position: with the board top at 400, a release at y 120 closes the popup and one
				// at y 500 does nothing.
				int top = m_personalMyBooklistMoreView.findViewById(R.id.popup_personal_my_booklist_board).getTop();
				int y = (int)event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(y<top)
					{
						if(m_onHideClickListener != null)
						{
							m_onHideClickListener.onClick(v);
						}
						M_PersonalMyBooklistMorePopupWindow.super.dismiss();
					}
				}
				// Every touch that reaches the root is consumed, whatever its action, so only a
				// release above the board has an effect.
				return true;
			}
		});
		m_personalMyBooklistMoreView.findViewById(R.id.popup_personal_my_booklist_more_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_onHideClickListener != null)
				{
					m_onHideClickListener.onClick(v);
				}
				// The superclass dismiss skips the override, which would otherwise run the hide
				// listener a second time with a null view.
				M_PersonalMyBooklistMorePopupWindow.super.dismiss();
			}
		});
		m_personalMyBooklistMoreView.findViewById(R.id.popup_personal_my_booklist_more_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hide listener runs before the delete callback.
				if(m_onHideClickListener != null)
				{
					m_onHideClickListener.onClick(v);
				}
				if(m_onDeleteClickListener != null)
				{
					m_onDeleteClickListener.onClick(v);
				}
				M_PersonalMyBooklistMorePopupWindow.super.dismiss();
			}
		});
		m_personalMyBooklistMoreView.findViewById(R.id.popup_personal_my_booklist_more_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_onHideClickListener != null)
				{
					m_onHideClickListener.onClick(v);
				}
				if(m_onEditClickListener != null)
				{
					m_onEditClickListener.onClick(v);
				}
				M_PersonalMyBooklistMorePopupWindow.super.dismiss();
			}
		});
	}
	
	private void m_initView(View v)
	{
		
	}
	
	public void setM_onHideClickListener(View.OnClickListener onHideClickListener){
        this.m_onHideClickListener = onHideClickListener;
    }
	
	public void setM_onEditClickListener(View.OnClickListener onEditClickListener){
        this.m_onEditClickListener = onEditClickListener;
    }
	
	public void setM_onDeleteClickListener(View.OnClickListener onDeleteClickListener){
        this.m_onDeleteClickListener = onDeleteClickListener;
    }
	
	/**
	 * Any close that skips the button handlers, including one started by the caller, ends here and
	 * passes a null view to the hide listener, so listeners must accept null.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if(m_onHideClickListener != null) {
			m_onHideClickListener.onClick(null);
		}
	}

}
