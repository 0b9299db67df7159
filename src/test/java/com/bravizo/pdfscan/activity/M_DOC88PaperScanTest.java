package com.bravizo.pdfscan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.model.M_Doc88Paper;
import com.bravizo.pdfscan.view.M_DOC88CropImageView;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lowagie.text.pdf.PdfReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Paper to PDF: pages from album pictures, cropped and filtered, saved as an A4 PDF that lands on the shelf. */
@RunWith(M_ServerRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class M_DOC88PaperScanTest {

    /** a photo of a paper page in the album: a white sheet with text lines on a dark desk */
    private static File photo(int n) throws Exception {
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x4a3b2c));
        g.fillRect(0, 0, 600, 800);
        g.setColor(Color.WHITE);
        g.fillRect(60, 60, 480, 680);
        g.setColor(Color.BLACK);
        for (int y = 120; y < 680; y += 40 + 10 * n) g.fillRect(100, y, 400, 12);
        g.dispose();
        File f = File.createTempFile("page" + n, ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(img, "png", f);
        return f;
    }

    /** on the scanner screen: a picture from the album, crop (as found), a filter, save; back on the pages screen */
    private static void scanPage(int n, String filter) throws Exception {
        assertTrue(M_Host.current() instanceof M_DOC88PaperScannerActivity);
        assertTrue(M_Host.click(R.id.paper_scanner_album));
        assertEquals(Intent.ACTION_PICK, M_Host.answer(new Intent().setData(Uri.fromFile(photo(n)))).getAction());
        assertTrue(M_Host.next() instanceof M_DOC88PaperScannerCropActivity);
        // the outline starts on the sheet's edges that OpenCV found in the photo
        M_DOC88CropImageView crop = M_Host.current().findViewById(R.id.paper_scanner_result_img);
        float scale = (float) crop.getDrawable().getIntrinsicWidth() / 600;
        int[][] sheet = {{60, 60}, {540, 60}, {540, 740}, {60, 740}};
        for (int i = 0; i < 4; i++) {
            assertEquals(sheet[i][0] * scale, crop.getCropPoints()[i].x, 4 * scale);
            assertEquals(sheet[i][1] * scale, crop.getCropPoints()[i].y, 4 * scale);
        }
        assertTrue(M_Host.clickText("确定"));
        M_Host.run(2000);
        assertTrue(M_Host.next() instanceof M_DOC88PaperFilterActivity);
        assertTrue(M_Host.clickText(filter));
        M_Host.run(1000);
        assertTrue(M_Host.clickText("保存"));
        assertTrue(M_Host.next() instanceof M_DOC88PaperToPDFActivity);
        RecyclerView grid = M_Host.current().findViewById(R.id.paper_mult_pdf_grid_rv);
        assertEquals(n, grid.getAdapter().getItemCount());
    }

    /** holds the page at position from and drags it past the one at position to, as a finger does */
    private static void dragOnto(RecyclerView grid, int from, int to) {
        View a = grid.findViewHolderForAdapterPosition(from).itemView, b = grid.findViewHolderForAdapterPosition(to).itemView;
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float dx = b.getLeft() - a.getLeft() + a.getWidth() / 4f, dy = b.getTop() - a.getTop();
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.performLongClick();
        for (int i = 1; i <= 8; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 8, y + dy * i / 8, 0));
            M_Host.run(100);
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        M_Host.run(1000);
    }

    /** my library → import → pictures to PDF; two pages; save; the PDF opens in the reader and is on the shelf */
    @Test
    public void twoPagesToPdfOnShelf() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        M_Host.toMain(null);
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(1000);
        assertTrue(M_Host.click(R.id.my_library_more));
        assertTrue(M_Host.click(R.id.my_library_import));
        assertTrue(M_Host.click(R.id.my_library_pic_to_pdf));
        M_Host.run(1000);
        assertTrue(M_Host.next() instanceof M_DOC88PaperToPDFActivity);
        assertTrue(M_Host.next() instanceof M_DOC88PaperScannerActivity);
        assertTrue(M_Host.texts().contains("未检测到摄像头，请从相册选择图片"));
        scanPage(1, "灰度");
        assertTrue(M_Host.click(R.id.paper_scanner_capture));
        M_Host.next();
        scanPage(2, "黑白");
        // the first page dragged past the second: they swap, and the PDF is saved in that order
        RecyclerView grid = M_Host.current().findViewById(R.id.paper_mult_pdf_grid_rv);
        List<?> pages = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        Object first = pages.get(0), second = pages.get(1);
        dragOnto(grid, 0, 1);
        assertEquals(Arrays.asList(second, first), pages);

        String title = ((android.widget.TextView) M_Host.current().findViewById(R.id.pdf_title_text)).getText().toString();
        assertTrue(M_Host.click(R.id.paper_mult_pdf_save));
        // the save starts the main screen (to put the PDF on the shelf) and the reader over it
        Activity reader = M_Host.next();
        assertTrue(String.valueOf(reader), reader instanceof M_MuPDFActivity);
        String path = reader.getIntent().getStringExtra("local_path");
        assertTrue(path, path.endsWith(File.separator + title + ".pdf"));
        PdfReader pdf = new PdfReader(path);
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals(595f, pdf.getPageSize(1).getWidth(), 1f);
        assertEquals(842f, pdf.getPageSize(1).getHeight(), 1f);
        pdf.close();

        // leaving the reader goes back to the main screen; the PDF is on the shelf
        M_Host.back();
        Activity main = M_Host.next();
        assertTrue(String.valueOf(main), main instanceof M_MainActivity);
        assertTrue(M_Host.click(R.id.main_tab_my_library));
        M_Host.run(1000);
        M_Lib lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("file_path", "=", path));
        assertTrue(lib != null);
        assertTrue(M_Host.texts().toString(), M_Host.texts().stream().anyMatch(t -> t.contains(title)));
    }

    /** the crop screen opened with no page: a picture from the album, crop, save; the filter screen gets it as a page */
    @Test
    public void cropOpenedWithoutPage() throws Exception {
        ComponentName gallery = new ComponentName("com.android.gallery", "Pick");
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("image/*");
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, pick);
        M_DOC88PaperScannerCropActivity crop = Robolectric.buildActivity(M_DOC88PaperScannerCropActivity.class).setup().get();
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1))));
        crop.m_resultSaveClick(null);
        M_Host.run(2000);
        M_Doc88Paper page = (M_Doc88Paper) shadowOf(crop).getNextStartedActivity().getSerializableExtra("page");
        assertTrue(new File(page.getM_pagePath()).exists() && new File(page.getPageResultPath()).exists());
    }

    /** the filter screen: a page turned right and saved as it is is saved turned */
    @Test
    public void rotatedPageSavedTurned() throws Exception {
        M_Doc88Paper page = new M_Doc88Paper();
        page.setM_pagePath(photo(1).getPath());
        page.setM_pageResultPath(page.getM_pagePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), M_DOC88PaperFilterActivity.class).putExtra("page", page);
        M_DOC88PaperFilterActivity filter = Robolectric.buildActivity(M_DOC88PaperFilterActivity.class, intent).setup().get();
        filter.m_paperPdfRotateRightClick(null);
        filter.m_paperPdfSaveClick(null);
        List<?> pages = (List<?>) shadowOf(filter).getNextStartedActivity().getSerializableExtra("pages");
        Bitmap saved = BitmapFactory.decodeFile(((M_Doc88Paper) pages.get(0)).getPageResultPath());
        assertEquals(800, saved.getWidth());
    }
}
