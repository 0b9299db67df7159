// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;
import com.lowagie.text.pdf.PdfContentByte;

/**
 * Replacement for iText 5's ColumnText (iText 5 is AGPL and not used), handing on to OpenPDF's
 * ColumnText: writes one line of text aligned at a point, rotated by the given degrees.
 */
public class ColumnText {

    private ColumnText() {
    }

    public static void showTextAligned(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
        com.lowagie.text.pdf.ColumnText.showTextAligned(canvas, alignment, phrase.toOpenPdf(), x, y, rotation);
    }
}
