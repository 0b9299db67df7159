package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.bravizo.lib.R;

/**
 * Modal waiting dialog (sign-in, binding) with the app's waiting animation. Back closes it, a tap
 * outside doesn't; the caller dismisses it when its request returns.
 */
public class M_WaitingDialog extends Dialog {

	public M_WaitingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public M_WaitingDialog create() {
			M_WaitingDialog dialog = new M_WaitingDialog(context, R.style.my_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_waiting, null);
			layout.setVisibility(View.VISIBLE);
			Drawable bg = layout.findViewById(R.id.dialog_waiting_progress).getBackground();
			if (bg instanceof AnimationDrawable) {
				((AnimationDrawable) bg).start();
			}
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}
}
