/*
 * Shows the current frame of an AnimatedGifDrawable inside text and advances it on the main
 * thread, one frame delay at a time, only while the span keeps being drawn. A tick that finds no
 * draw since the last one ends the timer chain, and the next draw starts it again.
 */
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
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * True while m_frameTask is posted, so draw never starts a second timer chain.
	 */
	private boolean m_running;
	private boolean m_drawn;
	private final Runnable m_frameTask = new Runnable() {
		@Override
		public void run() {
			// No draw since the previous frame means the text is not being shown, so the chain
			// stops instead of rescheduling.
			if (!m_drawn) {
				m_running = false;
				return;
			}
			m_drawn = false;
			((AnimatedGifDrawable) m_drawable).nextFrame();
			m_handler.postDelayed(this, ((AnimatedGifDrawable) m_drawable).getFrameDuration());
		}
	};

	public AnimatedImageSpan(Drawable d) {
		super();
		m_drawable = d;
		m_drawn = true;
		m_running = true;
		m_handler.post(m_frameTask);
	}

	@Override
	public Drawable getDrawable() {
		return ((AnimatedGifDrawable) m_drawable).getDrawable();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			// The whole frame sits above the baseline: a 48-pixel emoticon asks for ascent -48 and
			// descent 0.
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
		m_drawn = true;
		if (!m_running) {
			m_running = true;
			m_handler.postDelayed(m_frameTask, ((AnimatedGifDrawable) m_drawable).getFrameDuration());
		}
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
