/*
 * Picasso transformation that paints the image on a new ARGB_8888 bitmap with rounded corners.
 * When m_isSquare is set, the centred square is cut out first. key() includes the radius and the
 * square flag, so each setting is cached on its own.
 */
package com.bravizo.lib.util.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso 变换：圆角（半径以图片像素计，最大为短边的一半即圆形）。
 * 默认先取中间正方形（头像）；m_isSquare 为 false 时保留原比例（如广告图）。
 */
public class M_RoundTransform implements Transformation {

    private int m_radius;
    private boolean m_isSquare;

    public M_RoundTransform(int radius) {
        this(radius, true);
    }

    public M_RoundTransform(int radius, boolean isSquare) {
        m_radius = radius;
        m_isSquare = isSquare;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap src = source;
        if (m_isSquare) {
            int size = Math.min(source.getWidth(), source.getHeight());
            // Centred crop; createBitmap may give back the source when it is already square, hence
            // the identity check before recycling.
            src = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            if (src != source) {
                source.recycle();
            }
        }
        int width = src.getWidth();
        int height = src.getHeight();
        // The radius is capped at half the short side. With m_radius 60 on a 100x80 image it
        // becomes 40, so the short sides are fully rounded.
        float radius = Math.min(m_radius, Math.min(width, height) / 2f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(src, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        // On the non-square path src is the input bitmap itself, so the input is recycled in both
        // cases once its pixels are drawn.
        src.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        return "round(" + m_radius + "," + m_isSquare + ")";
    }
}
