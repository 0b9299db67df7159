// REPLACEMENT for BaseRecyclerViewAdapterHelper 2.9.x (not served): a small working version with the members the app calls.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * Replacement for BaseRecyclerViewAdapterHelper 2.9.x's AbstractExpandableItem (the library is not
 * served): keeps the expanded flag and the sub-items of an expandable row in memory. The fields
 * are java-transient, so neither the database mapping (xUtils DbUtils) nor serialization stores
 * them.
 */
public abstract class AbstractExpandableItem<T> implements IExpandable<T> {

    protected transient boolean mExpandable = false;
    protected transient List<T> mSubItems;

    @Override
    public boolean isExpanded() {
        return mExpandable;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return mSubItems;
    }

    public void setSubItems(List<T> list) {
        mSubItems = list;
    }
}
