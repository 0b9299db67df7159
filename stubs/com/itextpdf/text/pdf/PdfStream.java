// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text.pdf;

/**
 * Replacement for iText 5's PdfStream constants (iText 5 is AGPL and not used), with OpenPDF's values.
 */
public class PdfStream {

    public static final int NO_COMPRESSION = com.lowagie.text.pdf.PdfStream.NO_COMPRESSION;

    private PdfStream() {
    }
}
