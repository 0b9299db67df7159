package com.bravizo.lib.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import com.bravizo.lib.R;

/**
 * Waiting dialog shown while a large mobi (or markdown) file is converted before it opens. It uses
 * the app's waiting layout and runs its animation; the caller dismisses it when the conversion
 * ends.
 */
public class M_MobiToEpubLoadDialog extends M_BaseDialog {

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_waiting;
	}

	@Override
	public void initView(View view) {
		view.setVisibility(View.VISIBLE);
		Drawable bg = view.findViewById(R.id.dialog_waiting_progress).getBackground();
		if (bg instanceof AnimationDrawable) {
			((AnimationDrawable) bg).start();
		}
	}
}
