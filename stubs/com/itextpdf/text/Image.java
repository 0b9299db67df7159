// REPLACEMENT for the iText 5 members the app calls (iText 5 is AGPL and not used), over OpenPDF.
package com.itextpdf.text;

import com.lowagie.text.BadElementException;

import java.io.IOException;

/**
 * Replacement for iText 5's Image (iText 5 is AGPL and not used), handing on to OpenPDF's Image:
 * an image read from a file (JPEG, PNG, ...), placed and scaled on a page.
 */
public class Image {

    private final com.lowagie.text.Image m_image;

    private Image(com.lowagie.text.Image image) {
        m_image = image;
    }

    public static Image getInstance(String filename) throws BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public void setAbsolutePosition(float absoluteX, float absoluteY) {
        m_image.setAbsolutePosition(absoluteX, absoluteY);
    }

    public void scaleAbsolute(float newWidth, float newHeight) {
        m_image.scaleAbsolute(newWidth, newHeight);
    }

    public void scaleAbsolute(Rectangle size) {
        m_image.scaleAbsolute(size.getWidth(), size.getHeight());
    }

    public com.lowagie.text.Image toOpenPdf() {
        return m_image;
    }
}
