// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

import com.lowagie.text.DocumentException;

/**
 * Replacement for iText 5's Document (iText 5 is AGPL and not used), handing on to OpenPDF's
 * Document: pages of a size and margins, to which images are added.
 */
public class Document {

    private final com.lowagie.text.Document m_document;

    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        m_document = new com.lowagie.text.Document(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public void open() {
        m_document.open();
    }

    public boolean newPage() {
        return m_document.newPage();
    }

    public boolean add(Image image) throws DocumentException {
        return m_document.add(image.toOpenPdf());
    }

    public void close() {
        m_document.close();
    }

    public com.lowagie.text.Document toOpenPdf() {
        return m_document;
    }
}
