/*
 * Mutable holder for one page record. Its toString renders the record as a self-closing page
 * element with p, w, h, l and dir attributes, indented two tabs so it nests inside the subdoc
 * element that M_Subdoc emits.
 */
package com.bravizo.lib.model.doc;

public class M_Pages {
	int m_p;
	int m_w;
	int m_h;
	int m_l;
	String m_dir;
	String m_hdir;

	public int getP() {
		return m_p;
	}

	public void setP(int p) {
		this.m_p = p;
	}

	public int getW() {
		return m_w;
	}

	public void setW(int w) {
		this.m_w = w;
	}

	public int getH() {
		return m_h;
	}

	public void setH(int h) {
		this.m_h = h;
	}

	public int getL() {
		return m_l;
	}

	public void setL(int l) {
		this.m_l = l;
	}

	public String getDir() {
		return m_dir;
	}

	public void setDir(String dir) {
		this.m_dir = dir;
	}

	public String getHdir() {
		return m_hdir;
	}

	public void setHdir(String hdir) {
		this.m_hdir = hdir;
	}

	/**
	 * The text is built by plain string concatenation, so a null dir prints as the text null.
	 */
	public String toString() {
		String res = "";
		res += "		<page\n";
		res += "			p=\"" + m_p + "\"\n";
		res += "			w=\"" + m_w + "\"\n";
		res += "			h=\"" + m_h + "\"\n";
		res += "			l=\"" + m_l + "\"\n";
		res += "			dir=\"" + m_dir + "\"\n";
		res += "		/>\n";
		return res;
	}
}
