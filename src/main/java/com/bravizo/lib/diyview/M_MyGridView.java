/*
 * A GridView whose measured height covers all of its rows, so the grid itself does not scroll.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/****
 * 不可以滑动的GridView
 */
public class M_MyGridView extends GridView {

	public M_MyGridView(Context context) {
		super(context);
	}

	public M_MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public M_MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can carry. AT_MOST with it makes the
		// grid take the full height of its content.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public void computeScroll() {
		// 去除滑动
	}
}
