/*
 * Bean for a titled group of suggested documents with an icon and a category id, exposed only
 * through getters and setters.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_Doc;

import java.util.List;

public class M_SuggestDocs {
	private String m_title;
	private List<M_Doc> m_docs;
	private String m_icon;
	private String m_category_id;

	/**
	 * Returns the stored list itself, not a copy, so changes made through it are seen by every
	 * holder of this object.
	 */
	public List<M_Doc> getM_docs() {
		return m_docs;
	}
	public void setM_docs(List<M_Doc> m_docs) {
		this.m_docs = m_docs;
	}
	public String getM_title() {
		return m_title;
	}
	public void setM_title(String m_title) {
		this.m_title = m_title;
	}
	public String getM_icon() {
		return m_icon;
	}
	public void setM_icon(String m_icon) {
		this.m_icon = m_icon;
	}
	public String getM_category_id() {
		return m_category_id;
	}
	public void setM_category_id(String m_category_id) {
		this.m_category_id = m_category_id;
	}
}
