/*
 * Lays items out in pages of rows x columns cells placed side by side, each page one usable width
 * wide. It scrolls by keeping its own horizontal offset. onLayoutChildren computes every item's
 * frame in the whole strip and clamps the offset. scrollHorizontallyBy moves the offset within the
 * strip. m_fill lays out only the items whose frames meet the visible window. The scroll metrics
 * give RecyclerView and M_DOC88PagingScrollHelper the offset, page width and total width.
 */
package com.bravizo.pdfscan.layoutmanager;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the items out in horizontal pages of rows x columns cells, each page as wide as the
 * RecyclerView, and scrolls horizontally (unless scrolling is turned off). Used with
 * M_DOC88PagingScrollHelper, which snaps the scrolling to whole pages.
 */
public class M_DOC88HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private int m_rows;
    private int m_columns;
    private int m_onePageSize;
    /**
     * Distance in px from the start of the strip. It survives relayouts and is clamped against the
     * current total width.
     */
    private int m_offsetX = 0;
    private int m_totalWidth = 0;
    private int m_itemWidth;
    private int m_itemHeight;
    private boolean m_scrollEnabled = true;
    /**
     * Frames are in strip coordinates without padding, keyed by adapter position, and rebuilt on
     * each real layout.
     */
    private final SparseArray<Rect> m_itemFrames = new SparseArray<>();

    public M_DOC88HorizontalPageLayoutManager(int rows, int columns) {
        this.m_rows = rows;
        this.m_columns = columns;
        this.m_onePageSize = rows * columns;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.m_scrollEnabled = scrollEnabled;
    }

    /** Current horizontal scroll position in px (also while scrolling is turned off). */
    int m_getOffsetX() {
        // RecyclerView's own computeHorizontalScrollOffset returns 0 when canScrollHorizontally is
        // false, so the paging helper reads the offset here instead.
        return m_offsetX;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        // With scrolling turned off, drags and flings no longer reach scrollHorizontallyBy, but
        // the offset is kept.
        return m_scrollEnabled;
    }

    private int m_usableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int m_usableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter clears all views and resets the strip, so later scrolls clamp to 0.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            m_offsetX = 0;
            m_totalWidth = 0;
            return;
        }
        // Pre-layout passes are skipped; the frames from the last real layout stay.
        if (state.isPreLayout()) {
            return;
        }
        int pageWidth = m_usableWidth();
        // Integer division can leave a few px unused at the right and bottom edges. For example,
        // 1080 px over 3 columns gives 360 px per cell.
        m_itemWidth = pageWidth / m_columns;
        m_itemHeight = m_usableHeight() / m_rows;
        // This rounds up: 10 items on 2x3 pages give (10+5)/6 = 2 pages and a strip 2160 px wide.
        int pages = (getItemCount() + m_onePageSize - 1) / m_onePageSize;
        m_totalWidth = pages * pageWidth;
        // Fewer items (a deleted page) may leave the position past the last page.
        m_offsetX = Math.max(0, Math.min(m_offsetX, m_totalWidth - pageWidth));

        m_itemFrames.clear();
        for (int i = 0; i < getItemCount(); i++) {
            int page = i / m_onePageSize;
            int index = i % m_onePageSize;
            // Position 7 with 6 per page and 3 columns falls on page 1, index 1, so left is 1080 +
            // 360 and top is 0.
            int left = page * pageWidth + (index % m_columns) * m_itemWidth;
            int top = (index / m_columns) * m_itemHeight;
            m_itemFrames.put(i, new Rect(left, top, left + m_itemWidth, top + m_itemHeight));
        }
        m_fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The offset is clamped to [0, total - page width]. From 1000 with dx 200 in a 2160 strip,
        // it stops at 1080 and returns 80. Returning less than dx tells RecyclerView an edge was
        // reached.
        int newX = Math.max(0, Math.min(m_offsetX + dx, m_totalWidth - m_usableWidth()));
        int result = newX - m_offsetX;
        m_offsetX = newX;
        m_fill(recycler);
        return result;
    }

    /** Lays out the items that show in the current page window; the others are recycled. */
    private void m_fill(RecyclerView.Recycler recycler) {
        // All attached views go to scrap first, so only the items visible at the new offset are
        // added back.
        detachAndScrapAttachedViews(recycler);
        Rect display = new Rect(m_offsetX, 0, m_offsetX + m_usableWidth(), m_usableHeight());
        for (int i = 0; i < getItemCount(); i++) {
            Rect frame = m_itemFrames.get(i);
            // Items only partly in the window still count as visible, so cells at the page edges
            // show while scrolling.
            if (frame == null || !Rect.intersects(display, frame)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            // Passing the rest of the page as used space limits each child to one cell, itemWidth
            // by itemHeight.
            measureChildWithMargins(view, m_usableWidth() - m_itemWidth, m_usableHeight() - m_itemHeight);
            // Subtracting the offset and adding the padding turns strip coordinates into on-screen
            // positions.
            layoutDecorated(view, frame.left - m_offsetX + getPaddingLeft(), frame.top + getPaddingTop(),
                    frame.right - m_offsetX + getPaddingLeft(), frame.bottom + getPaddingTop());
        }
        // The scrap list is copied because recycleView removes entries from it during the loop.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return m_offsetX;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        // The full strip width; the paging helper derives the page count from it.
        return m_totalWidth;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // One page is visible at a time, so the extent equals one usable width.
        return m_usableWidth();
    }
}
