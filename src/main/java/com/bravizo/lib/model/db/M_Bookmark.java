/*
 * Persists a bookmark in t_bookmark: document code, page, user, date, content text and an offset
 * position.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "t_bookmark")
public class M_Bookmark extends M_EntityBase{
	@Column(column = "p_code")
	private String m_p_code;
	@Column(column = "page")
	private int m_page;
	@Column(column = "username")
	private String m_username;
	@Column(column = "date")
	private Date m_date;
	@Column(column = "content")
	private String m_content;
	/**
	 * 记录位移。
	 */
	@Column(column = "position")
	private int m_position;
	public String getM_content() {
		return m_content;
	}

	public void setM_content(String m_content) {
		this.m_content = m_content;
	}

	/**
	 * These accessors are named getP_code, getUsername and getPage rather than after the m_
	 * fields.
	 */
	public String getP_code() {
		return m_p_code;
	}

	public void setP_code(String m_p_code) {
		this.m_p_code = m_p_code;
	}

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String m_username) {
		this.m_username = m_username;
	}

	/**
	 * Fills a missing date with the current time on first read and keeps it, so a getter call
	 * changes the object.
	 */
	public Date getDate() {
		if(m_date == null) m_date = new Date();
		return m_date;
	}

	/**
	 * Parses the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone; a string that does
	 * not match is logged and leaves the earlier date in place.
	 */
	public void setDate(String dateStr) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			this.m_date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void setDate(Date date) {
		this.m_date = date;
	}

	public int getPage() {
		return m_page;
	}

	public void setPage(int m_page) {
		this.m_page = m_page;
	}

	public int getM_position() {
		return m_position;
	}

	public void setM_position(int m_position) {
		this.m_position = m_position;
	}
}
