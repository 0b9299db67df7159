/*
 * Public-field holder for one banner: link, picture, book id, title, share fields, m_login,
 * m_push, m_spetial_id and m_task_id.
 */
package com.bravizo.lib.model;

public class M_DocBannerModel {
    public String m_url;
    public String m_picture;
    public String m_book_id;
    public String m_title;
    public int m_share;
    public String m_share_title;
    public String m_share_content;
    public int m_login;
    public String m_push;
    public String m_spetial_id;
    public String m_task_id;
}
