/*
 * Builds one M_DocSrcXML from SAX events: characters collect into m_text, each start tag clears
 * it, and endElement stores the trimmed text by element name. A p_struct opens a structure; inside
 * it an h element becomes a head and a p element becomes a page (m_pp) until it closes. While m_pp
 * is set, its children fill page fields and top-level names are not looked at. m_getFeed returns
 * null until startDocument has run.
 */
package com.bravizo.lib.handler;

import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_H;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.docSrc.M_P_struct;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the document description (srcDoc.xml): a doc element with the p_* fields as
 * child elements and a p_struct holding the heads (h n="..">size</h>) and the pages
 * (p n=".."> e w h p l </p>). Inside a page, h and p are the page's height and index.
 */
public class M_DocMessXMLHandler extends DefaultHandler {
	private M_DocSrcXML m_docSrcXML;
	private M_P_struct m_p_struct;
	private M_H m_h;
	private M_PP m_pp;
	private StringBuilder m_text = new StringBuilder();

	public M_DocSrcXML m_getFeed() {
		return m_docSrcXML;
	}

	@Override
	public void startDocument() throws SAXException {
		m_docSrcXML = new M_DocSrcXML();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Parsers that are not namespace aware leave localName empty, so the qualified name is
		// used instead.
		String name = localName == null || localName.length() == 0 ? qName : localName;
		// Clearing at every start tag leaves a parent element only the text after its last child.
		m_text.setLength(0);
		if ("p_struct".equals(name)) {
			m_p_struct = new M_P_struct();
		} else if (m_p_struct != null && m_pp == null) {
			if ("h".equals(name)) {
				m_h = new M_H();
				m_h.setN(attributes.getValue("n"));
			} else if ("p".equals(name)) {
				m_pp = new M_PP();
				m_pp.setN(attributes.getValue("n"));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		m_text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = localName == null || localName.length() == 0 ? qName : localName;
		String text = m_text.toString().trim();
		m_text.setLength(0);
		// Page children are matched first, so a page's h is its height, not a head.
		if (m_pp != null) {
			switch (name) {
				case "e":
					m_pp.setE(text);
					break;
				case "w":
					m_pp.setW(text);
					break;
				case "h":
					m_pp.setH(text);
					break;
				case "l":
					m_pp.setL(text);
					break;
				case "p":
					// The inner p is the page index; the outer p (with attribute n) closes with an
					// empty text after its children.
					if (text.length() > 0) {
						m_pp.setP(text);
					} else {
						m_p_struct.getPs().add(m_pp);
						m_pp = null;
					}
					break;
			}
			return;
		}
		// A head's text is its size; the head joins the structure's list when it closes.
		if (m_h != null && "h".equals(name)) {
			m_h.setContent(text);
			m_p_struct.getHs().add(m_h);
			m_h = null;
			return;
		}
		switch (name) {
			case "p_struct":
				// The structure reaches the model only when p_struct closes.
				m_docSrcXML.setP_struct(m_p_struct);
				m_p_struct = null;
				break;
			case "p_code":
				m_docSrcXML.setP_code(text);
				break;
			case "p_name":
				m_docSrcXML.setP_name(text);
				break;
			case "p_pagecount":
				m_docSrcXML.setP_pagecount(text);
				break;
			case "p_remain_page_count":
				m_docSrcXML.setP_remain_page_count(text);
				break;
			case "p_swfcount":
				m_docSrcXML.setP_swfcount(text);
				break;
			case "p_doc_format":
				m_docSrcXML.setP_doc_format(text);
				break;
			case "p_pic":
				m_docSrcXML.setP_pic(text);
				break;
			case "p_swf":
				m_docSrcXML.setP_swf(text);
				break;
			case "p_expire_time":
				m_docSrcXML.setP_expire_time(text);
				break;
			case "p_ebthost":
				m_docSrcXML.setP_ebthost(text);
				break;
			case "p_converted":
				m_docSrcXML.setP_converted(text);
				break;
			case "p_state":
				m_docSrcXML.setP_state(text);
				break;
			case "p_struct_if":
				m_docSrcXML.setP_struct_if(text);
				break;
			case "p_exist":
				m_docSrcXML.setP_exist(text);
				break;
			case "p_id":
				m_docSrcXML.setP_id(text);
				break;
			case "p_vip":
				m_docSrcXML.setM_p_vip(text);
				break;
			case "annotate_time":
				// An empty annotate_time leaves the model's value unchanged.
				if (text.length() > 0) {
					m_docSrcXML.setAnnotate_time(Long.parseLong(text));
				}
				break;
		}
	}
}
