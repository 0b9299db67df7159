/*
 * Pagination record for table t_txt_page that ties a text file's MD5 and page number to the start
 * position and length of that page's text.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

/**
 *	存储每页的分页信息 
 */
@Table(name = "t_txt_page")
public class M_TxtPage extends M_EntityBase{
	@Column(column ="md5")
	private String m_md5;
	@Column(column = "page_num")
	private int m_page_num;
	@Column(column = "start_position")
	private int m_start_position;
	@Column(column = "length")
	private int m_length;
	@Transient
	private String m_content;
	@Transient
	public int m_height;//当前大小字号下，页的高度
	
	
	
	public String getM_md5() {
		return m_md5;
	}
	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
	}
	public int getM_page_num() {
		return m_page_num;
	}
	public void setM_page_num(int m_page_num) {
		this.m_page_num = m_page_num;
	}
	public int getM_start_position() {
		return m_start_position;
	}
	public void setM_start_position(int m_start_position) {
		this.m_start_position = m_start_position;
	}
	public int getM_length() {
		return m_length;
	}
	public void setM_length(int m_length) {
		this.m_length = m_length;
	}
	
	public String getM_content() {
		return m_content;
	}
	public void setM_content(String m_content) {
		this.m_content = m_content;
	}
	
}
