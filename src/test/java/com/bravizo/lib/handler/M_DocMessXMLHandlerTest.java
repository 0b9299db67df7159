/*
 * Parses a fixed srcDoc.xml string through a SAX reader that feeds M_DocMessXMLHandler, then
 * checks the M_DocSrcXML the handler built.
 */
package com.bravizo.lib.handler;

import static org.junit.Assert.assertEquals;

import com.bravizo.lib.model.docSrc.M_DocSrcXML;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * A document description (srcDoc.xml) is read the way M_SrcFileOperation.getSrcXml reads it: the
 * fields, the heads, and the pages whose h and p children are height and index.
 */
public class M_DocMessXMLHandlerTest {

	@Test
	public void readsTheDocumentDescription() throws Exception {
		// The inner h and p elements of each page share names with the head h and the page p, so
		// the page-two assertions tell whether they were read as height and index.
		String xml = "<doc><p_code>pc1</p_code><p_name>Name</p_name><p_pagecount>2</p_pagecount>"
				+ "<p_doc_format>PDF</p_doc_format><p_ebthost>http://h/</p_ebthost><p_struct>"
				+ "<h n=\"1\">1024</h>"
				+ "<p n=\"1\"><e>1</e><w>600</w><h>800</h><p>1</p><l>0</l></p>"
				+ "<p n=\"2\"><e>1</e><w>600</w><h>820</h><p>2</p><l>0</l></p>"
				+ "</p_struct></doc>";
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		M_DocMessXMLHandler handler = new M_DocMessXMLHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		// The result is read only after parse returns, once the handler has seen the closing tags.
		M_DocSrcXML doc = handler.m_getFeed();

		assertEquals("pc1", doc.getP_code());
		assertEquals(2, doc.getP_pagecount());
		assertEquals("PDF", doc.getP_doc_format());
		assertEquals(1024, doc.getP_struct().getHs().get(0).getContent());
		// Two, not four: the nested p elements must not count as pages.
		assertEquals(2, doc.getP_struct().getPs().size());
		assertEquals(820, doc.getP_struct().getPs().get(1).getH());
		assertEquals(2, doc.getP_struct().getPs().get(1).getP());
	}
}
