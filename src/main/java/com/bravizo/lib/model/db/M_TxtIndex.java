/*
 * Index segment of a text file stored in t_txt_index and tied to the file through its MD5 string.
 * Each row keeps a segment's content, its start position and length within the whole text, and a
 * second start and length pair for the content split. Accessors store and return the values
 * unchanged. Nothing here derives one pair from the other or checks that a start plus its length
 * stays inside the text, so callers must keep both pairs consistent with m_content.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "t_txt_index")
public class M_TxtIndex extends M_EntityBase {
	@Column(column = "md5")
	private String m_md5;
	@Column(column = "content")
	private String m_content;// 每一段的内容
	@Column(column = "start_position")
	private int m_start_position;// 此段在整个文本中的位置
	@Column(column = "content_start_position")
	private int m_content_start_position;//内容分段的起始位置
	@Column(column = "length")
	private int m_length;// 此段的长度
	@Column(column = "content_length")
	private int m_content_length;//内容分段的长度
	

	public String getM_md5() {
		return m_md5;
	}

	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
	}

	public String getM_content() {
		return m_content;
	}

	public void setM_content(String m_content) {
		this.m_content = m_content;
	}

	public int getM_start_position() {
		return m_start_position;
	}

	public void setM_start_position(int m_start_position) {
		this.m_start_position = m_start_position;
	}
	
	public int getM_content_start_position() {
		return m_content_start_position;
	}

	public void setM_content_start_position(int m_content_start_position) {
		this.m_content_start_position = m_content_start_position;
	}

	

	public int getM_length() {
		return m_length;
	}

	public void setM_length(int m_length) {
		this.m_length = m_length;
	}

	public int getM_content_length() {
		return m_content_length;
	}

	public void setM_content_length(int m_content_length) {
		this.m_content_length = m_content_length;
	}
	 
}
