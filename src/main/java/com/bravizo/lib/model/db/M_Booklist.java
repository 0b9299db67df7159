/*
 * Persists a book list in t_booklist via xUtils DbUtils annotations: owner, title, description,
 * collect state and count, cover and image fields, and a book code. Its documents and document
 * count are transient, so they live only in memory and have to be set after loading. Creation time
 * is stored as a Date but can also be set from a string of epoch seconds.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.util.Date;
import java.util.List;

@Table(name = "t_booklist")
public class M_Booklist extends M_EntityBase {
	@Column(column = "book_id")
	private String m_book_id;
	
	@Column(column = "is_collect")
	private int m_is_collect;
	
	@Column(column = "collect_count")
	private int m_collect_count;
	
	@Column(column = "nickname")
	private String m_nickname;
	
	/**
	 * The field name differs from its column: m_images is stored under doc_path.
	 */
	@Column(column = "doc_path")
	private List<String> m_images;
	
	/**
	 * Not persisted; these two fields hold per-instance state that is lost when the list is
	 * reloaded.
	 */
	@Transient
	public int selected_state;
	@Transient
	public boolean m_is_child_visable;
	
	public String getM_book_id() {
		return m_book_id;
	}

	public void setM_book_id(String m_book_id) {
		this.m_book_id = m_book_id;
	}

	public int getM_is_collect() {
		return m_is_collect;
	}

	public void setM_is_collect(int m_is_collect) {
		this.m_is_collect = m_is_collect;
	}
	
	/**
	 * Declared among the accessors but still a persisted column, user_face.
	 */
	@Column(column = "user_face")
	private String m_user_face;
	
	public String getM_user_face() {
		return m_user_face;
	}

	public void setM_user_face(String m_user_face) {
		this.m_user_face = m_user_face;
	}

	public int getM_collect_count() {
		return m_collect_count;
	}

	public void setM_collect_count(int m_collect_count) {
		this.m_collect_count = m_collect_count;
	}

	public String getM_nickname() {
		return m_nickname;
	}

	public void setM_nickname(String m_nickname) {
		this.m_nickname = m_nickname;
	}

	@Column(column = "title")
	private String m_title;
	@Column(column = "description")
	private String m_description;
	@Column(column = "member_id")
	private String m_member_id;
	@Column(column = "password")
	private String m_password;
	@Column(column = "create_time")
	private Date m_create_time;
	@Column(column = "image")
	private String m_image;
	@Column(column = "username")
	private String m_username;
	
	public List<M_Doc> getM_docs() {
		return m_docs;
	}

	public void setM_docs(List<M_Doc> m_docs) {
		this.m_docs = m_docs;
	}

	public String getM_title() {
		return m_title;
	}

	public void setM_title(String m_title) {
		this.m_title = m_title;
	}

	public String getM_description() {
		return m_description;
	}

	public void setM_description(String m_description) {
		this.m_description = m_description;
	}

	public String getM_member_id() {
		return m_member_id;
	}

	public void setM_member_id(String m_member_id) {
		this.m_member_id = m_member_id;
	}

	public String getM_password() {
		return m_password;
	}

	public void setM_password(String m_password) {
		this.m_password = m_password;
	}

	public Date getM_create_time() {
		return m_create_time;
	}

	public void setM_create_time(Date m_create_time) {
		this.m_create_time = m_create_time;
	}
	
	// time is in seconds
	public void setM_create_time(String time) {
		// Multiplies by 1000 to get the milliseconds Date expects, e.g. "1000" becomes new
		// Date(1000000); a null or empty string gives the current time instead, and non-numeric
		// text makes Long.parseLong throw NumberFormatException.
		if(time != null && time.length() > 0)
			this.m_create_time = new Date(Long.parseLong(time) * 1000);
		else m_create_time = new Date();
	}

	public String getM_image() {
		return m_image;
	}

	public void setM_image(String m_image) {
		this.m_image = m_image;
	}

	public String getM_username() {
		return m_username;
	}

	public void setM_username(String m_username) {
		this.m_username = m_username;
	}

	/**
	 * Not stored; the list's documents are only what the caller last set here.
	 */
	@Transient
	private List<M_Doc> m_docs;
	
	/**
	 * Also transient, and independent of m_docs: nothing here keeps it equal to the list's size.
	 */
	@Transient
	private int m_docnum;
	
	@Column(column = "book_code")
	private String m_book_code;
	
	public int getM_docnum() {
		return m_docnum;
	}

	public void setM_docnum(int m_docnum) {
		this.m_docnum = m_docnum;
	}

	public String getM_book_code() {return m_book_code;}
	public void setM_book_code(String m_book_code) {this.m_book_code = m_book_code;}

	public List<String> getM_images() {
		return m_images;
	}

	public void setM_images(List<String> m_images) {
		this.m_images = m_images;
	}
}
