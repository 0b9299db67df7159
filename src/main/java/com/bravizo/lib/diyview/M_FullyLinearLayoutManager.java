package com.bravizo.lib.diyview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a RecyclerView nested in a scrolling page: it measures to the full
 * height of its items (auto-measure) and doesn't scroll by itself.
 */
public class M_FullyLinearLayoutManager extends LinearLayoutManager {

	public M_FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean isAutoMeasureEnabled() {
		return true;
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
