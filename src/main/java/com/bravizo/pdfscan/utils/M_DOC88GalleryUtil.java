/*
 * Copies a saved JPEG into the DOC88_SCANNER folder on external storage, registers the source
 * image with MediaStore, and asks the media scanner to index the copy. It returns true only when
 * the source exists and the insert does not throw.
 */
package com.bravizo.pdfscan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图像保存后发送到相册文件夹
 */
public class M_DOC88GalleryUtil {
    public static boolean addPhotoToGalleryUtil(Context context, String jpg_path) {
        String scannerDirPath = Environment.getExternalStorageDirectory() + File.separator + "DOC88_SCANNER";
        File jpg_file = new File(jpg_path);
        if (jpg_file.exists()) {
            String toPath = scannerDirPath + File.separator + jpg_file.getName();
            try {

                // copyFile swallows its own errors, so only insertImage's FileNotFoundException
                // leads to false here; the scan broadcast targets the copy's path, not the
                // source's.
                M_DOC88FileService.copyFile(jpg_path, toPath);
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        jpg_file.getAbsolutePath(), jpg_file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + toPath)));
            return true;
        }
        return false;

    }
}
