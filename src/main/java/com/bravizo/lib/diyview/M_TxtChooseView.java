/*
 * Draws highlight shading over a text page from an array of RectF set by the caller. In read-aloud
 * mode only the translucent fills are drawn. Otherwise a solid bar and a round handle also mark
 * the start of the first area and the end of the last. The setters only store values and do not
 * call invalidate, so new areas show on the next draw.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of a TXT page that shades the chosen text (blue, with handles at both ends) or the
 * passage being read aloud (orange). Areas are in the page's pixels; null clears them.
 */
public class M_TxtChooseView extends View {
    /**
     * Order matters: element 0 is treated as the start of the selection and the last element as
     * its end when placing the handles.
     */
    private RectF[] m_chooseAreas;
    private boolean m_isTTS;
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public M_TxtChooseView(Context context) {
        super(context);
    }

    public M_TxtChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public M_TxtChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setM_chooseAreas(RectF[] chooseAreas) {
        m_chooseAreas = chooseAreas;
    }

    public void setM_isTTS(boolean isTTS) {
        m_isTTS = isTTS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The empty-array return also guards the [0] and [length - 1] reads below.
        if (m_chooseAreas == null || m_chooseAreas.length == 0)
            return;
        m_paint.setColor(m_isTTS ? 0x40FF9800 : 0x553F8BE8);
        for (RectF r : m_chooseAreas)
            canvas.drawRect(r, m_paint);
        if (!m_isTTS) {
            m_paint.setColor(0xFF3F8BE8);
            RectF first = m_chooseAreas[0], last = m_chooseAreas[m_chooseAreas.length - 1];
            // The handle radius is a fifth of the first area's height, but at least 6 px: a 40 px
            // line gives 8, a 20 px line gives 4, raised to 6.
            float radius = Math.max(6, (first.bottom - first.top) / 5);
            canvas.drawRect(first.left - 3, first.top, first.left, first.bottom, m_paint);
            // The start circle sits above the 3 px bar left of the first area, centred on the bar;
            // the end circle below mirrors it under the bar right of the last area.
            canvas.drawCircle(first.left - 1.5f, first.top - radius, radius, m_paint);
            canvas.drawRect(last.right, last.top, last.right + 3, last.bottom, m_paint);
            canvas.drawCircle(last.right + 1.5f, last.bottom + radius, radius, m_paint);
        }
    }
}
