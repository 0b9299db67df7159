/*
 * Provides one reflow page view per document page for a list-style widget, with the page count
 * taken from the core.
 */
package com.bravizo.reader.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class M_MuPDFReflowAdapter extends BaseAdapter {
	private final Context mContext;
	private final Doc88Core mCore;

	public M_MuPDFReflowAdapter(Context c, Doc88Core core) {
		mContext = c;
		mCore = core;
	}

	public int getCount() {
		return mCore.countPages();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View cv, ViewGroup pav) {
		M_MuPDFReflowView v;
		// A recycled view is reused and only pointed at the new page; a new one is sized to the
		// parent.
		if (cv != null) {
			v = (M_MuPDFReflowView)cv;
		} else {
			Point size = new Point(pav.getWidth(), pav.getHeight());
			v = new M_MuPDFReflowView(mContext, mCore, size);
		}

		// Each call resets the page and gives it a fresh, zeroed PointF.
		v.setPage(position, new PointF());
		
		return v;
	}

}
