/*
 * Puts an alpha value into color values. One method splices a two-hex-digit alpha, looked up from
 * a percentage table, into a color string; the other scales an int color's alpha by a progress
 * fraction.
 */
package com.bravizo.lib.util;

public class M_ColorUtil {
    public static String colorTransparency(String prefixColor, String transparency) {
        // The table has 101 entries, so transparency must parse to 0..100: 0 gives "ff" and 100
        // gives "00", and any other value throws.
        String[] strScale = {"ff","fc","fa","f7","f5","f2","f0","ed","eb","e8","e6","e3","e0",
                "de","db","d9","d6","d4","d1","cf","cc","c9","c7","c4","c2","bf",
                "bd","ba","b8","b5","b3","b0","ad","ab","a8","a6","a3","a1","9e",
                "9c","99","96","94","91","8F","8c","8a","87","85","82","80","7d",
                "7a","78","75","73","70","6e","6b","69","66","63","61","5e","5c",
                "59","57","54","52","4f","4d","4a","47","45","42","40","3d","3b",
                "38","36","33","30","2e","2b","29","26","24","21","1e","1c","1a",
                "17","14","12","0f","0d","0a","07","05","03","00"};
        String color = strScale[Integer.parseInt(transparency)];
        StringBuffer sb = new StringBuffer(prefixColor);
        // The alpha digits go after the first character, so "#123456" with "0" becomes
        // "#ff123456".
        sb.insert(1, color);
        M_ZLog.e("color0 :" + Integer.parseInt(transparency));
        M_ZLog.e("color12:" + transparency);
        M_ZLog.e("color:" + sb.toString());
        return sb.toString();
    }

    /**
     * While now < total the alpha is scaled by now / total, so alpha 0xff with now 1 and total 4
     * becomes 63; otherwise the color is returned unchanged.
     */
    public static int m_getAlpheColor(int color, int now, int total) {
        if(now < total) {
            // The unsigned shift avoids sign extension when the alpha is above 0x7f.
            int alphe = (color & 0xff000000) >>> 24 ;
            float f = (now * 1.0f / total);
            alphe = (int)(alphe * f);
            return (alphe << 24)| (0xffffff & color);

        } else {
            return color;
        }
    }
}
