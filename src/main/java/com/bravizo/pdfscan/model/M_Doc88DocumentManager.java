/*
 * Keeps a process-wide list of documents and an index of the current one, creating new documents
 * with their own cache folder on demand. getInstance builds the single instance on the first call
 * and ignores the context passed on later calls. m_getDocument and getM_doc88Documents both create
 * a document first when no current index is set.
 */
package com.bravizo.pdfscan.model;

import android.app.Application;

import com.bravizo.pdfscan.application.M_DOC88Scan;
import com.bravizo.pdfscan.utils.M_DOC88FileService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多页pdf生成管理
 */
public class M_Doc88DocumentManager {

    private static M_Doc88DocumentManager m_manager;
    private M_DOC88Scan m_scan;
    /**
     * -1 means no current document; any other value is an index into m_doc88Documents, so
     * setM_curPdfIndex must be given a valid index before m_getDocument reads it.
     */
    private int m_curPdfIndex = -1;
    private List<M_Doc88Document> m_doc88Documents = new ArrayList<>();
    private Application m_ctx;

    private M_Doc88DocumentManager(Application context) {
        m_scan = new M_DOC88Scan(context);
        m_ctx = context;
    }

    public static M_Doc88DocumentManager getInstance(Application context) {
        if (m_manager == null) {
            m_manager = new M_Doc88DocumentManager(context);
        }
        return m_manager;
    }

    /**
     * 创建文档
     *
     * @return 索引
     */
    public int m_createDocument() {
        M_Doc88Document document = new M_Doc88Document();
        long time = System.currentTimeMillis();
        // The folder name is the creation time with a trailing separator; for example, time 1000
        // gives the cache path followed by 1000/ on Android.
        String imagePath = m_scan.getMultiScanImageCacheSavePath() + time + File.separator;
        document.setM_creatDate(time);
        document.setM_folderPath(imagePath);
        File file = new File(document.getM_folderPath());
        M_DOC88FileService.makeFileDir(document.getM_folderPath());
        m_doc88Documents.add(document);
        // The new document is always appended last, so its index is size minus one, and it becomes
        // the current document.
        int index = m_doc88Documents.size() - 1; // 当前需要添加文档索引
        m_curPdfIndex = index; // 保存当前索引
        return index;
    }

    /**
     * 获取当前文档
     *
     * @return 当前文档
     */
    public M_Doc88Document m_getDocument() {
        if (m_curPdfIndex == -1) {
            m_curPdfIndex = m_createDocument(); // 返回当前索引
        }
        return m_doc88Documents.get(m_curPdfIndex);
    }

    public List<M_Doc88Document> getM_doc88Documents() {
        if (m_curPdfIndex == -1) {
            m_curPdfIndex = m_createDocument(); // 返回当前索引
        }
        return m_doc88Documents;
    }

    public void setM_doc88Documents(List<M_Doc88Document> m_doc88Documents) {
        this.m_doc88Documents = m_doc88Documents;
    }

    public int getM_curPdfIndex() {
        return m_curPdfIndex;
    }

    public void setM_curPdfIndex(int m_curPdfIndex) {
        this.m_curPdfIndex = m_curPdfIndex;
    }

    public boolean m_isDoc88Vip = false;

}
