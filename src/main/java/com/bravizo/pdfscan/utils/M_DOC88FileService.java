/*
 * Saves and loads text or byte content as files, either in the app's internal storage through a
 * Context, on external storage, or at a given path; it also creates parent folders, deletes folder
 * trees and copies single files. Each save method opens a FileOutputStream and hands it to one of
 * the two private write overloads, which write, flush and close it and return true. Any exception
 * is caught by the public caller, printed, and leaves the result false. The read methods drain a
 * stream into memory in 1024-byte chunks and return the text, or an empty string on failure, while
 * the static helpers work on paths alone and keep no state.
 */
package com.bravizo.pdfscan.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * 利用java的文件操作类来完成文本的存储，并存入手机的sdcard中
 */

public class M_DOC88FileService {

    public static File updateFile;

    /**
     * 保存文件到手机内存中,用户文件对所有用户都不可访问
     *
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public boolean savePrivate(Context context, String filename, String content) {
        // Context.MODE_PRIVATE puts the file in the app's internal files directory and replaces
        // any earlier content rather than appending.
        return save(context, filename, content, Context.MODE_PRIVATE);
    }

    /**
     * 保存文件到手机内存中,用户文件仅本应用可访问
     *
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public boolean savePublic(Context context, String filename, String content) {
        // Opens with Context.MODE_PRIVATE exactly as savePrivate does, so the stored file is the
        // same private, overwritten one.
        return save(context, filename, content, Context.MODE_PRIVATE);
    }

    /**
     * 附加新内容到文件中
     *
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public boolean saveAppend(Context context, String filename, String content) {
        // MODE_APPEND creates the file if it is absent and otherwise adds content after the bytes
        // already there.
        return save(context, filename, content, Context.MODE_APPEND);
    }

    /**
     * 保存文件到手机内存中,用户文件仅本应用可写
     *
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public boolean saveWriteable(Context context, String filename,
                                 String content) {
        // Same MODE_PRIVATE call as savePrivate, so the resulting file does not differ.
        return save(context, filename, content, Context.MODE_PRIVATE);
    }

    /**
     * 保存文件到手机内存中,用户文件仅本应用可读
     *
     * @param context
     * @param filename
     * @param content
     * @return
     */
    public boolean saveReadable(Context context, String filename,
                                String content) {
        // Same MODE_PRIVATE call as savePrivate, so the resulting file does not differ.
        return save(context, filename, content, Context.MODE_PRIVATE);
    }

    /**
     * 保存文件到手机外存中
     *
     * @param filename
     * @param content
     * @return
     */
    public boolean saveToSdcard(String filename, String content) {
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // The name is joined to the external storage root, so "scan.txt" becomes the root path
            // plus "/scan.txt"; any sub-folders in the name must already exist, since nothing here
            // creates them.
            File file = new File(Environment.getExternalStorageDirectory()
                    + File.separator + filename);
            outputStream = new FileOutputStream(file, false); // 不追加新内容
            // write closes the stream itself; if opening or writing throws, result stays false.
            result = write(content, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 把文件保存到指定位置中去
     *
     * @param filepath
     * @param content
     * @return
     */
    public boolean saveToWhere(String filepath, String content) {
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // filepath is used as given, and its parent folder must already exist (makeFileDir can
            // create it).
            outputStream = new FileOutputStream(filepath, false); // 不追加新内容
            result = write(content, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把文件保存到指定位置中去
     *
     * @param filepath
     * @param content_bytes
     * @return
     */
    public boolean saveToWhere(String filepath, byte[] content_bytes) {
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            outputStream = new FileOutputStream(filepath, false); // 不追加新内容
            // The bytes are written unchanged, with no charset conversion, unlike the String
            // overload.
            result = write(content_bytes, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 文件保存函数
     *
     * @param context
     * @param filename
     * @param content
     * @param mode
     * @return
     */
    public boolean save(Context context, String filename, String content,
                        int mode) {
        boolean result = false;
        FileOutputStream outputStream = null;
        try {
            // openFileOutput takes a bare name inside the app's files directory; a name containing
            // a path separator throws, which the catch below turns into false.
            outputStream = context.openFileOutput(filename, mode);
            result = write(content, outputStream);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把String转化成file
     *
     * @param content
     * @param outputStream
     * @return
     * @throws IOException
     */
    private boolean write(String content, FileOutputStream outputStream)
            throws IOException {
        // OutputStreamWriter without a charset encodes with the platform default, matching the
        // default used by the read methods; closing the writer also closes outputStream.
        BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(outputStream));
        writer.write(content);
        writer.flush();
        writer.close();
        // True is reached only after the whole string is flushed; any failure leaves as
        // IOException for the public caller to catch.
        return true;
    }

    /**
     * 把byte数组写入file
     *
     * @param content_bytes
     * @param outputStream
     * @return
     * @throws IOException
     */
    private boolean write(byte[] content_bytes, FileOutputStream outputStream)
            throws IOException {
        // Writes the whole array in one call, then flushes and closes so the file handle is
        // released before returning.
        outputStream.write(content_bytes);
        outputStream.flush();
        outputStream.close();
        return true;
    }

    /**
     * 把file转化成String
     *
     * @param context
     * @param filename
     * @return
     */
    public String read(Context context, String filename) {
        // Starts empty, so a missing file, a read error or an empty file all yield an empty
        // string.
        String result = "";
        FileInputStream in = null;
        try {
            in = context.openFileInput(filename);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            // read returns -1 at end of file; otherwise up to 1024 bytes are copied per round, so
            // a 2500-byte file takes reads of 1024, 1024 and 452.
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            // Decodes with the platform default charset; anything read before an exception is
            // dropped, because result is only set here.
            result = bos.toString();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 把file转化成String
     *
     * @return
     */
    @SuppressWarnings("resource")
    public String read(File file) {
        String result = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            result = bos.toString();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 把file转化成String
     *
     * @return
     */
    public String readFromWhere(String filepath) {
        String result = "";
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(filepath));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            in.close();
            result = bos.toString();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 创建文件夹
     *
     * @param p
     *            文件路径
     * @return p
     */
    public static String makeFileDir(String p) {
        // A null path is returned as is, with nothing created.
        if (p != null) {
            // Keeps the parent folder with its trailing separator, for example "/a/b/c.txt" gives
            // "/a/b/".
            String tmpstr = p.substring(0, p.lastIndexOf(File.separator) + 1);
            File f = new File(tmpstr);
            if (!f.exists()) {
                // A parent shorter than two characters, such as the root "/", ends the recursion
                // and returns p unchanged.
                if (tmpstr.length() < 2)
                    return p;
                // Drops the trailing separator plus one character, then cuts back to the previous
                // separator: "/a/b/" becomes "/a/", and "/ab/cd/" becomes "/ab/c" and then "/ab/".
                tmpstr = tmpstr.substring(0, tmpstr.length() - 2);
                tmpstr = tmpstr.substring(0, tmpstr.lastIndexOf(File.separator) + 1);
                // Ancestors are created first, so f.mkdir, which makes only one level, finds its
                // parent in place; the recursion stops at the first folder that exists, mkdir
                // results are ignored, and p is returned on every path.
                makeFileDir(tmpstr);
                f.mkdir();
            }

        }
        return p;
    }

    /**
     * 删除 文件或文件夹
     *
     * @param f
     */
    public static void delete(File f) {
        // Files are removed directly; a path that is neither a file nor a directory, such as one
        // that does not exist, is left alone with no error.
        if (f.isFile()) {
            f.delete();
            return;
        }
        if (f.isDirectory()) {
            // listFiles returns null on an I/O error, in which case only the folder's own delete
            // is attempted.
            File delFile[] = f.listFiles();
            if (delFile == null || delFile.length == 0) {
                f.delete();
            } else {
                for (int j = 0; j < delFile.length; j++) {
                    // Children are deleted depth-first, so each directory is emptied before its
                    // own delete runs; return values of every delete are ignored.
                    delete(delFile[j]);
                }
                f.delete();
            }

        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath  String 原文件路径如：c:/old.txt
     * @param newPath  String 复制后路径如：f:/new.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            // A missing source makes the method return quietly, with no copy and no error.
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = null;
                try {
                    // FileOutputStream without append truncates an existing target, so newPath is
                    // overwritten; its parent folder must already exist.
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1024];
                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        // Prints the running total after each chunk, for example 1024, 2048 and
                        // then 2500 for a 2500-byte file.
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    // The nested finally closes the input first and still closes the output if
                    // that close throws.
                    try {
                        inStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            // Every failure is printed and swallowed here, so callers cannot tell whether the copy
            // happened.
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }

    }
}
