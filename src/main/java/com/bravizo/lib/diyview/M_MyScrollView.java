/*
 * A ScrollView that logs each scroll change and then notifies a border listener and a scroll
 * listener. The content view used for the bottom test is captured when the border listener is set.
 * Automatic scrolling to bring a child rectangle on screen is turned off.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.util.M_ZLog;

public class M_MyScrollView extends ScrollView {
	public M_MyScrollView(Context context) {
		super(context);
	}

	public M_MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public M_MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		M_ZLog.log("m_x=" + x + "\tm_y=" + y + "\tm_oldx=" + oldx + "\tm_oldy=" + oldy);
		m_doOnBorderListener();
		if (m_onScrollListener != null) {
			// ScrollView reports real offsets, so y and oldy are passed through unchanged.
			m_onScrollListener.onScrollDo(y, oldy);
		}
	}

	private M_OnBorderListener m_onBorderListener;
	private M_OnScrollListener m_onScrollListener;
	private View m_contentView;

	/**
	 * Returning 0 means ScrollView never scrolls by itself to reveal a focused child or a
	 * requested rectangle.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}

	public void m_setOnBorderListener(M_OnBorderListener m_onBorderListener) {
		this.m_onBorderListener = m_onBorderListener;
		if (m_onBorderListener == null) {
			return;
		}
		// The first child is captured only once, and only while a non-null listener is being set.
		// If no child exists yet, a later call captures it; until then no bottom is detected.
		if (m_contentView == null) {
			m_contentView = getChildAt(0);
		}
	}

	private void m_doOnBorderListener() {
		// Example: content 2000 high, view 800 high, scrollY 1200 gives 2000 ≤ 2000, so the bottom
		// is reached. Content shorter than the view reports bottom even at scroll 0, never top.
		if (m_contentView != null && m_contentView.getMeasuredHeight() <= getScrollY() + getHeight()) {
			if (m_onBorderListener != null) {
				m_onBorderListener.m_onBottom();
			}
		} else if (getScrollY() == 0) {
			if (m_onBorderListener != null) {
				m_onBorderListener.m_onTop();
			}
		}
	}

	public M_OnScrollListener m_getM_onScrollListener() {
		return m_onScrollListener;
	}

	public void m_setOnScrollListener(M_OnScrollListener m_onScrollListener) {
		this.m_onScrollListener = m_onScrollListener;
	}
}
