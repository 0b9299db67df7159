/*
 * Behaves as a LinearLayoutManager with the given orientation and direction, except that
 * onLayoutChildren catches IndexOutOfBoundsException.
 */
package com.bravizo.lib.util.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 数据在布局时被改动会抛 IndexOutOfBoundsException（RecyclerView 的已知问题），此处吞掉，下次布局恢复。
 */
public class M_FixedLinearLayoutManager extends LinearLayoutManager {

    public M_FixedLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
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
