/*
 * Stamps a "Created by DOC88" line with a creation time on PDF pages as an iText page event, drawn
 * each time a page ends.
 */
package com.bravizo.pdfscan.utils;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class M_DOC88Watermark extends PdfPageEventHelper {
    protected String time;
    protected SimpleDateFormat format;
    /**
     * 水印的Phrase对象
     */
    protected Phrase watermark;
    /**
     * 初始化对象，在开始文档之前就初始化完毕
     */
    public M_DOC88Watermark(){
        // The time is formatted once here, so every page drawn with this instance shows the same
        // minute.
        format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time=format.format(new Date(System.currentTimeMillis()));
        // Black 20-point Helvetica; onEndPage centres it at x = A4 width minus 190, which is 405
        // points, and y = 10 near the bottom edge, whatever the page's real size.
        watermark=new Phrase("Created by DOC88 "+time,new Font(Font.FontFamily.HELVETICA,20,Font.NORMAL,BaseColor.BLACK));
    };
    /**
     * 重写这个方法，在每页的结束进行水印的填充操作
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        //输出水印到PDF
        ColumnText.showTextAligned(writer.getDirectContent(),
                Element.ALIGN_CENTER, watermark,
                PageSize.A4.getWidth()-190,10, 0);
    }
}
