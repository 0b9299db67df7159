/*
 * Represents one annotation stored in t_postil_detail. It carries the annotation's type, color,
 * opacity, a rect string, page, token, p_code, a db_id string, update and create times, an
 * optional sw value and an integer local state. PostilDbDetailDao persists all of these fields
 * through the getters and setters. The list of RectF areas is held only in memory, because the DAO
 * has no column for it.
 */
package com.bravizo.lib.model.db;

import android.graphics.RectF;

import java.util.ArrayList;

public class PostilDbDetail {
    /**
     * These two values are meant for m_local_state. Because an int field starts at 0, an object
     * built with the no-argument constructor already has state 0, POSTIL_STATE_OFFLINE.
     */
    public static final int POSTIL_STATE_OFFLINE = 0; // 脱机
    public static final int POSTIL_STATE_ONLINE = 1; // 联机
    //数据库唯一标识id
    private Long m_id;
    //整个json的id；
    private String db_id;
    //批注类型
    private String m_type;
    //批注的颜色
    private String m_color;
    //透明度
    private String m_opacity;
    /**
     * The rect string is persisted in the "rect" column. It is separate from m_areas, and setting
     * one does not change the other.
     */
    private String m_rect;
    private String m_createTime;

    //批注所在的页数
    private String page;
    //用户标识
    private String m_token;
    private String p_code;
    //批注更新时间
    private String m_UpdataTime;
    /**
     * sw is a nullable Integer. The DAO binds null as SQL NULL and reads NULL back as null, so a
     * missing value stays distinct from 0.
     */
    private Integer sw;

    //矩形列表
    private ArrayList<RectF> m_areas;
    //状态
    private int m_local_state;


    /**
     * The parameter order matches PostilDbDetailDao.readEntity, which passes cursor columns
     * offset+0 through offset+12 in this order. Note that token and p_code come before db_id here,
     * which differs from the order in which the fields are declared.
     */
    public PostilDbDetail(Long m_id, String m_token, String p_code, String db_id,
                          String page, String m_color, String m_opacity, String m_type,
                          String m_rect, int m_local_state, String m_UpdataTime,
                          String m_createTime, Integer sw) {
        this.m_id = m_id;
        this.m_token = m_token;
        this.p_code = p_code;
        this.db_id = db_id;
        this.page = page;
        this.m_color = m_color;
        this.m_opacity = m_opacity;
        this.m_type = m_type;
        this.m_rect = m_rect;
        this.m_local_state = m_local_state;
        this.m_UpdataTime = m_UpdataTime;
        this.m_createTime = m_createTime;
        this.sw = sw;
    }

    /**
     * Every field starts as null except m_local_state, which starts at 0.
     */
    public PostilDbDetail() {
    }

    public Long getM_id() {
        return m_id;
    }

    public void setM_id(Long m_id) {
        this.m_id = m_id;
    }

    public String getM_color() {
        return m_color;
    }

    public void setM_color(String m_color) {
        this.m_color = m_color;
    }

    public String getM_opacity() {
        return m_opacity;
    }

    public void setM_opacity(String m_opacity) {
        this.m_opacity = m_opacity;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public String getM_rect() {
        return m_rect;
    }

    public void setM_rect(String m_rect) {
        this.m_rect = m_rect;
    }

    /**
     * The list reference itself is returned, so changes made by a caller are visible in this
     * object. The DAO never loads this field, so it is null after a database read until it is set.
     */
    public ArrayList<RectF> getM_areas() {
        return m_areas;
    }

    public void setM_areas(ArrayList<RectF> m_areas) {
        this.m_areas = m_areas;
    }

    public int getM_local_state() {
        return m_local_state;
    }

    public void setM_local_state(int m_local_state) {
        this.m_local_state = m_local_state;
    }

    public String getM_token() {
        return m_token;
    }

    public void setM_token(String m_token) {
        this.m_token = m_token;
    }

    public String getM_UpdataTime() {
        return m_UpdataTime;
    }

    public void setM_UpdataTime(String m_UpdataTime) {
        this.m_UpdataTime = m_UpdataTime;
    }

    public String getM_createTime() {
        return m_createTime;
    }

    public void setM_createTime(String m_createTime) {
        this.m_createTime = m_createTime;
    }


    public String getP_code() {
        return p_code;
    }

    public void setP_code(String p_code) {
        this.p_code = p_code;
    }

    public String getDb_id() {
        return this.db_id;
    }

    public void setDb_id(String db_id) {
        this.db_id = db_id;
    }

    public String getPage() {
        return this.page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public Integer getSw() {
        return sw;
    }

    public void setSw(Integer sw) {
        this.sw = sw;
    }
}
