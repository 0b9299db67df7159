/*
 * Logged-in user profile stored in t_user and also Serializable, so the whole object can go
 * through Java serialization. It holds username and password, token ids and an access token with
 * its lifetime, nickname, level, login date, avatar address and stamp, member id and a pid token.
 * The accessors are plain, except that getTokenid returns an empty string instead of null.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "t_user")
public class M_User extends M_EntityBase implements Serializable{

	/**
	 * A fixed serial version lets serialized forms stay readable while the fields stay compatible;
	 * change it only for an incompatible field change.
	 */
	private static final long serialVersionUID = 3108177648595581709L;

	@Column(column = "username")
	private String m_username;
	
	@Column(column = "password")
	private String m_password;

	@Column(column = "tokenid")
	private String m_tokenid;
	@Column(column = "nickname")
	private String m_nickname;
	@Column(column = "level")
	private String m_level;
	@Column(column = "logindate")
	private Date m_logindate;

	@Column(column = "head_icon")
	private String m_head_icon;//头像地址 
	/**
	 * Defaults to "", as does m_member_id, so a new object returns an empty string rather than
	 * null for both until set.
	 */
	@Column(column = "head_icon_stamp")
	private String m_head_icon_stamp = "";
	@Column(column = "access_token")
	private String m_access_token;//token 
	/**
	 * Kept as a long, as its note says; no unit conversion is done here.
	 */
	@Column(column = "access_token_life")
	private  long m_access_token_life ;//token 失效时间，注意是long类型
	@Column(column = "member_id")
	private String m_member_id = "" ;//memberid
	
	 /**
	  * The only field without the m_ prefix, yet its accessors are named
	  * getM_pidToken/setM_pidToken.
	  */
	 @Column(column = "pidToken")
	 private String pidToken;
	 public String getM_head_icon_stamp() {
		return m_head_icon_stamp;
	}

	public void setM_head_icon_stamp(String m_head_icon_stamp) {
		this.m_head_icon_stamp = m_head_icon_stamp;
	}

	public long getAccess_token_life() {
		return m_access_token_life;
	}

	public void setAccess_token_life(long m_access_token_life) {
		this.m_access_token_life = m_access_token_life;
	}

	public String getAccess_token() {
		return m_access_token;
	}

	public void setAccess_token(String m_access_token) {
		this.m_access_token = m_access_token;
	}

	public String getUsername() {
		return m_username;
	}

	public void setUsername(String m_username) {
		this.m_username = m_username;
	}

	public String getPassword() {
		return m_password;
	}

	public void setPassword(String m_password) {
		this.m_password = m_password;
	}

	public String getTokenid() {
		// Maps null to "", so callers need no null check, but an unset token and an empty one then
		// look the same.
		return m_tokenid == null ? "" : m_tokenid;
	}

	public void setTokenid(String m_tokenid) {
		this.m_tokenid = m_tokenid;
	}

	public String getNickname() {
		return m_nickname;
	}

	public void setNickname(String m_nickname) {
		this.m_nickname = m_nickname;
	}

	public String getLevel() {
		return m_level;
	}

	public void setLevel(String m_level) {
		this.m_level = m_level;
	}


	public String getHead_icon() {
		return m_head_icon;
	}

	public void setHead_icon(String m_head_icon) {
		this.m_head_icon = m_head_icon;
	}

	public Date getLogindate() {
		return m_logindate;
	}

	public void setLogindate(Date m_logindate) {
		this.m_logindate = m_logindate;
	}
	
	public String getM_member_id() {
		return m_member_id;
	}

	public void setM_member_id(String m_member_id) {
		this.m_member_id = m_member_id;
	}
	
	public String getM_pidToken() {
		return pidToken;
	}

	public void setM_pidToken(String pidToken) {
		this.pidToken = pidToken;
	}

	
}
