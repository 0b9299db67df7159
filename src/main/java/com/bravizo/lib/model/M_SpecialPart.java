/*
 * Groups a titled list of documents with the fields of its "more" link.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_Doc;

import java.util.List;

public class M_SpecialPart {
	public String m_title;
	public String m_more_url;
	public String m_more_type;
	public String m_more_booklist_id;
	public List<M_Doc> m_docs;
}
