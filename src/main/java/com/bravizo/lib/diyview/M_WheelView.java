package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravizo.lib.model.M_WheelData;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: offset blank rows above and below the items, the centre row is the
 * selection (drawn between two lines and in a darker colour). After a fling or drag the wheel
 * snaps to the nearest row and reports it through OnWheelViewListener with its index in the list
 * given to setItems. setSeletion moves the wheel without calling the listener.
 */
public class M_WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, M_WheelData item);
    }

    private static final int NEW_CHECK = 50;

    private LinearLayout m_views;
    private List<M_WheelData> m_items = new ArrayList<>();
    /** Blank rows above and below the items; the wheel shows offset * 2 + 1 rows. */
    private int m_offset = 1;
    private int m_displayItemCount;
    /** Index of the centre row among all rows, blank rows included. */
    private int m_selectedIndex = 1;
    private int m_itemHeight;
    private int m_initialY;
    private Runnable m_scrollerTask;
    private Paint m_linePaint;
    private OnWheelViewListener m_onWheelViewListener;

    public M_WheelView(Context context) {
        super(context);
        m_init(context);
    }

    public M_WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_init(context);
    }

    public M_WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_init(context);
    }

    private void m_init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        m_itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
        m_views = new LinearLayout(context);
        m_views.setOrientation(LinearLayout.VERTICAL);
        addView(m_views);
        m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_linePaint.setColor(0xFFDDDDDD);
        m_linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
        setWillNotDraw(false);

        m_scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (m_initialY - newY == 0) {
                    // Stopped: snap to the nearest row, then report it.
                    final int remainder = m_initialY % m_itemHeight;
                    final int divided = m_initialY / m_itemHeight;
                    if (remainder == 0) {
                        m_selectedIndex = divided + m_offset;
                    } else if (remainder > m_itemHeight / 2) {
                        m_selectedIndex = divided + m_offset + 1;
                        smoothScrollTo(0, m_initialY - remainder + m_itemHeight);
                    } else {
                        m_selectedIndex = divided + m_offset;
                        smoothScrollTo(0, m_initialY - remainder);
                    }
                    m_refreshItemView();
                    onSeletedCallBack();
                } else {
                    m_initialY = getScrollY();
                    postDelayed(m_scrollerTask, NEW_CHECK);
                }
            }
        };
    }

    public void setOffset(int offset) {
        this.m_offset = offset;
    }

    public void setItems(List<M_WheelData> list) {
        m_items = new ArrayList<>();
        if (list != null) {
            m_items.addAll(list);
        }
        m_displayItemCount = m_offset * 2 + 1;
        m_views.removeAllViews();
        for (int i = 0; i < m_offset; i++) {
            m_views.addView(m_createView(""));
        }
        for (M_WheelData item : m_items) {
            m_views.addView(m_createView(item.m_name));
        }
        for (int i = 0; i < m_offset; i++) {
            m_views.addView(m_createView(""));
        }
        // A new list keeps the old position when it still fits, otherwise goes to the first row.
        if (m_selectedIndex - m_offset >= m_items.size() || m_selectedIndex < m_offset) {
            m_selectedIndex = m_offset;
        }
        scrollTo(0, (m_selectedIndex - m_offset) * m_itemHeight);
        m_refreshItemView();
        requestLayout();
    }

    private TextView m_createView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m_itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * position is the index in the list given to setItems.
     */
    public void setSeletion(int position) {
        final int p = position;
        m_selectedIndex = p + m_offset;
        m_refreshItemView();
        this.post(new Runnable() {
            @Override
            public void run() {
                M_WheelView.this.smoothScrollTo(0, p * m_itemHeight);
            }
        });
    }

    /**
     * Reports the current row to the listener (also used by the popups to report the preset row).
     */
    public void onSeletedCallBack() {
        int index = m_selectedIndex - m_offset;
        if (m_onWheelViewListener != null && index >= 0 && index < m_items.size()) {
            m_onWheelViewListener.onSelected(index, m_items.get(index));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.m_onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = m_displayItemCount > 0 ? m_displayItemCount : m_offset * 2 + 1;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(m_itemHeight * count, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int position = t / m_itemHeight + m_offset;
        if (t % m_itemHeight > m_itemHeight / 2) {
            position++;
        }
        m_colorRows(position);
    }

    private void m_refreshItemView() {
        m_colorRows(m_selectedIndex);
    }

    private void m_colorRows(int position) {
        for (int i = 0; i < m_views.getChildCount(); i++) {
            TextView tv = (TextView) m_views.getChildAt(i);
            tv.setTextColor(i == position ? 0xFF333333 : 0xFFBBBBBB);
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            m_initialY = getScrollY();
            removeCallbacks(m_scrollerTask);
            postDelayed(m_scrollerTask, NEW_CHECK);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The two lines stay around the centre row while the content scrolls under them.
        int top = getScrollY() + m_itemHeight * m_offset;
        int bottom = top + m_itemHeight;
        canvas.drawLine(0, top, getWidth(), top, m_linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, m_linePaint);
    }
}
