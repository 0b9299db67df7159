/*
 * A ProgressBar that shows its percentage as bitmap glyphs laid along its bottom edge: two prefix
 * glyphs, one to three digits, then a percent sign. A caller-set label drawn with Paint takes
 * their place. setProgress(int) turns progress into an integer percent and clears the label;
 * setText(String) sets a label and resets progress to 0. onMeasure takes the bar size from the
 * shorter screen side, derives glyph height and gap from it, and reloads the glyphs whenever the
 * height changes.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_ScreenUtils;

public class M_Doc88TextProgressBarBackup extends ProgressBar {
	int m_bar_size = 100;
	Paint mPaint;// 画笔

	String text;// 显示的文字
	int percent;// 文字所占百分比
	Context context;
	int m_font_size = 30, m_font_gap = 2;

	public M_Doc88TextProgressBarBackup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_Doc88TextProgressBarBackup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_Doc88TextProgressBarBackup(Context context) {
		super(context);
		this.context = context;
		initText();
		createBitmaps();
	}

	private Bitmap[] m_font_bms;
	/**
	 * Order matters: onDraw indexes digits 0–9 by their value and uses 10, 11 and 12 for the two
	 * prefix glyphs and the percent sign.
	 */
	private int[] m_font_bms_ids = {
	R.drawable.page_loading_font_0,
			R.drawable.page_loading_font_1,
			R.drawable.page_loading_font_2,
			R.drawable.page_loading_font_3,
			R.drawable.page_loading_font_4,
			R.drawable.page_loading_font_5,
			R.drawable.page_loading_font_6,
			R.drawable.page_loading_font_7,
			R.drawable.page_loading_font_8,
			R.drawable.page_loading_font_9,
			R.drawable.page_loading_font_jia,
			R.drawable.page_loading_font_zai,
			R.drawable.page_loading_font_percent_sign,
	};

	private void createBitmaps() {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores no alpha channel, so the glyphs are decoded without transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// The null check makes this a no-op unless onMeasure has cleared the array first.
		if (m_font_bms == null) {
			m_font_bms = new Bitmap[m_font_bms_ids.length];
			for (int i = 0; i < m_font_bms.length; i++) {
				m_font_bms[i] = BitmapFactory.decodeResource(getContext().getResources(), m_font_bms_ids[i], opt);
				// Each glyph is scaled to m_font_size tall, keeping its aspect ratio; 40x60 at
				// size 30 becomes 20x30. This runs from the constructor and again whenever onMeasure
				// changes m_font_size.
				m_font_bms[i] = Bitmap.createScaledBitmap(m_font_bms[i], (int) (1.f * m_font_size / m_font_bms[i].getHeight() * m_font_bms[i].getWidth()), m_font_size, true);
			}
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A label set through setText(String) is drawn in place of the glyphs, centred on their
		// bottom line.
		if (text != null) {
			canvas.drawText(text, (m_bar_size * 5 / 8 - mPaint.measureText(text)) / 2, m_bar_size, mPaint);
			return;
		}
		// The integer percent is split into hundreds, tens and units: 57 gives 0, 5, 7, and 100
		// gives 1, 0, 0.
		int percent_3 = percent / 100;
		int percent_2 = (percent / 10) % 10;
		int percent_1 = percent % 10;

		// Estimated row width: two full steps for the prefixes, a half step for the units digit,
		// and half of (size plus four gaps) for the percent sign. With size 30 and gap 2 that is
		// 64 + 16 + 19 = 99, and each extra digit adds 16.
		int length = (m_font_size + m_font_gap) * 2 + (m_font_size + m_font_gap) / 2 + (m_font_size + m_font_gap * 4) / 2;
		if (percent_3 > 0) length += (m_font_size + m_font_gap) / 2;
		// The tens digit is also drawn when only the hundreds is non-zero, so 100 keeps its middle
		// zero.
		if (percent_3 > 0 || percent_2 > 0) length += (m_font_size + m_font_gap) / 2;

		Matrix m = new Matrix();
		m.reset();
		// x centres the estimated width inside the view width of m_bar_size * 5 / 8, and y puts
		// the glyph tops one glyph height above the bottom edge.
		m.postTranslate((m_bar_size * 5 / 8 - length) / 2, m_bar_size - m_font_size);
		canvas.drawBitmap(m_font_bms[10], m, null);
		// postTranslate adds to the matrix, so each call moves on from the previous glyph: a full
		// step after each prefix and a half step after each digit.
		m.postTranslate(m_font_size + m_font_gap, 0);
		canvas.drawBitmap(m_font_bms[11], m, null);
		m.postTranslate(m_font_size + m_font_gap, 0);
		if (percent_3 > 0) {
			canvas.drawBitmap(m_font_bms[percent_3], m, null);
			m.postTranslate((m_font_size + m_font_gap) / 2, 0);
		}
		if (percent_3 > 0 || percent_2 > 0) {
			canvas.drawBitmap(m_font_bms[percent_2], m, null);
			m.postTranslate((m_font_size + m_font_gap) / 2, 0);
		}
		canvas.drawBitmap(m_font_bms[percent_1], m, null);
		m.postTranslate((m_font_size + m_font_gap) / 2, 0);
		canvas.drawBitmap(m_font_bms[12], m, null);
	}

	private void initText() {
		mPaint = new Paint();
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(24);

	}

	private void setText(int progress) {
		// Integer arithmetic truncates: progress 2 of max 3 gives 66.
		percent = progress * 100 / getMax();
		text = null;// 百分比由数字图片画出

	}

	public void setText(String text) {
		this.text = text;
		// This bypasses the overridden setProgress so the label is not cleared straight away.
		super.setProgress(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Point pt = M_ScreenUtils.getScreenSize(context);
		m_bar_size = Math.min(pt.x, pt.y) / 4;
		int old_font_size = m_font_size;
		// On a 1080-wide shorter side, the bar is 270, the glyph height 27 and the gap max(1, 2) =
		// 2, so the view measures 168x270.
		m_font_size = m_bar_size * 1 / 10;
		m_font_gap = Math.max(m_font_size / 15, 2);
		if (m_font_size != old_font_size) {
			m_font_bms = null;
			createBitmaps();
		}
		setMeasuredDimension(m_bar_size * 5 / 8, m_bar_size);
	}

}
