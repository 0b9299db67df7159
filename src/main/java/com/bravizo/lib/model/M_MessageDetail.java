/*
 * Public-field holder for one message of a conversation: member and friend ids, text, long time,
 * type and sender display fields.
 */
package com.bravizo.lib.model;

public class M_MessageDetail {
	public String m_member_id;
	public String m_friend_id;
	public String m_md_id;
	public String m_message;
	public long m_md_time;
	public int m_type;
	public String m_face;
	public String m_nick_name;
	public String m_login_name;
	public String m_pmid;
}
