// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

/**
 * Replacement for iText 5's PageSize (iText 5 is AGPL and not used; the PDF work is OpenPDF's):
 * A4 is 595 x 842 points.
 */
public class PageSize {

    public static final Rectangle A4 = new Rectangle(595, 842);

    private PageSize() {
    }
}
