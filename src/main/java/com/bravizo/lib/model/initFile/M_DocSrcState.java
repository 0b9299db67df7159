/*
 * Holds status arrays for the heads and pages of one source, plus a code string and two size
 * arrays. The string setters parse a comma list into a fresh array. The index setters change one
 * element of an array that is already set. toString writes the head array and the page array back
 * as two comma lists, joined by ";" and a newline.
 */
package com.bravizo.lib.model.initFile;

/**
 * 某个来源章节状态
 * 
 */
public class M_DocSrcState {
	private String m_p_code;
	private int[] m_isHeadOk;
	private int[] m_isPageOk;
	private int[] m_page_file_size;
    private int[] m_head_file_size;

	public int[] getIsHeadOk() {
		return m_isHeadOk;
	}
	public void setIsHeadOk(int[] m_isHeadOk) {
		this.m_isHeadOk = m_isHeadOk;
	}
	/**
	 * The array must already be set by another setter, and index must lie in 0..length-1, or the
	 * write throws.
	 */
	public void setIsHeadOk(int index,int val) {
		this.m_isHeadOk[index] = val;
	}
	public void setIsHeadOk(String m_isHeadOk) {
		// Only the whole string is trimmed, so "1,0,2" gives {1,0,2} but "1, 0" throws
		// NumberFormatException on " 0"; an empty string splits to one empty part and also throws.
		String []parts = m_isHeadOk.trim().split(",");
		this.m_isHeadOk = new int[parts.length];
		for(int i=0;i<this.m_isHeadOk.length;i++) {
			this.m_isHeadOk[i] = Integer.parseInt(parts[i]);
		}
	}
	public int[] getIsPageOk() {
		return m_isPageOk;
	}
	public void setIsPageOk(int[] m_isPageOk) {
		this.m_isPageOk = m_isPageOk;
	}
	public void setIsPageOk(int index,int val) {
		this.m_isPageOk[index] = val;
	}
	public void setIsPageOk(String m_isPageOk) {
		String[] parts = m_isPageOk.trim().split(",");
		this.m_isPageOk = new int[parts.length];
		for(int i=0;i<this.m_isPageOk.length;i++) {
			this.m_isPageOk[i] = Integer.parseInt(parts[i]);
		}
	}
	@Override
	public String toString() {
		// Both arrays must be set before this runs, since their length is read without a null
		// check.
		String m_isPageOkStr = "";
		String m_isHeadOkStr = "" ;
		for(int i=0;i<this.m_isHeadOk.length;i++) {
			if(m_isHeadOkStr.length()>0) {
				m_isHeadOkStr += ",";
			}
			// Any element equal to 1 is written as 0 and every other value as its own number, so
			// {1,2,0} prints "0,2,0".
			if(this.m_isHeadOk[i]==1 ) {
				m_isHeadOkStr+="0";
			}
			else {
				m_isHeadOkStr+=""+this.m_isHeadOk[i] ;
			}
		}
		for(int i=0;i<this.m_isPageOk.length;i++) {
			if(m_isPageOkStr.length()>0) {
				m_isPageOkStr += ",";
			}
			if(this.m_isPageOk[i]==1 ) {
				m_isPageOkStr+="0";
			}
			else
			{
				m_isPageOkStr+=""+this.m_isPageOk[i];
			}
		}
		// Example: head {1,2} and page {0} give "0,2;\n0".
		return m_isHeadOkStr+";\n"+m_isPageOkStr; 
	}
	public String getP_code() {
		return m_p_code;
	}
	public void setP_code(String m_p_code) {
		this.m_p_code = m_p_code;
	}
	public int[] getM_page_file_size() {
		return m_page_file_size;
	}
	public void setM_page_file_size(int[] m_page_file_size) {
		this.m_page_file_size = m_page_file_size;
	}
	public int[] getM_head_file_size() {
		return m_head_file_size;
	}
	public void setM_head_file_size(int[] m_head_file_size) {
		this.m_head_file_size = m_head_file_size;
	}
}
