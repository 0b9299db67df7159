/*
 * Turns emoticon tokens (":E_" followed by two digits) into image spans over the same characters
 * in a SpannableStringBuilder, loading pictures from the app assets by those two digits. handler
 * uses animated GIF spans when the whole text holds fewer than five tokens, falling back to static
 * PNGs; otherwise it uses PNGs. handlerStatic always uses PNGs, and m_getImgCount supplies the
 * token total. Tokens whose asset cannot be opened stay as plain text.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.bravizo.lib.gif.AnimatedGifDrawable;
import com.bravizo.lib.gif.AnimatedImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M_ImageSpanUtil {

	/**
	 * Used as the pixel width and height of every PNG drawable's bounds; GIF spans are not sized
	 * here.
	 */
	public final static int emoj_size = 50; // 表情的大小

	public static SpannableStringBuilder handler(final Context context,
			final TextView gifTextView, String content) {
			
		// The count covers the whole content, so the GIF-or-PNG choice is made once for all
		// tokens: with 4 tokens each tries a GIF, with 5 every token gets a PNG.
		int this_img_count = m_getImgCount(content);

		SpannableStringBuilder sb = new SpannableStringBuilder(content);

		// Exactly two digits follow the prefix, so ":E_123" matches ":E_12" and the "3" stays
		// plain text.
		final String regex = "(:E_)\\d{2}";

		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {

			String text = matcher.group();
			if (this_img_count < 5) {
				try {
					// substring(3) drops the ":E_" prefix, so ":E_07" becomes
					// "emot/gif/qq_07.gif".
					String gifName = "emot/gif/qq_"
							+ text.substring(3, text.length()) + ".gif";
					InputStream gifInputStream = context.getAssets().open(
							gifName);

					sb.setSpan(
							new AnimatedImageSpan(new AnimatedGifDrawable(
									gifInputStream,
									new AnimatedGifDrawable.UpdateListener() {
										@Override
										public void update() {
											// Redraws the TextView whenever the drawable reports
											// an update; postInvalidate may be called from a
											// thread other than the UI thread.
											gifTextView.postInvalidate();
										}
									})), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// close stream

					gifInputStream.close();
				} catch (Exception e) {
					// Any failure to open or build the GIF lands here, and the same token is
					// retried as a static PNG; if the PNG is also missing, the token gets no span.
					String gif_name = "emot/png/qq_"
							+ text.substring(3, text.length()) + ".png";

					Bitmap bitmap = null;
					try (InputStream in = context.getAssets().open(gif_name)) {
						bitmap = BitmapFactory.decodeStream(in);
						BitmapDrawable bitmapDrawable = new BitmapDrawable(
								context.getResources(), bitmap);
						// ImageSpan sizes itself from the drawable's bounds, which start at zero
						// for a new BitmapDrawable, so without this the emoticon would take no
						// space.
						bitmapDrawable.setBounds(0, 0, emoj_size, emoj_size);
						sb.setSpan(new ImageSpan(bitmapDrawable),
								matcher.start(), matcher.end(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} catch (IOException e1) {

						e1.printStackTrace();
					}
					e.printStackTrace();
				}
			} else {
				// Five or more tokens: every token gets a PNG and no animated span is created.
				String gif_name = "emot/png/qq_"
						+ text.substring(3, text.length()) + ".png";

				Bitmap bitmap = null;
				try (InputStream in = context.getAssets().open(gif_name)) {
					bitmap = BitmapFactory.decodeStream(in);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(
							context.getResources(), bitmap);
					bitmapDrawable.setBounds(0, 0, emoj_size, emoj_size);
					sb.setSpan(new ImageSpan(bitmapDrawable), matcher.start(),
							matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		return sb;
	}

	/**
	 * Applies the PNG path of handler to every match regardless of count and needs no TextView;
	 * spans already on a Spanned content are carried into the new builder.
	 */
	public static SpannableStringBuilder handlerStatic(Context context,
			CharSequence content) {

		SpannableStringBuilder sb = new SpannableStringBuilder(content);

		final String regex = "(:E_)\\d{2}";

		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {

			String text = matcher.group();
			String gif_name = "emot/png/qq_"
					+ text.substring(3, text.length()) + ".png";

			Bitmap bitmap = null;
			try (InputStream in = context.getAssets().open(gif_name)) {
				bitmap = BitmapFactory.decodeStream(in);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						context.getResources(), bitmap);
				bitmapDrawable.setBounds(0, 0, emoj_size, emoj_size);
				sb.setSpan(new ImageSpan(bitmapDrawable), matcher.start(),
						matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return sb;
	}
	
	/**
	 * Counts non-overlapping matches scanned left to right; empty content gives 0.
	 */
	public static int m_getImgCount(String content) {
		final String regex = "(:E_)\\d{2}";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(content);
		int this_img_count = 0;
		while (matcher.find()) {
			this_img_count++;
		}
		return this_img_count;
	}
}
