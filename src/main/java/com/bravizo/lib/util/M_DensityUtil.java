/*
 * Converts pixels to dp by the screen density, rounding to nearest: 45 px at density 2.0 gives
 * (int)(22.5+0.5) = 23.
 */
package com.bravizo.lib.util;

import android.content.Context;

import com.bravizo.pdfscan.utils.M_DOC88DensityUtil;

/**
 * dp 与 px 转换，dip2px 见 M_DOC88DensityUtil。
 */
public class M_DensityUtil extends M_DOC88DensityUtil {

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
