/*
 * Base for the table entities, supplying the shared integer primary key stored in column id.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

public abstract class M_EntityBase {
	@Id
	@Column(column="id")
    private int m_id;

	public int getId() {
		return m_id;
	}

	public void setId(int id) {
		this.m_id = id;
	}

}
