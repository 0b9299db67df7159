/*
 * Snaps a horizontally scrolling RecyclerView to page boundaries, each page one usable width.
 * setUpRecycleView must run first; it installs a fling listener and a scroll listener. The fling
 * listener moves one page from where the drag began. The scroll listener records the offset when a
 * drag starts, and when scrolling stops off a boundary it smooth-scrolls to the nearest page. When
 * scrolling stops on a boundary, it reports the page instead.
 */
package com.bravizo.pdfscan.layoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontally paged RecyclerView (M_DOC88HorizontalPageLayoutManager) move by whole
 * pages: a fling goes to the next or previous page, a drag snaps to the nearest page, and the
 * listener hears the page index each time the list comes to rest on a page.
 */
public class M_DOC88PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView m_recyclerView;
    private onPageChangeListener m_onPageChangeListener;
    /** Scroll position when the current drag started. */
    private int m_startOffset;

    private final RecyclerView.OnFlingListener m_onFlingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            RecyclerView.LayoutManager lm = m_recyclerView.getLayoutManager();
            // Returning false lets RecyclerView fling as usual when it can't scroll or has no
            // width yet.
            if (lm == null || !lm.canScrollHorizontally() || m_pageWidth() == 0) {
                return false;
            }
            // From a start offset of 1080 with width 1080 the page is 1. A positive velocity,
            // toward larger offsets, targets page 2.
            int page = Math.round(m_startOffset / (float) m_pageWidth());
            if (velocityX > 0) {
                page++;
            } else if (velocityX < 0) {
                page--;
            }
            m_smoothScrollToPage(page);
            // True consumes the fling, so only the page scroll runs.
            return true;
        }
    };

    private final RecyclerView.OnScrollListener m_onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                m_startOffset = m_offset();
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int width = m_pageWidth();
                // At 1500 with width 1080 the remainder is 420, so it snaps to round(1.39) = page
                // 1. A smooth scroll that ends on a boundary comes back here and reports the page.
                if (width > 0 && m_offset() % width != 0) {
                    m_smoothScrollToPage(Math.round(m_offset() / (float) width));
                } else {
                    m_notifyPage();
                }
            }
        }
    };

    public void setUpRecycleView(RecyclerView recyclerView) {
        this.m_recyclerView = recyclerView;
        recyclerView.setOnFlingListener(m_onFlingListener);
        recyclerView.addOnScrollListener(m_onScrollListener);
        updateLayoutManger();
    }

    /**
     * Call after the layout manager was set or its scrolling turned on or off.
     */
    public void updateLayoutManger() {
        // Any running scroll is stopped first, so the stored start offset is a resting position.
        m_recyclerView.stopScroll();
        m_startOffset = m_offset();
    }

    public int getPageIndex() {
        int width = m_pageWidth();
        // Before layout the width is 0 and page 0 is reported.
        return width == 0 ? 0 : Math.round(m_offset() / (float) width);
    }

    /**
     * Moves to the page at once (after the pending layout) and reports it.
     */
    public void scrollToPosition(final int position) {
        // Posting runs the jump after the pending layout, when widths and offsets are set. The
        // page is reported even when no move is needed.
        m_recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // For page 2 at width 1080 from offset 0, dx is 2160.
                int dx = position * m_pageWidth() - m_offset();
                if (dx != 0) {
                    m_recyclerView.scrollBy(dx, 0);
                }
                m_startOffset = m_offset();
                m_notifyPage();
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.m_onPageChangeListener = listener;
    }

    private void m_smoothScrollToPage(int page) {
        RecyclerView.LayoutManager lm = m_recyclerView.getLayoutManager();
        // Page count is the rounded-up range over the width; a 2160 range at 1080 gives 2. With 0
        // pages the clamp still yields page 0.
        int pages = m_pageWidth() == 0 ? 0 : (m_recyclerView.computeHorizontalScrollRange() + m_pageWidth() - 1) / m_pageWidth();
        page = Math.max(0, Math.min(page, pages - 1));
        int dx = page * m_pageWidth() - m_offset();
        // When already on the page, or the view can't scroll, no scroll will end to report it, so
        // it is reported now.
        if (dx != 0 && lm != null && lm.canScrollHorizontally()) {
            m_recyclerView.smoothScrollBy(dx, 0);
        } else {
            m_notifyPage();
        }
    }

    private void m_notifyPage() {
        if (m_onPageChangeListener != null) {
            m_onPageChangeListener.onPageChange(getPageIndex());
        }
    }

    private int m_offset() {
        RecyclerView.LayoutManager lm = m_recyclerView.getLayoutManager();
        // Read from the custom layout manager because RecyclerView returns 0 while its scrolling
        // is turned off.
        if (lm instanceof M_DOC88HorizontalPageLayoutManager) {
            return ((M_DOC88HorizontalPageLayoutManager) lm).m_getOffsetX();
        }
        return m_recyclerView.computeHorizontalScrollOffset();
    }

    private int m_pageWidth() {
        // Same width and padding arithmetic as the layout manager's usable width, so page
        // boundaries line up.
        return m_recyclerView.getWidth() - m_recyclerView.getPaddingLeft() - m_recyclerView.getPaddingRight();
    }
}
