/*
 * Draws a 3 px line along the bottom edge of each rectangle in the array it is given. The setter
 * only stores the array, so the new lines appear on the next draw.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of a TXT page that draws a line under each saved underline area (page pixels).
 */
public class M_TxtUnderlineView extends View {
    private RectF[] m_underlineAreas;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public M_TxtUnderlineView(Context context) {
        super(context);
    }

    public M_TxtUnderlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public M_TxtUnderlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setM_underlineAreas(RectF[] underlineAreas) {
        m_underlineAreas = underlineAreas;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only null is checked; an empty array simply draws nothing in the loop.
        if (m_underlineAreas == null)
            return;
        m_paint.setColor(0xFFFF3029);
        m_paint.setStrokeWidth(3);
        // Each line runs from the area's left to its right at r.bottom, so it sits under the text,
        // not through it.
        for (RectF r : m_underlineAreas)
            canvas.drawLine(r.left, r.bottom, r.right, r.bottom, m_paint);
    }
}
