/*
 * Builds confirm dialogs entirely in code from the values collected by Builder. create, and each
 * subclass's create, calls m_setLayout with the message or content view it wants and a width
 * ratio. m_setLayout stacks the title, message, content and button row inside a white rounded
 * LinearLayout, then sets that layout as the dialog's content. m_addButton wires each button
 * either to its listener or, when it has none, to a plain dismiss. m_text and m_dp are the shared
 * view and size helpers that subclass builders also use.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;

/**
 * Confirm dialog: title, message and two buttons (negative left, positive right) with their own
 * text colours. Its views are built in code. Like M_ConfirmCheckDialog, a button handler does not
 * dismiss the dialog: each listener receives the dialog and dismisses it itself. A button without
 * text is hidden.
 */
public class M_ConfirmDialog extends Dialog {

	public M_ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected Context context;
		protected String title;
		protected String message;
		protected String positiveButtonText;
		protected String negativeButtonText;
		/**
		 * These are colour resource ids, not colour values; m_addButton resolves them through
		 * ContextCompat only when the button is built.
		 */
		protected int positiveButtonColor = R.color.doc88_blue;
		protected int negativeButtonColor = R.color.doc88_gray_99;
		protected DialogInterface.OnClickListener positiveButtonClickListener;
		protected DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * colorRes is a colour resource id, e.g. R.color.doc88_blue.
		 */
		public Builder setPositiveButtonColor(int colorRes) {
			this.positiveButtonColor = colorRes;
			return this;
		}

		public Builder setNegativeButtonColor(int colorRes) {
			this.negativeButtonColor = colorRes;
			return this;
		}

		/**
		 * The plain dialog passes the builder's message and no content view; subclasses change
		 * these arguments or the ratio.
		 */
		public M_ConfirmDialog create() {
			M_ConfirmDialog dialog = new M_ConfirmDialog(context, R.style.my_dialog);
			m_setLayout(dialog, message, null, 0.8f);
			return dialog;
		}

		/**
		 * Builds the dialog's views: title (when set), message (when set), the content view (when
		 * given) and the button row. The panel is widthRatio of the screen width.
		 */
		protected void m_setLayout(final Dialog dialog, String message, View contentView, float widthRatio) {
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(m_dp(8));
			root.setBackground(bg);

			if (title != null) {
				TextView titleView = m_text(title, 17, 0xFF333333);
				titleView.getPaint().setFakeBoldText(true);
				// The title gets a 20dp bottom padding only when neither a message nor a content
				// view follows it; otherwise the next view's top padding spaces it.
				titleView.setPadding(m_dp(20), m_dp(20), m_dp(20), message == null && contentView == null ? m_dp(20) : 0);
				root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (message != null) {
				TextView messageView = m_text(message, 15, 0xFF666666);
				// Giving the message this id lets callers look it up after the dialog is built;
				// the code-share builder gives its QR ImageView the same id.
				messageView.setId(R.id.message);
				messageView.setPadding(m_dp(20), m_dp(16), m_dp(20), m_dp(20));
				root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (contentView != null) {
				root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}

			// The separator and the button row are added only when at least one button has text,
			// so with both texts null the panel ends at its content.
			if (positiveButtonText != null || negativeButtonText != null) {
				View line = new View(context);
				line.setBackgroundColor(0xFFE5E5E5);
				root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				LinearLayout buttons = new LinearLayout(context);
				buttons.setOrientation(LinearLayout.HORIZONTAL);
				// The negative button is added first so it sits on the left, and the divider goes
				// in only when both buttons exist.
				if (negativeButtonText != null) {
					m_addButton(buttons, dialog, R.id.negativeButton, negativeButtonText, negativeButtonColor, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
				}
				if (negativeButtonText != null && positiveButtonText != null) {
					View divider = new View(context);
					divider.setBackgroundColor(0xFFE5E5E5);
					buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (positiveButtonText != null) {
					m_addButton(buttons, dialog, R.id.positiveButton, positiveButtonText, positiveButtonColor, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
				}
				root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_dp(48)));
			}

			// For example, 1080 px wide at a ratio of 0.8 gives 864 px, with the cast truncating
			// any fraction; the height wraps the content.
			int width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthRatio);
			dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		private void m_addButton(LinearLayout buttons, final Dialog dialog, int id, String text, int colorRes,
								 final DialogInterface.OnClickListener listener, final int which) {
			// ContextCompat.getColor throws Resources.NotFoundException for an id that is not a
			// colour resource, so a raw ARGB value cannot be passed here.
			TextView button = m_text(text, 16, ContextCompat.getColor(context, colorRes));
			button.setId(id);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so a single listener can
						// serve both buttons. Without a listener, a tap just dismisses the dialog.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
			// Zero width with weight 1 splits the row evenly between two buttons, or gives a lone
			// button the full row.
			buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}

		protected TextView m_text(String text, int sp, int color) {
			TextView tv = new TextView(context);
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
			tv.setTextColor(color);
			tv.setGravity(Gravity.CENTER);
			return tv;
		}

		protected int m_dp(float dp) {
			// Adding 0.5 before the cast rounds half up: 15dp at density 1.5 is 22.5, plus 0.5 is
			// 23.0, which becomes 23 px.
			return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
		}
	}
}
