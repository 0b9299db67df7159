/*
 * Holds the six integers of one page entry and renders them as a p element whose n attribute wraps
 * e, w, h, p and l child elements, indented to sit inside p_struct after the h entries. Every
 * field has both an int setter and a String setter.
 */
package com.bravizo.lib.model.docSrc;

public class M_PP {
	private int m_n;// 文档页面正文的页码顺序
	private int m_e;// 文档页面在电子阅读器中的起始页在所有页中的序号
	private int m_w;// 文档页面的宽度
	private int m_h;// 文档页面的高度
	private int m_p;// 文档页面的序号
	private int m_l;// 文档页面对应的左右页序号。0：单页；1：左页；2：右页

	public int getN() {
		return m_n;
	}

	public void setN(int n) {
		this.m_n = n;
	}

	/**
	 * The String setters use Integer.parseInt, so "3" becomes 3, while null or "3px" throws
	 * NumberFormatException before the field changes.
	 */
	public void setN(String n) {
		this.m_n = Integer.parseInt(n);
	}

	public int getE() {
		return m_e;
	}

	public void setE(int e) {
		this.m_e = e;
	}

	public void setE(String e) {
		this.m_e = Integer.parseInt(e);
	}

	public int getW() {
		return m_w;
	}

	public void setW(int w) {
		this.m_w = w;
	}

	public void setW(String w) {
		this.m_w = Integer.parseInt(w);
	}

	public int getH() {
		return m_h;
	}

	public void setH(int h) {
		this.m_h = h;
	}

	public void setH(String h) {
		this.m_h = Integer.parseInt(h);
	}

	public int getP() {
		return m_p;
	}

	public void setP(int p) {
		this.m_p = p;
	}

	public void setP(String p) {
		this.m_p = Integer.parseInt(p);
	}

	public int getL() {
		return m_l;
	}

	public void setL(int l) {
		this.m_l = l;
	}

	public void setL(String l) {
		this.m_l = Integer.parseInt(l);
	}

	public String toString() {
		String res = "";
		res += "		<p n=\"" + m_n + "\">\n";
		res += "			<e>" + m_e + "</e>\n";
		res += "			<w>" + m_w + "</w>\n";
		res += "			<h>" + m_h + "</h>\n";
		res += "			<p>" + m_p + "</p>\n";
		res += "			<l>" + m_l + "</l>\n";
		res += "		</p>\n";
		return res;
	}
}
