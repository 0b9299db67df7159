// REPLACEMENT for OpenCV Android helpers (natives not loadable on the host), over org.openpnp:opencv.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Replacement for OpenCV's Android Utils (its JNI over Android bitmaps does not load on the host
 * JVM), over the host OpenCV (org.openpnp:opencv) through pixel arrays, with the same formats:
 * bitmapToMat gives an 8-bit RGBA Mat (CV_8UC4) of the bitmap's size; matToBitmap writes an 8-bit
 * gray (CV_8UC1), RGB (CV_8UC3) or RGBA (CV_8UC4) Mat of the bitmap's size into the (mutable)
 * bitmap.
 */
public class Utils {

    private Utils() {
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            data[i * 4] = (byte) (c >> 16);
            data[i * 4 + 1] = (byte) (c >> 8);
            data[i * 4 + 2] = (byte) c;
            data[i * 4 + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mat.rows() != h || mat.cols() != w) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        int type = mat.type();
        int channels;
        if (type == CvType.CV_8UC1) {
            channels = 1;
        } else if (type == CvType.CV_8UC3) {
            channels = 3;
        } else if (type == CvType.CV_8UC4) {
            channels = 4;
        } else {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] data = new byte[w * h * channels];
        (mat.isContinuous() ? mat : mat.clone()).get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * channels;
            int r = data[o] & 0xff;
            int g = channels == 1 ? r : data[o + 1] & 0xff;
            int b = channels == 1 ? r : data[o + 2] & 0xff;
            int a = channels == 4 ? data[o + 3] & 0xff : 0xff;
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
