/*
 * Reports scrolling of an expandable list through two listener hooks. On every scroll change it
 * first fires the top or bottom border callback. It then estimates a vertical pixel offset from
 * the first visible row and passes the new and previous estimates to the scroll listener.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.listener.M_OnScrollListener;

public class M_MyExpandableListView extends ExpandableListView {
	public M_OnScrollListener getM_onScrollListener() {
		return m_onScrollListener;
	}

	public void setM_onScrollListener(M_OnScrollListener m_onScrollListener) {
		this.m_onScrollListener = m_onScrollListener;
	}

	private M_OnScrollListener m_onScrollListener;
	private M_OnBorderListener m_onBorderListener;
	private int m_scrollY;

	public M_OnBorderListener getM_onBorderListener() {
		return m_onBorderListener;
	}

	public void setM_onBorderListener(M_OnBorderListener m_onBorderListener) {
		this.m_onBorderListener = m_onBorderListener;
	}

	public M_MyExpandableListView(Context context) {
		this(context, null);
	}

	public M_MyExpandableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public M_MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The border check runs before the offset update, so border callbacks come ahead of
		// onScrollDo.
		m_doOnBorderListener();
		// AbsListView passes zeros here, so the offset is taken from the first row, counting the
		// rows above it as high as it.
		View first = getChildAt(0);
		// The incoming oldy is replaced by this class's own previous estimate, so the listener
		// always receives pairs from the same formula.
		oldy = m_scrollY;
		// Example: first visible position 3, row height 100, divider 2, top padding 0, first row
		// top −40. That gives 3·102 + 0 + 40 = 346.
		m_scrollY = first == null ? 0 : getFirstVisiblePosition() * (first.getHeight() + getDividerHeight()) + getPaddingTop() - first.getTop();
		if (m_onScrollListener != null) {
			m_onScrollListener.onScrollDo(m_scrollY, oldy);
		}
	}

	/**
	 * Sets the same field as setM_onBorderListener.
	 */
	public void m_setOnBorderListener(M_OnBorderListener m_onBorderListener) {
		this.m_onBorderListener = m_onBorderListener;
	}

	/***
	 * 滑动到最顶或者最低端时触发
	 */
	private void m_doOnBorderListener() {
		// 判断滚到最底部
		if (getLastVisiblePosition() == (getCount() - 1)) {
			// The bottom test wins over the top test. A list whose rows all fit reports only
			// m_onBottom. An empty list also counts as bottom, because its last visible position
			// is −1, which equals count − 1.
			if (m_onBorderListener != null) {
				m_onBorderListener.m_onBottom();
			}
		} else if (getFirstVisiblePosition() == 0) {
			if (m_onBorderListener != null) {
				m_onBorderListener.m_onTop();
			}
		}
	}
}
