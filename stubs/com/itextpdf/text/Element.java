// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

/**
 * Replacement for iText 5's Element constants (iText 5 is AGPL and not used), with OpenPDF's values.
 */
public interface Element {
    int ALIGN_CENTER = com.lowagie.text.Element.ALIGN_CENTER;
}
