/*
 * Static helpers for the app's screens. They gate an action on the network state, with a confirm
 * dialog on non-WiFi connections, and DES-encrypt signature data. They also test document codes
 * and formats, format numbers, handle the navigation bar, prompt for all-files access, show a
 * rating prompt counted in shared preferences and show simple message dialogs. No state is shared
 * except the preferences used by m_showRatingDialog and the application context from M_AppContext.
 */
package com.bravizo.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;

import java.math.BigDecimal;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 常用工具：网络状态、DES 加密、文档编码判断、导航栏、权限与提示框。
 */
public class M_BaseUtil {

    /** 登录、注册、绑定等签名数据的 DES 密钥 */
    public static final String LOGIN_KEY = "rdLg#k8A";
    /** 时间签名（签到、订单）的 DES 密钥 */
    private static final String DES_KEY = "rdTm$k3B";

    /**
     * Run once the network check passes, either directly or after the user confirms.
     */
    public interface DoNetworkListener {
        void todo();
    }

    /** 用户拒绝开启文件管理权限时回调 */
    public interface DoRequestPermissionListener {
        /**
         * Called only when the user presses the cancel button, not when the settings page is
         * opened.
         */
        void m_onRefuse();
    }

    /**
     * Uses the application context, so no activity is needed. Returns false when the service is
     * missing or no network is both active and connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) M_AppContext.getAppctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * WiFi 下直接执行；移动网络先确认；无网络时提示。
     */
    public static void m_checkNetworkAndDo(Activity activity, String msg, String okText, String cancelText,
                                           final DoNetworkListener listener) {
        // With no network, only a toast is shown and the listener never runs.
        if (!isNetworkAvailable()) {
            M_Toast.showToast(activity, activity.getString(R.string.network_error), 0);
            return;
        }
        // On WiFi the action runs at once with no dialog; on any other connection the user must
        // confirm first.
        if (M_AppContext.isWifiConnected()) {
            listener.todo();
            return;
        }
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(activity);
        builder.setTitle("提示").setMessage(msg)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The action runs only on the positive button; cancel just closes the
                        // dialog.
                        listener.todo();
                    }
                }).setPositiveButtonColor(R.color.doc88_blue)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButtonColor(R.color.doc88_gray_99);
        builder.create().show();
    }

    public static byte[] desEncrypt(byte[] data) throws Exception {
        return desEncrypt(data, DES_KEY);
    }

    /** DES/ECB/PKCS5Padding，密钥取 key 的前 8 字节 */
    public static byte[] desEncrypt(byte[] data, String key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws if fewer are given. PKCS5
        // pads the output to the next multiple of 8 bytes, so 10 input bytes give 16 and 16 give
        // 24.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }

    /**
     * 服务器文档编码只含数字；本地文档在 p_code 处存的是路径或 file:// 地址，批注处用的是文件 MD5（含字母）。
     */
    public static boolean m_isP_code(String p_code) {
        // Matches the whole string against one or more ASCII digits: "12345" is true, while "",
        // "a1b2" and null are false.
        return p_code != null && p_code.matches("[0-9]+");
    }

    /** Office 格式需由服务器转码后阅读 */
    public static boolean m_need_analysis_of_network(String docformat) {
        // Case-insensitive, and limited to the six extensions listed; null gives false.
        return "doc".equalsIgnoreCase(docformat) || "docx".equalsIgnoreCase(docformat)
                || "ppt".equalsIgnoreCase(docformat) || "pptx".equalsIgnoreCase(docformat)
                || "xls".equalsIgnoreCase(docformat) || "xlsx".equalsIgnoreCase(docformat);
    }

    /** 排序值转成不带科学计数法的字符串，如 1.0E7 -> "10000000" */
    public static String m_formatNum(double num) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 1.0E7 becomes
        // "10000000" and 2.50 becomes "2.5".
        return BigDecimal.valueOf(num).stripTrailingZeros().toPlainString();
    }

    public static void m_hideNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs the new flags into the current ones instead of replacing them. With sticky immersive
        // mode, a swipe shows the bar briefly and it then hides again.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's boolean resource by name. An id of 0 means the resource does
        // not exist on this device, which gives false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** Android 11 起访问共享存储需要“管理所有文件”权限 */
    public static boolean m_isNeedRequestManageAllFilePermission() {
        // Always false below Android 11 (API 30). From 11 onward it stays true until the user
        // grants all-files access.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }

    public static void m_requestManageAllFilePermission(M_BaseActivity activity) {
        m_requestManageAllFilePermission(activity, null, null);
    }

    public static void m_requestManageAllFilePermission(M_BaseActivity activity, String msg) {
        m_requestManageAllFilePermission(activity, msg, null);
    }

    /**
     * A null msg falls back to the default text, and listener may be null.
     */
    public static void m_requestManageAllFilePermission(final M_BaseActivity activity, String msg,
                                                        final DoRequestPermissionListener listener) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(activity);
        builder.setTitle("提示")
                .setMessage(msg != null ? msg : "申请权限\n请开启管理所有文件权限，用于读取和保存本地文档")
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the per-app all-files access page. The grant is not reported back
                        // here; it shows up in a later call to
                        // m_isNeedRequestManageAllFilePermission.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                }).setPositiveButtonColor(R.color.doc88_blue)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.m_onRefuse();
                        }
                    }
                }).setNegativeButtonColor(R.color.doc88_gray_99);
        builder.create().show();
    }

    /**
     * 每关闭一次阅读器计一次数，第 10 次时在当前页面邀请评分（只邀请一次）。
     */
    public static void m_showRatingDialog(Context context) {
        // Once RATING_ASKED is set in READER_SETTINGS, nothing more is counted or shown.
        SharedPreferences sp = context.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
        if (sp.getBoolean("RATING_ASKED", false)) {
            return;
        }
        // After nine calls the count is 9; the tenth call makes it 10 and shows the dialog if a
        // live activity is in front.
        int count = sp.getInt("RATING_READ_COUNT", 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("RATING_READ_COUNT", count);
        final Activity activity = M_AppContext.getCurActivity();
        // If no usable activity is current when the threshold is reached, the count still rises
        // and the prompt waits for a later call, such as the eleventh.
        if (count >= 10 && activity != null && !activity.isFinishing()) {
            // Set as soon as the dialog is shown, whichever button is then pressed, so the prompt
            // appears at most once.
            editor.putBoolean("RATING_ASKED", true);
            M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(activity);
            builder.setTitle("提示").setMessage("喜欢这个应用吗？去给我们评个分吧")
                    .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                M_Toast.showToast(activity, "未找到应用市场", 0);
                            }
                        }
                    }).setPositiveButtonColor(R.color.doc88_blue)
                    .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButtonColor(R.color.doc88_gray_99);
            builder.create().show();
        }
        // commit writes synchronously and also runs when no dialog was shown, so every counted
        // call is saved.
        editor.commit();
    }

    public static void m_show_login_alert(Activity activity, String msg) {
        M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(activity);
        builder.setMessage(msg);
        builder.create().show();
    }

    /**
     * A single-button notice whose only action is to close itself.
     */
    public static void m_show_message_alert(Activity activity, String msg) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(activity);
        builder.setTitle("提示").setMessage(msg).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButtonColor(R.color.doc88_blue);
        builder.create().show();
    }
}
