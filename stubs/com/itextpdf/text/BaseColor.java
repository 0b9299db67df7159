// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

import java.awt.Color;

/**
 * Replacement for iText 5's BaseColor (iText 5 is AGPL and not used): an RGB colour, handed to
 * OpenPDF as a java.awt.Color.
 */
public class BaseColor {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    private final Color m_color;

    public BaseColor(int red, int green, int blue) {
        m_color = new Color(red, green, blue);
    }

    public Color toOpenPdf() {
        return m_color;
    }
}
