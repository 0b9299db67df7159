/*
 * Swaps the look of an input row when focus changes. The edit text and its left part get checked
 * or unchecked backgrounds, and the icon switches between the two supplied image ids. Each view is
 * optional, and null ones are skipped.
 */
package com.bravizo.lib.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravizo.lib.R;

public class M_InputOnFocusChangeListener implements View.OnFocusChangeListener{
	
	EditText m_edit;
	RelativeLayout m_left;
	ImageView m_icon;
	/**
	 * Drawable resource ids, chosen by the caller, for the focused and unfocused icon.
	 */
	int m_icon_checked_id;
	int m_icon_unchecked_id;
	
	public M_InputOnFocusChangeListener(EditText edit, RelativeLayout left, ImageView icon, int icon_checked_id, int icon_unchecked_id){
		m_edit = edit;
		m_left = left;
		m_icon = icon;
		m_icon_checked_id = icon_checked_id;
		m_icon_unchecked_id = icon_unchecked_id;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			if(m_edit != null){
				// Padding is read before the background change and written back after it, because
				// setting a drawable background can replace the view's padding with the drawable's
				// own.
				int m_edit_padding_l = m_edit.getPaddingLeft();
				int m_edit_padding_r = m_edit.getPaddingRight();
				int m_edit_padding_t = m_edit.getPaddingTop();
				int m_edit_padding_b = m_edit.getPaddingBottom();
				m_edit.setBackgroundResource(R.drawable.bg_input_checked);
				m_edit.setPadding(m_edit_padding_l, m_edit_padding_t, m_edit_padding_r, m_edit_padding_b);
			}
			if(m_left != null)
				m_left.setBackgroundResource(R.drawable.bg_input_checked_left);
			if(m_icon != null)
				m_icon.setImageResource(m_icon_checked_id);
		}else{
			if(m_edit != null){
				int m_edit_padding_l = m_edit.getPaddingLeft();
				int m_edit_padding_r = m_edit.getPaddingRight();
				int m_edit_padding_t = m_edit.getPaddingTop();
				int m_edit_padding_b = m_edit.getPaddingBottom();
				m_edit.setBackgroundResource(R.drawable.bg_input_unchecked);
				m_edit.setPadding(m_edit_padding_l, m_edit_padding_t, m_edit_padding_r, m_edit_padding_b);
			}
			if(m_left != null)
				m_left.setBackgroundResource(R.drawable.bg_input_unchecked_left);
			if(m_icon != null)
				m_icon.setImageResource(m_icon_unchecked_id);
		}
	}
}
