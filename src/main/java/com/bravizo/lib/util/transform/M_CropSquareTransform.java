/*
 * Picasso transformation that takes the centred square of the image and scales it to the
 * configured width and height. The intermediate bitmaps are recycled unless one of them is the one
 * returned.
 */
package com.bravizo.lib.util.transform;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso 变换：取中间正方形并缩放到 width×height（图片浏览的缩略图）
 */
public class M_CropSquareTransform implements Transformation {

    private int m_width;
    private int m_height;

    public M_CropSquareTransform(int width, int height) {
        m_width = width;
        m_height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        Bitmap result = Bitmap.createScaledBitmap(squared, m_width, m_height, true);
        // squared may be the source when the source is already square, and result may be squared
        // when no scaling is needed. A 100x100 source with a 100x100 target can make all three the
        // same object, so nothing is recycled.
        if (squared != source && squared != result) {
            squared.recycle();
        }
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The size is part of the key, so thumbnails of different sizes are cached separately.
        return "square(" + m_width + "x" + m_height + ")";
    }
}
