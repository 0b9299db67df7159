// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

/**
 * Replacement for iText 5's Phrase (iText 5 is AGPL and not used), handing on to OpenPDF's Phrase:
 * a piece of text in a font.
 */
public class Phrase {

    private final com.lowagie.text.Phrase m_phrase;

    public Phrase(String string, Font font) {
        m_phrase = new com.lowagie.text.Phrase(string, font.toOpenPdf());
    }

    public com.lowagie.text.Phrase toOpenPdf() {
        return m_phrase;
    }
}
