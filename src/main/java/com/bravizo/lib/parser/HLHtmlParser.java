/*
 * Splits text with red span tags into ordered highlighted and plain pieces. The regex finds each
 * span and keeps its inner text as a highlighted item. A second pass puts the plain text before
 * each match in front of it, and a last step adds any trailing plain text. HLString.toString joins
 * the pieces, giving the text without those tags.
 */
package com.bravizo.lib.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 这里用来解析包含html标签的字段
 * 
 * 
 */
public class HLHtmlParser {

	public static HLString parse(String source) {
		// Matches only this exact style attribute; (.*?) stops at the first closing tag, and
		// without DOTALL a span whose content has a line break is not matched.
		String rgx = "<span style=\"color:#c60a00\">(.*?)<\\/span>";
		Pattern pattern = Pattern
				.compile(rgx);
		Matcher matcher = pattern.matcher(source);
		List<HLString.Item> hllist = new ArrayList<HLString.Item>();
		HLString hstr = new HLString();
		while (matcher.find()) {
			matcher.group(1);
			HLString.Item item = new HLString.Item();
			// start and end span the whole tag in source, not just the content, so the plain gaps
			// are cut between tags.
			item.start = matcher.start();
			item.end = matcher.end();
			item.content = matcher.group(1);
			item.isHL = true;
			hllist.add(item);
		}
		// Example: "ab<span…>cd</span>ef" yields plain "ab", highlighted "cd", plain "ef".
		for (int i = 0; i < hllist.size(); i++) {
			HLString.Item p = hllist.get(i);
			if (p.start > 0) {// 前面有空内容即没有被高亮前字符串
				// When two spans touch, preItem.end equals p.start and an empty plain item is
				// added.
				if (i > 0) {// 前面有被高亮字符串
					HLString.Item preItem = hllist.get(i - 1);
					HLString.Item item = new HLString.Item();
					item.start = preItem.end;
					item.end = p.start;
					item.content = source.substring(item.start, item.end);
					item.isHL = false;
					hstr.m_items.add(item);
				} else {
					HLString.Item item = new HLString.Item();
					item.start = 0;
					item.end = p.start;
					item.content = source.substring(item.start, item.end);
					item.isHL = false;
					hstr.m_items.add(item);
				}
			}
			hstr.m_items.add(p);
		}
		// Text with no spans gives an empty list here, so toString returns "" rather than the
		// source.
		if (hstr.m_items.size() > 0) {
			HLString.Item lastItem = hstr.m_items.get(hstr.m_items.size() - 1);
			if (lastItem.end < source.length()) {// 字符串后部还有未高亮的字串
				HLString.Item item = new HLString.Item();
				item.start = lastItem.end;
				item.end = source.length();
				item.content = source.substring(item.start, item.end);
				item.isHL = false;
				hstr.m_items.add(item);
			}
		}
		return hstr;
	}

	public static class HLString {
		public List<Item> m_items = new ArrayList<HLHtmlParser.HLString.Item>();

		public static class Item {
			public int start;
			public int end;
			public String content;
			public boolean isHL = false;
		}

		@Override
		public String toString() {
			StringBuffer sBuffer = new StringBuffer();
			for (Item p : m_items) {
				sBuffer.append(p.content);
			}
			return sBuffer.toString();
		}
	}
}
