package com.bravizo.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * File operation
 */
public class M_FileService {
    /**
     * Built lazily by getUpdateApkFile; volatile so the double-checked lock there hands other
     * threads a fully built File.
     */
    private static volatile File updateApkFile;

    public M_FileService() {
    }

    /**
     * Save file to private directory
     *
     * @param filename
     * @param content
     */
    public boolean savePrivate(String filename, String content) {
        // MODE_PRIVATE replaces an existing file of the same name; use saveAppend to keep the old
        // content.
        return save(filename, content, Context.MODE_PRIVATE);
    }

    /**
     * Save file to the app's files directory; other apps cannot read or write it
     *
     * @param filename
     * @param content
     */
    public boolean savePublic(String filename, String content) {
        // The file is kept private to the app; share it through a content provider if needed.
        return save(filename, content, Context.MODE_PRIVATE);
    }

    /**
     * Add the content after the original file
     *
     * @param filename
     * @param content
     */
    public boolean saveAppend(String filename, String content) {
        // MODE_APPEND keeps the existing bytes and writes the new text after them.
        return save(filename, content, Context.MODE_APPEND);
    }

    /**
     * Save file to the app's files directory; other apps cannot write it
     *
     * @param filename
     * @param content
     */
    public boolean saveWriteable(String filename, String content) {
        return save(filename, content, Context.MODE_PRIVATE);
    }

    /**
     * Save file to the app's files directory; other apps cannot read it
     *
     * @param filename
     * @param content
     */
    public boolean saveReadable(String filename, String content) {
        return save(filename, content, Context.MODE_PRIVATE);
    }


    /**
     * Save file to external storage
     *
     * @param filename
     * @param content
     */
    public boolean saveToSdcard(String filename, String content) {
        boolean b = false;
        try {
            // A name containing separators lands in subdirectories, which must already exist or
            // the open fails and false is returned.
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + filename);
            // false truncates any existing file instead of appending to it.
            b = write(content, new FileOutputStream(file, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Save text to the given path
     *
     * @param filename
     * @param content
     */
    public boolean saveToWhere(String filename, String content) {

        boolean b = false;
        try {
            // Any failure, such as a missing parent directory, is printed and reported as false.
            b = write(content, new FileOutputStream(filename, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Save byte array to the given path
     *
     * @param filename
     * @param content
     */
    public boolean saveToWhere(String filename, byte[] content) {
        boolean b = false;
        try {

            b = write(content, new FileOutputStream(filename, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Save file to the app's files directory with the given mode
     *
     * @param filename
     * @param content
     * @param operatemode
     */
    public boolean save(String filename, String content, int operatemode) {
        // True only when the whole text was written and the stream closed; every exception becomes
        // false.
        boolean b = false;
        try {

            // The file lives in the app's files directory, so the name must not contain a path
            // separator or the call throws, which is reported as false.
            FileOutputStream outputStream = M_AppContext.getAppctx().openFileOutput(filename, operatemode);
            b = write(content, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Write to stream
     *
     * @param content
     * @param outputStream
     */
    private boolean write(String content, FileOutputStream outputStream) throws IOException {
        //Convert character to byte output
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));
        try {
            // No charset is given, so the text is encoded with the platform default; read decodes the
            // same way.
            bw.write(content);
            bw.flush();
        } finally {
            // Closing the writer also closes the stream passed in, so callers must not use it again.
            bw.close();
        }
        return true;
    }


    /**
     * Write to stream
     *
     * @param content
     * @param outputStream
     */
    private boolean write(byte[] content, FileOutputStream outputStream) throws IOException {
        // The stream is closed here, so callers pass a fresh stream and do not touch it
        // afterwards.
        try {
            outputStream.write(content);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
        return true;
    }


    /**
     * Read file under private directory
     *
     * @param filename
     */
    public String read(String filename) {
        // An empty string is returned both for an empty file and for any read failure, so callers
        // cannot tell the two apart.
        String rt = "";
        try {

            FileInputStream inputStream = M_AppContext.getAppctx().openFileInput(filename);
            //Read the file 1024 bytes at a time
            int len = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            rt = outputStream.toString();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Read file
     */
    public String read(File file) {
        // Same as read(String) but opens any File instead of a name in the app's files directory.
        String rt = "";
        try {

            FileInputStream inputStream = new FileInputStream(file);

            //Read the file 1024 bytes at a time
            int len = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            rt = outputStream.toString();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }


    /**
     * Read file at the given path as string
     */
    public String readFromWhere(String file) {
        // Only IOException is caught, so runtime exceptions reach the caller; other read failures
        // print the stack trace and yield an empty string.
        String rt = "";
        try {

            FileInputStream inputStream = new FileInputStream(file);

            //Read the file 1024 bytes at a time
            int len = 0;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();

            rt = outputStream.toString();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Create a file directory that has not been clearly created
     *
     * @param filePathAndName String File path + file name
     * @return the given path
     */
    public static String makeFileDir(String filePathAndName) {

        if (filePathAndName != null) {
            String filePath = filePathAndName;
            //Keep only the directory part of the path
            filePath = filePath.substring(0, filePath.lastIndexOf(File.separator) + 1);
            File myPath = new File(filePath);

            M_ZLog.i("创建路径", myPath.toString());
            // The length check stops the recursion at a root such as "/".
            if (!myPath.exists() && filePath.length() >= 2) {
                //Drop the trailing separator to get at the parent path
                String parenPath = filePath.substring(0, filePath.length() - 2);
                //Keep only the directory part of the parent path
                parenPath = parenPath.substring(0, parenPath.lastIndexOf(File.separator) + 1);
                //Create parent path
                makeFileDir(parenPath);
                //Create path
                myPath.mkdir();
            }
            M_ZLog.i("创建路径", "finish");
        }
        // The input is returned unchanged so the call can wrap a path expression, as
        // createDownloadFile does.
        return filePathAndName;
    }

    /**
     * recursion
     *
     * @param file
     */
    public static void delete(File file) {
        // A missing path matches neither branch and nothing happens. Delete results are ignored.
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles gives null when the directory cannot be listed; a delete is still tried.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            // Runs after the children are removed, because a directory that still has entries
            // cannot be deleted.
            file.delete();
        }
    }


    private static void createApkFile() {
        // Only the path is built; the file is not created on disk. Its name comes from a string
        // resource.
        updateApkFile = new File(M_AppContext.getExFileDir() + File.separator + M_AppContext.instance.getString(R.string.doc88_reader_install) + ".apk");
        M_ZLog.log("安装文件路径：" + updateApkFile.getAbsolutePath());
    }

    /**
     * 获取更新安装包文件
     */
    public static File getUpdateApkFile() {
        if (updateApkFile == null) {
            synchronized (M_FileService.class) {
                if (updateApkFile == null) {
                    createApkFile();
                }
            }
        }
        return updateApkFile;
    }

    /**
     * 创建一个下载的文件
     * @param apkName 下载文件名称
     */
    public static File createDownloadFile(String apkName) {
        // makeFileDir creates the download directory. The file itself is not created here.
        File file = new File(makeFileDir(M_AppContext.getDoc88DownloadPath()
                + File.separator + apkName));
        return file;
    }

    public static void m_showFileChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type. CATEGORY_OPENABLE limits the picker to items that can be opened as a
        // stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // 704 is the request code the calling Activity must check in onActivityResult.
            activity.startActivityForResult(
                    Intent.createChooser(intent, "请选择一个要上传的文件"),
                    704);
        } catch (ActivityNotFoundException ex) {
            // Reached when no app handles GET_CONTENT, so the user sees a toast instead of a
            // crash.
            M_Toast.showToast(activity, "请安装文件管理器", 0);
        }
    }

    /**
     * If the source is missing, nothing happens and no error is reported. An existing destination
     * is truncated and overwritten.
     */
    public static void copyFile(String srcPath,String desPath) {
        try {
            int byteRead = 0; // read byte length
            int bytesum = 0;
            File oldFile = new File(srcPath);
            if (oldFile.exists()) { //File exists
                InputStream inStream = new FileInputStream(srcPath);
                try {
                    FileOutputStream fs = new FileOutputStream(desPath);
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteRead = inStream.read(buffer)) != -1) {
                            bytesum += byteRead; // byte length
                            // Prints the running byte total after each chunk of up to 1024 bytes.
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteRead);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }
}
