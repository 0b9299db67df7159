/*
 * Persists a user's library document as a row of t_doc_lib through the column annotations, and
 * also serves as a list item for a multi-type adapter. Two constructors build a fresh entry from
 * either a cached document or a server document. Each copies the shared descriptive fields and
 * stamps the current time; every other field is filled through setters. The view, collect and
 * download counts are transient: they live only in memory, are never written to or read from the
 * table, and fall back to "0" after a reload. The id column comes from the shared base entity.
 */
package com.bravizo.lib.model.db;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.Date;

@Table(name="t_doc_lib")
public class M_DocLib extends M_EntityBase implements Serializable, MultiItemEntity {


	/**
	 * Leaves every field at its default: page -1, p_id empty, the three counts "0", other numbers
	 * 0 and other references null.
	 */
	public M_DocLib(){}
	/**
	 * Copies code, user, image, title, page count, format and p_id from the cache entry and sets
	 * the date to now. Page stays -1, and score, owner, member, description, file and md5 fields
	 * keep their defaults until set.
	 */
	public M_DocLib(M_DocCache doc_cache){
		this.m_p_code=doc_cache.getPcode();
    	this.m_username=doc_cache.getM_username();
    	this.m_date=new Date();
    	this.m_image=doc_cache.getM_image();
    	this.m_title=doc_cache.getM_title();
    	this.m_pagecount=doc_cache.getM_pagecount();
    	this.m_docformat=doc_cache.getM_docformat();
    	this.m_p_id=doc_cache.getM_p_id();
	}
	/**
	 * Same copy as the cache-based constructor but reading from an M_Doc; a null argument throws
	 * NullPointerException on the first getter call.
	 */
	public M_DocLib(M_Doc doc){
		this.m_p_code=doc.getP_code();
    	this.m_username=doc.getUsername();
    	this.m_date=new Date();
    	this.m_image=doc.getImage();
    	this.m_title=doc.getTitle();
    	this.m_pagecount=doc.getPagecount();
    	this.m_docformat=doc.getDocformat();
    	this.m_p_id=doc.getP_id();
	}
	@Column(column="p_code")
	private String m_p_code;
	@Column(column="username")
	private String m_username;
	/**
	 * Starts at -1 rather than 0, and neither copying constructor assigns it, so a new entry
	 * reports -1 until setPage is called.
	 */
	@Column(column="page")
	private  int m_page=-1;
	@Column(column="date")
	private Date m_date;
	@Column(column="image")
	private String m_image;
	@Column(column="title")
	private String m_title;
	@Column(column="pagecount")
	private int m_pagecount;
	@Column(column="docformat")
	private String m_docformat;
	@Column(column="score")
	private int m_score;
	@Column(column="owner")
	private String m_owner;
	
	/**
	 * Defaults to an empty string instead of null; both copying constructors overwrite it with the
	 * source value, which may itself be null.
	 */
	@Column(column="p_id")
	private String m_p_id="";
	public Date getDate() {
		return m_date;
	}
	public String getP_code() {
		return m_p_code;
	}
	public void setP_code(String p_code) {
		this.m_p_code = p_code;
	}
	public String getUsername() {
		return m_username;
	}
	public void setUsername(String username) {
		this.m_username = username;
	}
	public int getPage() {
		return m_page;
	}
	public void setPage(int page) {
		this.m_page = page;
	}
	public String getImage() {
		return m_image;
	}
	public void setImage(String image) {
		this.m_image = image;
	}
	public String getTitle() {
		return m_title;
	}
	public void setTitle(String title) {
		this.m_title = title;
	}
	public int getPagecount() {
		return m_pagecount;
	}
	public void setPagecount(int pagecount) {
		this.m_pagecount = pagecount;
	}
	public String getDocformat() {
		return m_docformat;
	}
	public void setDocformat(String docformat) {
		this.m_docformat = docformat;
	}
	public void setDate(Date m_date) {
		this.m_date = m_date;
	}
	public int getScore() {
		return m_score;
	}
	public void setScore(int m_score) {
		this.m_score = m_score;
	}
	public String getOwner() {
		return m_owner;
	}
	public void setOwner(String m_favor) {
		this.m_owner = m_favor;
	}
	public String getP_id() {
		return m_p_id;
	}
	public void setP_id(String p_id) {
		this.m_p_id = p_id;
	}
	public String getM_view_count() {
		return m_view_count;
	}
	public void setM_view_count(String m_view_count) {
		this.m_view_count = m_view_count;
	}
	public String getM_collect_count() {
		return m_collect_count;
	}
	public void setM_collect_count(String m_collect_count) {
		this.m_collect_count = m_collect_count;
	}
	public String getM_download_count() {
		return m_download_count;
	}
	public void setM_download_count(String m_download_count) {
		this.m_download_count = m_download_count;
	}

	/**
	 * Transient: held only in memory and excluded from t_doc_lib, so it reads "0" whenever the
	 * object is rebuilt from the database.
	 */
	@Transient
	private String m_view_count="0";
	@Transient
	private String m_collect_count="0";
	@Transient
	private String m_download_count="0";

	@Column(column="member_id")
	private String m_member_id;
	public String getMemberId() {
		return m_member_id;
	}
	public void setMemberId(String member_id) {
		this.m_member_id = member_id;
	}
	@Column(column="nick_name")
	private String m_nick_name;
	public void setNickName(String nick_name) {
		this.m_nick_name = nick_name;
	}
	public String getNickName() {
		return m_nick_name;
	}
	@Column(column="face")
	private String m_face;
	public String getFace() {
		return m_face;
	}
	public void setFace(String face) {
		this.m_face = face;
	}
	@Column(column="read_date")
	private Date m_read_date;
	public void setReadDate(Date date) {
		this.m_read_date=date;
	}
	public Date getM_read_date() {
		return m_read_date;
	}
	@Column(column="description")
	private String m_description;

	@Column(column="file_path")
	private String m_file_path;

	public String getM_description() {
		return m_description;
	}

	public void setM_description(String m_description) {
		this.m_description = m_description;
	}

	public String getM_file_path() {
		return m_file_path;
	}

	public void setM_file_path(String m_file_path) {
		this.m_file_path = m_file_path;
	}
	@Column(column="md5")
	private String m_md5;

	public String getM_md5() {
		return m_md5;
	}

	public void setM_md5(String m_md5) {
		this.m_md5 = m_md5;
	}

	/**
	 * Stored as long columns so sizes and timestamps beyond the int range round-trip without
	 * truncation.
	 */
	@Column(column="file_size")
	private long m_file_size;
	@Column(column="last_modified")
	private long m_last_modified;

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

	/**
	 * Always 0, so every instance falls into a single view type of a multi-item adapter.
	 */
	@Override
	public int getItemType() {
		return 0;
	}
}
