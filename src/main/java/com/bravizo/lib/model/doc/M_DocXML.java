package com.bravizo.lib.model.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * The doc.ybs description the reader core opens: a doc element holding one subdoc element per
 * head file, each listing its pages (see M_Subdoc and M_Pages).
 */
public class M_DocXML {
	private List<M_Subdoc> m_subdocs = new ArrayList<M_Subdoc>();

	public List<M_Subdoc> getSubdocs() {
		return m_subdocs;
	}

	public String toString() {
		String subdoc = "";
		for (M_Subdoc temp : m_subdocs) {
			subdoc += temp.toString();
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc>\n" + subdoc + "</doc>\n";
	}
}
