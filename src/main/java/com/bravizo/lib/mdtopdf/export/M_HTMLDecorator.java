/*
 * Collects markdown blocks as HTML in m_body and, in afterWork, renders that HTML to an A4 PDF.
 * beginWork clears the buffer, each decorate call appends to it, and outputHtml wraps it in a
 * page. afterWork lays the HTML out on a worker thread, draws each page into a bitmap stored as
 * JPEG, and builds the PDF bytes by hand with each page's line text as an invisible layer. The
 * listener is called on the main thread once the file is written or has failed.
 */
package com.bravizo.lib.mdtopdf.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_ValuePart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns markdown blocks into HTML (outputHtml) and, in afterWork, into an A4 PDF
 * <dir>/<name>.pdf: the HTML is laid out page by page, each page is stored as a JPEG image with its
 * text as an invisible text layer (so the reader can search, copy and read it aloud). The PDF is
 * written on a worker thread; the listener hears of it on the main thread.
 */
public class M_HTMLDecorator implements M_Decorator {
    private static final int PAGE_W = 595, PAGE_H = 842;   // A4 in points
    /**
     * Pages are drawn at twice the point size, so a page image is 1190 by 1684 pixels.
     */
    private static final int PX = 2;                       // image pixels per point
    private static final int MARGIN = 48;

    /**
     * Holds the HTML body from one beginWork to the next; decorate only appends.
     */
    private final StringBuilder m_body = new StringBuilder();
    private ToPdfInterface m_listener;

    public interface ToPdfInterface {
        void success(File file);

        void exception();
    }

    public void setOnFileToPdfListener(ToPdfInterface listener) {
        m_listener = listener;
    }

    @Override
    public void beginWork(String outDir) {
        m_body.setLength(0);
    }

    @Override
    public void decorate(List<M_Block> blocks) {
        for (M_Block block : blocks) {
            switch (block.getType()) {
                case HEADLINE:
                    // Level 0 maps to h1, and values outside the range clamp, so level 7 becomes
                    // h6.
                    int h = Math.max(1, Math.min(6, block.getLevel() + 1));
                    m_body.append("<h").append(h).append('>').append(parts(block.getValueParts())).append("</h").append(h).append(">\n");
                    break;
                case CODE:
                    // Only the first value part of a code block is used, escaped so its text is
                    // not read as tags.
                    String code = block.getValueParts() == null || block.getValueParts().isEmpty() ? ""
                            : escape(block.getValueParts().get(0).getValue());
                    // HTML collapses runs of spaces and newlines, so they become &nbsp; and <br/>
                    // to keep the code's layout.
                    m_body.append("<div><tt>").append(code.replace(" ", "&nbsp;").replace("\n", "<br/>")).append("</tt></div>\n");
                    break;
                case QUOTE:
                    m_body.append("<blockquote>");
                    if (block.getListData() != null)
                        for (M_Block line : block.getListData())
                            m_body.append(parts(line.getValueParts())).append("<br/>");
                    m_body.append("</blockquote>\n");
                    break;
                case ORDERED_LIST:
                case UNORDERED_LIST:
                    if (block.getListData() != null) {
                        int k = 1;
                        for (M_Block item : block.getListData()) {
                            // Ordered items are numbered from 1 within each list block; unordered
                            // ones get a bullet character.
                            m_body.append("<div>").append(block.getType() == M_BlockType.ORDERED_LIST ? (k++) + ". " : "&#8226; ")
                                    .append(parts(item.getValueParts())).append("</div>\n");
                        }
                    }
                    break;
                default:
                    m_body.append("<p>").append(parts(block.getValueParts())).append("</p>\n");
                    break;
            }
        }
    }

    private static String parts(List<M_ValuePart> parts) {
        StringBuilder sb = new StringBuilder();
        if (parts == null)
            return "";
        for (M_ValuePart part : parts) {
            String v = escape(part.getValue()).replace("\n", "<br/>");
            List<M_BlockType> types = part.getTypes();
            // A part with all three styles nests as <b><i><tt>text</tt></i></b>; a HEADLINE type
            // on a part also makes it bold.
            if (types.contains(M_BlockType.CODE_WORD)) v = "<tt>" + v + "</tt>";
            if (types.contains(M_BlockType.ITALIC_WORD)) v = "<i>" + v + "</i>";
            if (types.contains(M_BlockType.BOLD_WORD) || types.contains(M_BlockType.HEADLINE)) v = "<b>" + v + "</b>";
            sb.append(v);
        }
        return sb.toString();
    }

    private static String escape(String s) {
        // & is replaced first, otherwise the &lt; and &gt; added afterwards would have their
        // ampersands escaped again.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String outputHtml() {
        return "<html><head><meta charset=\"utf-8\"/></head><body>\n" + m_body + "</body></html>";
    }

    /** Writes <outDir>/<outName>.pdf. */
    @Override
    public void afterWork(Context ctx, String outDir, String outName) {
        final File dest = new File(outDir, outName + ".pdf");
        final String html = outputHtml();
        // Bound to the main looper, so the callback runs on the main thread whatever thread calls
        // afterWork.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    writePdf(html, dest);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed so a failed export leaves no broken PDF
                    // behind.
                    dest.delete();
                    ok = false;
                }
                final boolean success = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the callback runs, so one set after afterWork
                        // still hears the result; with none set the result is dropped.
                        if (m_listener == null)
                            return;
                        if (success)
                            m_listener.success(dest);
                        else
                            m_listener.exception();
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private static void writePdf(String html, File dest) throws IOException {
        Spanned text = Html.fromHtml(html);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 12 points at PX 2 gives 24-pixel text, matching the 12-point invisible text in the PDF.
        paint.setTextSize(12 * PX);
        // Text area in pixels: (595 - 96) * 2 = 998 wide and (842 - 96) * 2 = 1492 high.
        int width = (PAGE_W - 2 * MARGIN) * PX;
        int height = (PAGE_H - 2 * MARGIN) * PX;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        List<byte[]> images = new ArrayList<byte[]>();
        List<List<String>> pageLines = new ArrayList<List<String>>();
        int line = 0;
        do {
            int first = line;
            int top = layout.getLineTop(first);
            // A line whose bottom lies more than 1492 pixels below the top of the page's first
            // line starts the next page.
            while (line < layout.getLineCount() && layout.getLineBottom(line) - top <= height)
                line++;
            // A single line taller than a page is taken alone, so the loop always moves forward.
            if (line == first)
                line++;
            Bitmap bm = Bitmap.createBitmap(PAGE_W * PX, PAGE_H * PX, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.drawColor(Color.WHITE);
            // Shifts the layout up by the page's first line top so that line lands at the top
            // margin.
            canvas.translate(MARGIN * PX, MARGIN * PX - top);
            // The clip ends at the top of the next page's first line so that line is not also
            // drawn here; on the last page it ends one text height down.
            canvas.clipRect(0, top, width, line < layout.getLineCount() ? layout.getLineTop(line) : top + height);
            layout.draw(canvas);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            // Freed once compressed, so only one full-page bitmap is held at a time.
            bm.recycle();
            images.add(jpeg.toByteArray());
            List<String> lines = new ArrayList<String>();
            for (int k = first; k < line && k < layout.getLineCount(); k++)
                lines.add(text.subSequence(layout.getLineStart(k), layout.getLineEnd(k)).toString().replace("\n", ""));
            pageLines.add(lines);
        } while (line < layout.getLineCount());
        FileOutputStream out = new FileOutputStream(dest);
        try {
            out.write(imagePdf(images, pageLines));
        } finally {
            out.close();
        }
    }

    /** A PDF with one full-page JPEG per page and the page's lines as invisible text (UTF-16BE strings). */
    private static byte[] imagePdf(List<byte[]> images, List<List<String>> pageLines) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        Charset latin = Charset.forName("ISO-8859-1");
        int pages = images.size();
        // Objects are numbered 1 catalog, 2 page tree, three per page (page, content, image) from
        // 3, then four font objects. With 2 pages: pages 3 and 6, contents 4 and 7, images 5 and
        // 8, fonts 9 to 12.
        int fontObj = 3 + 3 * pages;
        pdf.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(latin));
        // Offsets are recorded in object-number order, which the xref table relies on as it lists
        // them from object 1 up.
        offsets.add(pdf.size());
        pdf.write("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n".getBytes(latin));
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++)
            kids.append(3 + 3 * i).append(" 0 R ");
        offsets.add(pdf.size());
        pdf.write(("2 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>\nendobj\n").getBytes(latin));
        for (int i = 0; i < pages; i++) {
            int pageObj = 3 + 3 * i;
            offsets.add(pdf.size());
            pdf.write((pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_W + " " + PAGE_H + "]"
                    + " /Resources << /XObject << /Im0 " + (pageObj + 2) + " 0 R >> /Font << /F1 " + fontObj + " 0 R >> >>"
                    + " /Contents " + (pageObj + 1) + " 0 R >>\nendobj\n").getBytes(latin));
            // cm scales the unit image square to the whole page, so the 1190x1684 JPEG fills
            // 595x842 points.
            StringBuilder content = new StringBuilder("q " + PAGE_W + " 0 0 " + PAGE_H + " 0 0 cm /Im0 Do Q\n");
            // Render mode 3 makes the text invisible; lines are 14 points apart, starting at 782,
            // 12 points below the top margin.
            content.append("BT 3 Tr /F1 12 Tf 14 TL ").append(MARGIN).append(' ').append(PAGE_H - MARGIN - 12).append(" Td\n");
            for (String l : pageLines.get(i)) {
                content.append("<");
                // Hex UTF-16BE, so under Identity-H each two-byte code is one UTF-16 unit of the
                // line.
                for (byte b : l.getBytes("UTF-16BE"))
                    content.append(String.format("%02X", b & 0xFF));
                content.append("> Tj T*\n");
            }
            content.append("ET\n");
            byte[] c = content.toString().getBytes(latin);
            offsets.add(pdf.size());
            pdf.write(((pageObj + 1) + " 0 obj\n<< /Length " + c.length + " >>\nstream\n").getBytes(latin));
            pdf.write(c);
            pdf.write("\nendstream\nendobj\n".getBytes(latin));
            byte[] img = images.get(i);
            offsets.add(pdf.size());
            pdf.write(((pageObj + 2) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + PAGE_W * PX + " /Height " + PAGE_H * PX
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + img.length + " >>\nstream\n").getBytes(latin));
            pdf.write(img);
            pdf.write("\nendstream\nendobj\n".getBytes(latin));
        }
        offsets.add(pdf.size());
        pdf.write((fontObj + " 0 obj\n<< /Type /Font /Subtype /Type0 /BaseFont /Helvetica /Encoding /Identity-H /DescendantFonts ["
                + (fontObj + 1) + " 0 R] /ToUnicode " + (fontObj + 2) + " 0 R >>\nendobj\n").getBytes(latin));
        offsets.add(pdf.size());
        pdf.write(((fontObj + 1) + " 0 obj\n<< /Type /Font /Subtype /CIDFontType2 /BaseFont /Helvetica"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (Identity) /Supplement 0 >> /FontDescriptor "
                + (fontObj + 3) + " 0 R >>\nendobj\n").getBytes(latin));
        StringBuilder cmap = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n"
                + "/CMapName /Adobe-Identity-UCS def\n/CMapType 2 def\n"
                + "1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
        // The CMap maps every two-byte code to the same Unicode value; a bfrange section holds at
        // most 100 entries, so the 256 ranges go out as 100, 100 and 56.
        for (int hi = 0; hi < 256; hi += 100) {
            int n = Math.min(100, 256 - hi);
            cmap.append(n).append(" beginbfrange\n");
            for (int k = hi; k < hi + n; k++)
                cmap.append(String.format("<%02X00> <%02XFF> <%02X00>\n", k, k, k));
            cmap.append("endbfrange\n");
        }
        cmap.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
        byte[] cm = cmap.toString().getBytes(latin);
        offsets.add(pdf.size());
        pdf.write(((fontObj + 2) + " 0 obj\n<< /Length " + cm.length + " >>\nstream\n").getBytes(latin));
        pdf.write(cm);
        pdf.write("\nendstream\nendobj\n".getBytes(latin));
        offsets.add(pdf.size());
        pdf.write(((fontObj + 3) + " 0 obj\n<< /Type /FontDescriptor /FontName /Helvetica /Flags 32 /FontBBox [0 0 1000 1000]"
                + " /ItalicAngle 0 /Ascent 1000 /Descent 0 /CapHeight 1000 /StemV 80 >>\nendobj\n").getBytes(latin));
        int xref = pdf.size();
        // Entry 0 is the required free list head, so the table and /Size count one more than the
        // objects written.
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets)
            table.append(String.format("%010d 00000 n \n", off));
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        pdf.write(table.toString().getBytes(latin));
        return pdf.toByteArray();
    }
}
