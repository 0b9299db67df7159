/*
 * Folder entity built on M_EntityBase; its fields are private and reached only through the getter
 * and setter pairs below.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_EntityBase;

public class M_Folder extends M_EntityBase {
    private String m_mf_id;
    private String m_member_id;
    private String m_mf_name;
    private String m_mf_info;
    private String m_mf_time;
    private int m_mf_sort;
    /**
     * State is kept as a String, unlike the int counters, so compare it as text.
     */
    private String m_mf_state;
    private String m_mf_pic;
    /**
     * Kept apart from m_doc_num; each has its own accessor pair and neither updates the other.
     */
    private int m_mf_doc_num;
    private int m_mf_collection_num;
    private int m_mf_check;
    private int m_doc_num;


    /**
     * Returns null until set, as does every String getter here.
     */
    public String getM_mf_id() {
        return m_mf_id;
    }

    /**
     * Setters assign as given with no checks, so null and negative values are stored too.
     */
    public void setM_mf_id(String m_mf_id) {
        this.m_mf_id = m_mf_id;
    }

    public String getM_member_id() {
        return m_member_id;
    }

    public void setM_member_id(String m_member_id) {
        this.m_member_id = m_member_id;
    }

    public String getM_mf_name() {
        return m_mf_name;
    }

    public void setM_mf_name(String m_mf_name) {
        this.m_mf_name = m_mf_name;
    }

    public String getM_mf_info() {
        return m_mf_info;
    }

    public void setM_mf_info(String m_mf_info) {
        this.m_mf_info = m_mf_info;
    }

    public String getM_mf_time() {
        return m_mf_time;
    }

    public void setM_mf_time(String m_mf_time) {
        this.m_mf_time = m_mf_time;
    }

    /**
     * The int sort value reads as 0 when never set.
     */
    public int getM_mf_sort() {
        return m_mf_sort;
    }

    public void setM_mf_sort(int m_mf_sort) {
        this.m_mf_sort = m_mf_sort;
    }

    public String getM_mf_state() {
        return m_mf_state;
    }

    public void setM_mf_state(String m_mf_state) {
        this.m_mf_state = m_mf_state;
    }

    public String getM_mf_pic() {
        return m_mf_pic;
    }

    public void setM_mf_pic(String m_mf_pic) {
        this.m_mf_pic = m_mf_pic;
    }

    public int getM_mf_doc_num() {
        return m_mf_doc_num;
    }

    public void setM_mf_doc_num(int m_mf_doc_num) {
        this.m_mf_doc_num = m_mf_doc_num;
    }

    public int getM_mf_collection_num() {
        return m_mf_collection_num;
    }

    public void setM_mf_collection_num(int m_mf_collection_num) {
        this.m_mf_collection_num = m_mf_collection_num;
    }

    public int getM_mf_check() {
        return m_mf_check;
    }

    public void setM_mf_check(int m_mf_check) {
        this.m_mf_check = m_mf_check;
    }

    public int getM_doc_num() {
        return m_doc_num;
    }

    public void setM_doc_num(int m_doc_num) {
        this.m_doc_num = m_doc_num;
    }
}
