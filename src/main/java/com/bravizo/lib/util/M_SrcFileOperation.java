/*
 * Fetches a document's encoded description file, decodes and parses it, builds a page-layout file
 * (doc.ybs) from it, and downloads the document's head and page data files, resuming partial ones.
 * Every file lives in one cache folder per p_code under the app's save path. Network callbacks
 * post integer-coded Messages to a main-looper Handler, which turns them into SrcCallback states,
 * so the whole document-info step finishes on the main thread. A caller first runs
 * downloadDocSrcXML, waits for DOWNDOCINFO, then requests head and page files, passing an
 * M_DocSrcState whose per-file flag and size arrays these methods update and persist.
 */
package com.bravizo.lib.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.handler.M_DocMessXMLHandler;
import com.bravizo.lib.model.doc.M_DocXML;
import com.bravizo.lib.model.doc.M_Pages;
import com.bravizo.lib.model.doc.M_Subdoc;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.initFile.M_DocSrcState;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.lib.util.ok.M_RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Call;
import okhttp3.Request;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 描述文件操作总线
 */
public class M_SrcFileOperation {
    // 获取文档信息
    private static final int DOWNDOCINFO_OK = 1;
    /**
     * Message codes shared by the download methods and the Handler; each maps to one State in
     * handleMessage, and they only need to differ from each other.
     */
    private static final int DOWNHEAD_OK = 2;
    private static final int DOWNPAGE_OK = 3;
    private static final int DOWNHEAD_FALSE = 4;
    private static final int DOWNPAGE_FALSE = 5;
    private static final int DOWN_FALSE = 6;

    /**
     * Sent as the file_id body parameter by both downloadDocSrcXML overloads, but only when set
     * and non-empty; m_setFileId must run before a download for it to be included.
     */
    String m_file_id = null;

    /**
     * Receives every State; the Handler exists only when this is non-null, yet several paths call
     * it directly without checking.
     */
    private SrcCallback m_callback;

    /**
     * The first constructor creates its own service instance, while the second takes the one
     * shared through M_AppContext.
     */
    private M_FileService m_fileService;
    private M_OkHttpUtils m_httpUtils;
    /**
     * Created only when a callback is passed, so every download method here, which posts to it,
     * needs a non-null callback.
     */
    public Handler m_handler;
    /**
     * Holds the Calls returned by m_getAsyn in the single-argument downloadDocSrcXML so that
     * stopDownAll can cancel them; entries are never removed.
     */
    private List<Call> m_call_list = new ArrayList<>();

    /**
     * Uses the app-wide http utils and a new file service; its handler treats a missing doc.ybs or
     * srcDoc.xml as needing a rebuild.
     */
    public M_SrcFileOperation(SrcCallback callback) {
        this.m_fileService = new M_FileService();
        this.m_callback = callback;
        m_httpUtils = M_AppContext.getOkHttpUtils();
        if (m_callback != null) {
            // Bound to the main looper, so decoding, parsing and writing doc.ybs in the
            // DOWNDOCINFO_OK case, and every callback, run on the UI thread whatever thread posted
            // the message.
            m_handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DOWNDOCINFO_OK: // 获取文档信息
                            String p_code = msg.getData().getString("p_code");
                            File doc_file = new File(M_AppContext.getSavePath() + File.separator + "doc88" +
                                    File.separator + "cache" + File.separator + p_code + File.separator + "doc.ybs");
                            File src_file = new File(M_AppContext.getSavePath() + File.separator + "doc88" +
                                    File.separator + "cache" + File.separator + p_code + File.separator + "srcDoc.xml");
                            // If either file is absent the info step is rebuilt from src.xml:
                            // decode to srcDoc.xml, parse it, then write doc.ybs. This order
                            // matters because getSrcXml reads the decoded file that decodeSrcXml
                            // writes.
                            if (!(doc_file.exists() && src_file.exists())) {
                                decodeSrcXml(p_code);
                                M_DocSrcXML d_src_xml = getSrcXml(p_code);
                                toDocXML(p_code, d_src_xml);
                            }
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNDOCINFO, -1);
                            }
                            break;
                        case DOWNHEAD_OK:
                            p_code = msg.getData().getString("p_code");
                            // Bundle.getInt returns 0 when no "page" key was put, so a sender that
                            // omits it yields index -1 below.
                            int page = msg.getData().getInt("page");
                            if (m_callback != null) {
                                // Converts the 1-based page number to a zero-based index, e.g.
                                // page 3 is reported as index 2.
                                m_callback.srcCallback(p_code, State.DOWNHEAD, page - 1);
                            }
                            break;
                        case DOWNPAGE_OK:
                            p_code = msg.getData().getString("p_code");
                            page = msg.getData().getInt("page");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNPAGE, page - 1);
                            }
                            break;
                        // The failure cases carry no page, so the callback always gets index -1
                        // for them.
                        case DOWNHEAD_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADHEADFALSE, -1);
                            }
                            break;
                        case DOWNPAGE_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADPAGEFALSE, -1);
                            }
                            break;
                        case DOWN_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADFALSE, -1);
                            }
                            break;
                    }

                }
            };
        }

    }

    /**
     * Takes the http utils from the caller and the shared file service; its handler checks only
     * doc.ybs and reports failure when the layout cannot be built.
     */
    public M_SrcFileOperation(SrcCallback callback, M_OkHttpUtils httpUtils) {
        this.m_fileService = M_AppContext.getM_fileService();
        this.m_callback = callback;
        this.m_httpUtils = httpUtils;
        if (m_callback != null) {
            m_handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DOWNDOCINFO_OK: // 获取文档信息
                            String p_code = msg.getData().getString("p_code");
                            File doc_file = new File(M_AppContext.getSavePath() + File.separator + "doc88" +
                                    File.separator + "cache" + File.separator + p_code + File.separator + "doc.ybs");
                            // A present doc.ybs skips decoding entirely, even if srcDoc.xml is
                            // missing, unlike the first constructor's check.
                            if (!doc_file.exists()) {
                                decodeSrcXml(p_code);
                                M_DocSrcXML d_src_xml = getSrcXml(p_code);
                                M_DocXML doc = toDocXML(p_code, d_src_xml);
                                if (doc == null) {
                                    if (m_callback != null) {
                                        m_callback.srcCallback(p_code, State.DOWNLOADFALSE, -1);
                                    }
                                    break;
                                }
                            }
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNDOCINFO, -1);
                            }
                            break;
                        case DOWNHEAD_OK:
                            p_code = msg.getData().getString("p_code");
                            int page = msg.getData().getInt("page");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNHEAD, page - 1);
                            }
                            break;
                        case DOWNPAGE_OK:
                            p_code = msg.getData().getString("p_code");
                            page = msg.getData().getInt("page");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNPAGE, page - 1);
                            }
                            break;
                        case DOWNHEAD_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADHEADFALSE, -1);
                            }
                            break;
                        case DOWNPAGE_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADPAGEFALSE, -1);
                            }
                            break;
                        case DOWN_FALSE:
                            p_code = msg.getData().getString("p_code");
                            if (m_callback != null) {
                                m_callback.srcCallback(p_code, State.DOWNLOADFALSE, -1);
                            }
                            break;
                    }

                }
            };
        }

    }

    /**
     * Stored for the next description download; it has no effect on downloads already started.
     */
    public void m_setFileId(String file_id) {
        this.m_file_id = file_id;
    }

    /**
     * File.exists, so this answers true for a directory as well as a file at that path.
     */
    public boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * description: 下载描述文件，下载完成后在回调中解码并生成doc.ybs文件
     */
    public void downloadDocSrcXML(final String p_code) {
        M_ZLog.log("开始执行");
        // A Toast state with index -1 marks a network that is up but not Wi-Fi; index 0 is used
        // further down when there is no network at all.
        if (M_BaseUtil.isNetworkAvailable() && !M_AppContext.isWifiConnected()) {
            m_callback.srcCallback(p_code, State.Toast, -1);
        }
        M_ZLog.costCount(M_ZLog.getLineInfo());

        //描述文件不存在或为空则从网络下载描述文件
        File src_file = new File(M_AppContext.getSavePath() +
                File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + "srcDoc.xml");
        File p = new File(M_AppContext.getSavePath() +
                File.separator + "doc88" + File.separator + "cache" + File.separator + p_code);
        // The test is on the decoded srcDoc.xml, not on the downloaded src.xml, so an existing
        // src.xml that was never decoded still triggers a fresh download.
        if (!src_file.exists() || src_file.length() <= 0) {
            M_ZLog.log("从" + M_AppContext.getWebRoot() + "doc.php?act=info&p_code=" + p_code + "下载描述文件");
            final M_RequestParams params = new M_RequestParams();
            // The current user's token is sent with every description request; getM_user must not
            // be null here.
            params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
            if (m_file_id != null && m_file_id.length() > 0) {
                params.m_addBodyParameter("file_id", m_file_id);
            }
            // makeFileDir is given a full target file path here, as at each of its calls in this
            // class, before anything is saved under that folder.
            M_FileService.makeFileDir(M_AppContext.getSavePath() +
                    File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + "src.xml");
            // Offline, nothing is requested and no failure message is posted; only the Toast state
            // with index 0 reaches the callback.
            if (!M_BaseUtil.isNetworkAvailable()) {
                m_callback.srcCallback(p_code, State.Toast, 0);
            } else {
                params.m_addBodyParameter("act", "info");
                params.m_addBodyParameter("p_code", p_code);
                // Asynchronous request with act, p_code and the optional ids as body parameters;
                // the raw response text is the encoded description, saved unchanged as src.xml.
                Call c = m_httpUtils.m_getAsyn(M_AppContext.getWebRoot() + "doc.php", params, new M_RequestCallBack<String>() {

                    @Override
                    public void onSuccess(String t) {
                        m_fileService.saveToWhere(M_AppContext.getSavePath() + File.separator + "doc88" +
                                File.separator + "cache" + File.separator + p_code + File.separator + "src.xml", t);
                        Message msg = Message.obtain();
                        msg.what = DOWNDOCINFO_OK;
                        Bundle b = new Bundle();
                        b.putString("p_code", p_code);
                        msg.setData(b);
                        // Decoding is left to the Handler, so the network thread only writes
                        // src.xml and signals DOWNDOCINFO_OK.
                        m_handler.sendMessage(msg);
                        M_ZLog.log("描述文件下载完毕");
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // Only when the network is gone does a failure reach the callback, as
                        // Toast index 0 and then DOWNLOADFALSE; with a working network a toast is
                        // shown and no State is sent.
                        if (!M_BaseUtil.isNetworkAvailable()) {
                            m_callback.srcCallback(p_code, State.Toast, 0);
                            Message msg = Message.obtain();
                            msg.what = DOWN_FALSE;
                            Bundle b = new Bundle();
                            b.putString("p_code", p_code);
                            msg.setData(b);
                            m_handler.sendMessage(msg);
                        } else {
                            M_Toast.showToast(M_AppContext.getAppctx(), "文档未完成转码或删除", 1);
                        }
                        M_ZLog.log(e.toString());
                    }
                });
                // Kept so stopDownAll can cancel the pending request.
                m_call_list.add(c);
                M_ZLog.log("下载描述文件进程已启动");
            }
        } else {
            M_ZLog.log(p_code + "描述文件已存在，跳过下载");
            File doc_file = new File(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache"
                    + File.separator + p_code + File.separator + "doc.ybs");
            // Cached srcDoc.xml but no layout file: rebuild doc.ybs now, on the calling thread. A
            // null result means the cached XML did not parse, so the whole p_code folder and the
            // state cache are wiped and the method calls itself; with srcDoc.xml gone that call
            // takes the download branch, so it recurses once.
            if (!doc_file.exists()) {
                M_DocSrcXML d_src_xml = getSrcXml(p_code);
                M_DocXML doc = toDocXML(p_code, d_src_xml);
                if (doc == null) {
                    src_file.delete();
                    if (p.exists()) {
                        M_FileService.delete(p);
                    }
                    M_DocSrcStateUtil.clearCache();
                    downloadDocSrcXML(p_code);
                    return;
                }
            }
            //描述文件的状态如果为未转码，则重新下载
            if ("0".equals(this.getSrcXml(p_code).getP_converted())) {
                // A p_converted value of "0" means the cached description is thrown away and
                // fetched again, after RemoveCache tells the callback; each getSrcXml call here
                // parses srcDoc.xml again from disk.
                M_ZLog.log("xml content" + getSrcXml(p_code).toString());
                src_file.delete();
                if (p.exists()) {
                    M_FileService.delete(p);
                }
                M_DocSrcStateUtil.clearCache();
                M_ZLog.log("converted 为0，重新下载");
                m_callback.srcCallback(p_code, State.RemoveCache, -1);
                downloadDocSrcXML(p_code);
            } else {
                M_ZLog.log("xml content" + getSrcXml(p_code).toString());
                // The cached description is usable, so the same DOWNDOCINFO_OK path as a fresh
                // download is taken; the Handler then finds doc.ybs present and only reports
                // DOWNDOCINFO.
                Message msg = new Message();
                msg.what = DOWNDOCINFO_OK;
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                m_handler.sendMessage(msg);
            }
        }
    }

    /**
     * description: 下载描述文件，下载完成后在回调中解码并生成doc.ybs文件
     */
    public void downloadDocSrcXML(final String p_code, String m_book_id, String m_password) {
        M_ZLog.log("开始执行");
        if (M_BaseUtil.isNetworkAvailable() && !M_AppContext.isWifiConnected()) {
            m_callback.srcCallback(p_code, State.Toast, -1);
        }
        M_ZLog.costCount(M_ZLog.getLineInfo());
        //描述文件不存在或为空则从网络下载描述文件
        File src_file = new File(M_AppContext.getSavePath() +
                File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + "srcDoc.xml");
        //是否需要删除的文件夹
        File p = new File(M_AppContext.getSavePath() +
                File.separator + "doc88" + File.separator + "cache" + File.separator + p_code);
        // Same flow as the single-argument overload, but the request runs on a new thread via
        // download, which streams the response straight into src.xml, and book_id and password are
        // added when non-empty.
        if (!src_file.exists() || src_file.length() <= 0) {
            M_ZLog.log("从" + M_AppContext.getWebRoot() + "doc.php?act=info&p_code=" + p_code + "下载描述文件");

            //在子线程中下载描述文件
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // act and p_code travel in the URL query here instead of the body; nothing
                    // from this request is added to m_call_list.
                    final M_RequestParams params = new M_RequestParams();
                    params.m_addBodyParameter("tokenId", M_AppContext.getM_user().getTokenid());
                    if (m_book_id != null && m_book_id.length() > 0) {
                        params.m_addBodyParameter("book_id", m_book_id);
                    }
                    if (m_password != null && m_password.length() > 0) {
                        params.m_addBodyParameter("password", m_password);
                    }
                    if (m_file_id != null && m_file_id.length() > 0) {
                        params.m_addBodyParameter("file_id", m_file_id);
                    }
                    M_FileService.makeFileDir(M_AppContext.getSavePath() +
                            File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + "src.xml");
                    // The target is the p_code folder plus "src.xml", the same file the Handler's
                    // decode step reads.
                    m_httpUtils.download(M_AppContext.getWebRoot() + "doc.php?act=info&p_code=" + p_code, M_AppContext.getSavePath() +
                            File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator, "src.xml", params, new M_RequestCallBack<File>() {
                        @Override
                        public void onSuccess(File t) {
                            Message msg = Message.obtain();
                            msg.what = DOWNDOCINFO_OK;
                            Bundle b = new Bundle();
                            b.putString("p_code", p_code);
                            msg.setData(b);
                            m_handler.sendMessage(msg);
                            M_ZLog.log("描述文件下载完毕");
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {
                            // Unlike the single-argument version, no DOWN_FALSE message is posted
                            // on failure; the callback only gets Toast index 0 when offline.
                            if (!M_BaseUtil.isNetworkAvailable()) {
                                m_callback.srcCallback(p_code, State.Toast, 0);
                            } else {
                                M_Toast.showToast(M_AppContext.getAppctx(), "文档未完成转码或删除", 1);
                            }
                            M_ZLog.log(e.toString());
                        }
                    });
                }
            }).start();

            M_ZLog.log("下载描述文件进程已启动");
        } else {
            M_ZLog.log(p_code + "描述文件已存在，跳过下载");
            File doc_file = new File(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache"
                    + File.separator + p_code + File.separator + "doc.ybs");
            // Rebuild and recovery mirror the other overload; the retry passes book_id and
            // password along so the fresh request carries them.
            if (!doc_file.exists()) {
                M_DocSrcXML d_src_xml = getSrcXml(p_code);
                M_DocXML doc = toDocXML(p_code, d_src_xml);
                if (doc == null) {
                    src_file.delete();
                    if (p.exists()) {
                        M_FileService.delete(p);
                    }
                    M_DocSrcStateUtil.clearCache();
                    downloadDocSrcXML(p_code, m_book_id, m_password);
                    return;
                }
            }

            // No RemoveCache state is sent before this re-download, unlike the single-argument
            // overload.
            if ("0".equals(this.getSrcXml(p_code).getP_converted())) {
                src_file.delete();
                if (p.exists()) {
                    M_FileService.delete(p);
                }
                M_DocSrcStateUtil.clearCache();
                M_ZLog.log("converted 为0，重新下载");
                downloadDocSrcXML(p_code, m_book_id, m_password);
            } else {
                // Same handoff to the Handler as after a successful download.
                Message msg = new Message();
                msg.what = DOWNDOCINFO_OK;
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                m_handler.sendMessage(msg);
            }
        }
    }

    /**
     * description: 解码描述文件
     */
    public void decodeSrcXml(String p_code) {
        // Reads the Base64 text saved as src.xml and writes its decoded form to srcDoc.xml; any
        // exception is only logged, so srcDoc.xml may then be missing or stale.
        String xmlcontent = m_fileService.readFromWhere(M_AppContext.getSavePath()
                + File.separator + "doc88/cache" + File.separator + p_code + File.separator + "src.xml");
        try {
            // The decoded bytes become text through the platform default charset.
            String deCode = new String(M_Base64.decode(xmlcontent));
            m_fileService.saveToWhere(M_AppContext.getSavePath()
                    + File.separator + "doc88/cache" + File.separator + p_code + File.separator + "srcDoc.xml", deCode);
        } catch (Exception e) {
            M_ZLog.log("描述文件解码错误");
        }

    }

    /**
     * description: 解析描述文件，返回已解析的描述文件信息，解析失败时返回null
     */
    public M_DocSrcXML getSrcXml(String p_code) {
        // Parses srcDoc.xml with a SAX reader into an M_DocSrcXML built by M_DocMessXMLHandler;
        // any parser, configuration or IO error yields null, which callers treat as a corrupt
        // cache.
        String srcDoc = m_fileService.readFromWhere(M_AppContext.getSavePath()
                + File.separator + "doc88/cache" + File.separator + p_code + File.separator + "srcDoc.xml");
        M_DocSrcXML docSrcXml = null;
        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            // 不解析外部实体
            xmlreader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            M_DocMessXMLHandler docMessHandler = new M_DocMessXMLHandler();
            xmlreader.setContentHandler(docMessHandler);
            // The whole file is parsed from memory; the result is whatever the handler collected,
            // read only after parse completes.
            xmlreader.parse(new InputSource(new StringReader(srcDoc)));
            docSrcXml = docMessHandler.m_getFeed();

        } catch (SAXException | ParserConfigurationException | IOException e) {
            return null;
        }
        return docSrcXml;
    }

    /**
     * description: 生成doc.ybs文件，描述为空时返回null
     */
    public M_DocXML toDocXML(String p_code, M_DocSrcXML d) {
        // Walks the page list in order and starts a new subdoc whenever the e value changes, so
        // only consecutive pages with the same e share a subdoc. Example: e values 1,1,2 give two
        // subdocs, the first with pn 2 and pages 1 and 2, the second with pn 1; a later return to
        // e 1 would open a third subdoc.
        if (d != null) {
            int e = -1;
            M_DocXML doc = new M_DocXML();
            M_Subdoc m_Subdoc = new M_Subdoc();
            int pageIndex = 0;
            for (M_PP pp : d.getP_struct().getPs()) {
                // e starts at -1 as a "no page yet" marker, so the first page never closes an
                // empty subdoc.
                if (e != -1 && e != pp.getE()) {
                    doc.getSubdocs().add(m_Subdoc);
                    m_Subdoc = new M_Subdoc();
                    pageIndex = 0;
                }
                M_Pages m_Pages = new M_Pages();
                pageIndex++;
                m_Pages.setP(pp.getN());
                m_Pages.setW(pp.getW());
                m_Pages.setH(pp.getH());
                m_Pages.setL(pp.getL());
                // Page data is expected under a folder named by e, as e/n.ebt, matching the folder
                // and file names that the page downloads write.
                m_Pages.setDir(pp.getE() + "/" + pp.getN() + ".ebt");
                m_Subdoc.setHdir(pp.getE() + "/" + "h.ebt");
                // e is 1-based: page group e takes its size from the head entry at index e-1; an e
                // of 0 or beyond the head list throws.
                m_Subdoc.setSize(d.getP_struct().getHs().get(pp.getE() - 1).getContent());
                // Rewritten on every page, so once the group is finished pn equals its page count.
                m_Subdoc.setPn(pageIndex);
                m_Subdoc.getPages().add(m_Pages);
                e = pp.getE();
            }
            // The last group has no following change to close it, so it is added here; an empty
            // page list still adds one empty subdoc.
            doc.getSubdocs().add(m_Subdoc);
            // The layout is written as doc.toString() to doc.ybs; its presence is what later runs
            // check to skip rebuilding.
            String file_address = M_FileService.makeFileDir(M_AppContext.getSavePath() +
                    File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + "doc.ybs");
            m_fileService.saveToWhere(file_address, doc.toString());
            return doc;
        } else {
            return null;
        }

    }

    /**
     * States passed to SrcCallback; Toast carries index -1 for a non-Wi-Fi network and 0 for no
     * network, and RemoveCache comes just before a cached description is re-fetched.
     */
    public enum State {
        DOWNDOCINFO(), DOWNHEAD(), DOWNPAGE(), DOWNLOADFALSE(), DOWNLOADHEADFALSE(), DOWNLOADPAGEFALSE(),
        Toast(), RemoveCache()
    }

    /**
     * index is the zero-based page for DOWNHEAD and DOWNPAGE and -1 for most other states.
     */
    public interface SrcCallback {
        public void srcCallback(String p_code, State state, int index);
    }

    /**
     * 下载HEAD文件，支持断点续传
     */
    public void downloadHeadFile(String p_code, String baseUrl, int hs, long h_size, String p_code_s, int hn, int i, M_DocSrcState dss) {
        // The request string "hs-0-h_size-p_code_s" is Base64-encoded into the URL path
        // "/getebt-<code>.ebt". hs goes only into the request, while the folder name and the
        // status slots use hn.
        String toEncodeStr = hs + "-" + "0" + "-" + h_size + "-" + p_code_s;
        M_ZLog.log("此时head的状态标记为:" + dss.getIsHeadOk()[hs - 1]);

        String dirStr = M_AppContext.getSavePath()
                + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + hn + File.separator;
        M_FileService.makeFileDir(dirStr + "h.ebt");
        File hFile = new File(dirStr + "h.ebt");
        // File.length is 0 for a missing file, so a missing file falls through to a full download;
        // a file longer than h_size is deleted and fetched from the start.
        if (h_size - hFile.length() < 0) {
            hFile.delete();
            hFile = new File(dirStr + "h.ebt");
        } else if (h_size - hFile.length() == 0) {
            if (dss != null) {
                dss.getIsHeadOk()[hn - 1] = 2;
                dss.getM_head_file_size()[hn - 1] = (int) hFile.length();
                M_DocSrcStateUtil.m_saveDocSrcState(dss);
            }
            M_ZLog.log(hn + "下载完毕");
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("p_code", p_code);
            msg.setData(b);
            // setData keeps a reference to the Bundle, so a page put after it still reaches the
            // Handler.
            b.putInt("page", i);
            msg.what = DOWNHEAD_OK;
            m_handler.sendMessage(msg);
            return;
        }
        // Resume from the bytes on disk: with h_size 1000 and 400 already saved, the string
        // becomes "hs-400-600-p_code_s", asking for the remaining 600.
        if (hFile.exists()) {
            toEncodeStr = hs + "-" + (0
                    + hFile.length()) + "-" + (h_size - hFile.length()) + "-" + p_code_s;
        }
        M_ZLog.log("toEncodeStr=" + toEncodeStr);

        // Bytes already on disk, added to progress so onLoading reports totals for the whole file
        // rather than for this request.
        final int downLoadSize = (int) hFile.length();
        String resultStr = new String(M_Base64.encode(toEncodeStr.getBytes()));
        final String url = baseUrl + "/getebt-" + resultStr + ".ebt";
        M_ZLog.log(url);
        M_ZLog.log(dirStr + "h.ebt");

        // Uses M_AppContext.getOkHttpUtils() rather than m_httpUtils, so setHttpUtils does not
        // change which tool this request goes through.
        M_AppContext.getOkHttpUtils().download(url, dirStr, "h.ebt", true, new M_RequestCallBack<File>() {

            @Override
            public void onSuccess(File t) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                // Any existing file counts as success here, with no size check against h_size,
                // unlike the background variant; its length is stored as the head size.
                if (t != null && t.exists()) {
                    if (dss != null) {
                        dss.getIsHeadOk()[hn - 1] = 2;
                        dss.getM_head_file_size()[hn - 1] = (int) t.length();
                        M_DocSrcStateUtil.m_saveDocSrcState(dss);
                    }
                    M_ZLog.log(hn + "下载完毕");
                    b.putInt("page", i);
                    msg.what = DOWNHEAD_OK;
                    m_handler.sendMessage(msg);
                } else {
                    M_ZLog.log("文档不存在或已被删除，抱歉");
                    M_ZLog.log("即将回调");
                    msg.what = DOWN_FALSE;
                    m_handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                M_ZLog.log("文档不存在或已被删除，抱歉");
                M_ZLog.log("即将回调");
                // Failure resets the head slot to 0 and persists it, then reports DOWNLOADFALSE
                // through DOWN_FALSE rather than a head-specific code.
                if (dss != null) {
                    dss.getIsHeadOk()[hn - 1] = 0;
                    M_DocSrcStateUtil.m_saveDocSrcState(dss);
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                msg.what = DOWN_FALSE;
                m_handler.sendMessage(msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Updates the in-memory size only; nothing is persisted until success or failure.
                // Example: 400 bytes on disk and 250 received gives 650.
                dss.getM_head_file_size()[hn - 1] = (int) current + downLoadSize;
                super.onLoading(total, current + downLoadSize, isUploading);
            }
        });
    }

    /**
     * 下载PAGE文件，支持断点续传
     */
    public void downloadPageFile(String p_code, String baseUrl, int ps, int pn, long p_size, String p_code_s, int i, M_DocSrcState dss) {
        // Same scheme as the head download, except the second field starts at pn and the file is
        // <i>.ebt in folder ps. Resuming adds the bytes on disk to pn and subtracts them from
        // p_size: pn 5000, p_size 2000 and 500 on disk give "ps-5500-1500-p_code_s".
        String toEncodeStr = ps + "-" + pn + "-" + p_size + "-" + p_code_s;
        M_ZLog.log("此时page的状态标记为:" + dss.getIsHeadOk()[ps - 1]);

        String dirStr = M_AppContext.getSavePath()
                + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + ps + File.separator;
        // i is 1-based; it names the file and picks status slot i-1 in the page arrays.
        String fName = i + ".ebt";
        M_FileService.makeFileDir(dirStr + fName);
        File pFile = new File(dirStr + fName);
        M_ZLog.log("本地已下载的大小：" + pFile.length());
        M_ZLog.log("该文件应有的大小为：" + p_size);
        // Same size rules as for heads: too long means delete and restart, and equal means mark
        // complete and post DOWNPAGE_OK without a request.
        if (p_size - pFile.length() < 0) {
            pFile.delete();
            pFile = new File(dirStr + fName);
            M_ZLog.log("删除损坏的文件" + i + ".ebt");
        } else if (p_size - pFile.length() == 0) {
            Message msg = Message.obtain();
            Bundle b = new Bundle();
            b.putString("p_code", p_code);
            msg.setData(b);
            if (dss != null) {
                dss.getIsPageOk()[i - 1] = 2;
                dss.getM_page_file_size()[i - 1] = (int) pFile.length();
                M_DocSrcStateUtil.m_saveDocSrcState(dss);
            }
            b.putInt("page", i);
            msg.what = DOWNPAGE_OK;
            m_handler.sendMessage(msg);
            return;
        }
        // A deleted or never-written file fails this check, so the initial string with the
        // original pn and p_size is kept.
        if (pFile.exists()) {
            toEncodeStr = ps + "-" + (pn
                    + pFile.length()) + "-" + (p_size - pFile.length()) + "-" + p_code_s;
        }
        M_ZLog.log(toEncodeStr);

        String resultStr = new String(M_Base64.encode(toEncodeStr.getBytes()));
        final String url = baseUrl + "/getebt-" + resultStr + ".ebt";
        // Measured before the request starts, so progress counts the resumed part too.
        final int downLoadSize = (int) pFile.length();
        M_ZLog.log(url);
        M_ZLog.log(dirStr + fName);

        // Also goes through the app-wide http utils rather than m_httpUtils.
        M_AppContext.getOkHttpUtils().download(url, dirStr, fName, true, new M_RequestCallBack<File>() {

            @Override
            public void onSuccess(File t) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                // Success sets page slot i-1 to 2 with the file's length and posts DOWNPAGE_OK
                // with page i, which the callback receives as index i-1.
                if (t != null && t.exists()) {
                    if (dss != null) {
                        dss.getIsPageOk()[i - 1] = 2;
                        dss.getM_page_file_size()[i - 1] = (int) t.length();
                        M_DocSrcStateUtil.m_saveDocSrcState(dss);
                    }
                    b.putInt("page", i);
                    msg.what = DOWNPAGE_OK;
                    m_handler.sendMessage(msg);
                } else {
                    M_ZLog.log("文档不存在或已被删除，抱歉");
                    M_ZLog.log("即将回调");
                    msg.what = DOWN_FALSE;
                    m_handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                M_ZLog.log("文档不存在或已被删除，抱歉");
                M_ZLog.log("即将回调");
                // Failure resets page slot i-1 to 0, saves it, and reports DOWNLOADFALSE.
                if (dss != null) {
                    dss.getIsPageOk()[i - 1] = 0;
                    M_DocSrcStateUtil.m_saveDocSrcState(dss);
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                msg.what = DOWN_FALSE;
                m_handler.sendMessage(msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress stays in memory as bytes on disk plus bytes received.
                dss.getM_page_file_size()[i - 1] = (int) current + downLoadSize;
                super.onLoading(total, current + downLoadSize, isUploading);
            }
        });
    }

    /**
     * description: 后台下载HEAD文件
     */
    public void downloadHeadFileInBG(String p_code, String baseUrl, String hs, String h_size, final String p_code_s, final int hn, final M_DocSrcState dss) {
        // Background head download with sizes as strings, parsed by Integer.parseInt at each use,
        // so a non-numeric h_size throws NumberFormatException. There is no early "already
        // complete" return; a file of exactly h_size sends a request asking for 0 more bytes.
        String toEncodeStr = hs + "-" + "0" + "-" + h_size + "-" + p_code_s;

        String dirStr = M_AppContext.getSavePath()
                + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + hn + File.separator;
        M_FileService.makeFileDir(dirStr + "h.ebt");

        File hFile = new File(dirStr + "h.ebt");
        // Only the oversize case is handled before the request: the file is deleted so the request
        // falls back to offset 0.
        if (Integer.parseInt(h_size) - hFile.length() < 0) {
            hFile.delete();
            hFile = new File(dirStr + "h.ebt");
        }
        // The offset and remaining count are built the same way as in downloadHeadFile.
        if (hFile.exists()) {
            toEncodeStr = hs + "-" + (0
                    + hFile.length()) + "-" + (Integer.parseInt(h_size) - hFile.length()) + "-" + p_code_s;
        }
        M_ZLog.log("toEncodeStr=" + toEncodeStr);

        final int downLoadSize = (int) hFile.length();
        final String resultStr = new String(M_Base64.encode(toEncodeStr.getBytes()));

        final String url = baseUrl + "/getebt-" + resultStr + ".ebt";

        M_ZLog.log(url);
        M_ZLog.log(dirStr + "h.ebt");
        // Goes through m_httpUtils, so it follows setHttpUtils and is reached by stopDownAll's
        // cancelAll.
        m_httpUtils.download(url, dirStr, "h.ebt", true, new M_RequestCallBack<File>() {

            @Override
            public void onSuccess(File t) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                if (t != null && t.exists()) {
                    // A file shorter than h_size after the request counts as failure: the slot is
                    // reset to 0 in memory only, without saving, and DOWNHEAD_FALSE is posted.
                    // Example: expected 1000, got 980.
                    if (t.length() < Integer.parseInt(h_size)) {
                        dss.getIsHeadOk()[hn - 1] = 0;
                        msg.what = DOWNHEAD_FALSE;
                        m_handler.sendMessage(msg);
                        return;
                    }
                    if (dss != null) {
                        dss.getIsHeadOk()[hn - 1] = 2;
                        dss.getM_head_file_size()[hn - 1] = (int) t.length();
                        M_DocSrcStateUtil.m_saveDocSrcState(dss);
                    }
                    // No page is put in the bundle, so the callback gets DOWNHEAD with index -1.
                    M_ZLog.log("head" + hn + "下载完毕");
                    msg.what = DOWNHEAD_OK;
                    m_handler.sendMessage(msg);
                } else {
                    M_ZLog.log("文档不存在或已被删除，抱歉");
                    M_ZLog.log("即将回调");
                    // A missing result file also resets the slot without saving; this line does
                    // not check dss for null.
                    dss.getIsHeadOk()[hn - 1] = 0;
                    msg.what = DOWNHEAD_FALSE;
                    m_handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                M_ZLog.log("文档不存在或已被删除，抱歉");
                M_ZLog.log("即将回调");
                if (dss != null) {
                    dss.getIsHeadOk()[hn - 1] = 0;
                    M_DocSrcStateUtil.m_saveDocSrcState(dss);
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                msg.what = DOWNHEAD_FALSE;
                m_handler.sendMessage(msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress goes into the in-memory state only when dss is given.
                if (dss != null) {
                    dss.getM_head_file_size()[hn - 1] = ((int) current + downLoadSize);
                }
                super.onLoading(total, current + downLoadSize, isUploading);
            }
        });
    }

    /**
     * description: 后台下载PAGE文件
     */
    public void downloadPageFileInBG(String p_code, String baseUrl, String ps, String pn, final String p_size, final String p_code_s, final int i, final M_DocSrcState dss) {
        // Page counterpart of downloadHeadFileInBG: pn and p_size arrive as strings and the resume
        // string moves pn forward by the bytes on disk.
        String toEncodeStr = ps + "-" + pn + "-" + p_size + "-" + p_code_s;

        String dirStr = M_AppContext.getSavePath()
                + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator + ps + File.separator;
        String fName = i + ".ebt";
        M_FileService.makeFileDir(dirStr + fName);
        File pFile = new File(dirStr + fName);
        // Oversize files are deleted so the request starts again at the original pn.
        if (Integer.parseInt(p_size) - pFile.length() < 0) {
            pFile.delete();
            pFile = new File(dirStr + fName);
        }
        // Example: pn "5000", p_size "2000" and 500 bytes saved give "ps-5500-1500-p_code_s".
        if (pFile.exists()) {
            toEncodeStr = ps + "-" + (Integer.parseInt(pn)
                    + pFile.length()) + "-" + (Integer.parseInt(p_size) - pFile.length()) + "-" + p_code_s;
        }
        M_ZLog.log(toEncodeStr);

        final int downLoadSize = (int) pFile.length();
        String resultStr = new String(M_Base64.encode(toEncodeStr.getBytes()));

        final String url = baseUrl + "/getebt-" + resultStr + ".ebt";
        M_ZLog.log(url);
        M_ZLog.log(dirStr + fName);

        m_httpUtils.download(url, dirStr, fName, true, new M_RequestCallBack<File>() {

            @Override
            public void onSuccess(File t) {
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                if (t != null && t.exists()) {

                    // Short files fail the same way as heads: slot i-1 is reset to 0 without
                    // saving and DOWNPAGE_FALSE is posted.
                    if (t.length() < Integer.parseInt(p_size)) {
                        dss.getIsPageOk()[i - 1] = 0;
                        msg.what = DOWNPAGE_FALSE;
                        m_handler.sendMessage(msg);
                        return;
                    }
                    if (dss != null) {
                        dss.getIsPageOk()[i - 1] = 2;
                        dss.getM_page_file_size()[i - 1] = ((int) t.length());
                        M_DocSrcStateUtil.m_saveDocSrcState(dss);
                    }
                    M_ZLog.log("page" + i + "下载完毕");
                    // Unlike the head variant, page i is put in the bundle, so the callback gets
                    // index i-1.
                    b.putInt("page", i);
                    msg.what = DOWNPAGE_OK;
                    m_handler.sendMessage(msg);
                } else {
                    M_ZLog.log("文档不存在或已被删除，抱歉");
                    M_ZLog.log("即将回调");
                    dss.getIsPageOk()[i - 1] = 0;
                    msg.what = DOWNPAGE_FALSE;
                    m_handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Exception ex, Request request) {
                M_ZLog.log("文档不存在或已被删除，抱歉");
                M_ZLog.log("即将回调");
                if (dss != null) {
                    dss.getIsPageOk()[i - 1] = 0;
                    M_DocSrcStateUtil.m_saveDocSrcState(dss);
                }
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("p_code", p_code);
                msg.setData(b);
                msg.what = DOWNPAGE_FALSE;
                m_handler.sendMessage(msg);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (dss != null) {
                    dss.getM_page_file_size()[i - 1] = ((int) current + downLoadSize);
                }
                super.onLoading(total, current + downLoadSize, isUploading);
            }
        });
    }

    /**
     * Cancels everything pending on m_httpUtils, then each stored Call that is not yet cancelled;
     * the list is not cleared, so a later call skips those through isCanceled.
     */
    public void stopDownAll() {
        if (null != m_httpUtils) {
            m_httpUtils.cancelAll();
        }
        // Only Calls from the single-argument downloadDocSrcXML are in this list.
        for (Call c : m_call_list) {
            if (c != null && !c.isCanceled()) {
                c.cancel();
            }

        }

    }

    /**
     * 重新设置http工具类
     */
    public void setHttpUtils(M_OkHttpUtils oKutils) {
        // Affects the description downloads and both background variants on their next call;
        // downloadHeadFile and downloadPageFile keep using the app-wide instance.
        m_httpUtils = oKutils;

    }

    /**
     * Deletes the whole p_code folder, including src.xml, srcDoc.xml, doc.ybs and every head and
     * page folder; unlike the re-download paths, it does not call M_DocSrcStateUtil.clearCache.
     */
    public void clearTheDoc(String p_code) {
        File file = new File(M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache"
                + File.separator + p_code + File.separator);
        if (file.exists()) {
            M_FileService.delete(file);
        }
    }
}
