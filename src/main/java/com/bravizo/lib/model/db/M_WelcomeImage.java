/*
 * Welcome-screen image record with a URL and a start and end date. The dates can be set either
 * from Date objects or from epoch milliseconds. equals treats two images as the same only when the
 * URL and both dates all match.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;

import java.util.Date;

/**
 * 广告数据库实体类 
 */
public class M_WelcomeImage extends M_EntityBase{ 
	@Column(column = "url")
	private String m_url;
	
	@Column(column = "start_date")
	private Date m_start_date;
	
	@Column(column = "end_date")
	private Date m_end_date;
	
	
	@Override
	public String toString() {
		return "M_WelcomeImage [m_url=" + m_url + ", m_start_date="
				+ m_start_date + ", m_end_date=" + m_end_date + "]";
	}

	public String getM_url() {
		return m_url;
	}

	public void setM_url(String m_url) {
		this.m_url = m_url;
	}

	public Date getM_start_date() {
		return m_start_date;
	}

	public void setM_start_date(Date m_start_date) {
		this.m_start_date = m_start_date;
	}
	
	/**
	 * This overload wraps the millisecond count in a new Date; the end-date overload below works
	 * the same way.
	 */
	public void setM_start_date(long start_time){
		m_start_date = new Date(start_time);
	}

	public Date getM_end_date() {
		return m_end_date;
	}

	public void setM_end_date(Date m_end_date) {
		this.m_end_date = m_end_date;
	}
	
	public void setM_end_date(long end_time){
		m_end_date = new Date(end_time);
	}
	
	/**
	 * Returns false whenever this URL or any of the four dates is null, even when both sides are
	 * null. Dates compare by getTime, so equal instants in different Date objects match. With the
	 * same URL and start 1000 on both, but an end date null on one side, the result is false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof M_WelcomeImage && m_url != null) {
			M_WelcomeImage otherO = (M_WelcomeImage) obj;
			if (m_url.equals(otherO.getM_url())
					&& m_start_date != null
					&& otherO.getM_start_date() != null
					&& m_start_date.getTime() == otherO.getM_start_date()
							.getTime()
					&& m_end_date != null
					&& otherO.getM_end_date() != null
					&& m_end_date.getTime() == otherO.getM_end_date()
							.getTime()) {
				return true;
			} else {
				return false;
			}
		} else
			return false;
	}
	
}
