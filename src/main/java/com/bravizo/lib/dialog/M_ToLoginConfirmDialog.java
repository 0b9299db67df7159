package com.bravizo.lib.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_LoginMainActivity;

/**
 * Tells a guest that the action needs a signed-in user. "登录" opens M_LoginMainActivity for
 * result 777 (the callers reload in onActivityResult), "取消" closes the dialog. For a member-only
 * action (isForVip) the title says so.
 */
public class M_ToLoginConfirmDialog extends M_ConfirmDialog {

	public M_ToLoginConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder extends M_ConfirmDialog.Builder {
		private boolean m_isForVip;

		public Builder(Context context) {
			super(context);
			message = "您尚未登录";
			positiveButtonText = "登录";
			negativeButtonText = "取消";
		}

		public Builder isForVip(boolean isForVip) {
			this.m_isForVip = isForVip;
			return this;
		}

		@Override
		public M_ToLoginConfirmDialog create() {
			M_ToLoginConfirmDialog dialog = new M_ToLoginConfirmDialog(context, R.style.my_dialog);
			title = m_isForVip ? "会员功能" : "提示";
			positiveButtonClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					Intent intent = new Intent(context, M_LoginMainActivity.class);
					if (context instanceof Activity) {
						((Activity) context).startActivityForResult(intent, 777);
					} else {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}
			};
			m_setLayout(dialog, message, null, 0.8f);
			return dialog;
		}
	}
}
