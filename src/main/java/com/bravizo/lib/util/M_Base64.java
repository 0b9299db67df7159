/*
 * Converts bytes to text and back with a Base64 scheme that uses its own 65-character table, whose
 * last entry is the '=' pad. Encoding packs each 3 input bytes into 4 table characters. Decoding
 * looks characters up in the reverse table m_codes and skips anything not in it. The head/end
 * overloads produce a framed form wrapped at 64 columns with CRLF, and strip that framing again
 * before decoding, so each encode/decode pair round-trips.
 */
package com.bravizo.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 字节数组(明文)-》base64字节数组(密文)
 * base64字节数组(密文)-》字节数组(明文)
 *
 */
public class M_Base64 {
    static private final byte   CR                          = (byte) '\r';
    static private final byte   LF                          = (byte) '\n';
	//自定义的base64密码表
	static private final String m_alphabetStr               = "PJKLMNOI3xyz012wvprqstuoHBCDEFGAnhijklmgfZabcdeYXRSTUVWQ!56789+4=";
	static private char[]       m_alphabet                  = m_alphabetStr.toCharArray();
    /**
     * Maps a character's low byte to its 6-bit value. -1 marks characters that decoding ignores,
     * and that includes '=', which is never assigned a code.
     */
    static private byte[]       m_codes                     = new byte[256];
    static 
    {
        for (int i = 0; i < 256; i++)
            m_codes[i] = -1;
        for (int i = 'A'; i <= 'Z'; i++)
            m_codes[i] = (byte) m_alphabetStr.indexOf(i);
        for (int i = 'a'; i <= 'z'; i++)
            m_codes[i] = (byte) m_alphabetStr.indexOf(i);
        for (int i = '0'; i <= '9'; i++)
            m_codes[i] = (byte) m_alphabetStr.indexOf(i);
		// The loops cover only letters and digits, so the table's two other symbols get their
		// codes set here.
		m_codes['+'] = 62;
		m_codes['!'] = 56;
    }

    /**
     * 字节数组(明文)-->base64字符数组(密文)
     *
     * @param in
     * @return
     */
    static public char[] encode(byte[] in)
    {
        return encode(in, 0, in.length);
    }

    /**
     * 字节数组(明文)-->base64字符数组(密文)
     * 截取字节数组的某一段进行编码
     *
     * @param in
     * @param iOff   截取改动字节数组的开始索引
     * @param iLen   截取字节数组的长度
     * @return
     */
    static public char[] encode(byte[] in, int iOff, int iLen)
    {
        // Works on a copy of the slice, so an out-of-range iOff/iLen throws from arraycopy before
        // any output is built.
        byte[] inByte = new byte[iLen];
        System.arraycopy(in, iOff, inByte, 0, iLen);
        in = inByte;
        int iEnd = in.length;
        // Each started 3-byte group yields 4 chars; for example, 4 bytes give ((4+2)/3)*4 = 8.
        int oLen = ((in.length + 2) / 3) * 4;
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iEnd)
        {
            boolean hasThird = false;
            boolean hasSecond = false;
            // val collects up to 24 bits with the first byte highest. Bytes past the end stay
            // zero, so the 6-bit slices still line up.
            int val = (in[ip] & 0xff) << 8;
            if (ip + 1 < iEnd) {
                val |= in[ip + 1] & 0xff;
                hasSecond = true;
            }
            val <<= 8;
            if (ip + 2 < iEnd) {
                val |= in[ip + 2] & 0xff;
                hasThird = true;
            }
            // 缺少的字节用密码表第64位('=')补齐
            out[op + 3] = m_alphabet[hasThird ? (val & 0x3F) : 64];
            // The group is filled right to left, shifting 6 bits each time. In the 4-byte example
            // the last group holds one byte, so both hasSecond and hasThird are false and it ends
            // in two pad chars.
            val >>= 6;
            out[op + 2] = m_alphabet[hasSecond ? (val & 0x3F) : 64];
            val >>= 6;
            out[op + 1] = m_alphabet[val & 0x3F];
            val >>= 6;
            out[op] = m_alphabet[val & 0x3F];
            ip += 3;
            op += 4;
        }
        return out;
    }

    /**
     * base64字符数组(密文)-->字节数组(明文)
     *
     * @param in
     * @return
     */
    static public byte[] decode(char[] in) throws Exception
    {
        return decode(in, 0, in.length);
    }
    /**
     * 字符串的密文--》字节数组的明文
     * @param in
     * @return
     * @throws Exception
     */
    static public byte[] decode(String in) throws Exception
    {
    	// Null or empty input gives an empty byte array without reaching the char decoder.
    	if(in == null || "".equals(in)){
    		return "".getBytes();
    	}else{
    		return decode(in.toCharArray());
    	}
    }
    

    /**
     * 将base64字符数组的密文 转换成字节数组的明文
     *
     * @param in
     * @param iOff   字符数组第一个字符的开始索引
     * @param iLen   字符数组的长度
     * @return
     */
    static public byte[] decode(char[] in, int iOff, int iLen) throws Exception
    {
        char[] inChar = new char[iLen];
        System.arraycopy(in, iOff, inChar, 0, iLen);
        in = inChar;
        int validLen = in.length;
        // validLen counts table characters plus '='. Anything else, such as whitespace, is left
        // out of the size estimate.
        for (int i = 0; i < in.length; i++) {
			if (m_codes[in[i] & 0xff] < 0) {
				if(in[i] != '='){
					validLen--;
				}
			}
		}
        // Rounds up to whole 4-char groups. The backward scan then removes one byte for each
        // trailing '=' (at most two), stepping over ignored characters. For example, 8 valid chars
        // ending in '==' give 6 - 2 = 4 bytes.
        int oLen = ((validLen + 3) / 4) * 3;
        int padSeen = 0;
        for (int i = in.length - 1; i >= 0 && padSeen < 2; i--) {
			if (in[i] == '=') {
				oLen--;
				padSeen++;
			} else if (m_codes[in[i] & 0xff] >= 0) {
				break;
			}
		}
        byte[] out = new byte[oLen];
        int ip = 0;
        int op = 0;
        int i0 = 0;
        int ibuf = 0;
        int obitcount = 0;
        // Bits build up 6 at a time, and a byte is written once at least 8 are held. High bits
        // that shift out of the int were already written, so only the low bits matter.
        while (ip < in.length)
        {
        	i0 = m_codes[in[ip++] & 0xff];
        	if (i0 < 0) {
				continue;
			}
        	obitcount += 6;
        	ibuf = ibuf << 6 | i0;         
            if (obitcount >= 8) {         
                obitcount -= 8;         
                out[op++] = (byte) (ibuf >> obitcount & 0xff);         
            }         
        }
        return out;
    }
    
    /**
     * 除去base64编码中的空格和回车换行符
     * @param src
     * @return
     */
    public static String removeCRLFAndBlank(String src)
    {
    	// Only spaces, CR and LF are removed; tabs and other whitespace are kept.
    	StringBuffer sbResult = new StringBuffer();
    	char[] charArr = src.toCharArray();
    	for (int i = 0; i < charArr.length; i++) {
    		if (charArr[i] != ' ' && charArr[i] != '\r' && charArr[i] != '\n') {
    			sbResult.append(charArr[i]);
			}
		}
        return sbResult.toString();
    }

    /**
     * Prints the 8 chars that encode the 4 bytes of "1234". println(char[]) prints the characters
     * themselves.
     */
    public static void main(String[] arg) throws Exception
    {
        String a="1234";
        System.out.println(M_Base64.encode(a.getBytes()));
    }
    
	/**
	 * 过滤开头的${headStr}、回车换行和结尾的${endStr}后,base64字符数组(密文)-->字节数组(明文)
	 * @param headStr
	 * @param endStr
	 * @param in
	 * @return
	 * @throws Exception
	 */
	static public byte[] decode(String headStr, String endStr, char[] in) throws Exception
	{
		return decode(headStr, endStr, in, 0, in.length);
	}
	
    /**
     * Undoes the framed encode: it removes a leading headStr, then every CR and LF, then a
     * trailing endStr, and decodes what remains. CR/LF are dropped before the end check, so the
     * CRLF after endStr does not stop endStr from being stripped.
     */
    public static byte[] decode(String headStr, String endStr, char[] in, int iOff, int iLen) throws Exception {
    	String tempStr = null;
    	//过滤开头的字符串
    	tempStr = new String(in, iOff, iLen);
    	if (tempStr.startsWith(headStr)) {
			tempStr = tempStr.substring(headStr.length());
		}
    	
    	//去除回车,换行
    	byte[] inByte = tempStr.getBytes();
    	DataOutputStream outStream = null;
    	ByteArrayOutputStream out = new ByteArrayOutputStream();
    	outStream = new DataOutputStream(out);
    	for (int index = 0; index < inByte.length; index++) {
    		if (inByte[index] != CR && inByte[index] != LF) {
    			try {
    				// DataOutputStream declares IOException, but writing to a
    				// ByteArrayOutputStream does not throw it, so the catch stays empty.
    				outStream.writeByte(inByte[index]);
    			} catch (IOException e) {
    			}
			}
		}
    	inByte = out.toByteArray();
    	//去除结束字符串
    	tempStr = new String(inByte);
    	if (tempStr.endsWith(endStr)) {
    		tempStr = tempStr.substring(0, tempStr.length() - endStr.length());
    	}
    	
        return M_Base64.decode(tempStr.toCharArray());
    }
    
	/**
	 * 字节数组(明文)-》base64字符数组(转换成密文)
	 */
    static public char[] encode(String headStr, String endStr, byte[] in) {
		return encode(headStr, endStr, in, 0, in.length);
	}
    
    /**
     * 字节数组(明文)-->base64字符数组(密文)-->添加回车换行-->添加开头的字符串${headStr}和结束字符串${endStr}
     * @param in    明文
     * @param iOff          加密明文字节数组的开始索引
     * @param iLen          加密明文字节数组的长度
     * @return
     */
    static public char[] encode(String headStr, String endStr, byte[] in, int iOff, int iLen) {
    	// The output is headStr and CRLF, then the encoded chars in lines of 64, each followed by
    	// CRLF, then endStr and CRLF. For example, 100 bytes encode to 136 chars: two full lines
    	// and an 8-char last line.
    	char[] cur = null;
    	//暂指的是加密后获得的字符数组
		char[] temp = null;
		//在上面的字符数组temp中每隔64个字符换行,保存在buffer中
		StringBuffer buffer = null;
		int gruardPattern = 64;
		try {
			//先对指定的字节数组进行base64编码
			temp = encode(in, iOff, iLen);
			//1.setup the buffer
			buffer = new StringBuffer();
			buffer.append(headStr);
			buffer.append('\r');
			buffer.append('\n');
			
			//2.encode the arrays into buffer
			int loops = temp.length / gruardPattern;
			int index = 0;
			for (; index < loops; index++) {
				cur = new char[gruardPattern];
				System.arraycopy(temp, index * gruardPattern, cur, 0, gruardPattern);
				buffer.append(new String(cur));
				buffer.append('\r');
				buffer.append('\n');
			}
			
			// The remainder line gets a CRLF only when it is non-empty, so an exact multiple of 64
			// leaves no blank line before endStr.
			cur = new char[temp.length % gruardPattern];
			System.arraycopy(temp, index * gruardPattern, cur, 0, cur.length);
			buffer.append(new String(cur));
			if (cur.length != 0) {
				buffer.append('\r');
				buffer.append('\n');
			}
			buffer.append(endStr).append('\r').append('\n');
		} catch (Exception e) {
			return null;
		}
		return buffer.toString().toCharArray();
	} 
}
