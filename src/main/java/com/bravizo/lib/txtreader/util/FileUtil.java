/*
 * Helpers for preparing directories and copying bundled asset files to disk. createTmpDir returns
 * a directory that exists, tried in fallback order, and makeDir handles the creation step.
 * copyFromAssets streams one asset to a destination path in 1 KB chunks and can be told to leave
 * an existing file alone.
 */
package com.bravizo.lib.txtreader.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.bravizo.lib.application.M_AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    public static String createTmpDir(Context context) {
        String sampleDir = M_AppContext.getDoc88TTSCacheSavePath();
        // When the path from M_AppContext cannot be created, it falls back to the "doc88tts"
        // folder under the app's external files directory. If that also fails, the caller gets an
        // unchecked exception instead of an unusable path.
        if (!makeDir(sampleDir)) {
            sampleDir = context.getExternalFilesDir("doc88tts").getAbsolutePath();
            if (!makeDir(sampleDir)) {
                throw new RuntimeException("create model resources dir failed :" + sampleDir);
            }
        }
        return sampleDir;
    }
    public static boolean makeDir(String dir) {
        File file = new File(dir);
        // A path that already exists returns true without any further check; otherwise the result
        // of mkdirs is returned.
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }
    /**
     * 将assets中的资源文件拷贝到指定路径
     *
     * @param isCover 是否覆盖已存在的目标文件
     * @param sourceFile
     * @param destinationFile
     */
    public static void copyFromAssets(AssetManager assets, String sourceFile, String destinationFile, boolean isCover)
            throws IOException {
        File file = new File(destinationFile);
        // This is the same as isCover || !file.exists(). The copy runs when overwriting is
        // requested or the destination is missing; otherwise the method returns without touching
        // the file.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assets.open(sourceFile);
                fos = new FileOutputStream(destinationFile);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at the end of the stream, which ends the loop. Because 1024
                // bytes are requested each time, each other pass gets at least one byte.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                // The nested finally closes the asset stream even if closing the output throws; an
                // exception from either close still reaches the caller.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
    }
}
