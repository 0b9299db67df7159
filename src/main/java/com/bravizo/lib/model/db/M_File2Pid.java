/*
 * Persists in table file2pid a link between a local file, identified by path and md5, and the
 * document identifiers p_code and p_id, along with the usual descriptive fields. Rows can be built
 * from an M_DocLocal through the copying constructor, after which the md5 is set on its own. The
 * base entity supplies the id.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name="file2pid")
public class M_File2Pid extends M_EntityBase {
	
	@Column(column="p_code")
	private String m_p_code;
	@Column(column="username")
	private String m_username;
	@Column(column="md5")
	private String m_md5;
	
	@Column(column="page")
	private  int m_page;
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
	@Column(column="file_path")
	private String m_file_path;
	
	@Column(column="p_id")
	private String m_p_id;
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
	public String getFile_Path() {
		return m_file_path;
	}
	public void setFile_path(String path) {
		this.m_file_path = path;
	}
	public int getPage() {
		return m_page;
	}
	public void setPage(int page) {
		this.m_page = page;
	}
	public Date getDate() {
		return m_date;
	}
	/**
	 * Parses year-month-day hour:minute:second text with a fresh formatter per call; if parsing
	 * fails the stack trace is printed and the previous date is kept.
	 */
	public void setDate(String date) {
		SimpleDateFormat parse=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			m_date = parse.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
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
	public String getP_id() {
		return m_p_id;
	}
	public void setP_id(String p_id) {
		this.m_p_id = p_id;
	}
	
	/**
	 * 从本地doc对象实例化
	 * @param doc
	 */
	public M_File2Pid(M_DocLocal doc){
		// Copies every column of the local document field by field, including the date as the same
		// Date reference. It does not copy the id, or an md5, which the local entity lacks; setMd5
		// fills that afterwards.
		this.m_file_path=doc.getFile_Path();
    	this.m_username=doc.getUsername();
    	this.m_page=doc.getPage();
    	this.m_date=doc.getDate();
    	this.m_image=doc.getImage();
    	this.m_title=doc.getTitle();
    	this.m_pagecount=doc.getPagecount();
    	this.m_docformat=doc.getDocformat();
    	this.m_p_id=doc.getP_id();
    	this.m_p_code=doc.getP_code();
	}
	/**
	 * The no-argument constructor leaves every field null or 0, page included.
	 */
	public M_File2Pid(){}
	public String getMd5() {
		return m_md5;
	}
	public void setMd5(String md5) {
		this.m_md5 = md5;
	}
}
