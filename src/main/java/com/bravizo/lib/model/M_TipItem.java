package com.bravizo.lib.model;

/**
 * One entry of M_TipView's menu.
 */
public class M_TipItem {
	private String title;

	public M_TipItem(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
