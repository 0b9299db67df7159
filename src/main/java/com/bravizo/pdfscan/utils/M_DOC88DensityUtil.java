package com.bravizo.pdfscan.utils;

import android.content.Context;

/**
 * dp to px for the scanner's views.
 */
public class M_DOC88DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
