/*
 * Guesses the charset name of a Chinese text stream using the cn.xddai detector, with GBK as the
 * fallback.
 */
package com.bravizo.lib.util;

import cn.xddai.chardet.CharsetDetector;

import java.io.IOException;
import java.io.InputStream;

public class CharsetDetectorLocal {
    
    public static String detectChineseCharset(InputStream in) throws IOException {
        CharsetDetector detector = new CharsetDetector();
        String charSetStr = "GBK";
        String [] charSetStrArray = detector.detectChineseCharset(in);
        // Each candidate is logged and the last one is kept; an empty result leaves GBK.
        for(String str : charSetStrArray){
            charSetStr = str;
            M_ZLog.log(str);
        }
        // A windows-1252 guess is replaced with UTF-16LE.
        if("windows-1252".equalsIgnoreCase(charSetStr)){
            charSetStr = "UTF-16LE";
        }
        return charSetStr;
    }
}
