package com.bravizo.lib.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;

/**
 * Span that shows an AnimatedGifDrawable in text and steps its frames on the main thread with
 * each frame's delay.
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private Drawable m_drawable;

	public AnimatedImageSpan(Drawable d) {
		super();
		m_drawable = d;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				((AnimatedGifDrawable) m_drawable).nextFrame();
				handler.postDelayed(this, ((AnimatedGifDrawable) m_drawable).getFrameDuration());
			}
		});
	}

	@Override
	public Drawable getDrawable() {
		return ((AnimatedGifDrawable) m_drawable).getDrawable();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			fm.ascent = -rect.bottom;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
