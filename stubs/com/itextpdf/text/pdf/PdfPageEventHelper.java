// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;

/**
 * Replacement for iText 5's PdfPageEventHelper (iText 5 is AGPL and not used): page events a
 * PdfWriter passes on from OpenPDF; a subclass overrides the ones it needs.
 */
public class PdfPageEventHelper {

    public void onEndPage(PdfWriter writer, Document document) {
    }
}
