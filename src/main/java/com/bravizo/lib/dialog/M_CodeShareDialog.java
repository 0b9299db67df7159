package com.bravizo.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_CodeUtils;
import com.google.zxing.WriterException;

/**
 * Plain QR-code share dialog: the message (a share URL) as a QR code with the URL under it, and a
 * close button wired to the negative listener. M_CodeShareDialog2 is the variant with a header for
 * a document, friend, task or booklist.
 */
public class M_CodeShareDialog extends M_ConfirmDialog {

	public M_CodeShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends M_ConfirmDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public M_CodeShareDialog create() {
			M_CodeShareDialog dialog = new M_CodeShareDialog(context, R.style.my_dialog);
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setPadding(m_dp(20), m_dp(20), m_dp(20), m_dp(16));
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView code = new ImageView(context);
			code.setId(R.id.message);
			content.addView(code, new LinearLayout.LayoutParams(m_dp(200), m_dp(200)));
			// An encoding failure is only printed; the dialog then shows the URL alone.
			if (message != null) {
				try {
					M_CodeUtils.createCodeImage2(code, message);
					// The code's dark modules are transparent: a black ground just under the square code shows them.
					code.setBackgroundColor(Color.BLACK);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				TextView url = m_text(message, 12, 0xFF999999);
				url.setPadding(0, m_dp(10), 0, 0);
				content.addView(url, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			m_setLayout(dialog, null, content, 0.8f);
			return dialog;
		}
	}
}
