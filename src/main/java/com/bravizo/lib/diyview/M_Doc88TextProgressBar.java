/*
 * A ProgressBar that draws its progress as centred blue text: either a percentage worked out from
 * the current progress or a label set by the caller. setProgress(int) stores a fraction and clears
 * the label, so onDraw builds the percent string on demand. setText(String) stores a label and
 * resets the bar to 0. onMeasure sizes the view to a square tied to the shorter screen side and
 * scales the text to match.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_ScreenUtils;

public class M_Doc88TextProgressBar extends ProgressBar {
	int m_bar_size = 100;
	Paint mPaint;// 画笔

	String text;// 显示的文字
	float percent;// 文字所占百分比
	Context context;
	int m_circle_radius = 50;
	int m_circle_width = 2;
	int m_arc_width = 12;

	public M_Doc88TextProgressBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_Doc88TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_Doc88TextProgressBar(Context context) {
		super(context);
		this.context = context;
		initText();
		createBitmaps();
	}

	private Bitmap[] m_progress_bms;
	private int[] m_progress_bms_ids = {
			R.drawable.page_loading3_00000, R.drawable.page_loading3_00001,
			R.drawable.page_loading3_00002, R.drawable.page_loading3_00003,
			R.drawable.page_loading3_00004, R.drawable.page_loading3_00005,
			R.drawable.page_loading3_00006, R.drawable.page_loading3_00007,
			R.drawable.page_loading3_00008, R.drawable.page_loading3_00009,
			R.drawable.page_loading3_00010, R.drawable.page_loading3_00011,
			R.drawable.page_loading3_00012, R.drawable.page_loading3_00013,
			R.drawable.page_loading3_00014, R.drawable.page_loading3_00015,
			R.drawable.page_loading3_00016, R.drawable.page_loading3_00017,
			R.drawable.page_loading3_00018, R.drawable.page_loading3_00019,
	};

	private void createBitmaps() {
	}

	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 画进度文字
		mPaint.setColor(ContextCompat.getColor(context, R.color.doc88_blue));
		// The fraction is multiplied by 99, not 100, and truncated: 0.5 gives (int) 49.5 = 49, so
		// "49%", and full progress shows "99%".
		if (text == null) text = ((int) (percent * 99)) + "%";
		Rect bounds = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		
		// 居中显示
		int x = (getWidth() / 2 - bounds.centerX());
		// Subtracting the text box centre puts the middle of the measured text at the view centre.
		// centerY is negative for glyphs above the baseline, so with height 100 and bounds top
		// -20, bottom 0, y is 50 + 10 = 60.
		int y = (getHeight() / 2 - bounds.centerY());
		canvas.drawText(text, x, y, mPaint);
	}

	private void initText() {
		mPaint = new Paint();
		mPaint.setColor(ContextCompat.getColor(context, R.color.doc88_blue));
		// This size only lasts until onMeasure sets it to a fifth of the bar size.
		mPaint.setTextSize(24);
	}

	private void setText(int progress) {
		// Float division gives a fraction of the maximum: progress 50 of max 100 gives 0.5.
		percent = progress * 1.0f / getMax();
		text = null;
	}

	public void setText(String text) {
		this.text = text;
		// super.setProgress is called directly so the overridden setProgress does not clear the
		// label just stored.
		super.setProgress(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Point pt = M_ScreenUtils.getScreenSize(context);
		// The incoming measure specs are ignored; on a 1080x1920 screen the view is 135 px square
		// and the text size is 27.
		m_bar_size = Math.min(pt.x, pt.y) / 8;
		if (mPaint != null) mPaint.setTextSize(m_bar_size/5.f);
		setMeasuredDimension(m_bar_size, m_bar_size);
	}
}
