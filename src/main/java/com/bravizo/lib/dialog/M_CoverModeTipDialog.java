/*
 * Builds a tip dialog from a fixed layout whose only configurable part is the negative button's
 * text and click listener.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;

public class M_CoverModeTipDialog extends Dialog {
	public M_CoverModeTipDialog(Context context) {
		super(context);
	}

	public M_CoverModeTipDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The resource id is resolved at once and cast to String. A styled text resource would
		 * therefore fail the cast.
		 */
		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public M_CoverModeTipDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final M_CoverModeTipDialog dialog = new M_CoverModeTipDialog(context, R.style.my_dialog);
			View layout = inflater.inflate(R.layout.dialog_cover_mode_tip, null);
			dialog.setContentView(layout);
			// A null text hides the button. Text without a listener shows a button whose tap does
			// nothing, because no dismiss is wired here.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The listener receives the dialog and BUTTON_NEGATIVE, so it must
							// dismiss the dialog itself if needed.
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
