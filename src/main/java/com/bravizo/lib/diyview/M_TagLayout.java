package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView for the hot search words that takes the full height of its items, so it sits
 * inside the search page's scrolling content without scrolling itself.
 */
public class M_TagLayout extends RecyclerView {

	public M_TagLayout(Context context) {
		super(context);
	}

	public M_TagLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public M_TagLayout(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, expandSpec);
	}
}
