// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.OutputStream;

/**
 * Replacement for iText 5's PdfWriter (iText 5 is AGPL and not used), handing on to OpenPDF's
 * PdfWriter: writes the Document to the stream as PDF, with the compression level and page-event
 * helper given; getDirectContent is OpenPDF's canvas of the current page.
 */
public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter m_writer;
    private final Document m_document;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter writer, Document document) {
        m_writer = writer;
        m_document = document;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document.toOpenPdf(), os), document);
    }

    public void setCompressionLevel(int compressionLevel) {
        m_writer.setCompressionLevel(compressionLevel);
    }

    public void setPageEvent(final PdfPageEventHelper event) {
        m_writer.setPageEvent(new com.lowagie.text.pdf.PdfPageEventHelper() {
            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter writer, com.lowagie.text.Document document) {
                event.onEndPage(PdfWriter.this, m_document);
            }
        });
    }

    public PdfContentByte getDirectContent() {
        return m_writer.getDirectContent();
    }

    public void close() {
        m_writer.close();
    }
}
