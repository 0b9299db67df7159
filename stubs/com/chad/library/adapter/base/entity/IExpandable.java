// REPLACEMENT for BaseRecyclerViewAdapterHelper 2.9.x (not served): a small working version with the members the app calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * Replacement for BaseRecyclerViewAdapterHelper 2.9.x's IExpandable (the library is not served):
 * an item whose sub-items BaseQuickAdapter.expand/collapse insert into and take out of the list.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Depth of the item: 0 for a top item; an item's parent is the nearest one above it of a lower level. */
    int getLevel();
}
