/*
 * A GridLayoutManager subclass that changes only onLayoutChildren.
 */
package com.bravizo.lib.util.manager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格版：布局时数据不一致抛出的 IndexOutOfBoundsException 不让应用崩溃。
 */
public class M_MyGridLayoutManager extends GridLayoutManager {

    /**
     * The two-argument super constructor lays items out vertically in spanCount columns.
     */
    public M_MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
