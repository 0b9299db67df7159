/*
 * Builds QR-code images with ZXing and turns them into Android bitmaps. The encode path checks its
 * input, runs the QR Encoder with the requested error-correction level and margin, and hands the
 * module matrix to renderResult. renderResult scales that matrix by a whole-number multiple into a
 * centered BitMatrix and returns it with the QR version in a map keyed by string.
 * encodeTransparentBitmap and encodeBitmap read that map back by its keys and fill a pixel array,
 * and createCodeImageWithLogo chains encodeBitmap into addLogo. createCodeImage uses
 * MultiFormatWriter directly instead, shows the result in an ImageView and saves a copy under the
 * app's save path.
 */
package com.bravizo.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

import com.bravizo.lib.application.M_AppContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class M_CodeUtils {
    /**
     * Quiet-zone width in modules that encode uses when no MARGIN hint is given.
     */
    private static final int QUIET_ZONE_SIZE = 4;

    /**
     * 生成二维码
     *
     * @param img        ImageView
     * @param msg_jsonParams 二维码内容
     */
    public static void createCodeImage(ImageView img, String msg_jsonParams) {
        // The save directory is read before encoding, and the PNG is written there only after the
        // bitmap has been shown.
        String file_path = M_AppContext.getSavePath().getPath();
        int width = 200;
        int height = 200;
        Map<EncodeHintType,String> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(msg_jsonParams, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Dark modules become 0, which is fully transparent in ARGB_8888, while
                        // light modules become opaque white.
                        pixels[y * width + x] = 0;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            System.out.println("输出成功.");
            img.setImageBitmap(bitmap);
            // The saved copy comes from M_BitMapUtils.bitmapZoomBySize at the same 200x200 size
            // and is handed to saveBitmap wrapped in a SoftReference.
            SoftReference<Bitmap> sr = new SoftReference<Bitmap>(M_BitMapUtils.bitmapZoomBySize(bitmap, width, height));
            M_BitMapUtils.saveBitmap(sr, file_path + "/2dcodeshare.png");

        } catch (WriterException e) {
            // The failure is only printed, so the ImageView keeps its previous image and no file
            // is written.
            e.printStackTrace();
        }
    }
    /**
     * If encoding fails, encodeTransparentBitmap returns null, and that null is passed to
     * setImageBitmap as it is.
     */
    public static void createCodeImage2(ImageView img, String content) throws WriterException {
        Bitmap b = encodeTransparentBitmap(content, 200, 200, false);
        img.setImageBitmap(b);
    }


    /**
     * encodeBitmap uses error-correction level H with transparent light modules; addLogo returns
     * null for a null QR bitmap and returns the QR bitmap unchanged when the logo is null.
     */
    public static Bitmap createCodeImageWithLogo(String content, int width, int height, Bitmap logoBitmap) {
        Bitmap qrCodeBitmap = encodeBitmap(content, width, height);
        return addLogo(qrCodeBitmap, logoBitmap);
    }


    /**
     * Without hints the level stays L, the quiet zone stays QUIET_ZONE_SIZE and the Encoder
     * receives null hints.
     */
    public static Map<String, Object> encode(String content, BarcodeFormat format,
                                             int width, int height) throws WriterException {
        return encode(content, format, width, height, null);
    }

    /**
     * Returns "BitMatrix", the rendered matrix of at least width x height, and "Version", the QR
     * version the encoder chose; a width or height of zero is allowed, and the output then grows
     * to the code's own size.
     */
    public static Map<String, Object> encode(String contents,
                                             BarcodeFormat format,
                                             int width, int height,
                                             Map<EncodeHintType,?> hints) throws WriterException {

        // A null contents string fails here with a NullPointerException rather than with one of
        // the messages below.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
                    height);
        }

        // The defaults hold unless a hint overrides them, and the casts below throw
        // ClassCastException if a hint value has a different type.
        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = QUIET_ZONE_SIZE;
        if (hints != null) {
            ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
            if (requestedECLevel != null) {
                errorCorrectionLevel = requestedECLevel;
            }
            Integer quietZoneInt = (Integer) hints.get(EncodeHintType.MARGIN);
            if (quietZoneInt != null) {
                quietZone = quietZoneInt;
            }
        }

        // The full hints map, including CHARACTER_SET, goes to the encoder, which throws
        // WriterException when the content fits no QR version.
        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderResult(code, width, height, quietZone);
    }

    // Note that the input matrix uses 0 == white, 1 == black.
    private static Map<String, Object> renderResult(QRCode code, int width, int height, int quietZone) {
        ByteMatrix input = code.getMatrix();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        int qrWidth = inputWidth + (quietZone * 2);
        int qrHeight = inputHeight + (quietZone * 2);
        // The output is never smaller than the code plus its quiet zone, so a requested size of 0
        // yields exactly qrWidth x qrHeight.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // One whole-number multiple for both axes keeps every module square; for a 21x21 code with
        // margin 1 at 200x200, qrWidth is 23, so the multiple is 8 and leftPadding is (200 - 168)
        // / 2 = 16.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        // A new BitMatrix starts with every bit off, so only dark modules have to be written.
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);


        // Each dark module fills a multiple x multiple square at its padded position.
        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the bytematrix
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        // encodeTransparentBitmap and encodeBitmap read these two entries back by these exact
        // keys.
        Map<String, Object> result = new HashMap<>();
        result.put("BitMatrix", output);
        result.put("Version", code.getVersion());
        return result;
    }

    /**
     * All three finder colors are passed as null, so each falls back to opaque red below.
     */
    public static Bitmap encodeTransparentBitmap(String content, int width, int height, boolean is132version) {
        return encodeTransparentBitmap(content, width, height, null, null, null, is132version);
    }

    /**
     * Dark modules are drawn transparent and light modules white, except in three corner bands
     * where dark modules take color2 (top left), color3 (top right) and color4 (bottom left). The
     * default bands start 2 modules in and end at module 5, while is132version starts them at
     * module 0 and ends them at module 7.
     */
    public static Bitmap encodeTransparentBitmap(String content, int width, int height, Integer color2, Integer color3, Integer color4, boolean is132version) {
        int colorMatrixCount = 2;
        int colorAreaInLine = 5;
        if (is132version) {
            colorMatrixCount = 0;
            colorAreaInLine = 7;
        }
        try {
            Map<EncodeHintType,Object> hints = new HashMap<EncodeHintType,Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            Map<String, Object> m = encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            BitMatrix bitMatrix = (BitMatrix) m.get("BitMatrix");
            Version v = (Version) m.get("Version");
            // The first dark pixel is the outer corner of the top-left finder pattern, so pos
            // holds the quiet zone plus the centering padding, in pixels.
            int[] pos = bitMatrix.getTopLeftOnBit();
            // Modules per side, for example 21 for version 1 and 25 for version 2.
            int matrixInLine = (4 * (v.getVersionNumber() - 1)) + 21;
            // Pixel size of one module; in the 200x200 version-1 case pos[0] is 16, so gap = (200
            // - 32) / 21 = 8, which matches the multiple used by renderResult.
            int gap = (width - (2 * pos[0])) / matrixInLine;
            // Bounds of the three finder-pattern areas (top left, top right, bottom left) drawn in color
            int x_100_color_start = (colorAreaInLine * gap) + pos[0];
            int x1 = (colorMatrixCount * gap) + pos[0];
            int y1 = (colorMatrixCount * gap) + pos[0];
            int y2 = (colorAreaInLine * gap) + pos[0];
            int x_200_color_start = ((matrixInLine - colorAreaInLine) * gap) + pos[0];
            // In that example the top-left band spans x 32 to 56, and the top-right band spans
            // x_200_color_start = 16 * 8 + 16 = 144 to x2 = 200 - 16 - 16 = 168.
            int x2 = width - (colorMatrixCount * gap) - pos[0];
            // The bottom-left band is measured up from the bottom edge: 200 - 40 - 16 = 144 to 200
            // - 16 - 16 = 168 in the same example.
            int x_400_color_start = height - (colorAreaInLine * gap) - pos[1];
            int y_400_2_color_start = height - (colorMatrixCount * gap) - pos[1];
            int[] pixels = new int[width * height];
            int default_b = Color.TRANSPARENT;
            int default_w = Color.WHITE;
            // Null colors default to opaque red, so the bands are always drawn in some color.
            if(color2 == null) {
                color2 = 0xffff0000;
            }
            if(color3 == null) {
                color3 = 0xffff0000;
            }
            if(color4 == null) {
                color4 = 0xffff0000;
            }
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    if (x >= x1 && x < x_100_color_start && y >= y1 && y < y2) {
                        int color = default_b;
                        if (color2 != null) {
                            color = color2;
                        }
                        pixels[y * width + x] = bitMatrix.get(x, y) ? color : default_w;
                    } else if (x < x2 && x >= x_200_color_start && y >= y1 && y < y2) {
                        int color = default_b;
                        if (color3 != null) {
                            color = color3;
                        }
                        pixels[y * width + x] = bitMatrix.get(x, y) ? color : default_w;
                    } else if (x >= x1 && x < x_100_color_start && y >= x_400_color_start - 1 && y < y_400_2_color_start) {
                        int color = default_b;
                        if (color4 != null) {
                            color = color4;
                        }
                        pixels[y * width + x] = bitMatrix.get(x, y) ? color : default_w;
                    } else {
                        pixels[y * width + x] = bitMatrix.get(x, y) ? default_b : default_w;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap encodeBitmap(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // Level H is the highest ZXing recovery level, leaving the most room for the area
            // addLogo covers.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            Map<String, Object> m = encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            BitMatrix bitMatrix = (BitMatrix) m.get("BitMatrix");
            int[] pixels = new int[width * height];
            for (int y = 0; y < bitMatrix.getHeight(); y++) {
                for (int x = 0; x < bitMatrix.getWidth(); x++) {
                    // Dark modules are opaque black and light modules are fully transparent.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0x00000000;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     */
    public static Bitmap addLogo(Bitmap qrBitmap, Bitmap logoBitmap) {
        // A null or zero-sized QR gives null, and a null or zero-sized logo gives back the QR
        // bitmap itself rather than a new copy.
        if (qrBitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return qrBitmap;
        }
        int qrBitmapWidth = qrBitmap.getWidth();
        int qrBitmapHeight = qrBitmap.getHeight();
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();
        if (qrBitmapWidth == 0 || qrBitmapHeight == 0) {
            return null;
        }
        if (logoBitmapWidth == 0 || logoBitmapHeight == 0) {
            return qrBitmap;
        }
        // Scales the logo to one fifth of the QR width, for example 500 / 5 / 200 = 0.5 for a
        // 200-pixel logo on a 500-pixel code, which draws it 100 pixels wide.
        float scaleFactor = qrBitmapWidth * 1.0f / 5 / logoBitmapWidth;
        Bitmap bitmap = Bitmap.createBitmap(qrBitmapWidth, qrBitmapHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrBitmap, 0, 0, null);
            // Scaling about the center while drawing the logo at centered unscaled coordinates
            // keeps the logo's center on the code's center.
            canvas.scale(scaleFactor, scaleFactor, qrBitmapWidth / 2, qrBitmapHeight / 2);
            canvas.drawBitmap(logoBitmap, (qrBitmapWidth - logoBitmapWidth) / 2, (qrBitmapHeight - logoBitmapHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Any drawing failure discards the partly drawn bitmap, so the caller gets null.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

}
