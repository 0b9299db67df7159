package com.bravizo.lib.model;

/**
 * One key/value line of M_NodocInfo: title is the JSON "key", content the "value".
 */
public class M_NodocItem {
	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
