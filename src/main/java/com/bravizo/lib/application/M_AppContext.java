/*
 * Holds process-wide static state for the app and exposes it through static helpers. onCreate
 * stores the application context, clears the session, creates the service bindings, reads version
 * data, derives the URL set from the server root, sizes the document grid and starts tracking the
 * resumed activity. m_init must run separately after privacy consent to set the device id and
 * create the cache directory. Most helpers dereference the stored context, so they need onCreate
 * to have run first. Background services are reached through lazy bindings that queue callers
 * until the connection arrives.
 */
package com.bravizo.lib.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.bravizo.lib.R;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.service.M_BgDownloadDocService;
import com.bravizo.lib.service.M_BgDownloadService;
import com.bravizo.lib.service.M_BgUploadDocService;
import com.bravizo.lib.service.M_BuildTxtIndexService;
import com.bravizo.lib.util.M_DensityUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_RemoteDataLoader;
import com.bravizo.lib.util.M_UUIDUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用入口：当前用户与游客、数据库、存储路径、设备与版本信息、后台服务、服务器地址。
 * 服务器根地址是设置项：系统属性 bravizo.server（如 http://127.0.0.1:8080/），未设置时取资源 server_root。
 */
public class M_AppContext extends Application {

    /**
     * Assigned in onCreate and null before it.
     */
    public static M_AppContext instance;
    /**
     * Read by getWebRoot, getDbUtils, getSavePath(), isWifiConnected and getM_user, so each of
     * those throws NullPointerException if called before onCreate.
     */
    private static Context m_appctx;

    /** 服务器根地址的设置项（系统属性名） */
    public static final String SERVER_PROPERTY = "bravizo.server";
    private static final String DB_NAME = "bravizo_reader.db";
    /**
     * Guest identity; isDefaultUser treats any user whose username equals this string as the
     * guest.
     */
    private static final String DEFAULT_USERNAME = "default";

    /**
     * Null until m_init runs.
     */
    public static String DEVICEID;
    /**
     * Filled in onCreate from the package's long version code cast to int; stays 0 and VERSIONNAME
     * stays null if the lookup fails.
     */
    public static int VERSIONCODE;
    public static String VERSIONNAME;
    /** 上传文件大小上限 50M */
    public static final long MAX_FILE_SIZE = 50L * 1024 * 1024;

    /** 功能引导图，按下标：1 圈子、2 任务、3 在线阅读、4 本地阅读、6 在线与本地都有 */
    public static final int[] INTRODUCE_PICTURE = {0, R.drawable.guide_circle, R.drawable.guide_task,
            R.drawable.guide_read_online, R.drawable.guide_read_local, 0, R.drawable.guide_read_both};
    /**
     * Parallel to INTRODUCE_PICTURE by index, so both arrays must keep the same length and order;
     * indexes 0 and 5 are unused slots.
     */
    public static final String[] INTRODUCE_PICTURE_KEY = {"", "circle", "task", "read_online", "read_local", "", "read_both"};

    /** 第三方平台的应用标识，未接入时为空 */
    public static String appId_baidu_tts = "";
    public static String appKey_baidu_tts = "";
    public static String secretKey_baidu_tts = "";
    public static String wxAppId = "";

    public static boolean isCheckedUpdate = false;
    /**
     * True when the package name ends in ".hd"; picks the value of m_getClientType.
     */
    public static boolean m_is_hd;
    public static boolean m_isSynchronizePostil = true;
    public static boolean m_is_paid_success = false;
    public static boolean m_cache_data_change = false;

    public static String m_order_id;
    public static String m_p_code;
    public static String m_webRoot;
    /**
     * Only prefixes; callers append the id and ".html".
     */
    public static String m_booklistUrl;
    public static String m_taskUrl;
    public static String m_nodocUrl;
    public static String m_vip_url;
    public static String m_vip_protection;
    public static String m_service_agreement;
    public static String m_privacy_protection;
    public static String m_privacy_protection_url;
    public static String m_register_web;
    public static String m_copyright_web;
    public static String m_share_app;

    /**
     * Starts at 3 and is recomputed by m_initDocSize, which never sets it below 3.
     */
    public static int m_document_grid_column = 3;
    public static int m_doc_width;
    public static int m_doc_height;
    public static int m_list_task_ite_layout_id = R.layout.list_task_ite;

    /** 文档页面搜索结果缓存：关键词 -> 服务器返回 */
    public static HashMap<String, String> m_search_json_map;
    public static M_BuildTxtIndexService m_btis;

    /** 文档边缘检测的 Canny 阈值 */
    public static double low = 75;
    public static double high = 200;

    /**
     * Lazily resolved current user; null means getM_user has not resolved it yet or
     * setM_user(null) asked for re-resolution.
     */
    private static M_User m_user;
    private static M_User m_defaultUser;
    private static M_FileService m_fileService;
    /**
     * Held weakly so tracking the foreground page does not keep a finished activity in memory.
     */
    private static WeakReference<Activity> m_curActivity;
    /**
     * Time of the last accepted click, shared by every caller of isClicking.
     */
    private static long m_lastClickTime;
    /**
     * Null until the matching setter is called; the same holds for the two fields below.
     */
    private static String m_updateUrl;
    private static String m_updateMD5;
    private static String m_uploadUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be set before m_initUrls below, which reads the server_root resource through this
        // context.
        m_appctx = getApplicationContext();
        // 本进程的会话状态从这里开始
        m_user = null;
        m_curActivity = null;
        // Must run before any getM_bgds, getM_uds or getM_dds call, which dereference the binding
        // fields.
        m_initServiceBindings();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // getLongVersionCode needs API level 28 or higher.
            VERSIONCODE = (int) info.getLongVersionCode();
            VERSIONNAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            M_ZLog.w(e);
        }
        m_is_hd = getPackageName().endsWith(".hd");
        // Resolves the root once, so the URL fields keep the value from startup even if the system
        // property changes later.
        m_initUrls();
        m_initDocSize();
        M_RemoteDataLoader.init();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so it always points at the most recently
                // resumed activity.
                m_curActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the tracked one; otherwise a
                // background activity being destroyed would drop the reference to the foreground
                // page.
                if (m_curActivity != null && m_curActivity.get() == activity) {
                    m_curActivity = null;
                }
            }
        });
    }

    /**
     * 用户同意隐私协议后的初始化：设备标识（首次生成后保存）与存储目录。
     */
    public void m_init() {
        // Same preferences file that getM_user reads the auto-login flag from.
        SharedPreferences sp = getSharedPreferences("READER_SETTINGS", MODE_PRIVATE);
        DEVICEID = sp.getString("DEVICE_ID", null);
        // First run generates and stores an id; later runs reuse the stored one. commit writes
        // synchronously, so the id is persisted before this method returns.
        if (DEVICEID == null) {
            DEVICEID = M_UUIDUtil.getUUID();
            sp.edit().putString("DEVICE_ID", DEVICEID).commit();
        }
        // The mkdirs result is ignored; existing directories are left as they are.
        new File(getSavePath(), "doc88" + File.separator + "cache").mkdirs();
    }

    /**
     * 文档网格的列数与封面尺寸随屏幕宽度变化（横竖屏切换时重算）。
     */
    public void m_initDocSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: 1080 px wide at density 3 is 360 dp, 360 / 150 = 2, raised to the minimum of 3
        // columns; a 1280 dp tablet gets 8.
        int widthDp = (int) (dm.widthPixels / dm.density);
        m_document_grid_column = Math.max(3, widthDp / 150);
        int space = M_DensityUtil.dip2px(this, 15);
        // Subtracts a 15 dp gap on both outer edges and between columns; if that gap is 45 px,
        // (1080 - 45 * 4) / 3 = 300 px wide and 400 px tall. Integer division drops leftover
        // pixels.
        m_doc_width = (dm.widthPixels - space * (m_document_grid_column + 1)) / m_document_grid_column;
        m_doc_height = m_doc_width * 4 / 3;
    }

    /** 分享与网页地址，都在服务器根地址之下 */
    private static void m_initUrls() {
        String root = getWebRoot();
        m_webRoot = root;
        // 文辑、任务链接的形式与 M_FromUrlActivity 识别的一致：b-<id>.html、t-<id>.html
        m_booklistUrl = root + "b-";
        m_taskUrl = root + "t-";
        m_nodocUrl = root + "nodoc/";
        m_vip_url = root + "vip.html";
        m_vip_protection = root + "agreement/vip.html";
        m_service_agreement = root + "agreement/service.html";
        m_privacy_protection = root + "agreement/privacy.html";
        // Same string as m_privacy_protection.
        m_privacy_protection_url = m_privacy_protection;
        m_register_web = root + "agreement/register.html";
        m_copyright_web = root + "agreement/copyright.html";
        m_share_app = root + "app.html";
    }

    // ---------------------------------------------------------------- 服务器地址

    /** 服务器根地址，以 / 结尾 */
    public static String getWebRoot() {
        // A non-empty system property overrides the resource; an empty one counts as unset.
        String root = System.getProperty(SERVER_PROPERTY);
        if (root == null || root.length() == 0) {
            root = m_appctx.getString(R.string.server_root);
        }
        return root.endsWith("/") ? root : root + "/";
    }

    public static String getApiUrl() {
        // A relative path; it is not joined with the server root here.
        return "api";
    }

    /** 文档缩略图根地址 */
    public static String getPngRoot() {
        return getWebRoot() + "png/";
    }

    public static String getUpdateUrl() {
        return m_updateUrl;
    }

    public static void setUpdateUrl(String url) {
        m_updateUrl = url;
    }

    public static String getM_updateMD5() {
        return m_updateMD5;
    }

    public static void setUpdateMD5(String md5) {
        m_updateMD5 = md5;
    }

    public static String getM_uploadUrl() {
        return m_uploadUrl;
    }

    public static void setM_uploadUrl(String url) {
        m_uploadUrl = url;
    }

    public static String m_getClientType() {
        return m_is_hd ? "android_hd" : "android";
    }

    // ---------------------------------------------------------------- 上下文与路径

    public static Context getAppctx() {
        return m_appctx;
    }

    /** 最近一个回到前台的页面 */
    public static Activity getCurActivity() {
        // Null when nothing has resumed yet, the tracked activity was destroyed, or it has been
        // garbage collected.
        return m_curActivity == null ? null : m_curActivity.get();
    }

    /** 应用数据目录（文档缓存在 doc88/cache/&lt;p_code&gt;，日志在 log/） */
    public static File getSavePath() {
        return getSavePath(m_appctx);
    }

    public static File getSavePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal app
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /** 外部存储根目录，浏览本地文件的起点 */
    public static File getSDDir() {
        return Environment.getExternalStorageDirectory();
    }

    /** 下载文档的保存目录（不以分隔符结尾） */
    public static String getDoc88DownloadPath() {
        File dir = new File(getSDDir(), "doc88" + File.separator + "download");
        // Created on each call while missing; the path is returned even if mkdirs fails.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /** 首页推荐等初始化数据的缓存目录（以分隔符结尾） */
    public static String getInitFileSavePath() {
        // Unlike the images path, this directory is not created here.
        return getSavePath() + File.separator + "doc88" + File.separator + "init" + File.separator;
    }

    /** 本地文档封面图目录（以分隔符结尾） */
    public static String getLocalImageSavePath() {
        File dir = new File(getSavePath(), "doc88" + File.separator + "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + File.separator;
    }

    public static String getDoc88TTSCacheSavePath() {
        // No trailing separator and not created here.
        return getSavePath() + File.separator + "doc88" + File.separator + "tts";
    }

    /** 安装包等外部文件目录 */
    public static String getExFileDir() {
        return getSavePath().getPath();
    }

    // ---------------------------------------------------------------- 存储与网络

    /** 应用数据库（DbUtils.create 对同一数据库文件总是给出同一实例） */
    public static DbUtils getDbUtils() {
        return DbUtils.create(m_appctx, DB_NAME);
    }

    public static M_OkHttpUtils getOkHttpUtils() {
        return M_OkHttpUtils.m_getInstance();
    }

    public static M_FileService getM_fileService() {
        // Created on first call and reused afterwards.
        if (m_fileService == null) {
            m_fileService = new M_FileService();
        }
        return m_fileService;
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) m_appctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network both yield false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 500 毫秒内的重复点击返回 true */
    public static boolean isClicking() {
        long now = SystemClock.elapsedRealtime();
        // Example: clicks at 1000 ms and 1300 ms give false then true; the rejected click does not
        // move m_lastClickTime, so a click at 1600 ms returns false again.
        if (now - m_lastClickTime < 500) {
            return true;
        }
        m_lastClickTime = now;
        return false;
    }

    // ---------------------------------------------------------------- 用户

    /**
     * 当前用户。首次取用时：上次登录且保持自动登录的，取最近登录的用户；否则为游客。
     */
    public static M_User getM_user() {
        // Resolved once and cached; later calls skip the preferences and database.
        if (m_user == null) {
            M_User user = null;
            // Without the auto-login flag the guest is used and the database is not queried.
            if (m_appctx.getSharedPreferences("READER_SETTINGS", MODE_PRIVATE).getBoolean("READER_AUTOLOGIN", false)) {
                try {
                    // The second orderBy argument sorts descending, so the row with the latest
                    // logindate comes first; a DbException leaves the guest.
                    user = getDbUtils().findFirst(Selector.from(M_User.class).orderBy("logindate", true));
                } catch (DbException e) {
                    M_ZLog.w(e);
                }
            }
            m_user = user != null ? user : getDefaultUser();
        }
        return m_user;
    }

    public static void setM_user(M_User user) {
        m_user = user;
    }

    /** 游客 */
    public static M_User getDefaultUser() {
        // One guest object per process, so changes made to it persist until the process ends.
        if (m_defaultUser == null) {
            M_User user = new M_User();
            user.setUsername(DEFAULT_USERNAME);
            user.setNickname("游客");
            user.setHead_icon("");
            m_defaultUser = user;
        }
        return m_defaultUser;
    }

    public static boolean isDefaultUser() {
        // Calling getM_user here may trigger the lazy load above.
        return DEFAULT_USERNAME.equals(getM_user().getUsername());
    }

    /** tokenId 的失效时间（秒）已过 */
    public static boolean isTokenOverTime() {
        // The token life is compared in epoch seconds, so a life of 1000 is expired once the
        // current time reaches second 1000; a life of 0 is always expired.
        return System.currentTimeMillis() / 1000 >= getM_user().getAccess_token_life();
    }

    // ---------------------------------------------------------------- 后台服务

    /** 服务就绪后回调 */
    public interface M_ServiceCallBack<S> {
        void m_onService(S service);
    }

    /**
     * 与一个后台服务的绑定：首次取用时绑定（绑在应用上，随进程存在），连上前的取用排队等候。
     */
    private abstract static class M_ServiceBinding<S> implements ServiceConnection {
        /**
         * Service class bound through an Intent on first use.
         */
        private final Class<?> m_serviceClass;
        private S m_service;
        /**
         * True from the first bindService until a disconnect, so concurrent callers queue instead
         * of binding again.
         */
        private boolean m_binding;
        /**
         * Callbacks waiting for the connection, run in arrival order.
         */
        private final List<M_ServiceCallBack<S>> m_waiting = new ArrayList<M_ServiceCallBack<S>>();

        M_ServiceBinding(Class<?> serviceClass) {
            m_serviceClass = serviceClass;
        }

        abstract S m_getService(IBinder binder);

        void m_get(Application app, M_ServiceCallBack<S> cb) {
            // Once connected, the callback runs synchronously on the caller's thread.
            if (m_service != null) {
                cb.m_onService(m_service);
                return;
            }
            m_waiting.add(cb);
            if (!m_binding) {
                m_binding = true;
                // Bound on the Application rather than an activity, so the binding outlives any
                // single page.
                app.bindService(new Intent(app, m_serviceClass), this, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            m_service = m_getService(binder);
            // A binder of the wrong type leaves the service null and the queued callbacks waiting.
            if (m_service == null) {
                return;
            }
            // Snapshot and clear first, so the queue is empty before callbacks run and none of
            // them can change the list being iterated.
            List<M_ServiceCallBack<S>> waiting = new ArrayList<M_ServiceCallBack<S>>(m_waiting);
            m_waiting.clear();
            for (M_ServiceCallBack<S> cb : waiting) {
                cb.m_onService(m_service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Resetting both flags makes the next m_get queue its callback and call bindService
            // again.
            m_service = null;
            m_binding = false;
        }
    }

    /**
     * Null until onCreate calls m_initServiceBindings.
     */
    private static M_ServiceBinding<M_BgDownloadService> m_bgdsBinding;
    private static M_ServiceBinding<M_BgUploadDocService> m_udsBinding;
    private static M_ServiceBinding<M_BgDownloadDocService> m_ddsBinding;

    private static void m_initServiceBindings() {
        m_bgdsBinding = new M_ServiceBinding<M_BgDownloadService>(M_BgDownloadService.class) {
            @Override
            M_BgDownloadService m_getService(IBinder binder) {
                // Each subclass unwraps only its own binder type; any other binder gives null,
                // which onServiceConnected ignores.
                return binder instanceof M_BgDownloadService.DownloadBinder
                        ? ((M_BgDownloadService.DownloadBinder) binder).getService() : null;
            }
        };
        m_udsBinding = new M_ServiceBinding<M_BgUploadDocService>(M_BgUploadDocService.class) {
            @Override
            M_BgUploadDocService m_getService(IBinder binder) {
                return binder instanceof M_BgUploadDocService.UploadBinder
                        ? ((M_BgUploadDocService.UploadBinder) binder).getService() : null;
            }
        };
        m_ddsBinding = new M_ServiceBinding<M_BgDownloadDocService>(M_BgDownloadDocService.class) {
            @Override
            M_BgDownloadDocService m_getService(IBinder binder) {
                return binder instanceof M_BgDownloadDocService.DownloadDocBinder
                        ? ((M_BgDownloadDocService.DownloadDocBinder) binder).getService() : null;
            }
        };
    }

    /** 在线文档分块下载服务 */
    public static void getM_bgds(Application app, M_ServiceCallBack<M_BgDownloadService> cb) {
        // The callback runs immediately if already connected, otherwise later from
        // onServiceConnected.
        m_bgdsBinding.m_get(app, cb);
    }

    /** 文档上传服务 */
    public static void getM_uds(Application app, M_ServiceCallBack<M_BgUploadDocService> cb) {
        m_udsBinding.m_get(app, cb);
    }

    /** 文档文件下载服务 */
    public static void getM_dds(Application app, final M_BgDownloadDocService.M_DdsInitFinishListener listener) {
        // Adapts the service's own init listener to the generic callback interface.
        m_ddsBinding.m_get(app, new M_ServiceCallBack<M_BgDownloadDocService>() {
            @Override
            public void m_onService(M_BgDownloadDocService service) {
                listener.m_onInitDds(service);
            }
        });
    }
}
