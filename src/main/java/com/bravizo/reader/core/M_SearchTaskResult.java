/*
 * Holds one search hit, made up of the query text, the page number and the boxes on that page,
 * plus a single static slot that set fills and get reads; get returns null until the first set.
 */
package com.bravizo.reader.core;

import android.graphics.RectF;

public class M_SearchTaskResult {
	public final String txt;
	public final int pageNumber;
	public final RectF searchBoxes[];
	static private M_SearchTaskResult singleton;

	M_SearchTaskResult(String _txt, int _pageNumber, RectF _searchBoxes[]) {
		txt = _txt;
		pageNumber = _pageNumber;
		searchBoxes = _searchBoxes;
	}

	static public M_SearchTaskResult get() {
		return singleton;
	}

	static public void set(M_SearchTaskResult r) {
		singleton = r;
	}
}
