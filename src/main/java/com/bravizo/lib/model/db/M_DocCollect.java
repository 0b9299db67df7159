/*
 * Holds a collected document as a row of t_collect_doc, with code, id, username, page, date,
 * image, title, page count and format. There are no copying constructors, so rows are filled
 * entirely through setters. The date can be given either as a Date or as text in the pattern
 * yyyy-MM-dd HH:mm:ss, which is parsed on the spot.
 */
package com.bravizo.lib.model.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Table(name = "t_collect_doc")
public class M_DocCollect extends M_EntityBase {

    @Column(column = "p_code")
    private String m_p_code;
    @Column(column = "p_id")
    private String m_p_id;
    @Column(column = "username")
    private String m_username;
    @Column(column = "page")
    private int m_page;
    @Column(column = "date")
    private Date m_date;

    @Column(column = "image")
    private String m_image;
    @Column(column = "title")
    private String m_title;
    @Column(column = "pagecount")
    private int m_pagecount;
    @Column(column = "docformat")
    private String m_docformat;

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

    /**
     * Parses the text with the default time zone and SimpleDateFormat's default lenient parsing.
     * If the text does not match, the ParseException is caught and its stack trace printed, and
     * m_date keeps whatever value it had before the call.
     */
    public void setDate(String date) {
        // A new formatter is made on each call, so no SimpleDateFormat instance, a class that is
        // not thread-safe, is shared between callers.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            m_date = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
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

    /**
     * Overload taking a Date stores it directly. Callers choose between parsing text and direct
     * assignment by the argument type they pass.
     */
    public void setDate(Date m_date) {
        this.m_date = m_date;
    }

    public String getP_id() {
        return m_p_id;
    }

    public void setP_id(String m_p_id) {
        this.m_p_id = m_p_id;
    }
}
