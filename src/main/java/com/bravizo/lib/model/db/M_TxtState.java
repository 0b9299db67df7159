/*
 * Per-file text status in t_txt_state, keyed by the file's MD5. It records whether the index and
 * the pagination were built, the total page count, and the font size and paragraph spacing type in
 * effect. All accessors are plain.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "t_txt_state")
public class M_TxtState extends M_EntityBase{
	@Column(column = "md5")
	private String m_md5;
	/**
	 * Both flags default to false on a new object, so a fresh state reads as neither indexed nor
	 * paged until set.
	 */
	@Column(column = "is_index_ok")
	private boolean m_isIndexOk;// 索引生成状态
	@Column(column = "is_page_ok")
	private boolean m_isPageOk;// 分页状态
	@Column(column = "page_count")
	private int m_pageCount;// 总页数
	/**
	 * fontSize and paragraphStyleType are the exact column names, so they must match any existing
	 * table.
	 */
	@Column(column = "fontSize")
	private int m_fontSize;// 字体大小
	@Column(column = "paragraphStyleType")
	private int m_paragraphStyleType;// 段落间距
	
	public String getM_md5() {
		return m_md5;
	}
	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
	}
	public boolean isM_isIndexOk() {
		return m_isIndexOk;
	}
	public void setM_isIndexOk(boolean m_isIndexOk) {
		this.m_isIndexOk = m_isIndexOk;
	}
	public boolean isM_isPageOk() {
		return m_isPageOk;
	}
	public void setM_isPageOk(boolean m_isPageOk) {
		this.m_isPageOk = m_isPageOk;
	}
	public int getM_pageCount() {
		return m_pageCount;
	}
	public void setM_pageCount(int m_pageCount) {
		this.m_pageCount = m_pageCount;
	}
	public int getM_fontSize() {
		return m_fontSize;
	}
	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
	}
	public int getM_paragraphStyleType() {
		return m_paragraphStyleType;
	}
	public void setM_paragraphStyleType(int m_paragraphStyleType) {
		this.m_paragraphStyleType = m_paragraphStyleType;
	}
	
	
}
