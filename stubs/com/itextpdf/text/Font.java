// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

/**
 * Replacement for iText 5's Font (iText 5 is AGPL and not used), handing on to OpenPDF's Font:
 * one of the standard font families at a size, style and colour.
 */
public class Font {

    public static final int NORMAL = com.lowagie.text.Font.NORMAL;

    public enum FontFamily {
        HELVETICA(com.lowagie.text.Font.HELVETICA);

        private final int m_family;

        FontFamily(int family) {
            m_family = family;
        }
    }

    private final com.lowagie.text.Font m_font;

    public Font(FontFamily family, float size, int style, BaseColor color) {
        m_font = new com.lowagie.text.Font(family.m_family, size, style, color.toOpenPdf());
    }

    public com.lowagie.text.Font toOpenPdf() {
        return m_font;
    }
}
