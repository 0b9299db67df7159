/*
 * Picasso transformation that blurs the bitmap with radius 20 through M_FastBlurUtil. key()
 * carries the radius, so Picasso caches blurred images apart from unblurred ones.
 */
package com.bravizo.lib.util.transform;

import android.graphics.Bitmap;

import com.bravizo.lib.util.M_FastBlurUtil;
import com.squareup.picasso.Transformation;

/**
 * Picasso 变换：高斯式模糊（个人主页顶部背景）
 */
public class M_BlurTransform implements Transformation {

    private static final int RADIUS = 20;

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = M_FastBlurUtil.doBlur(source, RADIUS, false);
        // The input is recycled only when a different bitmap came back; recycling the returned one
        // would hand Picasso a dead bitmap.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "blur(" + RADIUS + ")";
    }
}
