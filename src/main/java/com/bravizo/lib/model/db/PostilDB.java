/*
 * Holds one row of the t_postil table: a numeric id, a user token, p_code, a whole JSON string,
 * the page it belongs to and that page's version. PostilDBDao builds these objects from cursor
 * rows and reads them back through the getters when binding statements. Several getter and setter
 * pairs are aliases that read and write the same field: p_code has three pairs, and id and page
 * have two each. The list of PostilDbDetail objects is held only in memory, because it is not one
 * of the DAO's columns.
 */
package com.bravizo.lib.model.db;

import java.util.List;

public class PostilDB {
    private Long id;
    //用户标识
    private String m_token;
    private String p_code;
    //整个json
    private String m_wholeJson;
    //保存批注的页面
    private String page;
    //页面的版本号
    private String m_version;

    /**
     * The parameter order matches the cursor column order used by PostilDBDao.readEntity, from
     * offset+0 to offset+5, so reordering parameters here silently swaps columns on load.
     */
    public PostilDB(Long id, String m_token, String p_code, String m_wholeJson, String page, String m_version) {
        this.id = id;
        this.m_token = m_token;
        this.p_code = p_code;
        this.m_wholeJson = m_wholeJson;
        this.page = page;
        this.m_version = m_version;
    }

    public PostilDB() {
    }

    public String getM_wholeJson() {
        return m_wholeJson;
    }

    public void setM_wholeJson(String m_wholeJson) {
        this.m_wholeJson = m_wholeJson;
    }

    public String getM_page() {
        return page;
    }

    public void setM_page(String m_page) {
        this.page = m_page;
    }

    public String getM_version() {
        return m_version;
    }

    public void setM_version(String m_version) {
        this.m_version = m_version;
    }

    /**
     * This list has no column in t_postil, so PostilDBDao never writes it, and it stays null on
     * entities created by readEntity until a caller sets it.
     */
    private List<PostilDbDetail> _postilDbDetails;

    public List<PostilDbDetail> getM_postilDetails() {
        return _postilDbDetails;
    }

    public void setM_postilDetails(List<PostilDbDetail> m_postilDetails) {
        this._postilDbDetails = m_postilDetails;
    }

    /**
     * getPcode, getM_p_code and getP_code all return p_code, and a write through any of the three
     * setters is seen by all of them.
     */
    public String getPcode() {
        return p_code;
    }

    public void setPcode(String pcode) {
        this.p_code = pcode;
    }

    /**
     * PostilDBDao reads the key through getM_id, which is the same field as getId. A null value
     * means the row has not been inserted yet, so hasKey returns false.
     */
    public Long getM_id() {
        return id;
    }

    public void setM_id(Long m_id) {
        this.id = m_id;
    }

    public String getM_token() {
        return m_token;
    }

    public void setM_token(String m_token) {
        this.m_token = m_token;
    }

    public String getM_p_code() {
        return p_code;
    }

    public void setM_p_code(String m_p_code) {
        this.p_code = m_p_code;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getP_code() {
        return this.p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    public String getPage() {
        return this.page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
