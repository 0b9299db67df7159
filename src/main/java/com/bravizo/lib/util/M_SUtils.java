package com.bravizo.lib.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class M_SUtils {

    /**
     * 
     * make the random num min<=x<=max.
     * @param min
     * @param max
     * @return
     */
    public static int generateRandom(int min, int max) {
        int i = 0;
        try {
            i = min;
            Random random = new Random();
            int j = max + 1;
            if (min > j) {
                return random.nextInt(min - j) + j;
            }
            int s = random.nextInt(j - min);
            i += s;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * get the byte array of the value. default code is utf-8
     * @param value
     * @return byte array
     */
    public static byte[] getBytes(char[] value) {
        String tempStr = new String(value);
        try {
            return tempStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new byte[] {};

    }
    /***
     * encode the data by the key.
     * @param string
     *            the value
     * @param rad
     *            the key
     * @return encoded Result
     */
    public static String encodeData(String string, Integer rad) {
        char[] tempArr = new M_SBase64(rad).encode(string.getBytes());
        return new String(tempArr);
    }

    /***************************************************************************
     * decode the data which encoded by the the key.
     * @param string
     *            .the encoded value
     * @param rad
     *            the key
     * @return decode Result, or the input if decoding fails
     */
    public static String decodeData(String string, Integer rad) {
        try {
            byte[] sourceArr = new M_SBase64(rad).decode(string);
            String resultString = new String(sourceArr);
            return resultString;
        } catch (Exception e) {
        }
        return string;
    }
    /**************************************************************************
     * encode the file by the key, in blocks of 3072 bytes.
     * @param file
     *            source file
     * @param desFile
     *            encoded file
     * @param rad
     *            key
     */
    public static void encFile(File file, File desFile, Integer rad) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(desFile);
            byte[] buf = new byte[3072];
            while (true) {
                int len = fis.read(buf);
                if (len == -1) break;
                byte[] workArr;
                if (len != buf.length) {
                    byte[] oddArr = Arrays.copyOf(buf, len);
                    workArr = getBytes(new M_SBase64(rad).encode(oddArr));
                } else {
                    workArr = getBytes(new M_SBase64(rad).encode(buf));
                }
                fos.write(workArr, 0, workArr.length);
            }
            fos.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
            closeQuietly(fis);
        }

    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    public static boolean isEmpty(String input) {
        return input == null || "".equals(input);
    }

    /**
     * read the file.从文件中读内容出来,数据由字符转换为BYTE然后存储在数组里面
     * @param file
     *            in which file
     * @return the content of the file, or null on error
     */
    public static byte[] readFile(File file) {
        FileInputStream tfile = null;
        try {
            tfile = new FileInputStream(file);
            byte[] contentArr = new byte[tfile.available()];
            tfile.read(contentArr);
            tfile.close();
            return contentArr;
        } catch (Exception e) {

        } finally {
            closeQuietly(tfile);
        }
        return null;

    }

    public static int getIntByString(String strValue) {
        int num = 0;
        try {
            num = Integer.parseInt(strValue);
        } catch (Exception e) {

        }
        return num;

    }

    public static Long getLongByString(String strValue) {
        long num = 0;
        try {
            num = Long.parseLong(strValue);
        } catch (Exception e) {

        }
        return num;

    }
    /**
     * 
     * delete the directory and the file inside.删除文件夹,及其路径下的文件
     * use recursion to delete folder and file inside
     * @param dir   
     * @return
     */
    public static boolean deleteDirectory(String dir) {
        //如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        if (files == null) return false;
        
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }

        if (!flag) return false;

        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }

    }
    /**
     * 
     * delete the file.
     * @param fileName
     * @return boolean
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        if (file.delete()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * print the message to standard output with a timestamp.
     * @param message
     */
    public static void debug(String message) {
        System.out.println("log:" + getDetailDate() + ":" + message);
    }
    /**
     * 
     * get the time of detail yyyy-MM-dd HH:mm:ss
     * @return the time sequence
     */
    public static String getDetailDate() {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formater.format(new Date());
    }
    public static String getStringFromJson(JSONObject json, String name) {
        String result = null;
        if (json != null && json.has(name)) {
            try {
                result = json.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
