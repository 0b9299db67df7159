/*
 * Pairs two integers, n and content, and renders them as an h element with n as its attribute and
 * content as its text, indented to nest inside p_struct.
 */
package com.bravizo.lib.model.docSrc;

public class M_H {
	private int m_n;// 文档文本标题的页码顺序
	private int m_content;// 文档文本标题的起始页在所有页中的序号

	public M_H() {
		super();
	}

	public int getN() {
		return m_n;
	}

	public void setN(int n) {
		this.m_n = n;
	}

	public void setN(String n) {
		this.m_n = Integer.parseInt(n);
	}

	public int getContent() {
		return m_content;
	}

	public void setContent(int content) {
		this.m_content = content;
	}

	public void setContent(String content) {
		this.m_content = Integer.parseInt(content);
	}

	public String toString() {
		return "		<h n=\"" + m_n + "\">" + m_content + "</h>\n";
	}
}
