/*
 * Underline mark in a text file, stored in table t_txt_line with the file's MD5, the user name,
 * and the start position, end position and length of the marked span.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "t_txt_line")
public class M_TxtUnderline extends M_EntityBase{
	/**
	 * Start, end and length are set independently: setting start 10 and length 5 leaves
	 * end_position at whatever value it already had.
	 */
	@Column(column = "start_position")
	private int m_start_position;// 此段的起点的起始位置
	@Column(column = "md5")
	private String m_md5;
	@Column(column = "length")
	private int m_length;				//内容长度
	@Transient
	private String m_content;
	@Column(column = "end_position")
	private int m_end_position;
	@Column(column = "username")
	private String m_username;
	
	@Transient
	public int m_height;
	
	public String getM_md5() {
		return m_md5;
	}
	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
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
	public int getM_end_position() {
		return m_end_position;
	}
	public void setM_end_position(int m_end_position) {
		this.m_end_position = m_end_position;
	}
	public String getM_username() {
		return m_username;
	}
	public void setM_username(String m_username) {
		this.m_username = m_username;
	}
	
	

}
