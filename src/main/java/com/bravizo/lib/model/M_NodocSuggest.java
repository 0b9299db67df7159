/*
 * Public-field holder for a suggestion with title, writer, viewer count and an int type.
 */
package com.bravizo.lib.model;

public class M_NodocSuggest {
	public String title;
	public String writer;
	public String viewerCount;
	public int type;//图书0 期刊1
}
