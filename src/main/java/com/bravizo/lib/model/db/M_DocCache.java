/*
 * Stores a document snapshot in the t_doc_cache table, tagged with an int type and an extra f_id
 * column. Its copying constructor takes the seven shared fields from an M_Doc, records the given
 * type and stamps the current time. M_Doc and M_DocDownload read those values back through the
 * getPcode and getM_ getters, so the two sides form a round trip. Page and f_id are not filled by
 * that constructor and stay 0 and null until set.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "t_doc_cache")
public class M_DocCache extends M_EntityBase {
    @Column(column = "p_code")
    private String m_p_code;
    @Column(column = "f_id")
    private String f_id;
    @Column(column = "p_id")
    private String m_p_id;

    @Column(column = "username")
    private String m_username;
    @Column(column = "page")
    private int m_page;
    @Column(column = "date")
    private Date m_date;
    /**
     * Holds whatever int the caller passes to the copying constructor; the shown code defines no
     * set of allowed values.
     */
    @Column(column = "type")
    private int m_type;
    @Column(column = "image")
    private String m_image;
    @Column(column = "title")
    private String m_title;
    @Column(column = "pagecount")
    private int m_pagecount;
    @Column(column = "docformat")
    private String m_docformat;

    /**
     * Leaves all fields unset, with every string null and page, type and page count 0.
     */
    public M_DocCache(){
    }

    /**
     * Sets the date to now instead of copying the source's date, so the row records when the
     * snapshot was made. p_id is copied as is and may be the empty string M_Doc starts with.
     */
    public M_DocCache(M_Doc docModel, int type){
        m_p_code	= docModel.getP_code();
        m_username	= docModel.getUsername();
        m_date		= new Date();
        m_type		= type;
        m_image		= docModel.getImage();
        m_title		= docModel.getTitle();
        m_pagecount	= docModel.getPagecount();
        m_docformat	= docModel.getDocformat();
        m_p_id		= docModel.getP_id();
    }

    /**
     * The getter names mix getPcode with getM_ prefixes. M_Doc's and M_DocDownload's constructors
     * call these exact names, so renaming one breaks them.
     */
    public String getPcode() {
        return m_p_code;
    }

    public void setPcode(String m_p_code) {
        this.m_p_code = m_p_code;
    }

    public String getM_username() {
        return m_username;
    }

    public void setM_username(String m_username) {
        this.m_username = m_username;
    }

    public int getM_page() {
        return m_page;
    }

    public void setM_page(int m_page) {
        this.m_page = m_page;
    }

    public Date getM_date() {
        return m_date;
    }

    public void setM_date(Date m_date) {
        this.m_date = m_date;
    }

    public int getM_type() {
        return m_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public String getM_image() {
        return m_image;
    }

    public void setM_image(String m_image) {
        this.m_image = m_image;
    }

    public String getM_title() {
        return m_title;
    }

    public void setM_title(String m_title) {
        this.m_title = m_title;
    }

    public int getM_pagecount() {
        return m_pagecount;
    }

    public void setM_pagecount(int m_pagecount) {
        this.m_pagecount = m_pagecount;
    }

    public String getM_docformat() {
        return m_docformat;
    }

    public void setM_docformat(String m_docformat) {
        this.m_docformat = m_docformat;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getM_p_id() {
        return m_p_id;
    }

    public void setM_p_id(String m_p_id) {
        this.m_p_id = m_p_id;
    }
}
