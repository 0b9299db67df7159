/*
 * Pairs a Bitmap with its paper type string; both are set once in the constructor and have getters
 * only, no setters.
 */
package com.bravizo.lib.model;

import android.graphics.Bitmap;

public class M_Paper2PDFStyleItem {

    private Bitmap m_bitmap;

    private String m_type;//type值为A4或letter

    public M_Paper2PDFStyleItem(Bitmap bitmap, String type) {
        this.m_bitmap = bitmap;
        this.m_type = type;
    }

    public Bitmap getM_bitmap() {
        return m_bitmap;
    }

    public String getM_type() {
        return m_type;
    }


}
