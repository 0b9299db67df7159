/*
 * Posts and removes plain status-bar notifications on one low-importance channel. The constructor
 * gets the NotificationManager and, from Android 8.0 on, registers the channel under the app's
 * name. sendNotification builds a notification with the launcher icon, title and text.
 * cancelNotification removes it by the same id.
 */
package com.bravizo.lib.util.transform;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bravizo.lib.R;

/**
 * 通知栏消息（如新版本下载进度）
 */
public class M_NotificationUtils {

    private static final String CHANNEL_ID = "reader_default";

    private Context m_ctx;
    private NotificationManager m_manager;

    public M_NotificationUtils(Context context) {
        m_ctx = context;
        m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26. Creating a channel that already exists again is
            // allowed, so each new instance may do it.
            m_manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void sendNotification(int id, String title, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_ctx, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true);
        m_manager.notify(id, builder.build());
    }

    public void cancelNotification(int id) {
        m_manager.cancel(id);
    }
}
