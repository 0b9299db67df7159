/*
 * Builds one TextView tab per adapter page when setViewPager is called, and listens to that pager.
 * Scrolling the pager updates m_currentTab and m_currentPositionOffset, scrolls the strip, and
 * redraws the indicator in onDraw from those same two fields. Selecting a page recolours the tabs.
 * A tab click goes through setCurrentTab to the pager, which then reports back through the same
 * callbacks. Tabs are built only inside setViewPager, so a later change to the adapter shows only
 * after setViewPager is called again.
 */
package com.bravizo.lib.diyview.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravizo.lib.R;

/**
 * Tab strip over a ViewPager: one tab per page with the adapter's page title, an indicator line
 * under the current tab that follows the pager's scrolling, and tab clicks that switch the page.
 * Tabs share the width when they fit and scroll horizontally when they don't.
 */
public class M_SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private LinearLayout m_tabsContainer;
	private ViewPager m_viewPager;
	private int m_currentTab;
	/**
	 * This is the fraction from 0 to 1 that the pager has moved from m_currentTab toward the next
	 * page; the indicator and strip scroll interpolate with it.
	 */
	private float m_currentPositionOffset;
	private Paint m_indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int m_indicatorHeight;
	private int m_selectColor;
	private int m_unselectColor;

	public M_SlidingTabLayout(Context context) {
		this(context, null);
	}

	public M_SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public M_SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Fill-viewport stretches the container to at least the strip's width, so the weight-1
		// tabs can share spare space when they fit.
		setFillViewport(true);
		setWillNotDraw(false);
		setClipChildren(false);
		setHorizontalScrollBarEnabled(false);
		m_tabsContainer = new LinearLayout(context);
		addView(m_tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_selectColor = ContextCompat.getColor(context, R.color.doc88_blue);
		m_unselectColor = ContextCompat.getColor(context, R.color.doc88_gray_66);
		m_indicatorPaint.setColor(m_selectColor);
		// 2 dp, rounded to whole pixels.
		m_indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setViewPager(ViewPager vp) {
		this.m_viewPager = vp;
		// Removing the listener first keeps repeated setViewPager calls from registering it twice.
		this.m_viewPager.removeOnPageChangeListener(this);
		this.m_viewPager.addOnPageChangeListener(this);
		// The current page is read before the tabs are built, so the first colouring matches the
		// pager.
		m_currentTab = vp.getCurrentItem();
		m_notifyDataSetChanged();
	}

	private void m_notifyDataSetChanged() {
		m_tabsContainer.removeAllViews();
		PagerAdapter adapter = m_viewPager.getAdapter();
		// Without an adapter no tabs are created, and onDraw then finds no child and draws no
		// indicator.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = (int) (15 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(padding, 0, padding, 0);
			// This final copy is what each tab's click listener captures.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTab(position);
				}
			});
			// The width wraps the title with weight 1. When the tabs fit, the spare width is split
			// equally among them; otherwise the strip scrolls.
			m_tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		}
		m_updateTabSelection(m_currentTab);
	}

	public int getCurrentTab() {
		return m_currentTab;
	}

	public void setCurrentTab(int currentTab) {
		this.m_currentTab = currentTab;
		// Before a pager is attached, the index is only stored and the tabs are recoloured.
		if (m_viewPager != null) {
			m_viewPager.setCurrentItem(currentTab);
		}
		m_updateTabSelection(currentTab);
	}

	private void m_updateTabSelection(int position) {
		for (int i = 0; i < m_tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) m_tabsContainer.getChildAt(i);
			tab.setTextColor(i == position ? m_selectColor : m_unselectColor);
		}
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a swipe from page 2 to page 3, position stays 2 while positionOffset grows from 0
		// toward 1.
		m_currentTab = position;
		m_currentPositionOffset = positionOffset;
		m_scrollToCurrentTab();
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		m_currentTab = position;
		// The offset is reset so the indicator rests exactly under the selected tab.
		m_currentPositionOffset = 0;
		m_updateTabSelection(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** Keeps the current tab in the middle of the strip when the tabs scroll. */
	private void m_scrollToCurrentTab() {
		View tab = m_tabsContainer.getChildAt(m_currentTab);
		if (tab == null) {
			return;
		}
		// For example, with a tab at left 300 and width 100, a strip 400 wide and an offset of
		// 0.5, the target is 300 + 50 - 200 + 50 = 200. HorizontalScrollView clamps targets
		// outside its scroll range.
		int offset = (int) (m_currentPositionOffset * tab.getWidth());
		int newScrollX = tab.getLeft() + offset - getWidth() / 2 + tab.getWidth() / 2;
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View current = m_tabsContainer.getChildAt(m_currentTab);
		if (current == null) {
			return;
		}
		float left = current.getLeft();
		float right = current.getRight();
		View next = m_tabsContainer.getChildAt(m_currentTab + 1);
		// The indicator edges slide linearly toward the next tab. With current edges 0 and 100,
		// next edges 100 and 250, and an offset of 0.4, the edges become 40 and 160.
		if (next != null && m_currentPositionOffset > 0) {
			left += m_currentPositionOffset * (next.getLeft() - left);
			right += m_currentPositionOffset * (next.getRight() - right);
		}
		// The line takes the middle half of the tab.
		float quarter = (right - left) / 4;
		// With an indicator 120 wide the quarter is 30, so the bar spans left + 30 to right - 30
		// along the bottom m_indicatorHeight pixels.
		canvas.drawRect(left + quarter, getHeight() - m_indicatorHeight, right - quarter, getHeight(), m_indicatorPaint);
	}
}
