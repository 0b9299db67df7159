package com.bravizo.lib.model;

import java.util.List;

/**
 * Facts about a document the site doesn't hold (M_NoDocActivity): title, format, page count,
 * publish time and the key/value lines under them.
 */
public class M_NodocInfo {
	private String title;
	private String format;
	private String page;
	private String time;
	private List<M_NodocItem> info;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<M_NodocItem> getInfo() {
		return info;
	}

	public void setInfo(List<M_NodocItem> info) {
		this.info = info;
	}
}
