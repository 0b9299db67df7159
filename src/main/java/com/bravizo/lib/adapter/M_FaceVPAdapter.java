/*
 * Shows a fixed list of prebuilt views as ViewPager pages, adding and removing the same view
 * objects rather than creating new ones.
 */
package com.bravizo.lib.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the emoji panel: each page is a ready-made view (a grid of faces).
 */
public class M_FaceVPAdapter extends PagerAdapter {
	private List<View> m_views;

	public M_FaceVPAdapter(List<View> views) {
		this.m_views = views;
	}

	@Override
	public int getCount() {
		return m_views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The stored view itself is the page key, which is why isViewFromObject compares by
		// identity.
		View view = m_views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
