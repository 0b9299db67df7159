/*
 * Maps a strength factor to a translucent warm overlay colour for an eye-protection mode.
 */
package com.bravizo.lib.util;

import android.graphics.Color;

public class M_EyeSafeModeUtil {

    public static int getColor(int factor) {

        //暖色的透明度不超过180
        if(factor<10){
            factor = 10;
        }else if(factor>80){
            factor = 80;
        }
        // The factor is clamped to 10..80; for example, 40 gives mix 0.5 and ARGB(90, 105, 95,
        // 30).
        float mix = factor/80f;

        int a = (int)(180*mix);
        int r = (int)(200-190*mix);
        int g = (int)(180-170*mix);
        int b = (int)(60-60*mix);
        return Color.argb(a, r, g, b);
    }
}
