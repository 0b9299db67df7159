/*
 * Feeds a Doc88Core document to the Android print framework as a PDF. Built with a page number it
 * prints just that page, and built with a file path it covers every page. onLayout fixes the page
 * size and page count and creates the PrintedPdfDocument that onWrite fills, so layout must run
 * before a write. onWrite either copies a multi-page PDF file byte for byte, or renders each
 * requested page to a bitmap on a background thread and draws it into the PDF. onFinish closes the
 * document and recycles the last bitmap.
 */
package com.bravizo.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.bravizo.reader.core.Doc88Core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class M_PrintDocumentAdapter extends PrintDocumentAdapter {
    private Doc88Core m_core = null;
    private Activity m_activity;
    /**
     * This is a reused render buffer: drawPage replaces it for each page and onFinish recycles it.
     */
    Bitmap m_temp_bitmap;
    private PrintedPdfDocument mPdfDocument;
    private int pageHeight;
    private int pageWidth;
    /**
     * Set in onLayout: 1 in single-page mode, otherwise the core's page count.
     */
    private int totalpages = 1;
    private String mFilePath = "";

    private String m_file_name = "";
    /**
     * -1 means no single page was chosen, which selects whole-document printing.
     */
    private int m_pageNum = -1;

    public M_PrintDocumentAdapter(Activity activity, Doc88Core core, String fileName, int pageNum) {
        m_activity = activity;
        m_core = core;
        m_file_name = fileName;
        m_pageNum = pageNum;
    }

    public M_PrintDocumentAdapter(Activity activity, Doc88Core core, String fileName, String filePath) {
        m_activity = activity;
        m_core = core;
        m_file_name = fileName;
        mFilePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
        mPdfDocument = new PrintedPdfDocument(m_activity, newAttributes);
        // Media sizes are in thousandths of an inch, and multiplying by 72 then dividing by 1000
        // gives PDF points; 11000 mils gives 792 points. These dimensions come from A4 alone, not
        // from newAttributes.
        pageHeight = PrintAttributes.MediaSize.ISO_A4.getHeightMils() * 72 / 1000 ;
        pageWidth = PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 72 / 1000 ;
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // A chosen page prints as a one-page document, and onWrite draws that chosen page onto PDF
        // page 0.
        if (m_pageNum != -1) {
            totalpages = 1;
        } else{
            totalpages = m_core.countPages();
        }

        if (totalpages > 0) {
            PrintDocumentInfo.Builder builder = new PrintDocumentInfo
                    .Builder(m_file_name + ".pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(totalpages);
            PrintDocumentInfo printDocumentInfo = builder.build();
            // Passing true reports that the layout changed, so the framework asks for a fresh
            // write.
            callback.onLayoutFinished(printDocumentInfo, true);
        } else {
            callback.onLayoutFailed("Page count is zero.");
        }
    }

    @Override
    public void onWrite(final PageRange[] pageRanges, final ParcelFileDescriptor destination, final CancellationSignal cancellationSignal, final WriteResultCallback callback) {
        String str_file_type = "";
        if (mFilePath != null && mFilePath.length() > 0) {
            // Takes the last path segment and the text after its final dot: "docs/Report.PDF"
            // gives "PDF", which matches ignoring case. With no dot, lastIndexOf is -1, so the
            // whole name is taken as the type.
            String str_file_name = mFilePath.split(File.separator)[mFilePath.split(File.separator).length - 1];
            str_file_type = str_file_name.substring(str_file_name.lastIndexOf(".") + 1 <= str_file_name.length()
                    ? str_file_name.lastIndexOf(".") + 1 : str_file_name.lastIndexOf("."), str_file_name.length());

        }

        // 如果是文档版pdf，则直接读取写入
        if (totalpages > 1 && str_file_type.equalsIgnoreCase("pdf")) {
            // A direct copy needs more than one page and a pdf extension; a one-page PDF and every
            // other format go through rendering. The copy reports all pages written regardless of
            // pageRanges.
            M_ZLog.log("PrintDocumentAdapter onWrite: render all");
            InputStream input = null;
            OutputStream output = null;
            try {

                FileInputStream file = new FileInputStream(mFilePath);
                input = file;
                output = new FileOutputStream(destination.getFileDescriptor());

                // Copies in 1024-byte chunks until read signals end of file with -1.
                byte[] buf = new byte[1024];
                int bytesRead;
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }

                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (FileNotFoundException ee) {
                ee.printStackTrace();
                callback.onWriteFailed(ee.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onWriteFailed(e.toString());
            } finally {
                // Each stream is closed in its own try, so a failure closing the output still lets
                // the input close.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        M_ZLog.log("PrintDocumentAdapter onWrite: render single");
        // Rendering runs on the thread pool, so onWrite returns at once and the callback is
        // invoked later from the worker thread.
        new AsyncTask<Void, Integer, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                for (int i = 0; i < totalpages; i++) {
                    // Only pages inside a requested range are rendered, and each keeps index i in
                    // the PDF. In single-page mode i is only 0, and m_pageNum is drawn there.
                    if (pageInRange(pageRanges, i)) {
                        PdfDocument.Page page = mPdfDocument.startPage(i);

                        // On cancel the open page is finished before the document is closed. The
                        // document is then nulled so onFinish does not close it again.
                        if (cancellationSignal.isCanceled()) {
                            callback.onWriteCancelled();
                            mPdfDocument.finishPage(page);
                            mPdfDocument.close();
                            mPdfDocument = null;

                            return null;
                        }
                        if (m_pageNum != -1) {
                            drawPage(page, m_pageNum);
                        } else {
                            drawPage(page, i);
                        }
                        mPdfDocument.finishPage(page);
                    }
                }
                // writeTo streams all finished pages to the descriptor. The document is closed in
                // finally whether or not the write succeeded, and onWriteFinished is reached only
                // on success.
                try {
                    // Write the document content
                    mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                    return null;
                } finally {
                    mPdfDocument.close();
                    mPdfDocument = null;
                }

                callback.onWriteFinished(pageRanges);
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (mPdfDocument != null) {
            // Closes a document left open by a layout that was never rendered, such as after a
            // direct file copy or a print cancelled before writing. The render path has already
            // closed and nulled it.
            mPdfDocument.close();
            mPdfDocument = null;
        }

        //内存回收buffer释放
        M_BitMapUtils.m_recycle(m_temp_bitmap);
    }

    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            // Ranges are inclusive at both ends. PageRange.ALL_PAGES spans 0 to Integer.MAX_VALUE,
            // so it matches any page.
            if ((page >= pageRanges[i].getStart()) && (page <= pageRanges[i].getEnd())) {
                return true;
            }
        }
        return false;
    }

    private void drawPage(PdfDocument.Page page, int i) {
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        PointF pointF = m_core.getPageSize(i);
        float scale;
        // The longer side is scaled to 3508 pixels: a 600 by 800 page gives a scale of 4.385 and a
        // 2631 by 3508 bitmap.
        if (pointF.x > pointF.y) {
            scale = 3508 / pointF.x;
        } else {
            scale = 3508 / pointF.y;
        }
        Point point = new Point((int) (pointF.x * scale), (int) (pointF.y * scale));
        // A new bitmap is allocated for every page, and when the old one has the same size it is
        // recycled first.
        if (m_temp_bitmap == null || m_temp_bitmap.getWidth() != point.x || m_temp_bitmap.getHeight() != point.y) {
            m_temp_bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        } else {
            M_BitMapUtils.m_recycle(m_temp_bitmap);
            m_temp_bitmap = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        }

        Doc88Core.Cookie cookie = m_core.new Cookie();
        m_core.drawPage(m_temp_bitmap, i, point.x, point.y, 0, 0, point.x, point.y, cookie);

        int RealPageWidth = m_temp_bitmap.getWidth();
        int RealPageHeight = m_temp_bitmap.getHeight();
        // One width ratio scales both axes, so the image keeps its aspect ratio and fills the page
        // width: a 600-point width over 2631 pixels gives about 0.228.
        float scaleX = pageWidth / (float) RealPageWidth;
        float scaleY = pageWidth / (float) RealPageWidth;

        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY);
        canvas.drawBitmap(m_temp_bitmap, m, paint);
    }
}
