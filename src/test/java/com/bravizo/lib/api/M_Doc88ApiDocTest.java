/*
 * Runs the document-side M_Doc88Api calls against the server from M_ApiTestBase and parses the
 * replies with the app's own parsers, so reply shapes and parsers are checked together. Searches
 * supply the p_id and p_code that later calls in the same test use. Tests that change data first
 * log in as the store's demo account. One test also walks the reader's page path by hand: it
 * fetches the Base64 XML info, parses it with M_DocMessXMLHandler and downloads one page image.
 */
package com.bravizo.lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.handler.M_DocMessXMLHandler;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.parser.M_BooklistJsonParser;
import com.bravizo.lib.parser.M_CategoryParser;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_Base64;
import com.bravizo.lib.util.ok.M_RequestParams;
import com.bravizo.server.M_Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/** Documents and pages, search, categories, uploads and my docs, the library shelf and booklists. */
@RunWith(RobolectricTestRunner.class)
public class M_Doc88ApiDocTest extends M_ApiTestBase {

    @Test
    public void searchInfoDescriptionAndPages() throws Exception {
        // A search hit carries the p_code under "id" and p_id apart. m_getDocInfo needs both and
        // echoes the p_code back.
        JSONArray found = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("TCP", "PDF", 1, cb)));
        JSONObject hit = found.getJSONObject(0);
        String pCode = hit.getString("id");
        assertEquals("网络协议概述", hit.getString("title"));
        String pId = hit.getString("p_id");
        assertEquals(pCode, json(cb -> M_Doc88Api.m_getDocInfo(pId, pCode, cb)).getString("p_code"));
        assertEquals(11, M_CategoryParser.m_getAllCategory(call(M_Doc88Api::m_getAllCategory)).size());

        // the reader's way: doc.php?act=info (M_Base64 XML), then getebt-<M_Base64("section-offset-length-code")>.ebt
        M_RequestParams params = new M_RequestParams();
        params.m_addBodyParameter("act", "info");
        params.m_addBodyParameter("p_code", pCode);
        // The info request goes through the shared OkHttp helper directly, because it has no
        // M_Doc88Api wrapper.
        String b64 = call(cb -> M_AppContext.getOkHttpUtils().m_getAsyn(M_AppContext.getWebRoot() + "doc.php", params, cb));
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        M_DocMessXMLHandler handler = new M_DocMessXMLHandler();
        reader.setContentHandler(handler);
        // The reply is M_Base64 text. Decoding it gives UTF-8 XML, which SAX feeds to the handler,
        // and the handler builds the M_DocSrcXML.
        reader.parse(new InputSource(new StringReader(new String(M_Base64.decode(b64), "UTF-8"))));
        M_DocSrcXML xml = handler.m_getFeed();
        assertEquals(4, xml.getP_pagecount());
        M_PP page = xml.getP_struct().getPs().get(0);
        // The page token is M_Base64 of section, offset, length and swf code joined by dashes. For
        // example, section 0, offset 0, length 1000 and code abc encode the string 0-0-1000-abc.
        String req = new String(M_Base64.encode((page.getE() + "-" + page.getP() + "-" + page.getL() + "-" + xml.getP_swf()).getBytes()));
        // The page is read from p_ebthost with a plain URL stream instead of the app's HTTP
        // client.
        byte[] png = new URL(xml.getP_ebthost() + "/getebt-" + req + ".ebt").openStream().readAllBytes();
        // The body must be exactly L bytes long. Its second byte is 'P', the start of the PNG
        // signature.
        assertEquals(page.getL(), png.length);
        assertEquals('P', png[1]);
    }

    @Test
    public void uploadThenMyDocsThenShare() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        File f = new File(M_AppContext.getAppctx().getCacheDir(), "notes.txt");
        Files.write(f.toPath(), "Upload test\nline two".getBytes("UTF-8"));
        // The upload key from m_get_upload_key must go to both the check and the upload. A check
        // type of 0 lets the upload proceed.
        String key = json(M_Doc88Api::m_get_upload_key).getString("uploadkey");
        assertEquals(0, json(cb -> M_Doc88Api.m_upload_doc_check(key, f.getPath(), cb)).getInt("type"));
        M_DocUpload up = new M_DocUpload();
        // Only the file path is set on the upload record, and upload result 0 returns the new
        // p_code.
        up.setM_file_path(f.getPath());
        JSONObject done = json(cb -> M_Doc88Api.m_upload_doc_file(key, up, cb, true));
        assertEquals(0, done.getInt("result"));

        List<M_Doc> priv = M_DocJsonParser.m_getMyDocList(call(cb -> M_Doc88Api.m_getPrivateDoc(1, 1, 1, cb)));
        assertEquals(done.getString("p_code"), priv.get(0).getP_code());
        // Without an edit, the title is the file name minus its extension.
        assertEquals("notes", priv.get(0).getTitle());
        String pId = priv.get(0).getP_id();
        // After the edit, the renamed doc is the first entry of the share list.
        assertEquals(1, json(cb -> M_Doc88Api.m_editDoc(pId, "", "Notes", "desc", "", "0", "31", true, cb)).getInt("result"));
        assertEquals("Notes", M_DocJsonParser.m_getMyDocList(call(cb -> M_Doc88Api.m_getShareDoc(1, 1, "all", cb))).get(0).getTitle());
        call(cb -> M_Doc88Api.m_deleteDoc(pId, cb));
        // Once deleted, the doc's p_id no longer appears anywhere in m_getMyDoc page 1.
        assertTrue(M_DocJsonParser.m_getMyDocList(call(cb -> M_Doc88Api.m_getMyDoc(1, 1, cb))).stream().noneMatch(d -> pId.equals(d.getP_id())));
    }

    @Test
    public void libraryFoldersAndShelf() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        String pId = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("Java", 1, cb))).getJSONObject(0).getString("p_id");
        String folder = json(cb -> M_Doc88Api.m_folder_addFolder("学习", cb)).getString("id");
        // A folder name containing a slash is refused: the reply holds an empty id.
        assertEquals("", json(cb -> M_Doc88Api.m_folder_addFolder("a/b", cb)).getString("id"));
        assertEquals(1, json(cb -> M_Doc88Api.m_folder_addDoc(pId, folder, cb)).getInt("result"));

        List<M_Lib> root = M_LibParser.m_getRootLibs(new JSONArray(call(cb -> M_Doc88Api.m_folder_docListNew("0", "20", "1", "0", cb))));
        // The new folder is the first root entry. It has type 1 and one image, from the single doc
        // just added.
        assertEquals("学习", root.get(0).getM_name());
        assertEquals(1, root.get(0).getM_type());
        assertEquals(1, root.get(0).getM_images().size());
        List<M_Lib> inside = M_LibParser.m_getFolderLibs(folder,
                new JSONArray(call(cb -> M_Doc88Api.m_folder_folderDocListNew(folder, "0", "20", "1", cb))));
        assertEquals(pId, inside.get(0).getM_p_id());

        // A shelf operation must raise the version above the one read before it. The reply's map
        // holds the id that the operation sent.
        int version = json(M_Doc88Api::m_getShelfVersion).getInt("data");
        JSONObject op = new JSONObject().put("o_type", 3).put("d_type", 1).put("id", "doc88_x").put("name", "新建");
        JSONObject res = json(cb -> M_Doc88Api.m_bookShelfOperation(new JSONArray().put(op).toString(), cb));
        assertTrue(res.getInt("version") > version);
        assertTrue(res.getJSONObject("map").has("doc88_x"));
    }

    @Test
    public void booklistsAndComments() throws Exception {
        login(M_Store.DEMO_LOGIN, M_Store.DEMO_PASSWORD);
        String pId = new JSONArray(call(cb -> M_Doc88Api.m_search_doc("散文", 1, cb))).getJSONObject(0).getString("p_id");
        // The booklist is created with password pw and the searched doc. Its owner reads the
        // detail with an empty password.
        assertEquals(1, json(cb -> M_Doc88Api.m_addBookList("我的书单", "d", "2", "22", "pw", pId, cb)).getInt("result"));
        List<M_Booklist> mine = M_BooklistJsonParser.m_getBooklists(call(cb -> M_Doc88Api.m_myBookList("1", cb)));
        assertEquals("我的书单", mine.get(0).getM_title());
        String bookId = mine.get(0).getM_book_id();
        assertEquals(1, new JSONArray(call(cb -> M_Doc88Api.m_bookDetail(bookId, bookId, "", cb))).length());

        // register makes other1 the current user. For other1, m_bookDetailTop with an empty
        // password yields result 0, while m_bookDetail with pw still lists the one document.
        M_Doc88ApiAccountTest.register("other1", "secret1");
        assertEquals(0, json(cb -> M_Doc88Api.m_bookDetailTop(bookId, bookId, "", cb)).getInt("result"));
        assertEquals(1, new JSONArray(call(cb -> M_Doc88Api.m_bookDetail(bookId, bookId, "pw", cb))).length());
        assertEquals(1, json(cb -> M_Doc88Api.m_send_comment(pId, "2", "好文", cb)).getInt("result"));
        // The comment just posted by other1 is the first one listed for the doc.
        assertEquals("好文", new JSONArray(call(cb -> M_Doc88Api.m_get_comments(pId, cb))).getJSONObject(0).getString("message_content"));
    }
}
