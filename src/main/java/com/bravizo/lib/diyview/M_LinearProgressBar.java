/*
 * Draws a horizontal progress bar as two rounded rectangles and floats a percent label, built from
 * digit bitmaps, just behind the filled end. Each setProgress call turns the progress into an
 * integer percent and a 0 to 1 fraction. onDraw uses the fraction for both the fill width and the
 * label position. The paint and paddings are set up first, and then the eleven glyph bitmaps are
 * decoded and scaled once.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;

public class M_LinearProgressBar extends ProgressBar {

	Paint mPaint;
	String text;
	int percent;
	Context context;
	private int m_paddingLeft;
	private int m_paddingRight;
	private float m_progress_percent;
	int m_font_size = 30;
	int m_font_gap = 2;
	private Bitmap[] m_font_bms;
	/**
	 * Order matters here. Positions 0 to 9 hold the digit glyphs, so a digit value indexes its
	 * bitmap directly, and position 10 holds the percent sign.
	 */
	private int[] m_font_bms_ids = new int[]{
			R.drawable.page_loading_font_w_00000
			,R.drawable.page_loading_font_w_00001
			,R.drawable.page_loading_font_w_00002
			,R.drawable.page_loading_font_w_00003
			,R.drawable.page_loading_font_w_00004
			,R.drawable.page_loading_font_w_00005
			,R.drawable.page_loading_font_w_00006
			,R.drawable.page_loading_font_w_00007
			,R.drawable.page_loading_font_w_00008
			,R.drawable.page_loading_font_w_00009
			,R.drawable.page_loading_font_w_percent_sign
	};

	public M_LinearProgressBar(Context context) {
		super(context);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_LinearProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initText();
		createBitmaps();
	}

	public M_LinearProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initText();
		createBitmaps();
	}

	@Override
	public synchronized void setProgress(int progress) {
		// The percent and the fraction come from the progress after super has clamped it to the
		// range.
		super.setProgress(progress);
		setText(getProgress());
		invalidate();
	}


	private void createBitmaps() {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inPreferredConfig = Bitmap.Config.RGB_565;
		if (this.m_font_bms == null) {
			this.m_font_bms = new Bitmap[this.m_font_bms_ids.length];
			for (int i = 0; i < this.m_font_bms.length; i++) {
				// Each glyph is scaled to m_font_size pixels high, keeping its aspect ratio. For
				// example, a 60 by 80 image becomes (int)(30 / 80 * 60) = 22 wide and 30 high.
				this.m_font_bms[i] = BitmapFactory.decodeResource(this.getContext().getResources(), this.m_font_bms_ids[i], option);
				this.m_font_bms[i] = Bitmap.createScaledBitmap(this.m_font_bms[i],
						(int)(this.m_font_size / (float)this.m_font_bms[i].getHeight() * this.m_font_bms[i].getWidth()),
						this.m_font_size, true);
			}
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		this.m_drawLine(canvas);


		int percent = this.percent;
		int bai = percent / 100;
		int shi = percent / 10 % 10;
		int ge = percent % 10;
		// Digits step right by (30 + 2) / 2 = 16 pixels, and x grows by one step for each leading
		// digit shown. At 45%, x = 19 + 16 = 35, so on a 600-pixel bar the tens digit starts at
		// 270 - 35 - 30 = 205 and the percent sign lands at 237.
		int x = (this.m_font_gap * 4 + this.m_font_size) / 2;
		if (bai > 0) {
			x += (this.m_font_size + this.m_font_gap) / 2;
		}

		// The tens digit is drawn when it is nonzero or when a hundreds digit precedes it, so 100%
		// draws 1, 0, 0 while 5% draws only the 5.
		if (shi > 0 || bai > 0) {
			x += (this.m_font_size + this.m_font_gap) / 2;
		}

		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postTranslate(this.getWidth() * this.m_progress_percent - x - this.m_font_size, (this.getHeight() - this.m_font_size) / 2);
		if (bai > 0) {
			canvas.drawBitmap(this.m_font_bms[bai], matrix, null);
			matrix.postTranslate((this.m_font_size + this.m_font_gap) / 2, 0.0F);
		}

		if (shi > 0 || bai > 0) {
			canvas.drawBitmap(this.m_font_bms[shi], matrix, null);
			matrix.postTranslate((this.m_font_size + this.m_font_gap) / 2, 0.0F);
		}

		canvas.drawBitmap(this.m_font_bms[ge], matrix, null);
		matrix.postTranslate((this.m_font_size + this.m_font_gap) / 2, 0.0F);

		canvas.drawBitmap(this.m_font_bms[10], matrix, null);
	}

	private void m_drawLine(Canvas canvas) {
		this.mPaint.setColor(ContextCompat.getColor(this.context, R.color.doc88_gray_cc));
		RectF bgRect = new RectF(this.m_paddingLeft, 0.0F, this.getWidth(), this.getHeight());
		canvas.drawRoundRect(bgRect, 15.0F, 15.0F, this.mPaint);
		this.mPaint.setColor(ContextCompat.getColor(this.context, R.color.doc88_blue));
		// The fill runs from the left padding to the inner width times the fraction. It is drawn
		// over the full-width gray track with the same 15-pixel corners.
		RectF rect = new RectF(this.m_paddingLeft, 0.0F, (this.getWidth() - this.m_paddingRight) * this.m_progress_percent, this.getHeight());
		canvas.drawRoundRect(rect, 15.0F, 15.0F, this.mPaint);
	}

	private void initText() {
		this.mPaint = new Paint();
		this.mPaint.setColor(ContextCompat.getColor(this.context, R.color.doc88_blue));
		this.mPaint.setTextSize(this.m_font_size);
		// Paddings are read only once here, so later padding changes do not move the bar.
		this.m_paddingLeft = this.getPaddingLeft();
		this.m_paddingRight = this.getPaddingRight();
	}

	private void setText(int progress) {
		// Integer division truncates the percent: progress 37 of max 200 gives percent 18 and
		// fraction 0.185. getMax() must not be 0.
		this.percent = progress * 100 / this.getMax();
		this.m_progress_percent = (float)progress / this.getMax();
		this.text = String.valueOf(this.percent) + "%";
	}
}
