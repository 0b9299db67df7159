/*
 * Base64 encoder with standard '=' padding. init can replace the last two characters of its
 * alphabet at run time.
 */
package com.bravizo.lib.util;

/**
 * 滑动验证数据的 Base64 编码：字母表的第 62、63 个字符由服务器在验证初始化时下发（init）。
 */
public class M_Base64ForCheck {

    /**
     * Shared and mutable, so init changes the output of every later encode call in the process.
     */
    private static char[] m_alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static void init(String c62, String c63) {
        // Only the first character of each argument is used; an empty string throws
        // StringIndexOutOfBoundsException.
        m_alphabet[62] = c62.charAt(0);
        m_alphabet[63] = c63.charAt(0);
    }

    public static byte[] encode(byte[] data) {
        // Four output bytes per started group of three input bytes; for example, 5 input bytes
        // give (5+2)/3*4 = 8.
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int o = 0;
        for (int i = 0; i < data.length; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < data.length ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < data.length ? data[i + 2] & 0xff : 0;
            out[o++] = (byte) m_alphabet[b0 >> 2];
            out[o++] = (byte) m_alphabet[((b0 & 0x03) << 4) | (b1 >> 4)];
            // For a short final group, one leftover byte yields two characters plus "==", and two
            // leftover bytes yield three characters plus "=".
            out[o++] = i + 1 < data.length ? (byte) m_alphabet[((b1 & 0x0f) << 2) | (b2 >> 6)] : (byte) '=';
            out[o++] = i + 2 < data.length ? (byte) m_alphabet[b2 & 0x3f] : (byte) '=';
        }
        return out;
    }
}
