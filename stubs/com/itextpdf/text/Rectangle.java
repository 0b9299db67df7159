// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

/**
 * Replacement for iText 5's Rectangle (iText 5 is AGPL and not used), handing on to OpenPDF
 * (com.github.librepdf:openpdf, LGPL/MPL): a page size in points, from the origin to (urx, ury).
 */
public class Rectangle extends com.lowagie.text.Rectangle {

    public Rectangle(float urx, float ury) {
        super(urx, ury);
    }
}
