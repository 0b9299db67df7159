/*
 * Runs document upload and parse jobs in the background, keyed by local file path, and reports
 * their results. m_upload or m_parse registers a job in m_uploadRuns and queues it in
 * m_upload_docs. A polling thread moves queued jobs into worker threads, with at most five in
 * m_uploading_threads at a time. Each worker chains three server requests: fetch an upload key,
 * check what the server already holds, then send the file or a parse request. On success it writes
 * library and document rows for the current user and sends a broadcast. Bound clients read
 * progress, speed and result maps through UploadBinder and can stop or pause a job by path.
 */
package com.bravizo.lib.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_OkHttpUtils;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service whose state lives in per-path maps and lists shared between the polling thread,
 * the worker threads, the request callbacks and bound clients.
 */
public class M_BgUploadDocService extends Service
{

    /**
     * Sent when the server answers success without a p_id and the job was paused;
     * UPLOAD_DOC_CANCEL is sent in that case otherwise.
     */
    public static final String UPLOAD_DOC_STOP = "com.bravizo.lib.UPLOAD_DOC_STOP";
    /**
     * Broadcast after a successful upload, not a parse, with extras file_path (absolute), p_id and
     * p_code.
     */
    public static final String UPLOAD_DOC_FINISH = "com.bravizo.lib.UPLOAD_DOC_FINISH";
    public static final String UPLOAD_DOC_CANCEL = "com.bravizo.lib.UPLOAD_DOC_CANCEL";

    /**
     * One binder instance is handed to every client that binds.
     */
    private IBinder m_binder = new UploadBinder();

    /**
     * 待上传的文档列表
     */
    private List<M_DocUpload> m_upload_docs = Collections.synchronizedList(new ArrayList<M_DocUpload>());
    /**
     * 已经上传完成的文档列表
     */
    private Map<String,M_DocUpload> m_finishedDoc = Collections.synchronizedMap(new HashMap<String,M_DocUpload>());
    /**
     * 正在上传的线程
     */
    private List<M_UploadDocThread> m_uploading_threads = Collections.synchronizedList(new ArrayList<M_UploadDocThread>());

    /**
     * Reports the flag that keeps the polling loop in onCreate alive.
     */
    public boolean isM_service_running() {
        return m_service_running;
    }

    /**
     * Setting false ends the polling loop after its current half-second sleep, and nothing shown
     * restarts that thread.
     */
    public void setM_service_running(boolean m_service_running) {
        this.m_service_running = m_service_running;
    }

    /**
     * Returns the shared job registry, creating a plain HashMap only if the field is null.
     */
    public Map<String,M_UploadDocRun> getM_uploadRuns() {
        if(m_uploadRuns==null){
            m_uploadRuns = new HashMap<String, M_UploadDocRun>();
        }
        return m_uploadRuns;
    }

    /**
     * Polling thread started in onCreate that turns queued jobs into worker threads.
     */
    Thread m_checkThread;

    @Override
    public void onCreate() {
        // Each pass sleeps 500 ms and then starts at most one job, so starting five queued jobs
        // takes at least about 2.5 seconds.
        M_ZLog.log("下载服务启动中");
        m_doc88HttpUtils = M_OkHttpUtils.m_getNewInstance();
        m_service_running = true;
        m_checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(m_service_running){
                    try {
                        Thread.sleep(500);
                        // The worker limit is checked against m_uploading_threads, which workers
                        // empty as they finish, so a freed slot is reused on a later pass.
                        if(m_upload_docs.size()>0 && (m_uploading_threads==null || m_uploading_threads.size()<5)){
                            // The head of the queue is taken off before its job is looked up, so a
                            // path that was stopped or paused while waiting is dropped here
                            // without starting.
                            M_DocUpload doc = m_upload_docs.remove(0);
                            if(doc!=null){
                                // a queued upload may have been stopped or paused before it started
                                M_UploadDocRun run = m_uploadRuns.get(doc.getM_file_path());
                                // The null m_thread test keeps a job that already has a worker
                                // from getting a second one.
                                if(run!=null && run.m_thread==null){
                                    M_UploadDocThread m_thread = m_createThread(run);
                                    m_uploading_threads.add(m_thread);
                                    m_thread.start();
                                }
                            }
                        }
                    } catch (InterruptedException e) {

                    }
                }
            }
        });
        m_checkThread.start();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Links the thread and the job both ways so the job can later remove its own thread from
     * m_uploading_threads, and stop or pause can find it.
     */
    public M_UploadDocThread m_createThread(M_UploadDocRun run) {
        M_UploadDocThread m_thread = new M_UploadDocThread(run);
        run.setM_thread(m_thread);
        return m_thread;
    }

    /**
     * Thread that keeps its runnable so the status checks can read the file path of each running
     * job.
     */
    class M_UploadDocThread extends Thread
    {
        public M_UploadDocRun m_run;
        public M_UploadDocThread(M_UploadDocRun run) {
            super(run);
            m_run = run;
        }
    }

    /**
     * One upload or parse job for a single file path, created by m_addToUploadList and run on a
     * worker thread.
     */
    class M_UploadDocRun implements Runnable
    {
        M_DocUpload m_doc;
        /**
         * Set by m_createThread and cleared in every completion path to release the worker slot.
         */
        M_UploadDocThread m_thread;
        /**
         * Set by m_pauseUpload from another thread and read in the callbacks to pick the toast and
         * broadcast.
         */
        public boolean m_is_pause;
        /**
         * Set by m_stopUpload; on a request failure it causes the upload record to be deleted from
         * the database.
         */
        public boolean m_is_cancel;
        /**
         * The cancellable file or parse request, which stop and pause cancel; it stays null until
         * that request call returns.
         */
        public Call m_upload_call;
        /**
         * True selects the parse request, upload state 3 and no FINISH broadcast; false selects
         * the file upload and upload state 1.
         */
        public boolean m_is_parse;


        public M_UploadDocRun(M_DocUpload doc) {
            m_doc = doc;

        }
        public void setM_thread(M_UploadDocThread m_thread) {
            this.m_thread = m_thread;
        }

        @Override
        public void run() {
            M_ZLog.log("BgUpload上传"+m_doc.getM_file_path()+"开始");
            M_Doc88Api.m_get_upload_key(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String m_response) {
                    M_ZLog.log("m_response="+m_response);
                    try {
                        JSONObject m_o = new JSONObject(m_response);
                        // A response without uploadkey throws here and lands in the catch below,
                        // which clears the job and asks the user to log in.
                        final String m_upload_key = m_o.getString("uploadkey");
                        // An optional upload_url from the key response is stored app-wide before
                        // the later requests are made.
                        if(m_o.has("upload_url")){
                            M_AppContext.setM_uploadUrl(m_o.getString("upload_url"));
                        }
                        M_Doc88Api.m_upload_doc_check(m_upload_key,m_doc.getM_file_path(),new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String m_response) {
                                M_ZLog.log(m_response);
                                // By default the file is sent from the doc's current start
                                // position; a bad or non-zero result, or an unparsable reply,
                                // keeps that default.
                                boolean m_with_file = true;
                                try {
                                    JSONObject m_o = new JSONObject(m_response);
                                    if(M_JsonUtil.m_getInt(m_o,"result")==0){
                                        // Type 1 means the server already holds the file, so the
                                        // request goes out without the file body; type 0 resumes
                                        // from the byte count the server reports.
                                        if(M_JsonUtil.m_getInt(m_o,"type")==1){//已经上传
                                            m_with_file = false;
                                        }else if(M_JsonUtil.m_getInt(m_o,"type")==0){
                                            m_doc.setM_start_position(M_JsonUtil.m_getInt(m_o,"filesize"));//从哪里开始上传
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // One callback is shared by the parse request and the file upload,
                                // so both finish through the same local bookkeeping.
                                M_RequestCallBack m_rb = new M_RequestCallBack<String>() {

                                    @Override
                                    public void onSuccess(String m_response) {
                                        M_ZLog.log("m_response=++++++++++++++" + m_response);
                                        try {
                                            JSONObject m_o = new JSONObject(m_response);
                                            // A result of 0 with a non-empty p_id is treated as a
                                            // completed upload; a result of 0 with an empty p_id
                                            // leads to the STOP or CANCEL broadcast below.
                                            if (M_JsonUtil.m_getInt(m_o,"result") == 0) {//上传成功
                                                String p_id =M_JsonUtil.m_getString(m_o,"p_id");
                                                String p_code = M_JsonUtil.m_getString(m_o,"p_code");
                                                File f = new File(m_doc.getM_file_path());
                                                if(p_id != null && p_id.length()!=0){
                                                    // The path is passed through the same
                                                    // encode-then-decode call in every query and save
                                                    // here, so lookups compare values stored in the same
                                                    // form.
                                                    M_Lib m_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class)
                                                            .where("file_path","=", Uri.decode(Uri.encode(m_doc.getM_file_path())))
                                                            .and("username","=", M_AppContext.getM_user().getUsername()));
                                                    if(m_lib==null){
                                                        // A new library entry is sorted just after the
                                                        // largest existing sort value; for example, a
                                                        // largest sort of 7.0 gives 8.0.
                                                        double order = M_LibLoadHelper.m_getLargestSort();
                                                        m_lib = new M_Lib();
                                                        m_lib.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
                                                        m_lib.setM_sort(order + 1);
                                                        m_lib.setM_name("");
                                                        m_lib.setM_username(M_AppContext.getM_user().getUsername());
                                                        m_lib.setM_create_date(new Date());
                                                        m_lib.setM_type(M_Lib.TYPE_DOC);
                                                        if(m_is_parse){
                                                            m_lib.setM_upload_state(3);
                                                        }else{
                                                            m_lib.setM_upload_state(1);
                                                        }
                                                        m_lib.setM_parent_id("0");
                                                        // A random prefixed online id is generated and
                                                        // reused as the public id.
                                                        m_lib.setM_online_id("doc88_" + UUID.randomUUID());
                                                        m_lib.setM_public_id(m_lib.getM_online_id());
                                                        m_lib.setM_member_id("0");
                                                        m_lib.setM_p_id(p_id);
                                                        M_AppContext.getDbUtils().save(m_lib);
                                                    }else {
                                                        // An existing entry keeps its other fields and only
                                                        // gets the new p_id and upload state.
                                                        m_lib.setM_p_id(p_id);
                                                        if(m_is_parse){
                                                            m_lib.setM_upload_state(3);
                                                        }else{
                                                            m_lib.setM_upload_state(1);
                                                        }
                                                        M_AppContext.getDbUtils().saveOrUpdate(m_lib);
                                                    }
                                                    M_DocLib doc = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
                                                            .where("file_path","=", Uri.decode(Uri.encode(f.getPath())))
                                                            .and("username","=", M_AppContext.getM_user().getUsername()));
                                                    if(doc==null) {
                                                        doc = new M_DocLib();
                                                        String file_name = f.getName();
                                                        // The format is the text after the last dot,
                                                        // lower-cased, so "Notes.PDF" gives "pdf"; with no
                                                        // dot lastIndexOf is -1, and both format and title
                                                        // become the whole name.
                                                        String docformat = f.getName().substring(file_name.lastIndexOf(".") + 1, file_name.length());
                                                        doc.setDocformat(docformat.toLowerCase());
                                                        doc.setDate(new Date());
                                                        doc.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
                                                        doc.setUsername(M_AppContext.getM_user().getUsername());
                                                        doc.setTitle(f.getName().substring(0, file_name.lastIndexOf(".") < 0 ? file_name.length() : file_name.lastIndexOf(".")));
                                                        doc.setP_id(p_id);
                                                        doc.setP_code(p_code);
                                                        // A cover image is generated only for PDFs.
                                                        if("pdf".equals(doc.getDocformat().toLowerCase())){
                                                            doc.setImage(M_CoverUtil.m_getImageAndPage(doc).getPath());
                                                        }
                                                        M_AppContext.getDbUtils().save(doc);
                                                    }else {
                                                        // An existing PDF document row gets a cover only
                                                        // when it has none yet, and is saved again right
                                                        // after with the new p_id and p_code.
                                                        if( (doc.getImage()==null  || doc.getImage().length()==0) && "pdf".equals(doc.getDocformat().toLowerCase())){
                                                            doc.setImage(M_CoverUtil.m_getImageAndPage(doc).getPath());
                                                            M_AppContext.getDbUtils().update(doc);
                                                        }
                                                        doc.setP_id(p_id);
                                                        doc.setP_code(p_code);
                                                        M_AppContext.getDbUtils().saveOrUpdate(doc);
                                                        // The id and code maps are filled only on this
                                                        // branch, where a document row for the path already
                                                        // existed.
                                                        m_upload_lib_id_map.put(m_doc.getM_file_path(),p_id);
                                                        m_upload_doc_code_map.put(m_doc.getM_file_path(),p_code);
                                                    }
                                                    if(m_doc != null){
                                                        m_doc.setP_code(p_code);
                                                        m_doc.setP_id(p_id);
                                                        m_doc.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
                                                        // Parse jobs are not written to the upload table;
                                                        // only uploads persist their finished state.
                                                        if(!m_is_parse){
                                                            M_AppContext.getDbUtils().saveOrUpdate(m_doc);
                                                        }
                                                    }
                                                    // Keyed by the original path and exposed through
                                                    // getM_finishedDoc, so clients can find the server
                                                    // id and code of a finished upload.
                                                    m_finishedDoc.put(m_doc.getM_file_path(),m_doc);
                                                    // The document row is attached to the library entry
                                                    // before the shelf record is added.
                                                    m_lib.setM_doc(doc);
                                                    M_ShelfRecordUtilOld.m_recordAdd(m_lib);
                                                    if(m_is_parse){
                                                        M_Toast.showToast(getApplicationContext(),f.getName()+"解析完成",0);
                                                    }else {
                                                        M_Toast.showToast(getApplicationContext(),f.getName()+"上传完成",0);
                                                        Intent intent = new Intent(M_BgUploadDocService.UPLOAD_DOC_FINISH);
                                                        intent.putExtra("file_path",f.getAbsolutePath());
                                                        intent.putExtra("p_id",p_id);
                                                        intent.putExtra("p_code",p_code);
                                                        sendBroadcast(intent);
                                                    }
                                                    if(m_is_parse){
                                                        M_Toast.showToast(getApplicationContext(),"解析"+m_o.getString("message"),0);
                                                    }else {
                                                        M_Toast.showToast(getApplicationContext(),m_o.getString("message"),0);
                                                    }
                                                }else {
                                                    Intent intent = new Intent();
                                                    // With an empty p_id, a paused job broadcasts STOP
                                                    // and any other job broadcasts CANCEL, both carrying
                                                    // the absolute path.
                                                    if(m_is_pause){
                                                        intent.setAction(M_BgUploadDocService.UPLOAD_DOC_STOP);
                                                    }else {
                                                        intent.setAction(M_BgUploadDocService.UPLOAD_DOC_CANCEL);
                                                    }
                                                    intent.putExtra("file_path",f.getAbsolutePath());
                                                    intent.putExtra("p_id",p_id);
                                                    intent.putExtra("p_code",p_code);
                                                    sendBroadcast(intent);
                                                }
                                            } else {//上传失败
                                                // A non-zero result only shows the server message
                                                // and is logged; the job is still cleared below.
                                                M_Toast.showToast(getApplicationContext(), m_o.getString("message"), 0);

                                                M_ZLog.log("+++++++++++++++++" + m_o.getString("message"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                        // The job is unregistered only if the map still points at
                                        // this run, so a newer job registered for the same path
                                        // after a stop or pause is left in place.
                                        if(m_uploadRuns.get(m_doc.getM_file_path())==M_UploadDocRun.this){
                                            m_uploadRuns.remove(m_doc.getM_file_path());
                                        }
                                        M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() + "结束");
                                        // Removing the thread frees one of the five worker slots
                                        // for the polling loop.
                                        if (m_thread != null) {
                                            m_uploading_threads.remove(m_thread);
                                            m_thread = null;
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception exception, Request request) {
                                        if(m_uploadRuns.get(m_doc.getM_file_path())==M_UploadDocRun.this){
                                            m_uploadRuns.remove(m_doc.getM_file_path());
                                        }
                                        M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() + "结束");
                                        if (m_thread != null) {
                                            m_uploading_threads.remove(m_thread);
                                            m_thread = null;
                                        }
                                        if(m_is_pause){
                                            M_Toast.showToast(getApplicationContext(),"暂停上传",0);
                                        }else if(m_is_cancel){
                                            M_Toast.showToast(getApplicationContext(),"取消上传",0);
                                            try {
                                                M_AppContext.getDbUtils().delete(m_doc);
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            M_Toast.showToast(getApplicationContext(),"上传失败",0);
                                        }

                                        M_ZLog.log("+++++++++++++++上传失败++++++++++++++++++++++");
                                    }

                                    @Override
                                    public void onLoading(long total, long current, boolean isUploading) {
                                        super.onLoading(total, current, isUploading);
                                        m_upload_progress_map.put(m_doc.getM_file_path(),(float)current / (float)total);
                                        // The first call only records a baseline size and time;
                                        // after that, speed is recomputed once more than a second
                                        // has passed since the baseline.
                                        if(m_currentFileSize.containsKey(m_doc.getM_file_path())) {
                                            if(System.currentTimeMillis() - m_currentTime.get(m_doc.getM_file_path()) > 1000){
                                                long duration = System.currentTimeMillis() - m_currentTime.get(m_doc.getM_file_path());
                                                long currentSize = current;
                                                long before = m_currentFileSize.get(m_doc.getM_file_path());
                                                // Bytes per second over the elapsed window; for
                                                // example, a baseline of 200000, current 500000 and
                                                // 1500 ms give 300000 / 1.5 = 200000.
                                                long speed = (long)((currentSize - before) / (duration / 1000.0F));
                                                m_upload_speed_map.put(m_doc.getM_file_path(),speed);
                                                m_currentFileSize.put(m_doc.getM_file_path(),current);
                                                m_currentTime.put(m_doc.getM_file_path(),System.currentTimeMillis());
                                            }

                                        }else {
                                            m_currentFileSize.put(m_doc.getM_file_path(),current);
                                            m_currentTime.put(m_doc.getM_file_path(),System.currentTimeMillis());
                                        }
                                    }
                                };

                                // The parse request is issued on this thread, while the upload is
                                // issued on a new thread after the doc is marked as uploading.
                                if(m_is_parse){
                                    m_upload_call = M_Doc88Api.m_parse_doc_file(m_upload_key,m_doc.getM_file_path(),m_rb,m_with_file);
                                }else {
                                    m_doc.setM_state(M_DocUpload.STATE_UPLOADING);
                                    // Copied to a final local so the anonymous Runnable can
                                    // capture it.
                                    final boolean finalM_with_file = m_with_file;
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            m_upload_call = M_Doc88Api.m_upload_doc_file(m_upload_key, m_doc, m_rb, finalM_with_file);
                                        }
                                    }).start();
                                }

                            }

                            @Override
                            public void onFailure(Exception exception, Request request) {
                                if(m_uploadRuns.get(m_doc.getM_file_path())==M_UploadDocRun.this){
                                    m_uploadRuns.remove(m_doc.getM_file_path());
                                }
                                if (m_thread != null) {
                                    m_uploading_threads.remove(m_thread);
                                    m_thread = null;
                                }
                                M_Toast.showToast(getApplicationContext(),"上传失败",0);
                            }
                        });

                    } catch (JSONException e) {
                        if(m_uploadRuns.get(m_doc.getM_file_path())==M_UploadDocRun.this){
                            m_uploadRuns.remove(m_doc.getM_file_path());
                        }
                        M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() + "结束");
                        if (m_thread != null) {
                            m_uploading_threads.remove(m_thread);
                            m_thread = null;
                        }
                        M_Toast.showToast(getApplicationContext(),"上传失败，请登录后重试",0);
                    }
                }

                @Override
                public void onFailure(Exception exception, Request request) {
                    if(m_uploadRuns.get(m_doc.getM_file_path())==M_UploadDocRun.this){
                        m_uploadRuns.remove(m_doc.getM_file_path());
                    }
                    M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() + "结束");
                    if (m_thread != null) {
                        m_uploading_threads.remove(m_thread);
                        m_thread = null;
                    }
                    M_Toast.showToast(getApplicationContext(),"上传失败",0);
                }
            });
        }
    }

    /**
     * Registry of jobs keyed by file path; an entry exists while a job is queued or running and is
     * how duplicates are refused.
     */
    Map<String,M_UploadDocRun> m_uploadRuns = Collections.synchronizedMap(new HashMap<String, M_UploadDocRun>());
    /**
     * Filled from upload callbacks with the server id and code per path, and read by clients
     * through the getters.
     */
    Map<String,String> m_upload_lib_id_map = new HashMap<String, String>();
    Map<String,String> m_upload_doc_code_map = new HashMap<String, String>();
    /**
     * Created in onCreate; onDestroy cancels its requests through cancelAll.
     */
    M_OkHttpUtils m_doc88HttpUtils;

    /**
     * Byte count at the last speed sample, per path.
     */
    private Map<String, Long> m_currentFileSize = new HashMap<String, Long>();

    /**
     * Time in milliseconds of the last speed sample, per path.
     */
    private Map<String, Long> m_currentTime = new HashMap<String, Long>();

    /**
     * Latest progress fraction from 0 to 1 per path, and the latest speed in bytes per second per
     * path.
     */
    Map<String,Float> m_upload_progress_map = new HashMap<String,Float>();
    Map<String,Long> m_upload_speed_map = new HashMap<String,Long>();
    /**
     * Set true in onCreate and onBind, and false in onDestroy.
     */
    public boolean m_service_running;

    @Override
    public IBinder onBind(Intent intent) {
        // Sets the running flag again on every bind and returns the shared local binder.
        m_service_running = true;
        return m_binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Lets the polling loop exit after its current sleep, then cancels the requests held by
        // the client created in onCreate.
        m_service_running = false;
        if(m_doc88HttpUtils!=null){
            m_doc88HttpUtils.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * Returns false without queuing when the path is already registered; otherwise it appends the
     * doc to the queue and registers a new job carrying the parse flag.
     */
    public boolean m_addToUploadList(M_DocUpload doc,boolean is_parse){
        if(!m_uploadRuns.containsKey(doc.getM_file_path())){
            m_upload_docs.add(doc);
            M_UploadDocRun run = new M_UploadDocRun(doc);
            run.m_is_parse = is_parse;
            m_uploadRuns.put(doc.getM_file_path(),run);
            return true;
        }else {
            return false;
        }
    }

    /**
     * Queues a file upload for the doc's path; false means a job for that path already exists.
     */
    public boolean m_upload(M_DocUpload doc){
        return m_addToUploadList(doc,false);
    }

    /**
     * Queues a parse job, which differs from an upload only in the flag that m_addToUploadList
     * stores on the run.
     */
    public boolean m_parse(M_DocUpload doc){
        return m_addToUploadList(doc,true);
    }

    /**
     * Flags the job as cancelled, frees its slot, unregisters it and cancels any in-flight
     * request; it returns true even for an unknown path.
     */
    public boolean m_stopUpload(String file_path){
        M_UploadDocRun run = m_uploadRuns.get(file_path);
        if(run!=null){
            m_uploading_threads.remove(run.m_thread);
            run.m_is_cancel = true;
            // The doc is reset to not-uploaded at once, before any request failure callback runs.
            run.m_doc.setM_state(M_DocUpload.STATE_NOT_UPLOAD);
            m_uploadRuns.remove(file_path);
            if(run.m_upload_call!=null){
                run.m_upload_call.cancel();
            }
        }
        return true;
    }

    /**
     * Same steps as m_stopUpload but with the pause flag, so a failure callback shows the pause
     * toast and keeps the upload record.
     */
    public boolean m_pauseUpload(String file_path){
        M_UploadDocRun run = m_uploadRuns.get(file_path);
        if(run!=null){
            m_uploading_threads.remove(run.m_thread);
            run.m_is_pause = true;
            run.m_doc.setM_state(M_DocUpload.STATE_NOT_UPLOAD);
            m_uploadRuns.remove(file_path);
            if(run.m_upload_call!=null){
                run.m_upload_call.cancel();
            }
        }
        return true;
    }

    /**
     * True only when some worker thread in the active list belongs to this path, so a queued job
     * that has not started counts as not uploading.
     */
    public boolean m_isTheDocUploading(String file_path){
        if(m_uploading_threads==null){
            return false;
        }else if(m_uploading_threads.size()==0){
            return false;
        }else {
            for(int i=0;i<m_uploading_threads.size();i++){
                M_UploadDocThread thread = m_uploading_threads.get(i);
                if(thread!=null){
                    if(thread.m_run!=null && thread.m_run.m_doc!=null) {
                        if (thread.m_run.m_doc.getM_file_path().equals(file_path)) {
                            return true;
                        }else {
                            continue;
                        }
                    }else {
                        continue;
                    }
                }else {
                    continue;
                }

            }
            return false;
        }
    }

    /**
     * True for a registered path that has no running thread.
     */
    public boolean m_isTheDocUploadWaiting(String file_path){
        if(m_uploading_threads==null){
            return false;
        }else if(m_uploading_threads.size()==0){
            // With no worker threads at all, any registered path counts as waiting.
            return m_uploadRuns.containsKey(file_path);
        }else {
            for(int i=0;i<m_uploading_threads.size();i++){
                M_UploadDocThread thread = m_uploading_threads.get(i);
                if(thread!=null){
                    if(thread.m_run!=null && thread.m_run.m_doc!=null) {
                        if (thread.m_run.m_doc.getM_file_path().equals(file_path)) {
                            return false;
                        }else {
                            continue;
                        }
                    }else {
                        continue;
                    }
                }else {
                    continue;
                }

            }
            return m_uploadRuns.containsKey(file_path);
        }
    }

    /**
     * True while any job is registered, whether queued or running.
     */
    public boolean m_hasDownloading(){
        return m_uploadRuns.size() > 0;
    }

    /**
     * Returns the live maps rather than copies, so callers see values as the callbacks write them.
     */
    public Map<String, Long> getM_upload_speed_map() {
        return m_upload_speed_map;
    }
    public Map<String, Float> getM_upload_progress_map() {
        return m_upload_progress_map;
    }

    public Map<String, String> getM_upload_lib_id_map() {
        return m_upload_lib_id_map;
    }

    public Map<String, String> getM_upload_doc_code_map() {
        return m_upload_doc_code_map;
    }

    public Map<String, M_DocUpload> getM_finishedDoc() {
        return m_finishedDoc;
    }

    //远程调用接口
    public class UploadBinder extends Binder {
        public M_BgUploadDocService getService(){
            return M_BgUploadDocService.this;
        }
    }


}
