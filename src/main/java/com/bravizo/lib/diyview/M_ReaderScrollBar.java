/*
 * A vertical bar view that draws a background drawable and a thumb whose top follows progress/max.
 * It starts hidden. setProgress moves the thumb and, if no watcher is running, starts a background
 * thread. That thread asks the UI-thread handler to fade the bar in, polls until progress has
 * stayed the same for a full second, then asks for a fade-out. m_running is cleared only when the
 * fade-out finishes, or at once when there was nothing to fade, and only then can setProgress
 * start a new watcher.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_ZLog;

public class M_ReaderScrollBar extends View implements Runnable {
	private static final String TAG = "M_ReaderScrollBar";
	private Drawable m_thumb;
	private int m_t_left;
	private int m_t_top;
	private int m_t_width;
	private int m_t_right;
	private int m_t_height;

	private int m_bg_width;

	public M_ReaderScrollBar(Context context) {
		this(context, null);
	}

	public M_ReaderScrollBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/* 定义一个动作转入 */
	private final static int SHOW_BAR = 1;
	/* 定义一个动作转出 */
	private final static int HIDE_BAR = 2;
	/* 动作转入转出的handler */
	private Handler m_handler;

	public M_ReaderScrollBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Sizes come from the readerScrollBar attributes. The fallbacks are 5 px for thumb and bar
		// width and 0 for the thumb insets. A drawable with no resource id stays null and is not
		// drawn.
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.readerScrollBar);
		m_t_width = (int) t.getDimension(R.styleable.readerScrollBar_thumbWidth, 5);
		m_t_left = (int) t.getDimension(R.styleable.readerScrollBar_thumbLeft, 0);
		m_t_right = (int) t.getDimension(R.styleable.readerScrollBar_thumbRight, 0);
		int thumbRes = t.getResourceId(R.styleable.readerScrollBar_thumbDrawable, 0);
		if (thumbRes != 0) {
			m_thumb = ContextCompat.getDrawable(context, thumbRes);
		}
		m_bg_width = (int) t.getDimension(R.styleable.readerScrollBar_barWidth, 5);
		int backgroundRes = t.getResourceId(R.styleable.readerScrollBar_barDrawable, 0);
		if (backgroundRes != 0) {
			m_background = ContextCompat.getDrawable(context, backgroundRes);
		}
		// Starting GONE lets the first m_showBar run its fade-in.
		setVisibility(GONE);
		// A Handler made without a Looper binds to the constructing thread's looper. Messages from
		// the watcher thread therefore run m_showBar and m_hideBar on that thread.
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case SHOW_BAR:
						m_showBar();
						break;
					case HIDE_BAR:
						m_hideBar();
						break;
				}
			}
		};
	}

	public int getProgress() {
		return m_progress;
	}

	public void setProgress(int progress) {
		// refresh clamps the value to m_max before the thumb moves.
		M_ReaderScrollBar.this.m_progress = progress;
		refresh();
		if (!m_running) {
			m_thread = new Thread(this);
			m_thread.start();
		}
	}

	private int m_progress;

	private Drawable m_background;
	private int m_max = 100;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_background != null) {
			m_background.setBounds(0, 0, m_bg_width, m_bg_height);
			m_background.draw(canvas);
		}
		if (m_thumb != null) {
			// Horizontally the thumb runs from the left inset to width minus the right inset.
			// Vertically it spans m_t_top to m_t_top + m_t_height.
			m_thumb.setBounds(m_t_left,
					m_t_top,
					m_t_width - m_t_right,
					m_t_top + m_t_height);
			m_thumb.draw(canvas);
		}
	}

	private void refresh() {
		// A non-positive maximum becomes 1, so the division below never divides by zero.
		if (m_max <= 0) {
			m_max = 1;
		}
		if (m_progress > m_max) {
			m_progress = m_max;
		}
		// Integer math with the multiply first. With height 1000, thumb 100, progress 50 and max
		// 100: 50·900/100 = 450.
		this.m_t_top = (m_progress * (getMeasuredHeight() - m_t_height) / m_max);
		invalidate();
	}

	public void setMax(int max) {
		this.m_max = max;
		refresh();
	}

	private int m_bg_height;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);// 得到模式
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);// 得到尺寸
		M_ZLog.log("m_reader_v_scroll_bar onMeasure");
		// Only an exact height updates the background and thumb. In other modes the bar height
		// stays 0 and the thumb keeps its old size.
		switch (specModeHeight) {
			case MeasureSpec.EXACTLY:// 精确值模式
				m_bg_height = specSizeHeight;

				if (m_max <= 0) {
					m_max = 1;
				}
				// Example: height 1000 and max 100 give 1000/101 = 9, raised to the 50 px minimum.
				this.m_t_height = (specSizeHeight / (m_max + 1));
				if (m_t_height < 50) {
					this.m_t_height = 50;
				}
				// Redone here because the measured height used by refresh is known only after
				// measuring.
				this.m_t_top = (m_progress * (getMeasuredHeight() - m_t_height) / m_max);
				break;
		}
	}

	Thread m_thread;
	/**
	 * Set true by the watcher thread. Cleared after the fade-out, or directly in m_hideBar when
	 * the bar was not visible.
	 */
	private Boolean m_running = false;

	@Override
	public void run() {
		synchronized (m_running) {
			m_running = true;
		}
		int lastProgress = getProgress();
		// 发送一个动作转入消息
		m_handler.sendEmptyMessage(SHOW_BAR);
		while (true) {
			// Each pass snapshots progress, sleeps one second and stops once nothing changed, so
			// the bar stays shown at least one second after the last update. An interrupt only
			// ends the sleep early.
			lastProgress = getProgress();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			if (lastProgress == getProgress())
				break;
		}
		// sleep()时当前进程并没有终止，相反他处于阻塞状态,即使它被设置一个无限长的时间，也会被中断处理来唤醒继续运行
		m_handler.sendEmptyMessage(HIDE_BAR);
	}

	public void m_showBar() {
		// Only a hidden bar fades in. Visibility turns VISIBLE when the animation starts, so
		// repeated show messages do nothing while the bar is shown.
		if (getVisibility() == GONE) {
			AlphaAnimation a = new AlphaAnimation(0, 1);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {
					setVisibility(VISIBLE);
				}
			});
			a.setDuration(500);
			startAnimation(a);
		}

	}

	public void m_hideBar() {
		// Only a visible bar fades out; GONE is set when the animation ends.
		if (getVisibility() == VISIBLE) {
			AlphaAnimation a = new AlphaAnimation(1, 0);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {
					// m_running is cleared after the fade-out ends, which lets setProgress start a
					// new watcher.
					setVisibility(GONE);
					synchronized (m_running) {
						m_running = false;
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationStart(Animation arg0) {

				}
			});
			a.setDuration(500);
			startAnimation(a);
		} else {
			// Nothing to fade out (the fade-in never ran): the watcher has ended all the same.
			synchronized (m_running) {
				m_running = false;
			}
		}
	}
}
