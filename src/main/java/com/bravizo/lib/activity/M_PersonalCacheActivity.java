/*
 * Shows how much document cache is stored in three groups and lets the user clear each group after
 * a confirm dialog. The groups are the whole save directory, documents whose reading log is older
 * than 30 days, and documents read to the end. Each size is computed in its own AsyncTask. The
 * 30-day and finished passes also fill the two p_code lists that the matching clean actions later
 * delete from, so a clean acts on whatever the last size pass collected. Every clean tells the
 * background download service and M_DocSrcStateUtil to drop their caches, then reruns all three
 * size passes.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.model.db.M_DocCache;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.service.M_BgDownloadService;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_FileService;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
    个人中心－缓存管理
 */
public class M_PersonalCacheActivity extends M_BaseActivity {

    /**
     * Assigned in onCreate after the views exist and before m_initSize starts, since the two
     * log-based size tasks query it on background threads.
     */
    private DbUtils m_dbUtils;

    private TextView m_personal_cache_message_size;
    private TextView m_personal_cache_30days_size;
    private TextView m_personal_cache_readed_size;
    private TextView m_personal_cache_all_size;

    /**
     * p_codes whose reading log is older than the 30-day cutoff. Rebuilt by m_initBefore30 and
     * read by m_cleanBefore30; it is empty until the first size pass has finished.
     */
    List<String> m_Before30PCodes = new ArrayList<>();
    /**
     * p_codes whose reading log reached the last page. Rebuilt by m_initReaded and read by
     * m_cleanReaded.
     */
    List<String> m_ReadedPCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_cache);

        m_initView();
        m_dbUtils = M_AppContext.getDbUtils();
        // Starts three independent background tasks, so the labels can fill in any order.
        m_initSize();
    }

    /*
        初始化界面
    */
    private void m_initView() {
        m_personal_cache_message_size = (TextView) findViewById(R.id.personal_cache_message_size);
        m_personal_cache_30days_size = (TextView) findViewById(R.id.personal_cache_30days_size);
        m_personal_cache_readed_size = (TextView) findViewById(R.id.personal_cache_readed_size);
        m_personal_cache_all_size = (TextView) findViewById(R.id.personal_cache_all_size);

        findViewById(R.id.back).setOnClickListener(this::m_goBack);
        findViewById(R.id.personal_cache_all_clean).setOnClickListener(this::m_cleanAll);
        findViewById(R.id.personal_cache_30days_clean).setOnClickListener(this::m_cleanBefore30);
        findViewById(R.id.personal_cache_readed_clean).setOnClickListener(this::m_cleanReaded);

    }

    /*
        初始化缓存大小
     */
    private void m_initSize() {
        m_initAllSize();
        m_initBefore30();
        m_initReaded();
    }

    /*
        初始化总缓存大小
     */
    private void m_initAllSize() {
        new AsyncTask<String, Long, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Measures everything under the save path, so this figure includes the other two
                // groups.
                return M_FileManageTools.m_countFileSize(M_AppContext.getSavePath());
            }

            @Override
            protected void onPostExecute(String size) {
                m_personal_cache_all_size.setText(size);
                super.onPostExecute(size);
            }
        }.execute();
    }

    /*
        初始化30天以前的缓存大小
     */
    private void m_initBefore30() {
        new AsyncTask<String, Long, String>() {

            @Override
            protected String doInBackground(String... params) {
                // Cleared first so that rerunning after a clean rebuilds the list instead of
                // appending duplicates.
                m_Before30PCodes.clear();
                try {
                    long current_time = System.currentTimeMillis();
                    // The 30L keeps the product in long: 30 days is 2,592,000,000 ms, which is
                    // larger than the int maximum of 2,147,483,647.
                    long before_30days = 30L * 24 * 60 * 60 * 1000;
                    long time = current_time - before_30days;

                    // Selects logs whose date is earlier than now minus 30 days. The cutoff is
                    // passed as its decimal string.
                    List<M_ReadingLog> logs = m_dbUtils.findAll(Selector.from(M_ReadingLog.class)
                            .where("date", "<", time + ""));
                    for (M_ReadingLog log : logs) {
                        m_Before30PCodes.add(log.getP_code());
                    }
                } catch (DbException e) {
                    // If the query throws, the loop never runs, so the list stays empty and the
                    // label shows the size of zero bytes.
                    e.printStackTrace();
                }

                long size = 0;
                for (String p_code : m_Before30PCodes) {
                    // Each document's cache lives in its own entry under
                    // savePath/doc88/cache/<p_code>. The clean methods build the same path.
                    File file = new File(M_AppContext.getSavePath() + File.separator + "doc88/cache" + File.separator + p_code);
                    size += M_FileManageTools.m_countFileLength(file);

                }
                // Converts the summed byte count into the display string.
                return M_FileManageTools.m_countSize(size);
            }

            @Override
            protected void onPostExecute(String size) {
                m_personal_cache_30days_size.setText(size);
                super.onPostExecute(size);
            }
        }.execute();
    }

    /*
        初始化已读文档的缓存大小
     */
    private void m_initReaded() {
        new AsyncTask<String, Long, String>() {

            @Override
            protected String doInBackground(String... params) {
                //获取已读完的缓存列表
                m_ReadedPCodes.clear();
                try {
                    // Every reading log is read, with no username filter, unlike the queries in
                    // m_cleanAll and m_loadDocLib.
                    List<M_ReadingLog> logs = m_dbUtils.findAll(Selector.from(M_ReadingLog.class));
                    List<M_ReadingLog> finish_logs = new ArrayList<M_ReadingLog>();
                    for (M_ReadingLog log : logs) {
                        // A log counts as finished when page+1 reaches pagecount. Example: page 9
                        // of 10 gives 10 >= 10 and counts; page 8 gives 9 and does not.
                        if (log.getPage()+1 >= log.getPagecount()) {
                            finish_logs.add(log);
                        }
                    }
                    for (M_ReadingLog log : finish_logs) {
                        m_ReadedPCodes.add(log.getP_code());
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }

                long size = 0;
                for (String p_code : m_ReadedPCodes) {
                    File file = new File(M_AppContext.getSavePath() + File.separator + "doc88/cache" + File.separator + p_code);
                    size += M_FileManageTools.m_countFileLength(file);
                }
                return M_FileManageTools.m_countSize(size);
            }

            @Override
            protected void onPostExecute(String size) {
                m_personal_cache_readed_size.setText(size);
                super.onPostExecute(size);
            }
        }.execute();
    }

    /**
     * Returns true as soon as any log's p_code equals the book's document p_code. A book with no
     * M_doc never matches.
     */
    private static boolean m_isExist(M_Lib book, List<M_ReadingLog> readingLogs) {
        for (M_ReadingLog log : readingLogs) {
            if (book.getM_doc() != null && log.getP_code().equals(book.getM_doc().getP_code())) {
                return true;
            }
        }
        return false;
    }

    /*
        清理所有缓存
     */
    private void m_cleanAll(View view) {
        //umeng
        MobclickAgent.onEvent(this, "personal_setting_cache_manage_all_click");

        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setMessage("清除全部文档缓存");

        builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The waiting indicator stays up until onPostExecute hides it.
                m_showWaiting();
                //所有的缓存清除
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Deletes the whole save directory, which also removes the directories
                        // counted by the 30-day and finished groups.
                        M_FileService.delete(M_AppContext.getSavePath());
                        try {
                            // Only M_DocCache rows of the current user are removed. Reading logs
                            // are kept.
                            m_dbUtils.deleteAll(m_dbUtils.findAll(Selector.from(M_DocCache.class)
                                    .where("username", "=", M_AppContext.getM_user().getUsername())));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        m_hideWaiting();
                        // Recomputes all three labels and rebuilds both p_code lists from the logs
                        // that remain.
                        m_initSize();
                        super.onPostExecute(s);
                    }
                }.execute();

                //notify
                M_AppContext.getM_bgds(getApplication(), M_BgDownloadService::m_removeAllDocCache);
                M_DocSrcStateUtil.clearCache();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
        清理30天以前的文档缓存
     */
    private void m_cleanBefore30(View view) {
        //umeng
        MobclickAgent.onEvent(this, "personal_setting_cache_manage_30day_click");

        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setMessage("清除30天未读文档缓存");

        builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_showWaiting();
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Deletes only the cache directories collected by the last m_initBefore30
                        // pass. No database rows are touched.
                        for (String p_code : m_Before30PCodes) {
                            File file = new File(M_AppContext.getSavePath() + File.separator + "doc88/cache" + File.separator + p_code);
                            M_FileService.delete(file);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        m_hideWaiting();
                        m_initSize();
                        super.onPostExecute(s);
                    }
                }.execute();

                //notify
                M_AppContext.getM_bgds(getApplication(), M_BgDownloadService::m_removeAllDocCache);
                M_DocSrcStateUtil.clearCache();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
        清理已读文档的缓存
     */
    private void m_cleanReaded(View view) {
        //umeng
        MobclickAgent.onEvent(this, "personal_setting_cache_manage_finished_click");

        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setMessage("清除已读完文档缓存");

        builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_showWaiting();
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // Deletes only the cache directories collected by the last m_initReaded
                        // pass.
                        for (String p_code : m_ReadedPCodes) {
                            File file = new File(M_AppContext.getSavePath() + File.separator + "doc88/cache" + File.separator + p_code);
                            M_FileService.delete(file);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        m_hideWaiting();
                        m_initSize();
                        super.onPostExecute(s);
                    }
                }.execute();

                //notify
                M_AppContext.getM_bgds(getApplication(), M_BgDownloadService::m_removeAllDocCache);
                M_DocSrcStateUtil.clearCache();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*
        获取缓存的文档
     */
    private M_DocLib m_loadDocLib(M_Lib book) throws DbException {
        // A non-empty file path selects matching by file_path. Otherwise the book is matched by
        // p_id and its log by p_code.
        if (book.getM_file_path() != null && book.getM_file_path().length() > 0) {
            M_DocLib doc_lib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("file_path", "=", book.getM_file_path()));
            if (doc_lib == null) {
                return null;
            }

            M_ReadingLog log = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("file_path", "=", doc_lib.getM_file_path()));
            // The progress is saved back with saveOrUpdate, so the stored row matches the log as
            // well as the returned object.
            if (log != null) {
                doc_lib.setPage(log.getPage());
                doc_lib.setPagecount(log.getPagecount());
                m_dbUtils.saveOrUpdate(doc_lib);
            }
            return doc_lib;
        }
        else {
            M_DocLib doc_lib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("p_id", "=", book.getM_p_id()));
            if (doc_lib == null) {
                return null;
            }

            M_ReadingLog log = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                    .where("username", "=", M_AppContext.getM_user().getUsername())
                    .and("p_code", "=", doc_lib.getP_code()));
            if (log != null) {
                doc_lib.setPage(log.getPage());
                doc_lib.setPagecount(log.getPagecount());
                m_dbUtils.saveOrUpdate(doc_lib);
            }
            return doc_lib;
        }
    }

    private void m_goBack(View view) {
        this.finish();
    }
}
