/*
 * STAND-IN for the native XDF library (a .so that is not part of this project). An .xdf file is
 * read here as a ZIP archive holding
 *  - info.json: {"p_code": "...", ...}, the document's description;
 *  - the cache tree of an online document, as the reader keeps it under
 *    <save path>/doc88/cache/<p_code>/: doc.ybs, srcDoc.xml (or docSrc.xml), <E>/h.ebt and
 *    <E>/<N>.ebt page files.
 * loadXdfArchive unpacks that tree into <outDir>/<p_code>/, where the reader opens doc.ybs.
 */
package com.bravizo.xdflib;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class XdfCore {
    private static final String INFO = "info.json";

    /** Unpacks the archive into outDir/<p_code>/; false when it is no XDF archive. */
    public static boolean loadXdfArchive(String path, String outDir) {
        String info = loadXdfInfo(path);
        if (info == null)
            return false;
        try {
            String p_code = new JSONObject(info).getString("p_code");
            File target = new File(outDir, p_code);
            ZipInputStream zin = new ZipInputStream(new FileInputStream(path));
            try {
                ZipEntry e;
                byte[] buf = new byte[8192];
                while ((e = zin.getNextEntry()) != null) {
                    if (e.isDirectory() || e.getName().equals(INFO) || e.getName().contains(".."))
                        continue;
                    File f = new File(target, e.getName());
                    f.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(f);
                    int k;
                    while ((k = zin.read(buf)) > 0)
                        out.write(buf, 0, k);
                    out.close();
                }
            } finally {
                zin.close();
            }
            return new File(target, "doc.ybs").isFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The archive's info.json (JSON with "p_code"), or null. */
    public static String loadXdfInfo(String path) {
        try {
            ZipInputStream zin = new ZipInputStream(new FileInputStream(path));
            try {
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null) {
                    if (e.getName().equals(INFO))
                        return new String(readAll(zin), "UTF-8");
                }
            } finally {
                zin.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int k;
        while ((k = in.read(buf)) > 0)
            out.write(buf, 0, k);
        return out.toByteArray();
    }
}
