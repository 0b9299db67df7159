/*
 * Pairs a bitmap with a type string; the bitmap can be replaced after construction, but the type
 * is fixed once the constructor sets it.
 */
package com.bravizo.pdfscan.model;

import android.graphics.Bitmap;

public class M_DOC88Paper2PDFStyleItem {
    private Bitmap m_bitmap;
    private String m_type;

    public M_DOC88Paper2PDFStyleItem(Bitmap p_bitmap, String type) {
        m_bitmap = p_bitmap;
        m_type = type;
    }

    public Bitmap getM_bitmap() {
        return m_bitmap;
    }

    public void setM_bitmap(Bitmap m_bitmap) {
        this.m_bitmap = m_bitmap;
    }

    public String getM_type() {
        return m_type;
    }
}
