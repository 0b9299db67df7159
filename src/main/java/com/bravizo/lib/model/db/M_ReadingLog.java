/*
 * Reading-record row for table t_readinglog, pairing a user name with a document's p_id and
 * p_code, last page, date, cover image, title, page count and format. It also keeps the local
 * file's path, MD5, size and last-modified time. The four fields at the end are @Transient, so
 * xUtils neither creates columns for them nor fills them; they only carry display values such as
 * upload time, nickname, view count and a collect flag while the object is in memory. Accessor
 * names mix plain and M_-prefixed styles.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;

/**
 * 阅读记录
 */
@Table(name = "t_readinglog")
public class M_ReadingLog extends M_EntityBase{
	@Column(column = "p_id")
	private String m_p_id;
	@Column(column = "p_code")
	private String m_p_code; 
	@Column(column = "username")
	private String m_username;


	@Column(column = "page")
	private int m_page;

	/**
	 * The getter and setter pass the same Date object through, so mutating it after setDate also
	 * changes this record.
	 */
	@Column(column="date")
	private Date m_date;
	@Column(column = "image")
	private String m_image;

	@Column(column = "title")
	private String m_title;
	@Column(column = "pagecount")
	private int m_pagecount;
	@Column(column = "docformat")
	private String m_docformat;
	
	
	/**
	 * Path, MD5, size and last-modified are stored as given; nothing here reads the file to fill
	 * or check them.
	 */
	@Column(column="file_path")
	private String m_file_path;
	@Column(column="md5")
	private String m_md5;
	@Column(column="file_size")
	private long m_file_size;
	@Column(column="last_modified")
	private long m_last_modified;
	
	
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

	public int getPage() {
		return m_page;
	}

	public void setPage(int m_page) {
		this.m_page = m_page;
	}
	
	public Date getDate() {
		return m_date;
	}

	public String getImage() {
		return m_image;
	}

	public void setImage(String m_image) {
		this.m_image = m_image;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String m_title) {
		this.m_title = m_title;
	}

	public int getPagecount() {
		return m_pagecount;
	}

	public void setPagecount(int m_pagecount) {
		this.m_pagecount = m_pagecount;
	}

	public String getDocformat() {
		return m_docformat;
	}

	public void setDocformat(String m_docformat) {
		this.m_docformat = m_docformat;
	}

	public void setDate(Date m_date) {
		this.m_date = m_date;
	}
	public String getP_id() {
		return m_p_id;
	}

	public void setP_id(String m_p_id) {
		this.m_p_id = m_p_id;
	}
	
	public String getM_file_path() {
		return m_file_path;
	}

	public void setM_file_path(String m_file_path) {
		this.m_file_path = m_file_path;
	}

	public String getM_md5() {
		return m_md5;
	}

	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
	}

	public long getM_file_size() {
		return m_file_size;
	}

	public void setM_file_size(long m_file_size) {
		this.m_file_size = m_file_size;
	}

	public long getM_last_modified() {
		return m_last_modified;
	}

	public void setM_last_modified(long m_last_modified) {
		this.m_last_modified = m_last_modified;
	}

	public Date getM_p_upload_time() {
		return m_p_upload_time;
	}

	public void setM_p_upload_time(Date m_p_upload_time) {
		this.m_p_upload_time = m_p_upload_time;
	}

	public String getM_nick_name() {
		return m_nick_name;
	}

	public void setM_nick_name(String m_nick_name) {
		this.m_nick_name = m_nick_name;
	}

	public String getM_view_count() {
		return m_view_count;
	}

	public void setM_view_count(String m_view_count) {
		this.m_view_count = m_view_count;
	}

	public int getM_is_collect() {
		return m_is_collect;
	}

	public void setM_is_collect(int m_is_collect) {
		this.m_is_collect = m_is_collect;
	}
	@Transient
	private Date m_p_upload_time;
	@Transient
	private String m_nick_name;
	/**
	 * Defaults to the string "0" rather than null, and since it is never loaded from a column, any
	 * newly built object, including one filled from a row, reports "0" until set.
	 */
	@Transient
	private String m_view_count = "0";
	/**
	 * As a transient int it starts at 0 on every new object, including ones filled from rows.
	 */
	@Transient
	private int m_is_collect  ;
	
}
