/*
 * Carries the same four string columns as the search-history entity but is stored in table
 * t_search_task_history, so the two kinds of history live in separate tables. The accessors are
 * plain copies, and p_code is reached through getPcode/setPcode while the other fields use
 * M_-prefixed names.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "t_search_task_history")
public class M_SearchTaskHistory extends M_EntityBase{
	@Column(column="username")
	private String m_username;
	@Column(column = "content")
	private String m_content;
	@Column(column = "p_code")
	private String m_p_code;
	@Column(column = "p_id")
	private String m_p_id;

	public String getM_username() {
		return m_username;
	}

	public void setM_username(String m_username) {
		this.m_username = m_username;
	}

	public String getM_content() {
		return m_content;
	}

	public void setM_content(String m_content) {
		this.m_content = m_content;
	}

	public String getPcode() {
		return m_p_code;
	}

	public void setPcode(String m_p_code) {
		this.m_p_code = m_p_code;
	}
	public String getM_p_id() {
		return m_p_id;
	}

	public void setM_p_id(String m_p_id) {
		this.m_p_id = m_p_id;
	}

}
