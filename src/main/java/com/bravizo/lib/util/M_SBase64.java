package com.bravizo.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base64-style encoder and decoder working with a custom alphabet that is derived from a numeric key.
 */
public class M_SBase64 {

    public String alphabetStr = "KPJLNMOI2yxz013wpvrqsotuHBCEFDGAnhjiklgmfZabcdeYXRSTUVWQ!58769+4=";

    private static final byte CR = (byte) '\r';
    private static final byte LF = (byte) '\n';
    /** Decoding table: maps a character to its index in the alphabet, or -1. */
    private byte[] codes = new byte[256];

    private char[] alphabet = null;

    public List<String> getStrList(String input, int len, int num) {
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < num; i++) {
            ret.add(substring(input, i * len, (i + 1) * len));
        }
        return ret;
    }

    /**
     * Substring that tolerates an end index past the end of the input.
     * @param input
     * @param i
     * @param j
     * @return the substring, or null if the start is past the end
     */
    public String substring(String input, int i, int j) {
        if (i > input.length()) {
            return null;
        }
        if (j > input.length()) {
            return input.substring(i, input.length());
        } else {
            return input.substring(i, j);
        }
    }

    public List<String> getStrList(String input, int len) {
        int nums = input.length() / len;
        if (input.length() % len != 0) {
            nums++;
        }
        return getStrList(input, len, nums);
    }

    /**
     * Derives the alphabet for the given key by splitting, reversing and chunk-reversing the base alphabet.
     * @param key
     * @return the alphabet, followed by the padding character
     */
    public String getBase64Key(Integer key) {
        String base = "KPJLNMOI2yxz013wpvrqsotuHBCEFDGAnhjiklgmfZabcdeYXRSTUVWQ!58769+4";
        if (key == 0) {
            return base + "=";
        } else {
            String s;
            Integer n = 64;
            int i = key / n;
            int j = key % n;
            int k = key % 10;
            if (k == 0 || k == 1) {
                k = 5;
            }
            String s1 = base.substring(0, j);
            String s2 = base.substring(j);
            if (i % 2 == 0) {
                s1 = new StringBuffer(s1).reverse().toString();
            }
            if (j % 2 == 1) {
                s2 = new StringBuffer(s2).reverse().toString();
            }

            if (j >= n / 2) {
                StringBuffer sb = new StringBuffer();
                List<String> list = getStrList(s1, k);
                for (int x = 0; x < list.size(); x++) {
                    String mp = list.get(x);
                    sb.append(new StringBuffer(mp).reverse().toString());
                }
                s1 = sb.toString();
            } else {
                StringBuffer sb = new StringBuffer();
                List<String> list = getStrList(s2, k);
                for (int x = 0; x < list.size(); x++) {
                    String mp = list.get(x);
                    sb.append(new StringBuffer(mp).reverse().toString());
                }
                s2 = sb.toString();
            }
            s = s2 + s1;
            s += "=";

            return s;
        }
    }

    public byte[] decode(char[] stringArray) throws Exception {
        return decode(stringArray, 0, stringArray.length);
    }

    public byte[] decode(String stringArray) throws Exception {
        if (stringArray != null && !"".equals(stringArray)) {
            return decode(stringArray.toCharArray());
        } else {
            return "".getBytes();
        }
    }

    /**
     * decode the char array between the start and <code> offset </code> length.给予ASCII的字符,返回被Base64解码之后的字符
     * @param stringArray
     * @param currentPos which indicate the start postion
     * @param limit the length
     * @return byte[] the byte array after decode
     * @throws Exception 
     */
    public byte[] decode(char[] stringArray, int currentPos, int limit) throws Exception {
        char[] objCharArr = new char[limit];
        System.arraycopy(stringArray, currentPos, objCharArr, 0, limit);
        int len = objCharArr.length;
        int pad = 0;
        for (int i = 0; i < objCharArr.length; i++) {
            if (codes[objCharArr[i] & 0xff] < 0 && objCharArr[i] != '=') {
                len--;
            }
            if (objCharArr[i] == '=') {
                pad++;
            }
        }
        int num = ((len + 3) / 4) * 3;
        num -= Math.min(pad, 2);
        byte[] decodeArr = new byte[num];
        int j = 0;
        int target = 0;
        int shift = 0;
        for (int i = 0; i < objCharArr.length; i++) {
            byte v = codes[objCharArr[i] & 0xff];
            if (v >= 0) {
                shift += 6; // 向左取整shift数,最后取八个右移位
                target = (target << 6) | v;
                if (shift >= 8) {
                    shift -= 8;
                    decodeArr[j] = (byte) ((target >> shift) & 0xff);
                    j++;
                }
            }
        }
        return decodeArr;
    }

    public static String removeCRLFAndBlank(String input) {
        StringBuffer sb = new StringBuffer();
        char[] source = input.toCharArray();
        for (int i = 0; i < source.length; i++) {
            if (source[i] != ' ' && source[i] != CR && source[i] != LF) {
                sb.append(source[i]);
            }

        }
        return sb.toString();
    }

    public byte[] decode(String pemStart, String pemEnd, char[] stringArray) throws Exception {
        return decode(pemStart, pemEnd, stringArray, 0, stringArray.length);
    }

    /**
     * decode the char array between the start and <code> offset </code> length and remove the
     * start String & end String.给予ASCII的标头尾字符和内容字符,返回被Base64解码之后的字符
     * @param pemStart
     *            header String
     * @param pemEnd
     *            end String
     * @param stringArray
     * @param start
     * @param length
     * @return the byte array after decode
     * @throws Exception 
     */
    public byte[] decode(String pemStart, String pemEnd, char[] stringArray, int start, int length) throws Exception {
        String input = new String(stringArray, start, length);
        if (input.startsWith(pemStart)) {
            input = input.substring(pemStart.length());
        }
        byte[] resultBytes = input.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream myDataOutputStream = new DataOutputStream(out);
        for (int i = 0; i < resultBytes.length; i++) {
            if (resultBytes[i] != '\r' && resultBytes[i] != '\n') {
                try {
                    myDataOutputStream.writeByte(resultBytes[i]);
                } catch (IOException e) {

                }
            }
        }
        byte[] bytes = out.toByteArray();
        String tempStr = new String(bytes);
        if (tempStr.endsWith(pemEnd)) {
            tempStr = tempStr.substring(0, tempStr.length() - pemEnd.length());
        }
        return decode(tempStr.toCharArray());
    }

    public char[] encode(byte[] stringArray) {
        return encode(stringArray, 0, stringArray.length);
    }

    /**
     * encode the byte array between the start and <code> offset </code> length.给予ASCII的字符,返回被Base64编码之后的字符
     * @param stringArray
     * @param start
     * @param len
     * @return char[] the char array after encode
     */
    public char[] encode(byte[] stringArray, int start, int len) {
        byte[] decodeArr = new byte[len];
        System.arraycopy(stringArray, start, decodeArr, 0, len);
        char[] encodeArr = new char[(len + 2) / 3 * 4];

        int j = 0;
        for (int i = 0; i < len; i += 3) {
            int target = (decodeArr[i] & 0xFF) << 8;
            if (i + 1 < len) {
                target |= (decodeArr[i + 1] & 0xFF);
            }
            target <<= 8;
            if (i + 2 < len) {
                target |= (decodeArr[i + 2] & 0xFF);
            }
            encodeArr[j + 3] = alphabet[(i + 2 < len) ? (target & 0x3F) : 64];
            target >>= 6;
            encodeArr[j + 2] = alphabet[(i + 1 < len) ? (target & 0x3F) : 64];
            target >>= 6;
            encodeArr[j + 1] = alphabet[target & 0x3F];
            target >>= 6;
            encodeArr[j + 0] = alphabet[target & 0x3F];

            j += 4;
        }
        return encodeArr;
    }

    /**
     * Creates a codec whose alphabet is derived from the given key.
     */
    public M_SBase64(int rad) {
        this.alphabetStr = getBase64Key(rad);
        alphabet = alphabetStr.toCharArray();
        // Prepare the decoding table
        for (int i = 0; i < 256; i++) {
            codes[i] = -1;
        }

        // Fill the specific indices with valid data
        for (int i = 65; i <= 90; i++) {
            codes[i] = (byte) alphabetStr.indexOf(i);
        }

        for (int i = 97; i <= 122; i++) {
            codes[i] = (byte) alphabetStr.indexOf(i);
        }

        for (int i = 48; i <= 57; i++) {
            codes[i] = (byte) alphabetStr.indexOf(i);
        }
        codes[43] = (byte) (alphabetStr.indexOf("+"));
        codes[33] = (byte) (alphabetStr.indexOf("!"));
    }

    public char[] encode(String header1, String footer1, byte[] binaryData) {
        return encode(header1, footer1, binaryData, 0, binaryData.length);
    }

    /**
     * encode the byte array and add into the charArrayBuffer.instert headers and footer
     * output:
     * header
     * encoded data, 64 chars per line
     * footer
     * 
     * 
     * @param header1
     *            header
     * @param footer1
     *            footer
     * @param binaryData
     *            byte array for encoding
     * @param offset
     * @param len
     * @return char[] the char array
     */
    public char[] encode(String header1, String footer1, byte[] binaryData, int offset, int len) {
        char[] ret;
        try {
            char[] reserve = encode(binaryData, offset, len);

            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(header1);
            strBuffer.append('\r');
            strBuffer.append('\n');
            int charMax64 = reserve.length / 64;
            int i = 0;
            for (; i < charMax64; i++) {
                char[] forstrBuffer = new char[64];
                System.arraycopy(reserve, i * 64, forstrBuffer, 0, 64);
                strBuffer.append(new String(forstrBuffer));
                strBuffer.append('\r');
                strBuffer.append('\n');
            }

            int charLastS = reserve.length % 64;
            char[] charLastSArr = new char[charLastS];
            System.arraycopy(reserve, i * 64, charLastSArr, 0, charLastS);
            strBuffer.append(new String(charLastSArr));
            if (charLastS != 0) {
                strBuffer.append('\r');
                strBuffer.append('\n');
            }
            strBuffer.append(footer1);
            strBuffer.append('\r');
            strBuffer.append('\n');
            ret = strBuffer.toString().toCharArray();
        } catch (Exception e) {
            return null;
        }
        return ret;
    }
}
