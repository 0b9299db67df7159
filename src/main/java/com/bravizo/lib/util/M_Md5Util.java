/*
 * Computes a file's MD5 digest by streaming its contents in 8 KB chunks, then renders the 16
 * digest bytes as 32 lowercase hex characters.
 */
package com.bravizo.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class M_Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** 文件内容的 MD5，32 位小写十六进制 */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is rethrown as IOException, so callers deal with one checked
            // exception type.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        byte[] bytes = digest.digest();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf drops the sign bits that a right shift keeps for a negative byte;
            // the high nibble is written first.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
