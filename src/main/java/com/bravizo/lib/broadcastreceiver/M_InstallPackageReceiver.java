/*
 * Turns broadcasts from the update download into either a progress callback or one launch of the
 * system package installer. m_register builds a receiver, stores its optional listener, registers
 * it for the three actions and returns it so the caller can unregister it later. In onReceive,
 * progress and error actions go straight to the listener. A READY action is checked against the
 * static m_offered, which every instance shares, before the installer is started on a content URI
 * for the update APK.
 */
package com.bravizo.lib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.bravizo.lib.util.M_FileService;

import java.io.File;

/**
 * 更新包下载（M_UpdateService）的广播：INSTALL_PACKAGE_READY 时打开系统的安装界面，安装包经清单里的
 * FileProvider 给出并授予读权限（目标 SDK 不许 file:// 地址）；INSTALL_PACKAGE_ING 的进度（0~100）和
 * INSTALL_PACKAGE_ERROR（-1）交给注册它的界面。发起更新的界面（主界面、版本信息）在 onCreate 注册、onDestroy 注销。
 */
public class M_InstallPackageReceiver extends BroadcastReceiver {
    /**
     * These three actions are the filter built in m_register; onReceive tells them apart by exact
     * string comparison.
     */
    public static final String READY = "com.bravizo.lib.INSTALL_PACKAGE_READY";
    public static final String ING = "com.bravizo.lib.INSTALL_PACKAGE_ING";
    public static final String ERROR = "com.bravizo.lib.INSTALL_PACKAGE_ERROR";

    public interface M_OnProgressListener {
        void m_onProgress(int progress);
    }

    /**
     * Set once in m_register; when it is null, progress and error broadcasts are dropped.
     */
    private M_OnProgressListener m_listener;
    /** 已打开安装的 READY 广播（发出时间）：主界面和版本信息同时在时一次广播只打开一次 */
    private static long m_offered;

    /** listener 可空 */
    public static M_InstallPackageReceiver m_register(Context ctx, M_OnProgressListener listener) {
        M_InstallPackageReceiver receiver = new M_InstallPackageReceiver();
        receiver.m_listener = listener;
        IntentFilter filter = new IntentFilter(READY);
        filter.addAction(ING);
        filter.addAction(ERROR);
        // The RECEIVER_NOT_EXPORTED flag exists only from API 33, so older platforms use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!READY.equals(intent.getAction())) {
            // Any action other than READY ends here: ING passes its "progress" extra (0 when
            // absent), and ERROR passes -1.
            if (m_listener != null) m_listener.m_onProgress(ING.equals(intent.getAction()) ? intent.getIntExtra("progress", 0) : -1);
            return;
        }
        File apk = M_FileService.getUpdateApkFile();
        // A second receiver getting the same broadcast sees an equal "sent" time and returns. A
        // READY intent with no "sent" extra reads as 0, which matches the field's starting value.
        if (intent.getLongExtra("sent", 0) == m_offered) return;
        m_offered = intent.getLongExtra("sent", 0);
        // The authority is the package name plus ".fileprovider", so the provider declared in the
        // manifest must use that same authority.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the receiver's context need not be an activity; the read
        // grant lets the installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(install);
    }
}
