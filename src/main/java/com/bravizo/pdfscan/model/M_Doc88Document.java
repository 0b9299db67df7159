/*
 * Holds one multi-page document: its title, folder and PDF paths, its creation time in
 * milliseconds, and an ordered list of page records.
 */
package com.bravizo.pdfscan.model;

import java.util.ArrayList;
import java.util.List;

public class M_Doc88Document {
    private String m_title;
    private String m_folderPath;
    private String m_pdfPath;
    private long m_creatDate;
    /**
     * Starts as an empty list, so getM_pageList returns null only if setM_pageList was given null;
     * the setter stores the given reference rather than copying it.
     */
    private List<M_Doc88Paper> m_pageList = new ArrayList<>();

    public String getM_title() {
        return m_title;
    }

    public void setM_title(String m_title) {
        this.m_title = m_title;
    }

    public String getM_folderPath() {
        return m_folderPath;
    }

    public void setM_folderPath(String m_folderPath) {
        this.m_folderPath = m_folderPath;
    }

    public String getM_pdfPath() {
        return m_pdfPath;
    }

    public void setM_pdfPath(String m_pdfPath) {
        this.m_pdfPath = m_pdfPath;
    }

    public long getM_creatDate() {
        return m_creatDate;
    }

    public void setM_creatDate(long m_creatDate) {
        this.m_creatDate = m_creatDate;
    }

    public List<M_Doc88Paper> getM_pageList() {
        return m_pageList;
    }

    public void setM_pageList(List<M_Doc88Paper> m_pageList) {
        this.m_pageList = m_pageList;
    }
}
