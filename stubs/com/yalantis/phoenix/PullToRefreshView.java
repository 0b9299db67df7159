// REPLACEMENT for Phoenix PullToRefreshView (com.yalantis.phoenix, not served).
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Replacement for Phoenix's PullToRefreshView (com.yalantis.phoenix, not served): holds one
 * content view (its first child from the layout). While enabled and not refreshing, pulling the
 * content down from its top (when it can't scroll further up) moves it down at half the finger's
 * distance, up to 120dp; letting go past that starts a refresh: the content stays lowered with a
 * spinner above it and OnRefreshListener.onRefresh is called; letting go short of it moves the
 * content back and calls OnRefreshListener.onCancel. setRefreshing(true/false) shows or
 * ends the refresh without calling the listener, as in the library. The library's sun-and-city
 * animation is a plain spinner here.
 */
public class PullToRefreshView extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();

        /** The pull was let go before the refresh distance: no refresh starts. */
        void onCancel();
    }

    private static final int DRAG_MAX_DISTANCE_DP = 120;
    private static final float DRAG_RATE = .5f;

    private final ProgressBar m_spinner;
    private final int m_totalDragDistance;
    private final int m_touchSlop;
    private View m_target;
    private OnRefreshListener m_listener;
    private boolean m_refreshing;
    private boolean m_isBeingDragged;
    private float m_initialMotionY;
    private int m_currentOffsetTop;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_totalDragDistance = (int) (DRAG_MAX_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        m_spinner = new ProgressBar(context);
        m_spinner.setVisibility(View.GONE);
        addView(m_spinner);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        m_listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (m_refreshing != refreshing) {
            m_setRefreshing(refreshing, false);
        }
    }

    public boolean getRefreshing() {
        return m_refreshing;
    }

    private void m_setRefreshing(boolean refreshing, boolean notify) {
        m_refreshing = refreshing;
        m_spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        m_setTargetOffsetTop(refreshing ? m_totalDragDistance : 0);
        if (refreshing && notify && m_listener != null) {
            m_listener.onRefresh();
        }
    }

    private void m_ensureTarget() {
        if (m_target != null) return;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != m_spinner) {
                m_target = getChildAt(i);
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        m_ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (m_target != null) {
            m_target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int size = m_totalDragDistance / 3;
        m_spinner.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        m_ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (m_target != null) {
            m_target.layout(left, top + m_currentOffsetTop, left + width, top + height + m_currentOffsetTop);
        }
        int size = m_spinner.getMeasuredWidth();
        int spinnerLeft = left + (width - size) / 2;
        int spinnerTop = top + (m_currentOffsetTop - size) / 2;
        m_spinner.layout(spinnerLeft, spinnerTop, spinnerLeft + size, spinnerTop + size);
    }

    private boolean m_canChildScrollUp() {
        return m_target != null && m_target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        m_ensureTarget();
        if (!isEnabled() || m_canChildScrollUp() || m_refreshing) {
            return false;
        }
        // Reads only the first pointer's y and ignores ACTION_POINTER_DOWN and ACTION_POINTER_UP,
        // unlike the library, which follows the active pointer when a second finger joins or
        // lifts.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_setTargetOffsetTop(0);
                m_isBeingDragged = false;
                m_initialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - m_initialMotionY > m_touchSlop && !m_isBeingDragged) {
                    m_isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_isBeingDragged = false;
                break;
        }
        return m_isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!m_isBeingDragged) {
            return super.onTouchEvent(ev);
        }
        float overscrollTop = (ev.getY() - m_initialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (overscrollTop < 0) {
                    return false;
                }
                m_setTargetOffsetTop((int) Math.min(overscrollTop, m_totalDragDistance));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_isBeingDragged = false;
                if (overscrollTop > m_totalDragDistance) {
                    m_setRefreshing(true, true);
                } else {
                    m_setRefreshing(false, false);
                    if (m_listener != null) {
                        m_listener.onCancel();
                    }
                }
                return false;
        }
        return true;
    }

    /**
     * Moves the content at once, unlike the library, which animates the content back to the top or
     * to the refresh distance; each offset change here is only a relayout, with no transition.
     */
    private void m_setTargetOffsetTop(int offset) {
        m_currentOffsetTop = offset;
        requestLayout();
    }
}
