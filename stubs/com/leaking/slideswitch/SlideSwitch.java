// REPLACEMENT for SlideSwitch (com.leaking.slideswitch, not served).
package com.leaking.slideswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the SlideSwitch view (com.leaking.slideswitch, not served): a rounded on/off
 * switch drawn in code, green when open and grey when closed, with the knob on the right when
 * open. A tap (while enabled) toggles it; setState sets it. Either way the SlideListener hears
 * open() or close(), as in the library. The library's XML attributes are not carried.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private static final int COLOR_OPEN = Color.parseColor("#ff00ee00");
    private static final int COLOR_CLOSED = Color.parseColor("#ffcccccc");

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rect = new RectF();
    private boolean m_isOpen;
    private SlideListener m_listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        m_listener = listener;
    }

    public void setState(boolean isOpen) {
        m_isOpen = isOpen;
        invalidate();
        if (m_listener != null) {
            if (isOpen) {
                m_listener.open();
            } else {
                m_listener.close();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        m_paint.setColor(m_isOpen ? COLOR_OPEN : COLOR_CLOSED);
        m_rect.set(0, 0, w, h);
        canvas.drawRoundRect(m_rect, r, r, m_paint);
        m_paint.setColor(Color.WHITE);
        float inset = h / 10f;
        canvas.drawCircle(m_isOpen ? w - r : r, r, r - inset, m_paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setState(!m_isOpen);
            performClick();
        }
        return true;
    }
}
