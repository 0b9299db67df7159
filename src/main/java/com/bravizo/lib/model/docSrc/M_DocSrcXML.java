/*
 * Mutable description of one source document: its code, name, page and swf counts, format, pic and
 * swf values, expiry, host, state strings, and an M_P_struct holding its heading and page lists.
 * The count fields have both int setters and String setters, and the String ones parse the text
 * with Integer.parseInt. toString writes the fields as child elements of a doc element and then
 * appends the struct's own markup.
 */
package com.bravizo.lib.model.docSrc;

public class M_DocSrcXML {
	private String m_p_code;
	private String m_p_name;
	/**
	 * The three counts stay at 0 until a setter is called.
	 */
	private int m_p_pagecount;
	private int m_p_remain_page_count;
	private int m_p_swfcount;
	private String m_p_doc_format;
	private String m_p_pic;
	private String m_p_swf;
	private String m_p_expire_time;
	private String m_p_ebthost;
	private String m_p_converted;
	private String m_p_state;
	private String m_p_struct_if;
	private String m_p_exist;
	private String m_p_id;
	private String m_p_vip;
	private M_P_struct m_p_struct;
	/**
	 * A primitive long that defaults to 0 but is exposed through a boxed Long getter and setter;
	 * passing null to the setter throws NullPointerException on unboxing.
	 */
	private long annotate_time = 0;

	public Long getAnnotate_time() {
		return annotate_time;
	}

	public void setAnnotate_time(Long annotate_time) {
		this.annotate_time = annotate_time;
	}

	public String getP_code() {
		return m_p_code;
	}

	public void setP_code(String p_code) {
		this.m_p_code = p_code;
	}

	public String getP_name() {
		return m_p_name;
	}

	public void setP_name(String p_name) {
		this.m_p_name = p_name;
	}

	public int getP_pagecount() {
		return m_p_pagecount;
	}

	public void setP_pagecount(int p_pagecount) {
		this.m_p_pagecount = p_pagecount;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such as
	 * "12a", and the old count stays in place.
	 */
	public void setP_pagecount(String p_pagecount) {
		this.m_p_pagecount = Integer.parseInt(p_pagecount);
	}

	public int getP_swfcount() {
		return m_p_swfcount;
	}

	public void setP_swfcount(int p_swfcount) {
		this.m_p_swfcount = p_swfcount;
	}

	/**
	 * Follows the same parsing rule: "7" stores 7, while "7.0" throws NumberFormatException.
	 */
	public void setP_swfcount(String p_swfcount) {
		this.m_p_swfcount = Integer.parseInt(p_swfcount);
	}

	public String getP_doc_format() {
		return m_p_doc_format;
	}

	public void setP_doc_format(String p_doc_format) {
		this.m_p_doc_format = p_doc_format;
	}

	public String getP_pic() {
		return m_p_pic;
	}

	public void setP_pic(String p_pic) {
		this.m_p_pic = p_pic;
	}

	public String getP_swf() {
		return m_p_swf;
	}

	public void setP_swf(String p_swf) {
		this.m_p_swf = p_swf;
	}

	public String getP_expire_time() {
		return m_p_expire_time;
	}

	public void setP_expire_time(String p_expire_time) {
		this.m_p_expire_time = p_expire_time;
	}

	public String getP_ebthost() {
		return m_p_ebthost;
	}

	public void setP_ebthost(String p_ebthost) {
		this.m_p_ebthost = p_ebthost;
	}

	public M_P_struct getP_struct() {
		return m_p_struct;
	}

	public void setP_struct(M_P_struct p_struct) {
		this.m_p_struct = p_struct;
	}

	/**
	 * Elements come out in a fixed order, p_code then p_converted then the remaining fields, with
	 * the struct last. m_p_struct must be non-null because its toString is called directly, and
	 * null String fields print as null.
	 */
	public String toString() {
		String res = "";
		res += "<doc>\n";
		res += "	<p_code>" + m_p_code + "</p_code>\n";
		res += "	<p_converted>" + m_p_converted + "</p_converted>\n";
		res += "	<p_name>" + m_p_name + "</p_name>\n";
		res += "	<p_pagecount>" + m_p_pagecount + "</p_pagecount>\n";
		res += "	<p_swfcount>" + m_p_swfcount + "</p_swfcount>\n";
		res += "	<p_doc_format>" + m_p_doc_format + "</p_doc_format>\n";
		res += "	<p_pic>" + m_p_pic + "</p_pic>\n";
		res += "	<p_swf>" + m_p_swf + "</p_swf>\n";
		res += "	<p_expire_time>" + m_p_expire_time + "</p_expire_time>\n";
		res += "	<p_ebthost>" + m_p_ebthost + "</p_ebthost>\n";
		res += m_p_struct.toString();
		res += "</doc>";
		return res;
	}

	public String getP_converted() {
		return m_p_converted;
	}

	public void setP_converted(String p_converted) {
		this.m_p_converted = p_converted;
	}

	public int getP_remain_page_count() {
		return m_p_remain_page_count;
	}

	public void setP_remain_page_count(int p_remain_page_count) {
		this.m_p_remain_page_count = p_remain_page_count;
	}

	/**
	 * "-3" parses to -3, since no range check is made, and non-numeric text throws
	 * NumberFormatException.
	 */
	public void setP_remain_page_count(String p_remain_page_count) {
		this.m_p_remain_page_count = Integer.parseInt(p_remain_page_count);
	}

	public String getP_state() {
		return m_p_state;
	}

	public void setP_state(String p_state) {
		this.m_p_state = p_state;
	}

	public String getP_struct_if() {
		return m_p_struct_if;
	}

	public void setP_struct_if(String p_struct_if) {
		this.m_p_struct_if = p_struct_if;
	}

	public String getP_exist() {
		return m_p_exist;
	}

	public void setP_exist(String p_exist) {
		this.m_p_exist = p_exist;
	}

	public String getP_id() {
		return m_p_id;
	}

	public void setP_id(String p_id) {
		this.m_p_id = p_id;
	}

	public String getM_p_vip() {
		return m_p_vip;
	}

	public void setM_p_vip(String m_p_vip) {
		this.m_p_vip = m_p_vip;
	}

}
