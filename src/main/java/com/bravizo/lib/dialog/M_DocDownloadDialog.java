/*
 * Builds a download confirmation dialog showing a document's title, format, page count and
 * uploader, its price, an optional VIP price and the reader's remaining points. The Builder picks
 * one of two layouts by orientation mode. create() binds the views to the dialog's fields, fills
 * them from values set by m_init, and then reads reader settings from shared preferences. Those
 * settings decide whether the VIP line appears and whether the positive button offers a download
 * or a request for help. m_init must be called before create(), because create() parses the price
 * and balance strings as integers.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;

public class M_DocDownloadDialog extends Dialog {

	private View m_ani_bg;
	private View m_ani_up;
	private View m_ani_down;
	private TextView m_doc_download_dialog_score;
	private TextView m_doc_download_dialog_vip_score;
	private TextView m_doc_download_dialog_my_score;
	private TextView m_doc_download_dialog_title;
	private TextView m_doc_download_dialog_format;
	private TextView m_doc_download_dialog_page;
	private TextView m_doc_download_dialog_nickname;
	private View m_doc_download_donot_txt;
	private Button m_positiveButton;

	public M_DocDownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	public M_DocDownloadDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private String m_score;
		/**
		 * A value of -1 suppresses the VIP price line. Any other value is shown when the VIP
		 * preference is set.
		 */
		private int m_vip_score;
		private String m_my_score;
		private String m_title;
		private String m_format;
		private String m_page;
		private String m_nickname;
		private boolean m_isHorizontalMode = false; // 是否是横屏模式，默认为false
		private boolean m_cantDownload = false; // 是否不允下载此文档，默认为false

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * This stores the display values only. No parsing happens until create(), so malformed
		 * numbers surface there, not here.
		 */
		public void m_init(String score, int v_score, String my_score, String title, String format, String page, String nickname) {
			this.m_score = score;
			this.m_vip_score = v_score;
			this.m_my_score = my_score;
			this.m_title = title;
			this.m_format = format;
			this.m_page = page;
			this.m_nickname = nickname;
		}

		public void setNegativeButtonClickListener(DialogInterface.OnClickListener negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
		}

		public void setPositiveButtonClickListener(DialogInterface.OnClickListener positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
		}

		public void setM_isHorizontalMode(boolean m_isHorizontalMode) {
			this.m_isHorizontalMode = m_isHorizontalMode;
		}

		public void setM_cantDownload(boolean m_cantDownload) {
			this.m_cantDownload = m_cantDownload;
		}

		public M_DocDownloadDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each inflated view is stored in a field on the dialog instance, so it is reached
			// through that dialog rather than looked up again later.
			final M_DocDownloadDialog dialog = new M_DocDownloadDialog(context, R.style.my_dialog_2);
			View layout;
			if(m_isHorizontalMode) {
				layout = inflater.inflate(R.layout.dialog_doc_download2, null);
			} else {
				layout = inflater.inflate(R.layout.dialog_doc_download, null);
			}
			dialog.setContentView(layout);

			dialog.m_ani_bg = layout.findViewById(R.id.doc_download_dialog_ani_bg);
			dialog.m_ani_up = layout.findViewById(R.id.doc_download_dialog_ani_up);
			dialog.m_ani_down = layout.findViewById(R.id.doc_download_dialog_ani_down);
			dialog.m_doc_download_dialog_score = (TextView) layout.findViewById(R.id.doc_download_dialog_score);
			dialog.m_doc_download_dialog_vip_score = (TextView) layout.findViewById(R.id.doc_download_dialog_vip_score);
			dialog.m_doc_download_dialog_my_score = (TextView) layout.findViewById(R.id.doc_download_dialog_my_score);
			dialog.m_doc_download_dialog_title = (TextView) layout.findViewById(R.id.doc_download_dialog_title);
			dialog.m_doc_download_dialog_format = (TextView) layout.findViewById(R.id.doc_download_dialog_format);
			dialog.m_doc_download_dialog_page = (TextView) layout.findViewById(R.id.doc_download_dialog_page);
			dialog.m_doc_download_dialog_nickname = (TextView) layout.findViewById(R.id.doc_download_dialog_nickname);
			dialog.m_doc_download_donot_txt = layout.findViewById(R.id.doc_download_donot_txt);
			dialog.m_positiveButton = (Button) layout.findViewById(R.id.positiveButton);

			dialog.m_doc_download_dialog_score.setText(this.m_score);
			SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
			// Both conditions must hold: a VIP price other than -1 and the stored VIP_STATE flag.
			// For example, a price of 8 with the flag set shows "VIP特惠：8".
			if(this.m_vip_score != -1 && sp.getBoolean("VIP_STATE", false)) {
				dialog.m_doc_download_dialog_vip_score.setVisibility(View.VISIBLE);
				dialog.m_doc_download_dialog_vip_score.setText("VIP特惠：" + this.m_vip_score);
			} else {
				dialog.m_doc_download_dialog_vip_score.setVisibility(View.GONE);
			}
			dialog.m_doc_download_dialog_my_score.setText("剩余积分  " + this.m_my_score);
			dialog.m_doc_download_dialog_title.setText(this.m_title);
			dialog.m_doc_download_dialog_format.setText(this.m_format);
			dialog.m_doc_download_dialog_page.setText(this.m_page);
			dialog.m_doc_download_dialog_nickname.setText(this.m_nickname);

			SharedPreferences sp2 = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
			// Integer.parseInt throws NumberFormatException on null or non-numeric text, which
			// aborts create(). The test is "price ≤ balance or recharge allowed", and it is then
			// overridden by m_cantDownload. For example, price 30 with balance 20 offers download
			// only when READER_CAN_RECHARGE is true and downloading is not blocked.
			if((Integer.parseInt(m_score) <= Integer.parseInt(m_my_score) || sp2.getBoolean("READER_CAN_RECHARGE", false)) && !m_cantDownload) {
				dialog.m_doc_download_donot_txt.setVisibility(View.GONE);
				dialog.m_positiveButton.setText("确定下载");
			} else {
				// In the blocked case the same positive button is relabelled for asking for help.
				// Its listener still receives BUTTON_POSITIVE, so the caller must recheck the same
				// conditions to tell the two cases apart.
				dialog.m_doc_download_donot_txt.setVisibility(View.VISIBLE);
				dialog.m_positiveButton.setText("求助此文档");
			}

			// No listeners dismiss the dialog, so each listener must dismiss it itself. Without a
			// listener a button stays visible but does nothing.
			if (negativeButtonClickListener != null) {
				layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			if (positiveButtonClickListener != null) {
				layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}
}
