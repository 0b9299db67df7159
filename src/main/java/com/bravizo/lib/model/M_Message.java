/*
 * Public-field holder for one message summary: sender ids and names, face, time as a long, text,
 * state flags and m_pmid.
 */
package com.bravizo.lib.model;

public class M_Message {
    public String m_member_id;
    public String m_login_name;
    public String m_nick_name;
    public String m_remark;
    public String m_face;
    public long m_md_time;
    public String m_message;
    public int m_msgstate;
    public int m_is_friend;
    public int m_read_state;
    public String m_friend_id;
    public String m_pmid;
}
