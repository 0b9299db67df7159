/*
 * Downloads document files for one service instance bound by the app. m_addToDownloadList
 * registers a run keyed by p_code, fetches a download URL from M_Doc88Api when the doc has none,
 * and then m_start streams the file into the download directory. Each callback first checks that
 * the map still holds the same run, so paused or replaced downloads stop touching state. m_finish
 * or m_fail then removes the run and saves the new state. Progress, speed and finished docs sit in
 * concurrent maps that the getters hand out directly, so pages can read them while downloads run.
 */
package com.bravizo.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_OkHttpHandler;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档源文件下载服务：按 p_code 排队下载到 M_AppContext.getDoc88DownloadPath()，
 * 进度和速度放在 map 里供下载管理页轮询，状态（0 等待/暂停，1 下载中，2 完成）写回 M_DocDownload。
 * 广播 START_DOWNLOAD_DOC、DOWNLOAD_DOC_PROGRESS（"progress"）、DOWNLOAD_DOC_FINISH（"file_path"），都带 "p_code"。
 */
public class M_BgDownloadDocService extends Service {

    /**
     * Broadcast actions; listeners match on these exact strings.
     */
    public static final String START_DOWNLOAD_DOC = "com.bravizo.lib.START_DOWNLOAD_DOC";
    public static final String DOWNLOAD_DOC_PROGRESS = "com.bravizo.lib.DOWNLOAD_DOC_PROGRESS";
    public static final String DOWNLOAD_DOC_FINISH = "com.bravizo.lib.DOWNLOAD_DOC_FINISH";

    /** 服务绑定完成后回调（见 M_AppContext.getM_dds） */
    public interface M_DdsInitFinishListener {
        void m_onInitDds(M_BgDownloadDocService dds);
    }

    /**
     * Handed to every client in onBind; clients get this service through getService.
     */
    private final IBinder m_binder = new DownloadDocBinder();
    private M_OkHttpUtils m_httpUtils;

    /** 正在下载（含取下载地址中）的文档，键为 p_code */
    private final Map<String, M_DownloadDocRun> m_downloadRuns = new ConcurrentHashMap<String, M_DownloadDocRun>();
    /** 本次运行中下载完成的文档 */
    private final Map<String, M_DocDownload> m_finishedDoc = new ConcurrentHashMap<String, M_DocDownload>();
    /** 下载进度 0~1 */
    private final Map<String, Float> m_download_progress_map = new ConcurrentHashMap<String, Float>();
    /** 下载速度（字节/秒） */
    private final Map<String, Long> m_download_speed_map = new ConcurrentHashMap<String, Long>();

    /** 一个文档的下载 */
    public class M_DownloadDocRun {
        /**
         * The same object that is saved to the database, so state changes made here are written
         * back to that record.
         */
        final M_DocDownload m_doc;
        /**
         * Null while the URL is still being fetched. m_start assigns it, and
         * m_removeFromDownloadList uses it to cancel.
         */
        M_OkHttpHandler<File> m_handler;
        /**
         * Time and byte count at the last speed sample; each sample compares against them and then
         * overwrites them.
         */
        long m_lastTime;
        long m_lastSize;

        M_DownloadDocRun(M_DocDownload doc) {
            m_doc = doc;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        m_httpUtils = M_OkHttpUtils.m_getNewInstance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public void onDestroy() {
        // Emptying the run map makes pending callbacks fail their identity checks, and cancelAll
        // stops the requests.
        m_downloadRuns.clear();
        if (m_httpUtils != null) {
            m_httpUtils.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * 加入下载；已在下载的 p_code 不重复加入。没有下载地址（地址不入库）时先向服务器取。
     */
    public void m_addToDownloadList(M_DocDownload doc) {
        // A p_code that is already downloading or fetching its URL is ignored, so repeated taps
        // start nothing new.
        if (m_downloadRuns.containsKey(doc.getP_code())) {
            return;
        }
        final M_DownloadDocRun run = new M_DownloadDocRun(doc);
        // Registered before any network call, so a second add made while the URL is still being
        // fetched is ignored too.
        m_downloadRuns.put(doc.getP_code(), run);
        // Re-adding a finished doc takes it out of the finished list and restarts its progress
        // from 0.
        m_finishedDoc.remove(doc.getP_code());
        m_download_progress_map.put(doc.getP_code(), 0f);
        // Saved as state 1 right away, so the download page shows it as downloading even while the
        // URL is fetched.
        doc.setM_state(1);
        m_save(doc);
        Intent intent = new Intent(START_DOWNLOAD_DOC);
        intent.putExtra("p_code", doc.getP_code());
        sendBroadcast(intent);
        if (doc.getM_download_url() != null && doc.getM_download_url().length() > 0) {
            m_start(run);
            return;
        }
        M_Doc88Api.m_getDownload(doc.getP_code(), doc.getM_file_id(), doc.getM_work_id(), new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                // 取地址期间被移出下载列表
                if (m_downloadRuns.get(doc.getP_code()) != run) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // A result of 1 means data holds the URL. It stays only on the object in
                    // memory and is not saved on its own.
                    if (json.getInt("result") == 1) {
                        doc.setM_download_url(M_JsonUtil.m_getString(json, "data"));
                        m_start(run);
                    } else {
                        m_fail(run, M_JsonUtil.m_getString(json, "message"));
                    }
                } catch (JSONException e) {
                    m_fail(run, "下载失败");
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                // A failure for a run that was paused or replaced meanwhile is ignored.
                if (m_downloadRuns.get(doc.getP_code()) == run) {
                    m_fail(run, "下载失败");
                }
            }
        });
    }

    /**
     * 移出下载列表（暂停）：停止下载，状态回到 0。
     */
    public void m_removeFromDownloadList(M_DocDownload doc) {
        // Removing the run first makes any late callback from the cancelled request fail its
        // identity check.
        M_DownloadDocRun run = m_downloadRuns.remove(doc.getP_code());
        m_download_speed_map.remove(doc.getP_code());
        // The state is set on the passed doc as well, which may be a different object from the
        // run's doc.
        doc.setM_state(0);
        if (run != null) {
            // A run still waiting for its URL has no handler yet; its removal from the map alone
            // stops it later.
            if (run.m_handler != null) {
                run.m_handler.cancel();
            }
            run.m_doc.setM_state(0);
            m_save(run.m_doc);
        }
    }

    private void m_start(final M_DownloadDocRun run) {
        final M_DocDownload doc = run.m_doc;
        final String p_code = doc.getP_code();
        // Title falls back to p_code, and the extension to nothing when docformat is empty.
        String title = doc.getTitle() != null && doc.getTitle().length() > 0 ? doc.getTitle() : p_code;
        String ext = doc.getDocformat() != null && doc.getDocformat().length() > 0 ? "." + doc.getDocformat() : "";
        // 作品文件的标题就是文件名，已带扩展名（如 报告.txt），不再加一次
        String name = title.replace(File.separatorChar, '_') + (title.toLowerCase().endsWith(ext.toLowerCase()) ? "" : ext);
        String dir = M_AppContext.getDoc88DownloadPath();
        // 下载中的文件路径先写上，下载管理页按它统计已下载大小
        doc.setM_file_path(new File(dir, name).getAbsolutePath());
        m_save(doc);
        M_ZLog.log("下载文档" + p_code + "：" + doc.getM_download_url());
        run.m_lastTime = System.currentTimeMillis();
        // Keeps the handler so that a pause can cancel this request.
        run.m_handler = m_httpUtils.download(doc.getM_download_url(), dir, name, new M_RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Progress is only updated when the total is known. Otherwise the map keeps its
                // last value, which starts at 0 from m_addToDownloadList.
                if (total > 0) {
                    doc.setM_file_size(total);
                    m_download_progress_map.put(p_code, (float) current / (float) total);
                }
                long now = System.currentTimeMillis();
                // 每秒算一次速度并通知进度
                if (now - run.m_lastTime >= 1000) {
                    // Bytes since the last sample divided by the seconds elapsed. Example: 300000
                    // bytes in 1500 ms gives 300000 / 1.5 = 200000 bytes per second.
                    m_download_speed_map.put(p_code, (long) ((current - run.m_lastSize) / ((now - run.m_lastTime) / 1000.0F)));
                    run.m_lastTime = now;
                    run.m_lastSize = current;
                    Intent intent = new Intent(DOWNLOAD_DOC_PROGRESS);
                    intent.putExtra("p_code", p_code);
                    intent.putExtra("progress", m_download_progress_map.get(p_code));
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onSuccess(File file) {
                // The file of a run that was paused or replaced is not recorded as finished.
                if (m_downloadRuns.get(p_code) != run) {
                    return;
                }
                m_finish(run, file);
            }

            @Override
            public void onFailure(Exception e, Request request) {
                if (m_downloadRuns.get(p_code) == run) {
                    m_fail(run, "下载失败");
                }
            }
        });
    }

    private void m_finish(M_DownloadDocRun run, File file) {
        M_DocDownload doc = run.m_doc;
        String p_code = doc.getP_code();
        // Path, size and time are taken from the file actually written, which replaces the planned
        // path set in m_start.
        doc.setM_state(2);
        doc.setM_file_path(file.getAbsolutePath());
        doc.setM_file_size(file.length());
        doc.setM_last_modified(file.lastModified());
        m_save(doc);
        m_download_progress_map.put(p_code, 1f);
        m_download_speed_map.remove(p_code);
        m_finishedDoc.put(p_code, doc);
        // Removed last, after the finished map is filled, so the doc always appears in at least
        // one of the two maps.
        m_downloadRuns.remove(p_code);
        // 书架上的这篇文档从此读本地文件
        try {
            // The matching bookshelf record for the same user is pointed at the local file; if
            // none exists, nothing changes.
            M_DocLib docLib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
                    .where("p_code", "=", p_code)
                    .and("username", "=", doc.getUsername()));
            if (docLib != null) {
                docLib.setM_file_path(file.getAbsolutePath());
                M_AppContext.getDbUtils().saveOrUpdate(docLib);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        M_Toast.showToast(getApplicationContext(), doc.getTitle() + "下载完成", 0);
        Intent intent = new Intent(DOWNLOAD_DOC_FINISH);
        intent.putExtra("p_code", p_code);
        intent.putExtra("file_path", file.getAbsolutePath());
        sendBroadcast(intent);
    }

    /**
     * Progress is kept, so the list still shows how far the download got; state 0 lets the user
     * start it again.
     */
    private void m_fail(M_DownloadDocRun run, String message) {
        M_DocDownload doc = run.m_doc;
        m_downloadRuns.remove(doc.getP_code());
        m_download_speed_map.remove(doc.getP_code());
        doc.setM_state(0);
        m_save(doc);
        // Falls back to a generic message when the server sends none.
        M_Toast.showToast(getApplicationContext(), message == null || message.length() == 0 ? "下载失败" : message, 0);
    }

    /**
     * Database errors are only printed. Callers go on with the in-memory state even when the save
     * failed.
     */
    private void m_save(M_DocDownload doc) {
        try {
            M_AppContext.getDbUtils().saveOrUpdate(doc);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live concurrent map rather than a copy; readers see changes as downloads run.
     */
    public Map<String, M_DownloadDocRun> getM_downloadRuns() {
        return m_downloadRuns;
    }

    public Map<String, M_DocDownload> getM_finishedDoc() {
        return m_finishedDoc;
    }

    public Map<String, Float> getM_download_progress_map() {
        return m_download_progress_map;
    }

    public Map<String, Long> getM_download_speed_map() {
        return m_download_speed_map;
    }

    public class DownloadDocBinder extends Binder {
        public M_BgDownloadDocService getService() {
            return M_BgDownloadDocService.this;
        }
    }
}
