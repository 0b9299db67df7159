/*
 * String helpers for collapsing whitespace, checking for emptiness, matching a character whitelist
 * and testing each char for emoji.
 */
package com.bravizo.lib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M_StringUtils {

  /**
   * Null or empty input gives an empty string; each whitespace run becomes one space, e.g. "a \t\n
   * b" becomes "a b".
   */
  public static String m_replaceBlank(String str) {
      String dest = "";
      if (str!=null && str.length() > 0) {
          Pattern p = Pattern.compile("\\s+|\t+|\n+");
          Matcher m = p.matcher(str);
          dest = m.replaceAll(" ");
      }
      return dest;
  }
  
  public static String m_replaceBlank(String str, String replaceString) {
      String dest = "";
      if (str!=null && str.length() > 0) {
          Pattern p = Pattern.compile("\\s+|\t+|\n+");
          Matcher m = p.matcher(str);
          dest = m.replaceAll(replaceString);
      }
      return dest;
  }
	
	
	
  /**
   * Returns true at the first char outside m_isEmojiCharacter's ranges; surrogate halves fall
   * outside, so any character stored as a pair counts.
   */
  public static boolean m_containsEmoji(String source) {
      int len = source.length();
      for (int i = 0; i < len; i++) {
          char codePoint = source.charAt(i);
          if (!m_isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
              return true;
          }
      }
      return false;
  }
  
  /**
   * True if any char is not a CJK ideograph in 4E00–9FA5, an ASCII letter or a digit, e.g. "ab_1"
   * is true because of "_".
   */
  public static boolean m_isIllegalString(String str) {
  	String regex = "[^\\u4E00-\\u9FA5A-Za-z0-9]"; 
  	Pattern p = Pattern.compile(regex);
  	return p.matcher(str).find();
	}
	
	/**
	 * All whitespace is removed first, so "  \n" counts as empty, and null gives an empty string.
	 */
	public static boolean m_isEmptyString(String str){
		String t = m_replaceBlank(str, "");
		return (t == null || t.length() == 0);
	}
	
	/**
	 * Whitespace runs become one space here, so "   " yields " " and counts as not empty.
	 */
	public static boolean m_isNotEmptyString(String str){
		String t = m_replaceBlank(str);
		return (t != null && t.length() > 0);
	}
  

  /**
   * 判断是否是普通字符（返回false时视为Emoji）
   * 
   * @param codePoint 比较的单个字符
   */
  private static boolean m_isEmojiCharacter(char codePoint) {
      return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
              (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
              ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
              && (codePoint <= 0x10FFFF));
  }
}
