package com.bravizo.pdfscan.application;

import android.content.Context;

import java.io.File;

/**
 * Settings of the paper scanner: where scanned images are cached (single scans and multi-page
 * documents, each path ending with a separator), the A4 width/height ratio, and the result codes
 * the multi-page editor returns.
 */
public class M_DOC88Scan {
    /** A4 width / height (210 mm / 297 mm). */
    public static final float A4_RATIO = 210f / 297f;
    /** Result of the multi-page editor: pages were edited (also the default). */
    public static final int HAD_EDIT = 101;
    /** Result of the multi-page editor: a page was deleted. */
    public static final int HAD_DELETE = 102;

    private String m_cacheRoot;

    public M_DOC88Scan(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        m_cacheRoot = dir.getAbsolutePath() + File.separator + "doc88scan" + File.separator;
    }

    public String getScanImageCacheSavePath() {
        return m_cacheRoot + "scan" + File.separator;
    }

    public String getMultiScanImageCacheSavePath() {
        return m_cacheRoot + "multi_scan" + File.separator;
    }
}
