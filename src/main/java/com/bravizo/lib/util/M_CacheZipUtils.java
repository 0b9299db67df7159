/*
 * Fixes the folder for converted book files under the app's save path and creates it when the
 * class first loads.
 */
package com.bravizo.lib.util;

import com.bravizo.lib.application.M_AppContext;

import java.io.File;

/**
 * 转码缓存：mobi/azw 转出的 epub 放在 CACHE_BOOK_DIR（在文档缓存目录内，随“清除缓存”一并删除）。
 */
public class M_CacheZipUtils {

    public static final File CACHE_BOOK_DIR = new File(M_AppContext.getSavePath(),
            "doc88" + File.separator + "cache" + File.separator + "book");

    static {
        CACHE_BOOK_DIR.mkdirs();
    }
}
