/*
 * Lists a directory for a file picker, narrows the listing to readable or uploadable extensions,
 * and formats file and directory sizes. m_chooseDir builds the sorted listing, which m_filterFiles
 * can then trim by extension through m_isType. The size helpers rest on two methods:
 * m_countFileLength walks directories recursively, and m_countSize turns a byte count into text.
 */
package com.bravizo.lib.util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 本地文件浏览：列目录、按格式过滤、计算大小
 */
public class M_FileManageTools {

    /** 可以导入阅读的格式 */
    private static final String[] READ_TYPES = {"pdf", "epub", "txt", "doc", "docx", "ppt", "pptx", "xls", "xlsx",
            "mobi", "azw", "azw3", "azw4", "md", "xdf"};
    /** 上传文档的格式 */
    public static final String[] UPLOAD_BASE_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt"};
    /** 上传作品附件的格式 */
    public static final String[] UPLOAD_ALL_TYPES = {"pdf", "doc", "docx", "ppt", "pptx", "xls", "xlsx", "txt",
            "epub", "mobi", "azw", "azw3", "azw4", "md", "jpg", "jpeg", "png", "gif", "zip", "rar"};

    /** 目录下的文件（不含隐藏文件），目录在前，各按名称排序 */
    public static File[] m_chooseDir(File root) {
        // listFiles returns null when root is not a directory or cannot be read; that case yields
        // an empty array rather than null.
        File[] files = root.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> list = new ArrayList<File>();
        for (File f : files) {
            if (!f.isHidden()) {
                list.add(f);
            }
        }
        File[] result = list.toArray(new File[0]);
        // Directories sort before files; within each group, names compare case-insensitively.
        Arrays.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return result;
    }

    public static File[] m_filterFiles(File[] files) {
        // Uses READ_TYPES, the formats that can be imported for reading.
        return m_filterFiles(files, READ_TYPES);
    }

    /** 保留目录和扩展名在 types 内的文件 */
    public static File[] m_filterFiles(File[] files, String[] types) {
        List<File> list = new ArrayList<File>();
        for (File f : files) {
            // Directories always pass, so browsing can continue into them.
            if (f.isDirectory() || m_isType(f.getName(), types)) {
                list.add(f);
            }
        }
        return list.toArray(new File[0]);
    }

    private static boolean m_isType(String name, String[] types) {
        // The extension is the text after the last dot. For example, "a.tar.PDF" gives "PDF",
        // which matches "pdf" because the comparison ignores case. A name with no dot never
        // matches.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1);
        for (String type : types) {
            if (type.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean m_isDir(File file) {
        return file.isDirectory();
    }

    /** 字节数转成 B、KB、MB、GB */
    public static String m_countSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Sizes below 1024 print as whole bytes and larger ones with two decimals; for example,
        // 1536 gives 1.50KB and 1048576 gives 1.00MB.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String m_countFileSize(String path) {
        return m_countSize(m_countFileLength(new File(path)));
    }

    public static String m_countFileSize(File file) {
        return m_countSize(m_countFileLength(file));
    }

    /** 文件大小；目录为其下所有文件之和 */
    public static long m_countFileLength(File file) {
        // A missing path counts as 0 bytes.
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // An unreadable directory returns null from listFiles and adds nothing to the total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += m_countFileLength(child);
            }
        }
        return size;
    }

    /** 目录显示其中文件个数，文件显示大小 */
    public static String m_countNumOrFileSize(File file) {
        if (file.isDirectory()) {
            // Counts direct children only, including hidden ones that m_chooseDir would skip.
            File[] children = file.listFiles();
            return (children == null ? 0 : children.length) + "个文件";
        }
        return m_countSize(file.length());
    }

    /** mobi、azw 系列需先转成 epub 再阅读 */
    public static boolean isMobiToEpub(String format) {
        // Expects the bare extension without a dot; the comparison ignores case.
        return "mobi".equalsIgnoreCase(format) || "azw".equalsIgnoreCase(format)
                || "azw3".equalsIgnoreCase(format) || "azw4".equalsIgnoreCase(format);
    }
}
