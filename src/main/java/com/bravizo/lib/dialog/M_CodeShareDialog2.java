/*
 * Builds a dialog that shows a QR code for a message string above a header card whose contents
 * depend on the "from" kind. The Builder collects the message, kind, title, document type and a
 * count, and create() inflates the layout. It then fills the header for the matching kind, draws
 * the QR code into the message image and returns the dialog. For the friend and VIP kinds the
 * header starts from the signed-in user and is completed later by a member-info request, so the
 * gender icon and location text can change after the dialog has been returned or shown.
 */
package com.bravizo.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.util.M_CodeUtils;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.zxing.WriterException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_CodeShareDialog2 extends Dialog {

	public M_CodeShareDialog2(Context context, int theme) {
		super(context, theme);
	}

	public M_CodeShareDialog2(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String m_from;
		private String m_title;
		private String m_doc_type;
		/**
		 * Being an int, this defaults to 0. The kinds that print a count therefore show a count of
		 * zero unless a negative value is set to suppress the line.
		 */
		private int m_page_count;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setFrom(String from) {
			this.m_from = from;
			return this;
		}

		public Builder setTitle(String title) {
			this.m_title = title;
			return this;
		}

		public Builder setPageCount(int count) {
			this.m_page_count = count;
			return this;
		}

		public Builder setDocType(String type) {
			this.m_doc_type = type;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Apart from the QR code, every view is filled only through the switch. An unknown or null
		 * kind leaves the header exactly as the layout defines it.
		 */
		public M_CodeShareDialog2 create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final M_CodeShareDialog2 dialog = new M_CodeShareDialog2(context, R.style.my_dialog);
			View layout = inflater.inflate(R.layout.dialog_doc_2dcode_2, null);
			dialog.setContentView(layout);
			final ImageView ivImg = (ImageView) layout.findViewById(R.id.dialog_code_face_img);
			final TextView tvL = (TextView) layout.findViewById(R.id.dialog_code_face_txt);
			final TextView tvN = (TextView) layout.findViewById(R.id.dialog_code_face_name);
			final TextView tvC = (TextView) layout.findViewById(R.id.dialog_code_face_city);
			TextView tvB = (TextView) layout.findViewById(R.id.dialog_code_bottom_lab);
			final ImageView ivSex = (ImageView) layout.findViewById(R.id.dialog_code_face_sex);
			ImageView ivMsg = (ImageView) layout.findViewById(R.id.message);
			// Strings in a switch are matched with equals(). The null check is required because
			// switching on a null String throws NullPointerException.
			if(this.m_from != null) {
				switch (this.m_from) {
					case M_CodeShareDialog2.DOC:
						M_FormatIconUtil.m_setFormatIconSquareM(context, ivImg, this.m_doc_type);
						if(this.m_title != null) {
							tvN.setText(this.m_title);
						}
						// A negative count skips the line and keeps the layout's text. For
						// example, a count of 12 renders as "页数：12页".
						if(this.m_page_count >= 0) {
							tvC.setText("页数：" + this.m_page_count + "页");
						}
						tvB.setText("扫一扫上面的二维码图案，获取该文档");
						break;
					case M_CodeShareDialog2.FRIEND:
						M_User user1 = M_AppContext.getM_user();
						M_FaceUtil.m_setFace(context, user1.getHead_icon(), user1.getNickname(), user1.getM_member_id(), ivImg, tvL);
						tvN.setText(user1.getNickname());
						tvB.setText("扫一扫上面的二维码图案，我们就是道友");
						// The callback writes into views captured when the dialog was created,
						// after create() has already returned. On failure nothing is updated, so
						// the sex icon and city text keep their layout values.
						M_Doc88Api.m_requestInfo(new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								M_ZLog.log(result);
								try {
									JSONObject jsonObject = new JSONObject(result).getJSONObject("member_info");

									// getString throws JSONException when "gender" is absent, and
									// the catch then also skips the location update. A gender
									// other than "m" or "f" leaves the icon unchanged.
									if (jsonObject.getString("gender").equals("m")) {
										ivSex.setImageResource(R.mipmap.icon_code_man);
									} else if (jsonObject.getString("gender").equals("f")) {
										ivSex.setImageResource(R.mipmap.icon_code_woman);
									}
									String location = M_JsonUtil.m_getString(jsonObject, "province") + " " + M_JsonUtil.m_getString(jsonObject, "city");

									// The joined string always contains the separating space. When
									// both parts are empty it is " ", of length 1, and is cleared.
									// It is also cleared when either part is the literal text
									// "null". For example, "null" plus " " plus a city name gives
									// an empty location.
									if (location.length() < 2 || "null".equals(M_JsonUtil.m_getString(jsonObject, "province")) || "null".equals(M_JsonUtil.m_getString(jsonObject, "city"))) {
										location = "";
									}
									tvC.setText(location);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Exception e, Request request) {

							}
						});
						break;
					case M_CodeShareDialog2.VIP:
						M_User user = M_AppContext.getM_user();
						M_FaceUtil.m_setFace(context, user.getHead_icon(), user.getNickname(), user.getM_member_id(), ivImg, tvL);
						tvN.setText(user.getNickname());
						// This is the same request and parsing as the friend case. Here the bottom
						// label is set only after the request has been started.
						M_Doc88Api.m_requestInfo(new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								M_ZLog.log(result);
								try {
									JSONObject jsonObject = new JSONObject(result).getJSONObject("member_info");

									if (jsonObject.getString("gender").equals("m")) {
										ivSex.setImageResource(R.mipmap.icon_code_man);
									} else if (jsonObject.getString("gender").equals("f")) {
										ivSex.setImageResource(R.mipmap.icon_code_woman);
									}
									String location = M_JsonUtil.m_getString(jsonObject, "province") + " " + M_JsonUtil.m_getString(jsonObject, "city");

									if (location.length() < 2 || "null".equals(M_JsonUtil.m_getString(jsonObject, "province")) || "null".equals(M_JsonUtil.m_getString(jsonObject, "city"))) {
										location = "";
									}
									tvC.setText(location);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Exception e, Request request) {

							}
						});
						tvB.setText("【扫一扫  “上面”  的二维码图案】");
						break;
					// The count field is reused here as a number of contributors, for example 5
					// renders as "投稿量：5人". The header image gets a solid colour instead of an
					// icon.
					case M_CodeShareDialog2.TASK:
						ivImg.setBackgroundColor(ContextCompat.getColor(context, R.color.doc88_orange));
						tvL.setText("任务");
						if(this.m_title != null) {
							tvN.setText(this.m_title);
						}
						if(this.m_page_count >= 0) {
							tvC.setText("投稿量：" + this.m_page_count + "人");
						}
						tvB.setText("【扫一扫  “上面”  的二维码图案】");
						break;
					// The count is reused as the number of documents in the collection, and the
					// image gets a different background colour.
					case M_CodeShareDialog2.BOOK:
						ivImg.setBackgroundColor(ContextCompat.getColor(context, R.color.doc88_blue));
						tvL.setText("文辑");
						if(this.m_title != null) {
							tvN.setText(this.m_title);
						}
						if(this.m_page_count >= 0) {
							tvC.setText("文档量：" + this.m_page_count + "篇");
						}
						tvB.setText("【扫一扫  “上面”  的二维码图案】");
						break;
					// No count line is written for this kind, so the city text keeps its layout
					// value.
					case M_CodeShareDialog2.INDEX:
						ivImg.setBackgroundColor(ContextCompat.getColor(context, R.color.doc88_orange));
						tvL.setText("VIP");
						if(this.m_title != null) {
							tvN.setText(this.m_title);
						}
						tvB.setText("【扫一扫  “上面”  的二维码图案】");
						break;
				}
			}
			// Without a message no QR code is drawn. An encoding failure is only printed, and the
			// dialog is still returned.
			if(this.message != null){
				try {
					M_CodeUtils.createCodeImage2(ivMsg, this.message);
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}

	/**
	 * These values are the only strings the switch in create() matches. They must stay
	 * compile-time constants to be usable as case labels.
	 */
	public static final String INDEX = "index";
	public static final String VIP = "vip";
	public static final String DOC = "doc";
	public static final String FRIEND = "friend";
	public static final String TASK = "task";
	public static final String BOOK = "book";

}
