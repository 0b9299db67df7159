/*
 * Downloads the update APK with only one download running at a time, checks it against an expected
 * MD5, and reports the outcome to the rest of the app through broadcasts. onStartCommand reads the
 * URL and hash from M_AppContext and, if no download is running, shows a notification through
 * M_NotificationUtils and starts a worker thread. The thread first reuses an existing file whose
 * MD5 already matches; otherwise it downloads, hashes, and sends DOWN_OK or DOWN_ERROR to a
 * main-looper Handler, with DOWN_ING for each percent step. The Handler sends the READY, ERROR or
 * ING broadcasts, clears the static m_downloading flag and stops the service.
 */
package com.bravizo.lib.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.transform.M_NotificationUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新服务
 */
public class M_UpdateService extends Service {
    private final String TAG = "UpdateService";
    private final String STATUS_BAR_COVER_CLICK_ACTION = "doc88_download";
    /**
     * Static and overwritten on each start; m_downloadUpdateFile reads this field for its URL.
     */
    private static String m_down_url;       //下载链接
    /**
     * Expected MD5 of the APK, compared case-insensitively by upper-casing both sides.
     */
    private static String m_md5;
    private static final int TIMEOUT = 10000;
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    /**
     * Progress message whose arg1 carries the percent counted in m_downloadUpdateFile.
     */
    private static final int DOWN_ING = 2;
    private boolean m_is_cancel = false;
    private final int m_notification_id = 0;       //通知id
    /**
     * Static, so it outlives a service instance: it blocks a second download while one runs, and
     * clearing it makes the read loop stop early.
     */
    private static boolean m_downloading = false;

    private Handler m_handler;
    private PendingIntent m_PendingIntent;
    private Intent m_UpdateIntent;

    private M_NotificationUtils m_notificationUtils = null;

    public M_UpdateService() {

    }

    /**
     * 1.开启线程下载更新文件 开启通知
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        M_ZLog.i(TAG, "UpdateService+onStartCommand");
        m_down_url = M_AppContext.getUpdateUrl();
        m_md5 = M_AppContext.getM_updateMD5();
        // Starts that arrive while a download runs only refresh m_down_url and m_md5; they create
        // no second notification or thread.
        if (!m_downloading) {
            m_downloading = true;
            M_FileService.getUpdateApkFile();
            m_createNotification();
            m_createThread();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 1.通知状态栏下载通知
     **/
    public void m_createNotification() {
        try {
            // If NoClassDefFoundError is thrown, m_notificationUtils stays null, and every later
            // use checks for null first.
            m_notificationUtils = new M_NotificationUtils(this);
            m_notificationUtils.sendNotification(m_notification_id, "正在下载道客阅读", "0%");
        } catch (NoClassDefFoundError e) {

        }
    }

    /**
     * 2.开启子线程下载更新文件 判断文件MD5是否匹配 匹配 发送下载完成消息 不匹配 通知下载错误 关闭服务
     **/
    public void m_createThread() {
        //Handle消息
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_ERROR:
                        //设置无法下载
                        m_downloading = false;
                        if (m_notificationUtils != null) {
                            m_notificationUtils.cancelNotification(m_notification_id);
                        }
                        stopSelf();
                        //发送广播
                        Intent intent_error = new Intent();  //Itent就是我们要发送的内容
                        intent_error.setAction("com.bravizo.lib.INSTALL_PACKAGE_ERROR");   //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
                        sendBroadcast(intent_error);

                        // The failed or mismatched file is removed, so the next start downloads
                        // from scratch.
                        if (M_FileService.getUpdateApkFile() != null && M_FileService.getUpdateApkFile().exists()) {
                            M_FileService.getUpdateApkFile().delete();
                        }
                        break;
                    case DOWN_OK:
                        //下载完成
                        m_downloading = false;
                        if (m_notificationUtils != null) {
                            m_notificationUtils.cancelNotification(m_notification_id);
                        }
                        stopSelf();
                        //发送广播
                        Intent intent_ok = new Intent();  //Itent就是我们要发送的内容
                        intent_ok.setAction("com.bravizo.lib.INSTALL_PACKAGE_READY");   //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
                        intent_ok.putExtra("sent", System.nanoTime());   //每次广播不同：注册的接收者据此对同一广播只打开一次安装
                        sendBroadcast(intent_ok);
                        break;
                    case DOWN_ING:
                        //发送广播
                        Intent intent = new Intent();  //Itent就是我们要发送的内容
                        intent.setAction("com.bravizo.lib.INSTALL_PACKAGE_ING");   //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
                        // Receivers read the percent from the progress extra.
                        intent.putExtra("progress", msg.arg1);
                        sendBroadcast(intent);
                        break;
                    default:
                        stopSelf();
                }
            }
        };
        //由于消息可以附带更多的信息 所以这里用Message而不是直接用Handler
        final Message m_message = new Message();

        /**请求数据线程,连接成功后开始取数据 及时更新UI*/
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Shortcut: a file left from an earlier run that already has the expected MD5 is
                // installed without downloading, and an IOException while hashing falls through to
                // the download.
                if (M_FileService.getUpdateApkFile() != null && m_md5 != null) {
                    //先比较已有文件的MD5
                    try {
                        String old_md5 = M_Md5Util.getFileMD5String(M_FileService.getUpdateApkFile()).toUpperCase();
                        if (m_md5.toUpperCase().equals(old_md5)) {
                            //安装这个APK
                            m_message.what = DOWN_OK;
                            m_handler.sendMessage(m_message);
                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    m_downloading = true;
                    // Overwrites the same file that the shortcut checked.
                    m_downloadUpdateFile(m_down_url, M_FileService.getUpdateApkFile().toString());
                    String newMd5 = M_Md5Util.getFileMD5String(M_FileService.getUpdateApkFile()).toUpperCase();
                    // 3.下载的文件MD5值应与服务器返回的对应
                    if (m_md5.toUpperCase().equals(newMd5)) {
                        m_message.what = DOWN_OK;
                        m_handler.sendMessage(m_message);
                    } else {
                        if (!m_is_cancel) {
                            m_message.what = DOWN_ERROR;
                            m_handler.sendMessage(m_message);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    m_message.what = DOWN_ERROR;
                    m_handler.sendMessage(m_message);
                }
            }
        }).start();
    }

    /**
     * 下载文件
     **/
    public long m_downloadUpdateFile(String down_url, String file)
            throws Exception {
        int count = 0;// 已通知的进度百分比
        int totalSize;// 总大小
        long downloadCount = 0;// 已下载大小

        InputStream inputStream = null;
        OutputStream outputStream = null;

        URL url = new URL(m_down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // Only 404 is rejected before reading; other error statuses make getInputStream throw.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        try {
        inputStream = httpURLConnection.getInputStream();
        outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
        byte buffer[] = new byte[1024];
        int readsize = 0;

        while ((readsize = inputStream.read(buffer)) != -1) {

            // Checked before each write, so clearing the static flag stops the copy and returns a
            // partial count, and the caller's MD5 check then decides the result.
            if (!m_downloading) {
                break;
            }
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            //每次增长1%
            if (count == 0 || (totalSize > 0 && (downloadCount * 100 / totalSize - 1) >= count)) {
                count += 1;
                if (m_notificationUtils != null) {
                    m_notificationUtils.sendNotification(m_notification_id, "正在下载道客阅读", count + "%");
                }
                /**通知下载进度**/
                Message msg = new Message();
                msg.what = DOWN_ING;
                if (m_handler != null) {
                    msg.arg1 = count;
                    m_handler.sendMessage(msg);
                }
            }
        }
        } finally {
            // Runs whether the copy finishes, breaks or throws, releasing the connection and both
            // streams.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return downloadCount;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns null.
        return null;
    }
}
