/*
 * Lays out tag labels left to right and wraps them to new lines. setTags replaces all children
 * with styled TextViews. onMeasure and onLayout repeat the same wrapping walk, so any change to
 * one must be made to the other, or the measured height will not match the placed rows.
 */
package com.bravizo.lib.diyview.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Flow layout of tag labels: one rounded label per Tag, left to right, wrapping to a new line when
 * the width is used up.
 */
public class TagListView extends ViewGroup {
	/**
	 * The 8 dp gap is used both between tags on a line and between lines.
	 */
	private int m_spacing;

	public TagListView(Context context) {
		this(context, null);
	}

	public TagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_spacing = (int) (8 * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTags(List<? extends Tag> tags) {
		removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		for (Tag tag : tags) {
			TextView tv = new TextView(getContext());
			tv.setText(tag.getTitle());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			tv.setTextColor(0xFF666666);
			tv.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
			GradientDrawable bg = new GradientDrawable();
			bg.setStroke(Math.max(1, (int) density), 0xFFDDDDDD);
			bg.setCornerRadius(12 * density);
			tv.setBackground(bg);
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an unspecified width, no wrapping happens: every tag goes on one line, and the
		// view's width becomes their total width.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// The x > 0 check lets a tag wider than the line take a line of its own instead of
			// leaving an empty one. For example, with maxWidth 300, x already at 250 and w 80, the
			// sum is 330, so the tag wraps.
			if (!unbounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + m_spacing;
				lineHeight = 0;
			}
			x += w + m_spacing;
			// Subtracting m_spacing drops the gap that was added after the last tag on the line.
			usedWidth = Math.max(usedWidth, x - m_spacing);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		int width = unbounded ? usedWidth + getPaddingLeft() + getPaddingRight() : MeasureSpec.getSize(widthMeasureSpec);
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This uses the same rule as onMeasure, but with the laid-out width, so the rows match
			// the measured height.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + m_spacing;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + m_spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
