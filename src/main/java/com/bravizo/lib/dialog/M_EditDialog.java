package com.bravizo.lib.dialog;

import android.content.Context;
import android.view.View;

import com.bravizo.lib.R;

/**
 * Confirm dialog around an input view given by the caller (e.g. dialog_edit): title, an info line
 * and the content view above the buttons. The caller reads the input in its positive listener and
 * dismisses the dialog itself.
 */
public class M_EditDialog extends M_ConfirmDialog {

	public M_EditDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends M_ConfirmDialog.Builder {
		private View m_contentView;
		private String m_info;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		public Builder setContentView(View v) {
			this.m_contentView = v;
			return this;
		}

		public Builder setInfo(String info) {
			this.m_info = info;
			return this;
		}

		@Override
		public M_EditDialog create() {
			M_EditDialog dialog = new M_EditDialog(context, R.style.my_dialog);
			m_setLayout(dialog, m_info, m_contentView, 0.8f);
			return dialog;
		}
	}
}
