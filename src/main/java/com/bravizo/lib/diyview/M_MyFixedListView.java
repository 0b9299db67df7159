/*
 * A ListView that measures all of its rows at full height instead of scrolling inside a fixed box.
 * setListViewHeightBasedOnChildren can also set the height explicitly from the measured rows.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/****
 * 不能滑动的listView,适合数据量较少的多条目,自适应高度需要调用setListViewHeightBasedOnChildren();
 */
public class M_MyFixedListView extends ListView {

	public M_MyFixedListView(Context context) {
		super(context);
	}

	public M_MyFixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public M_MyFixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits hold
		// the mode. AT_MOST with this size lets the list take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 动态设置ListView的高度
	 */
	public void setListViewHeightBasedOnChildren() {
		ListAdapter listAdapter = this.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// Each row is created fresh, with no recycled view. measure(0, 0) measures it
			// UNSPECIFIED, so the width the list will really give it plays no part.
			View listItem = listAdapter.getView(i, null, this);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// The view must already have layout params. With an empty adapter the sum is minus one
		// divider height.
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = totalHeight + (getDividerHeight() * (listAdapter.getCount() - 1));
		this.setLayoutParams(params);
	}

	@Override
	public void computeScroll() {
		// 去除滑动
	}
}
