/*
 * Builds a confirmation dialog with a message, optional positive and negative buttons, and an
 * optional agreement check box. The positive button works in one of two modes. With no confirm
 * listener it calls a standard DialogInterface listener. With a confirm listener it reports the
 * dialog's current agreement flag, which taps on the check box toggle. The flag is stored on the
 * dialog instance, so every click handler reads and writes the same state.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravizo.lib.R;

public class M_ConfirmCheckDialog extends Dialog {
	public M_ConfirmCheckDialog(Context context) {
		super(context);
	}

	public M_ConfirmCheckDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * This starts as true, so a confirm click without any tap on the box reports agreement. The
	 * box's starting image comes from the layout, not from this code.
	 */
	private boolean m_isAgree = true;       // 默认为true

	public boolean isM_isAgree() {
		return m_isAgree;
	}

	public void setM_isAgree(boolean m_isAgree) {
		this.m_isAgree = m_isAgree;
	}

	public interface M_OnConfirmClickListener {
		/**
		 * Called when a view has been clicked.
		 *
		 * @param dialog   The dialog was clicked.
		 * @param isAgreed The check box is checked?
		 */
		void onClick(Dialog dialog, boolean isAgreed);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String title;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private M_OnConfirmClickListener onConfirmClickListener;
		private String checkMessageText;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setCheckMessageText(String checkMessageText) {
			this.checkMessageText = checkMessageText;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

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

		/**
		 * This overwrites the same text field that setPositiveButton uses. Setting a confirm
		 * listener switches create() into confirm mode whatever positive listener was also given.
		 */
		public Builder setOnConfirmClickListener(String positiveButtonText, M_OnConfirmClickListener onConfirmClickListener) {
			this.positiveButtonText = positiveButtonText;
			this.onConfirmClickListener = onConfirmClickListener;
			return this;
		}

		public M_ConfirmCheckDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final M_ConfirmCheckDialog dialog = new M_ConfirmCheckDialog(context, R.style.my_dialog);
			View layout = inflater.inflate(R.layout.dialog_confir_check, null);
			dialog.setContentView(layout);
			// Without a confirm listener, a null positive text hides the button. Text given with
			// no listener leaves a visible button whose tap does nothing; the dialog does not
			// dismiss itself here.
			if (onConfirmClickListener == null) {
				if (positiveButtonText != null) {
					((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
					if (positiveButtonClickListener != null) {
						layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							}
						});
					}
				} else {
					layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
				}
			} else {
				// In confirm mode a null positive text skips all wiring. The button then keeps its
				// layout text and visibility and has no click handler.
				if (positiveButtonText != null) {
					((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
					// The check area is made visible only when check text is given. Otherwise its
					// visibility is whatever the layout sets, and the flag stays true for the
					// confirm callback.
					if (checkMessageText != null) {
						((TextView) layout.findViewById(R.id.check_message)).setText(checkMessageText);
						layout.findViewById(R.id.check_message_area).setVisibility(View.VISIBLE);
						final ImageView m_checkbox = ((ImageView) layout.findViewById(R.id.check_message_box));
						m_checkbox.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Each tap flips the flag and swaps the icon to match. Starting
								// from true, the first tap sets false with the plain box image and
								// the second sets true with the checked image.
								if (dialog.isM_isAgree()) {
									dialog.setM_isAgree(false);
									m_checkbox.setImageResource(R.mipmap.icon_check_box);
								} else {
									dialog.setM_isAgree(true);
									m_checkbox.setImageResource(R.mipmap.icon_check_box_checked);
								}
							}
						});
					}
					layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onConfirmClickListener.onClick(dialog, dialog.isM_isAgree());
						}
					});
				}
			}
			// The negative button follows the same rules as the plain positive mode: null text
			// hides it, and text with no listener leaves an inert button.
			if (negativeButtonText != null) {
				((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			} else {
				layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			// A null message leaves the layout's message text in place.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
