package com.bravizo.pdfscan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

/**
 * Bitmap helpers of the paper scanner: loading (down-sampled, upright by EXIF), rotating, scaling,
 * saving, and the page filters (gray, black and white, brightness, sharpen). The filters return
 * new bitmaps and leave the source as it is.
 */
public class M_DOC88BitMapUtils {
    /** Longest side of a page loaded for cropping and filtering. */
    private static final int MAX_PAGE_SIDE = 2048;
    /** Longest side of a page loaded for a list thumbnail. */
    private static final int MAX_THUMB_SIDE = 1024;

    /**
     * Loads an image file for editing, turned upright by its EXIF orientation; null if it can't be
     * read.
     */
    public static Bitmap createBitmapFromFile(String path) {
        Bitmap bitmap = m_decode(path, MAX_PAGE_SIDE);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree != 0) {
            Bitmap rotated = rotateImage(bitmap, degree);
            if (rotated != bitmap) {
                m_recycle(bitmap);
            }
            return rotated;
        }
        return bitmap;
    }

    /**
     * Loads an image file for display in a list; null if it can't be read.
     */
    public static Bitmap getBitmap(String path) {
        return m_decode(path, MAX_THUMB_SIDE);
    }

    private static Bitmap m_decode(String path, int maxSide) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap rotateImage(Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales to the given width, keeping the aspect ratio.
     */
    public static Bitmap bitmapZoomByWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, (int) ((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap as PNG (lossless, for the cropped page); the folders are created. Returns
     * the file, or null when the bitmap is gone or the write fails.
     */
    public static File saveBitmap(SoftReference<Bitmap> bitmapReference, String path) {
        Bitmap bitmap = bitmapReference.get();
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return m_save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Writes the bitmap as JPEG (quality 80, for the finished page); the folders are created.
     * Returns the file, or null when the write fails.
     */
    public static File saveCompressBitmap(Bitmap bitmap, String path) {
        return m_save(bitmap, path, Bitmap.CompressFormat.JPEG, 80);
    }

    private static File m_save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, quality, out);
            out.flush();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void m_recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap toGray(Bitmap bitmap) {
        int[] pixels = m_pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int gray = m_gray(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), gray, gray, gray);
        }
        return m_bitmap(pixels, bitmap);
    }

    /**
     * Pixels lighter than the threshold become white, the rest black. A negative threshold is
     * chosen from the image (Otsu's method).
     */
    public static Bitmap toBlackWhite(Bitmap bitmap, int threshold) {
        int[] pixels = m_pixels(bitmap);
        int[] grays = new int[pixels.length];
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            grays[i] = m_gray(pixels[i]);
            histogram[grays[i]]++;
        }
        if (threshold < 0) {
            threshold = m_otsu(histogram, pixels.length);
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = grays[i] > threshold ? Color.WHITE : Color.BLACK;
        }
        return m_bitmap(pixels, bitmap);
    }

    /**
     * Adds value to each colour channel (negative darkens).
     */
    public static Bitmap toBrightness(Bitmap bitmap, int value) {
        int[] pixels = m_pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), m_clamp(Color.red(c) + value), m_clamp(Color.green(c) + value), m_clamp(Color.blue(c) + value));
        }
        return m_bitmap(pixels, bitmap);
    }

    /**
     * Sharpens with the 3x3 kernel 0 -1 0 / -1 5 -1 / 0 -1 0; the border pixels stay.
     */
    public static Bitmap toSharpen(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] src = m_pixels(bitmap);
        int[] dst = src.clone();
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                int c = src[i], up = src[i - w], down = src[i + w], left = src[i - 1], right = src[i + 1];
                int r = 5 * Color.red(c) - Color.red(up) - Color.red(down) - Color.red(left) - Color.red(right);
                int g = 5 * Color.green(c) - Color.green(up) - Color.green(down) - Color.green(left) - Color.green(right);
                int b = 5 * Color.blue(c) - Color.blue(up) - Color.blue(down) - Color.blue(left) - Color.blue(right);
                dst[i] = Color.argb(Color.alpha(c), m_clamp(r), m_clamp(g), m_clamp(b));
            }
        }
        return m_bitmap(dst, bitmap);
    }

    private static int[] m_pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static Bitmap m_bitmap(int[] pixels, Bitmap like) {
        Bitmap result = Bitmap.createBitmap(like.getWidth(), like.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, like.getWidth(), 0, 0, like.getWidth(), like.getHeight());
        return result;
    }

    private static int m_gray(int c) {
        return (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
    }

    private static int m_clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    private static int m_otsu(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumB = 0;
        int wB = 0;
        double max = 0;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            wB += histogram[t];
            if (wB == 0) {
                continue;
            }
            int wF = total - wB;
            if (wF == 0) {
                break;
            }
            sumB += (long) t * histogram[t];
            double mB = (double) sumB / wB;
            double mF = (double) (sum - sumB) / wF;
            double between = (double) wB * wF * (mB - mF) * (mB - mF);
            if (between > max) {
                max = between;
                threshold = t;
            }
        }
        return threshold;
    }
}
