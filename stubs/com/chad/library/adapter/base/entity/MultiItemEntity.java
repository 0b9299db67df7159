// REPLACEMENT for BaseRecyclerViewAdapterHelper 2.9.x (not served): a small working version with the members the app calls.
package com.chad.library.adapter.base.entity;

/**
 * Replacement for BaseRecyclerViewAdapterHelper 2.9.x's MultiItemEntity (the library is not
 * served): an item that names its view type for BaseMultiItemQuickAdapter.
 */
public interface MultiItemEntity {
    int getItemType();
}
