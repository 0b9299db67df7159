/*
 * A LinearLayoutManager subclass that differs only in onLayoutChildren, which catches
 * IndexOutOfBoundsException.
 */
package com.bravizo.lib.util.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 同 M_FixedLinearLayoutManager：布局时数据不一致抛出的 IndexOutOfBoundsException 不让应用崩溃。
 */
public class M_MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * The one-argument super constructor gives a vertical, non-reversed layout.
     */
    public M_MyLinearLayoutManager(Context context) {
        super(context);
    }

    public M_MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
