/*
 * Downloads an update APK in the background while showing its progress in a custom status-bar
 * notification, then opens the system installer. onStartCommand reads the URL from M_AppContext,
 * posts the notification and starts a worker thread. The thread streams the file to
 * M_FileService.getUpdateApkFile(), redraws the shared RemoteViews every 5 percent, and reports
 * back through a Handler on the main thread. A successful download leads to m_InstallationAPK,
 * while the notification's button cancels the notification and stops the service through a
 * receiver registered at runtime. The notification is created before the thread starts because the
 * download loop writes into m_Views and m_notification.
 */
package com.bravizo.lib.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_ZLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 推荐更新服务
 */
public class M_SuggestService extends Service {
    private final String TAG = "SuggestService";
    /**
     * Broadcast action shared by the button's PendingIntent and the receiver registered in
     * m_createNotification, so both sides must use this same string.
     */
    private final String STATUS_BAR_COVER_CLICK_ACTION = "doc88_download";
    /**
     * Set on every start before the thread is launched; static, so all instances of the service
     * share it.
     */
    private static String m_down_url;
    private static final int TIMEOUT = 10000;
    private static final int DOWN_ERROR = 0;
    private static final int DOWN_OK = 1;
    /**
     * The same id 0 is used for notify, for each progress redraw and for cancel, so they all act
     * on one notification.
     */
    private final int m_notification_id = 0;       //通知id
    private NotificationManager m_notificationManager;
    private Notification m_notification;
    private PendingIntent m_PendingIntent;
    private Intent m_SuggestIntent;

    public M_SuggestService() {

    }

    /**
     * 1.开启线程下载更新文件 开启通知
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        M_ZLog.i(TAG, "M_SuggestService+onStartCommand");
        // Read on each start, and each start also posts a new notification and starts a new
        // download thread.
        m_down_url = M_AppContext.getUpdateUrl();
        // The returned file is not kept here; the thread and the installer ask M_FileService for
        // it again.
        M_FileService.getUpdateApkFile();
        m_createNotification();
        m_createThread();
        // Returns the base class's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 1.通知状态栏下载通知
     **/
    public void m_createNotification() {
        // If a class needed for the notification can't be loaded, the NoClassDefFoundError is
        // swallowed and the notification step is skipped.
        try {
            m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            android.app.Notification.Builder builder = new Notification.Builder(this);
            // Kept in a field because the download loop changes this same layout and re-posts
            // m_notification to redraw it.
            m_Views = new RemoteViews(getPackageName(), R.layout.notification_item);
            m_Views.setImageViewResource(R.id.notificationImage, R.mipmap.ic_launcher);
            m_Views.setTextViewText(R.id.notificationTitle, "");
            m_Views.setTextViewText(R.id.notificationPercent, "0%");
            // A maximum of 100 lets the percent counter from the download loop map straight onto
            // the bar.
            m_Views.setProgressBar(R.id.notificationProgress, 100, 0, false);
            // 点击后取消广播接收开启的通知
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)) {
                        // 1.取消通知栏通知
                        m_notificationManager.cancel(m_notification_id);
                        // 2.停止服务
                        stopSelf();
                    }
                }
            };
            IntentFilter f1 = new IntentFilter();
            f1.addAction(STATUS_BAR_COVER_CLICK_ACTION);
            // From API 33 the flag keeps the receiver unexported, so only the app's own broadcasts
            // reach it; the two-argument overload is used on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, f1, Context.RECEIVER_NOT_EXPORTED);
            else registerReceiver(receiver, f1);
            // 指定广播页面
            Intent iStatusBarCover = new Intent(STATUS_BAR_COVER_CLICK_ACTION);
            // FLAG_IMMUTABLE is required for PendingIntents from API 31 on; request code 0 with a
            // fixed action means repeated starts get the same PendingIntent back.
            PendingIntent pStatusBarCover = PendingIntent.getBroadcast(this, 0, iStatusBarCover, PendingIntent.FLAG_IMMUTABLE);
            m_Views.setOnClickPendingIntent(R.id.notificationButton, pStatusBarCover);
            // 加载自定义布局
            builder.setContent(m_Views);
            // 加入跳转
            m_SuggestIntent = new Intent(Intent.ACTION_MAIN);
            m_SuggestIntent.addCategory(Intent.CATEGORY_HOME);
            // Tapping the notification body sends the user to the home screen; FLAG_UPDATE_CURRENT
            // refreshes the extras of any matching PendingIntent.
            m_PendingIntent = PendingIntent.getActivity(this, 0, m_SuggestIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(m_PendingIntent);
            // 创建通知
            builder.setTicker("推荐下载中");
            builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis()) // 设置何时发送
                    .setAutoCancel(true);
            // The same Notification object is re-posted for every progress step.
            m_notification = builder.getNotification();
            m_notificationManager.notify(m_notification_id, m_notification);
        } catch (NoClassDefFoundError e) {

        }
    }

    /**
     * 2.开启子线程下载更新文件 判断返回文件大小是否大于0 是则发送下载完成消息 出错则发送下载错误消息
     **/
    public void m_createThread() {

        //Handle消息
        final Handler m_handler = new Handler() {
            // Created without a Looper argument, so it binds to the thread calling m_createThread,
            // which is the main thread when called from onStartCommand.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DOWN_ERROR:
                        break;
                    case DOWN_OK:
                        m_InstallationAPK();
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
                try {
                    // Any exception, including the 404 thrown by the download method, is caught
                    // below and becomes DOWN_ERROR.
                    long size = m_downloadUpdateFile(m_down_url, M_FileService.getUpdateApkFile().toString());
                    // Only a positive byte count posts DOWN_OK; a zero-length body sends no
                    // message.
                    if (size > 0) {
                        // 3.下载完成后调用系统的方法安装应用
                        m_message.what = DOWN_OK;
                        m_handler.sendMessage(m_message);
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
     * 3.下载成功后回调安装界面
     **/
    private void m_InstallationAPK() {
        // 取消通知
        m_notificationManager.cancel(m_notification_id);
        // 停止服务
        stopSelf();
        // getUriForFile throws if no provider with the authority package name plus .fileprovider
        // covers the file; a content URI lets the installer read the APK through the read grant
        // below.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", M_FileService.getUpdateApkFile());
        // 安装程序
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed to start an activity from a Service context, and the grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 下载文件
     **/
    RemoteViews m_Views;    //远程视图

    /**
     * Streams down_url into file, overwriting it, and returns the number of bytes written,
     * redrawing the notification at most once per 1024-byte chunk in 5 percent steps.
     */
    public long m_downloadUpdateFile(String down_url, String file)
            throws Exception {
        int down_step = 5;// 提示step
        int totalSize;// 总大小
        int downloadCount = 0;// 已下载大小
        int updateCount = 0;// 已显示的进度百分比

        InputStream inputStream = null;
        OutputStream outputStream = null;

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        // 获取下载文件的size
        totalSize = httpURLConnection.getContentLength();
        // Only 404 is rejected here; other error statuses make getInputStream throw.
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }
        try {
        inputStream = httpURLConnection.getInputStream();
        outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉
        byte buffer[] = new byte[1024];
        int readsize = 0;

        while ((readsize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readsize);
            downloadCount += readsize;// 时时获取下载到的大小
            /**每次增长5%**/
            if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                // 1.更新文本进度
                m_Views.setTextViewText(R.id.notificationPercent, updateCount + "%");
                // 2.更新进度条
                m_Views.setProgressBar(R.id.notificationProgress, 100, updateCount, false);
                // Re-posting the same id with the same Notification is what makes the changed
                // RemoteViews visible.
                m_notificationManager.notify(m_notification_id, m_notification);
            }
        }
        } finally {
            // Runs whether the copy finishes or throws, releasing the connection and both streams.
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
    public IBinder onBind(Intent arg0) {
        // Used only as a started service; binding returns null.
        return null;
    }
}
