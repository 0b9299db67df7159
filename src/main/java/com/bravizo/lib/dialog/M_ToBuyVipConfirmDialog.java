package com.bravizo.lib.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.bravizo.lib.R;

/**
 * Asks the user to go on with an action (open VIP, or grant a permission): the positive button
 * runs the caller's listener and closes the dialog, "取消" only closes it. Title, message and
 * button text default to the buy-VIP prompt.
 */
public class M_ToBuyVipConfirmDialog extends M_ConfirmDialog {

	public M_ToBuyVipConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends M_ConfirmDialog.Builder {

		public Builder(Context context) {
			super(context);
			title = "提示";
			message = "该功能为VIP会员专享\n开通VIP会员后即可使用";
			positiveButtonText = "开通VIP";
			negativeButtonText = "取消";
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		@Override
		public M_ToBuyVipConfirmDialog create() {
			final M_ToBuyVipConfirmDialog dialog = new M_ToBuyVipConfirmDialog(context, R.style.my_dialog);
			final DialogInterface.OnClickListener listener = positiveButtonClickListener;
			positiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					if (listener != null) {
						listener.onClick(d, which);
					}
				}
			};
			m_setLayout(dialog, message, null, 0.8f);
			positiveButtonClickListener = listener;
			return dialog;
		}
	}
}
