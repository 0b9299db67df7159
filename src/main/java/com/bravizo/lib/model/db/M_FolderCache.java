/*
 * Caches one folder of a user in t_folder_cache: its name, a stored count and the folder
 * identifier f_id, with the id column from the base entity.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="t_folder_cache")
public class M_FolderCache  extends M_EntityBase {
	@Column(column="username")
	private String m_username;
	public String getUsername() {
		return m_username;
	}
	public void setUsername(String username) {
		this.m_username = username;
	}
	@Column(column="name")
	private String m_name;
	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		this.m_name = name;
	}
	/**
	 * Plain stored integer; nothing here recomputes it from other rows.
	 */
	@Column(column="count")
	private int m_count;
	public int getCount() {
		return m_count;
	}
	public void setCount(int count) {
		this.m_count = count;
	}
	@Column(column="f_id")
	private String m_f_id;
	
	public String getF_id() {
		return m_f_id;
	}
	public void setF_id(String f_id) {
		this.m_f_id = f_id;
	}
}
