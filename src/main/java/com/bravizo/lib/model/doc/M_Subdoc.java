/*
 * Groups a list of M_Pages under one hdir with size and pn integers. It renders them as a subdoc
 * element whose body is each page's markup, in list order.
 */
package com.bravizo.lib.model.doc;

import java.util.ArrayList;
import java.util.List;

public class M_Subdoc {
	private String m_hdir;
	/**
	 * Starts as an empty list, so toString emits a subdoc with no page children; setPages swaps in
	 * the caller's list by reference.
	 */
	private List<M_Pages> m_pages = new ArrayList<M_Pages>();
	private int m_size;
	private int m_pn;

	public String getHdir() {
		return m_hdir;
	}

	public void setHdir(String hdir) {
		this.m_hdir = hdir;
	}

	public List<M_Pages> getPages() {
		return m_pages;
	}

	public void setPages(List<M_Pages> pages) {
		this.m_pages = pages;
	}

	public String toString() {
		String page = "";
		for (M_Pages temp : m_pages) {
			page += temp.toString();
		}
		return "	<subdoc hdir=\"" + m_hdir + "\" size=\"" + m_size + "\" pn=\"" + m_pn + "\" >\n" + page
				+ "	</subdoc>\n";
	}

	public int getSize() {
		return m_size;
	}

	public void setSize(int size) {
		this.m_size = size;
	}

	public int getPn() {
		return m_pn;
	}

	public void setPn(int pn) {
		this.m_pn = pn;
	}
}
