/*
 * Finds the adapter positions of the first and last children that overlap the layout manager's
 * padded area. It works with any LayoutManager by scanning the children directly. Both public
 * finders call findOneVisibleChild, which measures each child along the scroll axis with an
 * OrientationHelper. The layout manager is captured once, when the helper is created.
 */
package com.bravizo.lib.util;

import android.view.View;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 任意 LayoutManager 下求第一个、最后一个可见条目的位置。
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView m_recyclerView;
    private final RecyclerView.LayoutManager m_layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        m_recyclerView = recyclerView;
        // Captured once; a layout manager set on the RecyclerView later is not seen by this
        // helper.
        m_layoutManager = recyclerView.getLayoutManager();
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            // Rejects null up front, before any layout manager lookup.
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int findFirstVisibleItemPosition() {
        // Scans forward from child 0 and returns NO_POSITION when no child overlaps.
        View child = findOneVisibleChild(0, m_layoutManager.getChildCount(), false, true);
        return child == null ? RecyclerView.NO_POSITION : m_recyclerView.getChildAdapterPosition(child);
    }

    public int findLastVisibleItemPosition() {
        // Scans backward; toIndex -1 is exclusive, so child 0 is the last one checked.
        View child = findOneVisibleChild(m_layoutManager.getChildCount() - 1, -1, false, true);
        return child == null ? RecyclerView.NO_POSITION : m_recyclerView.getChildAdapterPosition(child);
    }

    private View findOneVisibleChild(int fromIndex, int toIndex, boolean completelyVisible, boolean acceptPartiallyVisible) {
        // Measures along the vertical axis when the manager scrolls vertically, otherwise along
        // the horizontal one.
        OrientationHelper helper = m_layoutManager.canScrollVertically()
                ? OrientationHelper.createVerticalHelper(m_layoutManager)
                : OrientationHelper.createHorizontalHelper(m_layoutManager);
        final int start = helper.getStartAfterPadding();
        final int end = helper.getEndAfterPadding();
        final int next = toIndex > fromIndex ? 1 : -1;
        View partiallyVisible = null;
        for (int i = fromIndex; i != toIndex; i += next) {
            final View child = m_layoutManager.getChildAt(i);
            final int childStart = helper.getDecoratedStart(child);
            final int childEnd = helper.getDecoratedEnd(child);
            // Overlap test against the padded area. A child that only touches an edge, for example
            // ending exactly at start, is excluded.
            if (childStart < end && childEnd > start) {
                // With completelyVisible set, the first fully contained child wins, and the first
                // partly visible one is kept as a fallback when acceptPartiallyVisible is set.
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && partiallyVisible == null) {
                        partiallyVisible = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return partiallyVisible;
    }
}
