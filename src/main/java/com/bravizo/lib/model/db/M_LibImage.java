package com.bravizo.lib.model.db;

import java.io.Serializable;

/**
 * A cover shown for a collection in the library: document name, image URL and document format.
 * Held in memory by M_Lib (not a table); Serializable because M_Lib is.
 */
public class M_LibImage implements Serializable {
	private String m_name;
	private String m_image;
	private String m_docformat;

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public String getM_image() {
		return m_image;
	}

	public void setM_image(String m_image) {
		this.m_image = m_image;
	}

	public String getM_docformat() {
		return m_docformat;
	}

	public void setM_docformat(String m_docformat) {
		this.m_docformat = m_docformat;
	}
}
