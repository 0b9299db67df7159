package com.bravizo.lib.dialog;

import android.content.Context;

import com.bravizo.lib.R;

/**
 * The reader's confirm dialog. Same builder as M_ConfirmDialog; on an HD (tablet) screen the panel
 * takes half of the screen width instead of 80%.
 */
public class M_LibConfirmDialog extends M_ConfirmDialog {

	public M_LibConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends M_ConfirmDialog.Builder {
		private boolean m_isHD;

		public Builder(Context context) {
			super(context);
		}

		public Builder setIsHD(boolean isHD) {
			this.m_isHD = isHD;
			return this;
		}

		@Override
		public M_LibConfirmDialog create() {
			M_LibConfirmDialog dialog = new M_LibConfirmDialog(context, R.style.my_dialog);
			m_setLayout(dialog, message, null, m_isHD ? 0.5f : 0.8f);
			return dialog;
		}
	}
}
