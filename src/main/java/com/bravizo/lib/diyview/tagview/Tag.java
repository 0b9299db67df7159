/*
 * Serializable holder of a tag's numeric id and its title; TagListView reads only the title.
 */
package com.bravizo.lib.diyview.tagview;

import java.io.Serializable;

/**
 * One label shown by TagListView.
 */
public class Tag implements Serializable {
	private int id;
	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
