/*
 * A ListView whose rows can be dragged sideways to show a hidden part, then settle open or closed,
 * plus a listener told when scrolling reaches the bottom or top. ACTION_DOWN records the row under
 * the finger. ACTION_MOVE decides whether the gesture is a horizontal drag the mode allows and
 * scrolls that row's view with the finger. On release, scrollByDistanceX picks open or closed and
 * starts a Scroller animation, which computeScroll applies to itemView frame by frame. isSlided
 * marks a row left open so the next touch closes it.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Scroller;

import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.util.M_ZLog;

public class M_DragListView extends ListView {

	/**
	 * MOD_RIGHT allows drags where the finger moves left, giving the row a positive scroll of up
	 * to rightLength. MOD_LEFT allows the reverse, MOD_BOTH allows either and MOD_FORBID allows
	 * neither.
	 */
	public static int MOD_FORBID = 0;
	public static int MOD_LEFT = 1;
	public static int MOD_RIGHT = 2;
	public static int MOD_BOTH = 3;
	//禁止、向左、向右、双向
	private int mode = MOD_RIGHT;

	private int leftLength = 0;
	private int rightLength = 0;

	private M_OnBorderListener m_onBorderListener;
	
	/**
	 * 向右滑动时RIGHT部分的长度
	 * 
	 * @param rightLength
	 */
	public void setRightLength(int rightLength) {
		this.rightLength = rightLength;
		M_ZLog.log("rightLength:" + rightLength);
	}

	/**
	 * 向左滑动时LEFT部分的长度
	 * 
	 * @param leftLength
	 */
	public void setLeftLength(int leftLength) {
		this.leftLength = leftLength;
	}

	public M_DragListView(Context context) {
		this(context, null);
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public M_DragListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 设置滑动模式
	 * 
	 * @param mode
	 */
	public void initSlideMode(int mode) {
		this.mode = mode;
	}

	public M_DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}
	
	private int downX;
	private int downY;
	private int slidePosition;
	private int mTouchSlop;
	private Scroller scroller;
	private View itemView;

	private boolean canMove = false;
	private boolean isSlided = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int x = (int) ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			if (mode == MOD_FORBID) {
				return super.onTouchEvent(ev);
			}

			// While a row is open, a down only starts closing it and is not passed on, so it
			// cannot begin a new drag or a click.
			if (isSlided) {
				scrollBack();
				return false;
			}

			// Downs that arrive while a settle animation is still running are dropped.
			if (!scroller.isFinished()) {
				return false;
			}

			downX = (int) ev.getX();
			downY = (int) ev.getY();

			slidePosition = pointToPosition(downX, downY);

			if (slidePosition == AdapterView.INVALID_POSITION) {

				return super.onTouchEvent(ev);
			}

			// ListView holds views only for visible rows, so the child index is the position minus
			// the first visible one: position 12 with 10 first visible is child 2.
			itemView = getChildAt(slidePosition - getFirstVisiblePosition());

			break;
		case MotionEvent.ACTION_MOVE:

			// A drag is decided once horizontal travel passes the touch slop while vertical travel
			// stays under it. A cancel copy of this event is then run through onTouchEvent; the
			// switch has no case for it, so it reaches the ListView, which drops its own press
			// tracking.
			if (!canMove
					&& slidePosition != AdapterView.INVALID_POSITION
					&& Math.abs(ev.getX() - downX) > mTouchSlop
					&& Math.abs(ev.getY() - downY) < mTouchSlop
			) {

				if (downX - x > 0
						&& (mode == MOD_BOTH || mode == MOD_RIGHT)) {
					canMove = true;
				} else if (downX - x < 0
						&& (mode == MOD_BOTH || mode == MOD_LEFT)) {
					canMove = true;
				} else {
					canMove = false;
				}
				MotionEvent cancelEvent = MotionEvent.obtain(ev);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL
						| (ev.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
				onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}

			if (canMove) {
				requestDisallowInterceptTouchEvent(true);
				// deltaX is positive when the finger has moved left: down at 300, now at 220 gives
				// 80, and scrollTo(80, 0) moves the row's content 80 px left.
				int deltaX = downX - x;

				if (deltaX < 0
						&& (mode == MOD_BOTH || mode == MOD_LEFT)) {
					itemView.scrollTo(deltaX, 0);
				} else if (deltaX > 0
						&& (mode == MOD_BOTH || mode == MOD_RIGHT)) {
					itemView.scrollTo(deltaX, 0);
				} else {
					// A drag against the allowed direction keeps the row at rest instead of
					// scrolling it.
					itemView.scrollTo(0, 0);

					return true;
				}
				return true;

			}
			// falls through to ACTION_UP when the row is not being dragged
		case MotionEvent.ACTION_UP:
			// This releases the interception lock taken while dragging, so parents can receive
			// touches again.
			requestDisallowInterceptTouchEvent(false);
			if (canMove) {
				canMove = false;
				scrollByDistanceX();
			}

			break;
		}

		return super.onTouchEvent(ev);
	}

	private void scrollByDistanceX() {

		if (mode == MOD_FORBID) {
			return;
		}

		if (itemView.getScrollX() > 0
				&& (mode == MOD_BOTH || mode == MOD_RIGHT)) {

			// Past half of the hidden width the row snaps open, otherwise it closes: with
			// rightLength 200, a release at 120 opens and one at 80 closes.
			if (itemView.getScrollX() >= rightLength / 2) {
				scrollLeft();
			} else {
				scrollBack();
			}
		} else if (itemView.getScrollX() < 0
				&& (mode == MOD_BOTH || mode == MOD_LEFT)) {

			if (itemView.getScrollX() <= -leftLength / 2) {
				scrollRight();
			} else {
				scrollBack();
			}
		} else
			scrollBack();
	}

	private void scrollRight() {
		isSlided = true;
		// With leftLength 200 and scroll -70, distanceX is 130, so the row scrolls by -130 to rest
		// at -200. The duration in ms equals the pixels travelled.
		final int distanceX = leftLength + itemView.getScrollX();
		scroller.startScroll(itemView.getScrollX(), 0, -(distanceX),
				0, Math.abs(distanceX));
		postInvalidate();
	}

	private void scrollLeft() {
		isSlided = true;
		// With rightLength 200 and scroll 120, distanceX is -80, so the row scrolls by +80 to rest
		// at 200.
		final int distanceX = itemView.getScrollX() - rightLength;
		M_ZLog.log("rightLlength here:" + rightLength);
		scroller.startScroll(itemView.getScrollX(), 0,
				-distanceX, 0, Math.abs(distanceX));
		postInvalidate();
	}

	public void scrollBack() {

		isSlided = false;
		// itemView stays null until the first down on a row.
		if (itemView == null) {
			return;
		}
		scroller.startScroll(itemView.getScrollX(), 0,
				-itemView.getScrollX(), 0,
				Math.abs(itemView.getScrollX()));
		postInvalidate();
	}

	@Override
	public void computeScroll() {

		// computeScrollOffset stays true while the animation runs, and postInvalidate schedules
		// the next frame so this runs again.
		if (scroller.computeScrollOffset()) {
			itemView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/*
	 * 滑动行设置置0
	 */
	public void slideBack() {
		this.scrollBack();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The border check runs on every scroll change, so the listener can be called many times
		// while the list rests at an edge.
		m_doOnBorderListener();
	}

	/**
	 * 设置滚动到顶部或者底部的监听器
	 * @param m_onBorderListener
	 */
	public void m_setOnBorderListener(M_OnBorderListener m_onBorderListener) {
		this.m_onBorderListener = m_onBorderListener;
	}

	/**
	 * 执行监听回调
	 * 
	 */
	private void m_doOnBorderListener() {
			// 判断是否滚动到底部
			if (this.getLastVisiblePosition() == (this.getCount() - 1)) {
				if (m_onBorderListener != null) {
					m_onBorderListener.m_onBottom();
				}
			}
		else {
			// 判断是否滚动到顶部
			if (this.getFirstVisiblePosition() == 0) {
				if (m_onBorderListener != null) {
					m_onBorderListener.m_onTop();
				}
			}
		}
	}

}
