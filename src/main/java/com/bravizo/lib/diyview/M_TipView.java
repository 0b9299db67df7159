/*
 * Draws a dark, rounded bar of text items with a small arrow pointing at (m_x, m_y), over a parent
 * it fills completely. Builder.create removes any M_TipView already in the parent and adds a new
 * one at MATCH_PARENT. onSizeChanged does all the layout once the view's size is known: it
 * measures each title, places the bar above or below the point, and fills m_itemRects and m_arrow.
 * onDraw and onTouchEvent both read those rectangles, so before the first size change they draw
 * nothing and match no taps. On touch-up, the view removes itself and then reports either the item
 * that was hit or a dismiss.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravizo.lib.model.M_TipItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A small dark menu bar (copy, underline, share, ...) that points at (x, y) in its parent. It sits
 * above that point, or below the selected text area when there is no room above. It covers the
 * parent while shown: a tap on an item reports it, any other tap closes the menu.
 */
public class M_TipView extends View {

    /**
     * By the time either method is called, the view has already been removed from its parent.
     */
    public interface OnItemClickListener {
        void onItemClick(String item, int position);

        void dismiss();
    }

    private final List<M_TipItem> m_items;
    private final int m_x, m_y;
    private final RectF m_selectArea;
    private final OnItemClickListener m_listener;
    private final Paint m_bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> m_itemRects = new ArrayList<RectF>();
    private final Path m_arrow = new Path();
    /**
     * This is the pixel size of one dp; every length in the layout and drawing is a multiple of
     * it.
     */
    private final float m_dp;

    private M_TipView(Context context, List<M_TipItem> items, int x, int y, RectF selectArea, OnItemClickListener listener) {
        super(context);
        m_items = items;
        m_x = x;
        m_y = y;
        m_selectArea = selectArea;
        m_listener = listener;
        m_dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        m_bgPaint.setColor(0xE6333333);
        m_textPaint.setColor(Color.WHITE);
        // One sp converted to pixels, times 14, gives the 14sp text size in pixels.
        m_textPaint.setTextSize(14 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics()));
        m_textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = 14 * m_dp, barHeight = 40 * m_dp, arrow = 8 * m_dp, margin = 8 * m_dp;
        float total = 0;
        float[] widths = new float[m_items.size()];
        for (int i = 0; i < widths.length; i++) {
            widths[i] = m_textPaint.measureText(m_items.get(i).getTitle()) + 2 * padding;
            total += widths[i];
        }
        // Clamps the left edge between the margin and w - total - margin. Worked in dp units: with
        // total 300, m_x 100 and w 1080, the centred value -50 becomes 8. When total is wider than
        // w - 2*margin, the max wins and left is just the margin.
        float left = Math.max(margin, Math.min(m_x - total / 2, w - total - margin));
        float top;
        m_arrow.reset();
        // The bar goes above the point when bar, arrow and margin fit: at 2 px per dp that needs
        // m_y of at least 112 px, and top is then m_y - 96.
        if (m_y - barHeight - arrow - margin >= 0) {
            top = m_y - arrow - barHeight;
            // The triangle's base lies along the bar's bottom edge, and its tip at top + barHeight
            // + arrow is exactly (m_x, m_y).
            m_arrow.moveTo(m_x - arrow, top + barHeight);
            m_arrow.lineTo(m_x + arrow, top + barHeight);
            m_arrow.lineTo(m_x, top + barHeight + arrow);
        } else {
            // Below the point, the bar sits an arrow's height under the selection's bottom, or
            // under y when no area was set. It is clamped so it ends a margin above the view's
            // bottom, with the arrow pointing up from its top edge.
            float below = m_selectArea != null ? m_selectArea.bottom : m_y;
            top = Math.min(below + arrow, h - barHeight - margin);
            m_arrow.moveTo(m_x - arrow, top);
            m_arrow.lineTo(m_x + arrow, top);
            m_arrow.lineTo(m_x, top - arrow);
        }
        m_arrow.close();
        m_itemRects.clear();
        // The rectangles are laid side by side from the clamped left edge, and all share one top
        // and height.
        for (float width : widths) {
            m_itemRects.add(new RectF(left, top, left + width, top + barHeight));
            left += width;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_itemRects.isEmpty())
            return;
        // The items touch end to end, so the union of the first and last rectangles covers the
        // whole bar.
        RectF bar = new RectF(m_itemRects.get(0));
        bar.union(m_itemRects.get(m_itemRects.size() - 1));
        canvas.drawRoundRect(bar, 4 * m_dp, 4 * m_dp, m_bgPaint);
        canvas.drawPath(m_arrow, m_bgPaint);
        Paint.FontMetrics fm = m_textPaint.getFontMetrics();
        for (int i = 0; i < m_itemRects.size(); i++) {
            RectF r = m_itemRects.get(i);
            // Ascent is negative, so this shifts the baseline down to centre the text: with ascent
            // -30 and descent 8, the baseline is centerY + 11.
            canvas.drawText(m_items.get(i).getTitle(), r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, m_textPaint);
            // Each item after the first gets a separator on its left edge, inset 10dp top and
            // bottom, drawn in the white text paint.
            if (i > 0)
                canvas.drawLine(r.left, r.top + 10 * m_dp, r.left, r.bottom - 10 * m_dp, m_textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, so views under this full-parent overlay receive no touches
        // while it is shown; only ACTION_UP acts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismissTip();
            for (int i = 0; i < m_itemRects.size(); i++) {
                if (m_itemRects.get(i).contains(event.getX(), event.getY())) {
                    if (m_listener != null)
                        m_listener.onItemClick(m_items.get(i).getTitle(), i);
                    // The loop stops at the first hit, so dismiss is not called when an item was
                    // tapped.
                    return true;
                }
            }
            if (m_listener != null)
                m_listener.dismiss();
        }
        return true;
    }

    /**
     * When the parent is not a ViewGroup, for example when the view was already removed, this does
     * nothing.
     */
    private void dismissTip() {
        if (getParent() instanceof ViewGroup)
            ((ViewGroup) getParent()).removeView(this);
    }

    public static class Builder {
        private final Context m_context;
        private final ViewGroup m_parent;
        private final int m_x, m_y;
        private final List<M_TipItem> m_items = new ArrayList<M_TipItem>();
        private RectF m_selectArea;
        private OnItemClickListener m_listener;

        public Builder(Context context, ViewGroup parent, int x, int y) {
            m_context = context;
            m_parent = parent;
            m_x = x;
            m_y = y;
        }

        public Builder addItem(M_TipItem item) {
            m_items.add(item);
            return this;
        }

        public Builder setSelectTextArea(RectF area) {
            m_selectArea = area;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener listener) {
            m_listener = listener;
            return this;
        }

        /** Shows the menu in the parent, replacing one that is still open there. */
        public M_TipView create() {
            // Walking backwards keeps removeViewAt from shifting the indices that have not been
            // checked yet.
            for (int i = m_parent.getChildCount() - 1; i >= 0; i--) {
                if (m_parent.getChildAt(i) instanceof M_TipView)
                    m_parent.removeViewAt(i);
            }
            M_TipView view = new M_TipView(m_context, m_items, m_x, m_y, m_selectArea, m_listener);
            // MATCH_PARENT makes the overlay cover the whole parent, so a tap anywhere in the
            // parent reaches it and closes the menu.
            m_parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
