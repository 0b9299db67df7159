package com.bravizo.lib.model;

/**
 * The "content" JSON of one server postil, read with Gson; field names are the JSON keys:
 * t type (line, highlight, shape), st sub type, ss stroke colour, fs fill colour, r rect,
 * pl point list, lmt last modified time, ct create time.
 */
public class M_PostilBean {
	private String t;
	private String st;
	private String ss;
	private String fs;
	private String r;
	private String pl;
	private String lmt;
	private String ct;

	public String getT() {
		return t;
	}

	public String getSt() {
		return st;
	}

	public String getSs() {
		return ss;
	}

	public String getFs() {
		return fs;
	}

	public String getR() {
		return r;
	}

	public String getPl() {
		return pl;
	}

	public String getLmt() {
		return lmt;
	}

	public String getCt() {
		return ct;
	}
}
