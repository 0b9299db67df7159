package com.bravizo.lib.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_FromUrlActivity;
import com.bravizo.lib.activity.M_MainActivity;
import com.bravizo.lib.activity.M_ScannerSimpleResultActivity;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.bravizo.server.M_DocServer;
import com.bravizo.server.M_Store;
import com.bravizo.start.M_Host;
import com.bravizo.start.M_ServerRunner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

/** The QR code scanner: a picture from the album is decoded and its content opened. */
@RunWith(M_ServerRunner.class)
public class M_CaptureActivityTest {

    /** the app closes after each test (see M_Host.closeAll) */
    @After
    public void closeAll() {
        M_Host.closeAll();
    }

    /** a PNG picture in the album showing a QR code of text */
    static File qrPicture(String text) throws Exception {
        return qrPicture(text, 0);
    }

    /** the same in the given colour on white */
    static File qrPicture(String text, int rgb) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? rgb : 0xffffff);
        }
        File f = File.createTempFile("album", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        ImageIO.write(img, "png", f);
        return f;
    }

    /** the album the screen opened answers with the picture the user picks */
    static void pick(File picture) {
        assertEquals(Intent.ACTION_PICK, M_Host.answer(new Intent().setData(Uri.fromFile(picture))).getAction());
    }

    /** home tab → scan: the camera permission dialog, then the capture screen, which offers the album (no camera here) */
    static void openCapture() {
        M_Host.toMain(null);
        scanFromHome();
    }

    /** home tab → scan, from the main screen */
    static void scanFromHome() {
        assertTrue(M_Host.click(R.id.doc88_library_scan));
        assertTrue(M_Host.clickText("前往申请"));
        assertTrue(M_Host.next() instanceof M_CaptureActivity);
        assertTrue(M_Host.texts().contains("未检测到摄像头，请从相册选择二维码图片"));
        assertTrue(M_Host.click(R.id.capture_album));
    }

    /** a QR code naming a document opens the document in the reader */
    @Test
    public void documentCodeOpensReader() throws Exception {
        M_Store s = M_DocServer.get().m_store;
        String code;
        synchronized (s) {
            code = s.docs.values().stream().filter(d -> d.name.equals("Java入门教程")).findFirst().get().code;
        }
        openCapture();
        // the document's page link as printed on paper (a fixed host: zxing misses some synthetic codes, so the picture
        // must not change with the test server's port)
        pick(qrPicture("http://docs.example.com/p-" + code + ".html"));
        assertTrue(M_Host.next() instanceof M_FromUrlActivity);
        Activity a = M_Host.next();
        assertTrue(String.valueOf(a), a instanceof M_MuPDFActivity);
        assertEquals(code, a.getIntent().getStringExtra("p_code"));
    }

    /** a QR code of plain text is shown in the result screen */
    @Test
    public void plainTextShowsResult() throws Exception {
        openCapture();
        pick(qrPicture("会议室 3 楼 Wi-Fi 密码 12345678"));
        Activity a = M_Host.next();
        assertTrue(String.valueOf(a), a instanceof M_ScannerSimpleResultActivity);
        assertTrue(M_Host.texts().toString(), M_Host.texts().contains("会议室 3 楼 Wi-Fi 密码 12345678"));
        // a blue code on white reads as well
        assertTrue(M_Host.back() instanceof M_MainActivity);
        M_Host.run(1000);
        scanFromHome();
        pick(qrPicture("会议室 3 楼 Wi-Fi 密码 12345678", 0x0000ff));
        assertTrue(String.valueOf(a = M_Host.next()), a instanceof M_ScannerSimpleResultActivity);
        assertTrue(M_Host.texts().toString(), M_Host.texts().contains("会议室 3 楼 Wi-Fi 密码 12345678"));
    }
}
