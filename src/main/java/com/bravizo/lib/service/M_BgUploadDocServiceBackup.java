/*
 * Runs background document uploads and server-side parse requests as an Android bound service,
 * keyed by local file path, with at most five running at once. Callers get the service through
 * UploadBinder and call m_upload or m_parse, which register an M_UploadDocRun in m_uploadRuns and
 * append the doc to m_upload_docs. A polling thread started in onCreate moves queued docs into
 * threads. Each run fetches an upload key, checks the file with the server, then uploads or
 * parses, and on success writes M_Lib, M_DocLib and M_DocUpload rows and fills the result maps.
 * Every completion path removes the run and its thread, which frees a slot.
 */
package com.bravizo.lib.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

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
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class M_BgUploadDocServiceBackup extends Service{
	
	
	/**
	 * Connect and read timeout in milliseconds for the HttpURLConnection in m_uploadFile.
	 */
	private static final int TIMEOUT = 10000;
	private IBinder m_binder = new UploadBinder();
	/**
	 * FIFO of docs waiting for a slot; the polling thread always takes index 0.
	 */
	private List<M_DocUpload> m_upload_docs = Collections.synchronizedList(new ArrayList<M_DocUpload>());
	/**
	 * Docs whose upload or parse succeeded, keyed by file path; nothing in this class removes
	 * entries.
	 */
	private Map<String,M_DocUpload> m_finishedDoc = new HashMap<String, M_DocUpload>();
	/**
	 * Threads holding one of the five slots; a thread stays here until a callback or m_stopUpload
	 * removes it, not merely until its run method returns.
	 */
	private List<M_UploadDocThread> m_uploading_threads = Collections.synchronizedList(new ArrayList<M_UploadDocThread>());
	 /**
	  * One run per file path, from enqueue until success, failure or cancel; its presence is what
	  * blocks duplicate enqueues and what the waiting check reports.
	  */
	 Map<String,M_UploadDocRun> m_uploadRuns = Collections.synchronizedMap(new HashMap<String, M_UploadDocRun>());
	 /**
	  * Loop flag for the polling thread; once false the loop exits after its current 500 ms sleep.
	  */
	 public boolean m_service_running;
	 /**
	  * p_id and p_code by file path, filled only when an existing M_DocLib row is updated, not
	  * when a new row is created.
	  */
	 Map<String,String> m_upload_lib_id_map = new HashMap<String, String>();
	 Map<String,String> m_upload_doc_code_map = new HashMap<String, String>();
	Thread m_checkThread;
	/**
	 * Kept so onDestroy can cancel all of its requests.
	 */
	M_OkHttpUtils m_doc88HttpUtils;
	
	public boolean isM_service_running() {
		return m_service_running;
	}

	public void setM_service_running(boolean m_service_running) {
		this.m_service_running = m_service_running;
	}

	/**
	 * Returns the live map, not a copy, so callers see runs added and removed later.
	 */
	public Map<String, M_UploadDocRun> getM_uploadRuns() {
		if( m_uploadRuns == null)
			m_uploadRuns = new HashMap<String, M_BgUploadDocServiceBackup.M_UploadDocRun>();
		return m_uploadRuns;
	}


	@Override
	public void onCreate() {
		M_ZLog.log("下载服务启动中");
		m_doc88HttpUtils = M_OkHttpUtils.m_getNewInstance();
		m_service_running = true;
		// Every 500 ms, starts at most one queued doc if fewer than five threads hold slots; when
		// full the doc stays queued because remove happens only inside the check.
		m_checkThread = new Thread(new Runnable() {

			@Override
			public void run() {
				
				while(m_service_running){
					try {
						Thread.sleep(500);
						if(m_upload_docs.size()>0){
							if( m_uploading_threads == null || m_uploading_threads.size() < 5){
								M_DocUpload doc = m_upload_docs.remove(0);
								M_UploadDocRun m_run = doc == null ? null : m_uploadRuns.get(doc.getM_file_path());
								// The identity and null checks drop a doc whose run was cancelled,
								// replaced by a run for another doc object on the same path, or
								// already given a thread.
								if( m_run != null && m_run.m_doc == doc && m_run.m_thread == null ){
									M_UploadDocThread t = m_createThread(m_run);
									m_uploading_threads.add(t);
									t.start();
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
	 * Carries one doc through three chained async requests: upload key, file check, then upload or
	 * parse; the thread that calls run returns as soon as the first request is issued.
	 */
	class M_UploadDocRun implements Runnable{
		M_DocUpload m_doc;
		M_UploadDocThread m_thread;
		/**
		 * Set only once the upload or parse request is issued; before that, m_stopUpload can only
		 * flag the run as cancelled.
		 */
		public Call m_upload_call;
		public boolean m_is_cancel;
		public M_UploadDocRun(M_DocUpload doc){
			m_doc = doc;
		}
		public void setM_thread(M_UploadDocThread m_thread) {
			this.m_thread = m_thread;
		}
		
		/**
		 * Selects the parse endpoint and upload state 3 when true, the upload endpoint and state 1
		 * when false.
		 */
		public boolean m_is_parse;
		@Override
		public void run() {
			M_ZLog.log("BgUpload上传" + m_doc.getM_file_path() + "开始");
			M_Doc88Api.m_get_upload_key(new M_RequestCallBack<String>() {

				@Override
				public void onSuccess(String m_response) {
					M_ZLog.log("m_response="+m_response);
					try {
						JSONObject json = new JSONObject(m_response);
						final String m_upload_key = json.getString("uploadkey");
						if ( json.has("upload_url")) {
							// The server may return an upload URL, which is stored app-wide before
							// the check call.
							M_AppContext.setM_uploadUrl(json.getString("upload_url"));
						}
						M_Doc88Api.m_upload_doc_check(m_upload_key, m_doc.getM_file_path(), new M_RequestCallBack<String>(){

							@Override
							public void onSuccess(String m_response_check) {
								M_ZLog.log(m_response_check);
								// Stays true unless the check reports result 0 and type 1; a
								// malformed check response also leaves it true, and the value is
								// passed on to the upload or parse call.
								boolean is_update = true;
								try {
									JSONObject m_json_check = new JSONObject(m_response_check);
									int m_result = M_JsonUtil.m_getInt(m_json_check, "result");
									if( m_result == 0){
										if(M_JsonUtil.m_getInt(m_json_check, "type") == 1)
											is_update = false;
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								M_RequestCallBack<String> m_call_back = new M_RequestCallBack<String>() {

									@Override
									public void onSuccess(String m_response) {
										M_ZLog.log("m_response=++++++++++++++" + m_response);
										try {
											JSONObject m_json = new JSONObject(m_response);
											// Result 0 is success; any other value shows the
											// server message and still falls through to the
											// cleanup below.
											if( m_json.getInt("result") == 0){
												M_Lib m_lib = null;
												// Looks up the shelf row by the path after a Uri
												// encode and decode round trip and by current
												// username, the same form used when new rows are
												// saved.
												m_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(m_doc.getM_file_path()))).and("username", "=", M_AppContext.getM_user().getUsername()));
												final String m_p_id = m_json.getString("p_id");
												String m_p_code = m_json.getString("p_code");
												File f = new File(m_doc.getM_file_path());
												
												if(m_lib != null){
													m_lib.setM_p_id(m_p_id);
													if( m_is_parse)
														m_lib.setM_upload_state(3);
													else
														m_lib.setM_upload_state(1);
													M_AppContext.getDbUtils().saveOrUpdate(m_lib);
												}
												else{
													// New rows sort after every existing one, e.g. a
													// largest sort of 7.0 gives 8.0.
													double max = M_LibLoadHelper.m_getLargestSort();
													m_lib = new M_Lib();
													m_lib.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
													m_lib.setM_sort(max + 1);
													m_lib.setM_name("");
													m_lib.setM_username(M_AppContext.getM_user().getUsername());
													m_lib.setM_create_date(new Date());
													m_lib.setM_type(M_Lib.TYPE_DOC);
													if( m_is_parse)
														m_lib.setM_upload_state(3);
													else
														m_lib.setM_upload_state(1);
													m_lib.setM_parent_id("0");
													// The online id is "doc88_" plus a random UUID, and
													// the public id reuses it.
													m_lib.setM_online_id("doc88_" + UUID.randomUUID());
													m_lib.setM_public_id(m_lib.getM_online_id());
													m_lib.setM_member_id("0");
													m_lib.setM_p_id(m_p_id);
													M_AppContext.getDbUtils().save(m_lib);
												}
												
												
												M_DocLib m_doc_lib = null;
												m_doc_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(f.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
												if( m_doc_lib == null){
													m_doc_lib = new M_DocLib();
													String name = f.getName();
													// The format is the text after the last dot,
													// lowercased, so "Report.PDF" gives format "pdf" and
													// title "Report"; with no dot lastIndexOf is -1, so
													// both become the whole name.
													m_doc_lib.setDocformat(f.getName().substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase());
													m_doc_lib.setDate(new Date());
													m_doc_lib.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
													m_doc_lib.setUsername(M_AppContext.getM_user().getUsername());
													m_doc_lib.setTitle(name.lastIndexOf(".") >= 0 ? f.getName().substring(0, name.lastIndexOf(".")) : name);
													m_doc_lib.setP_id(m_p_id);
													m_doc_lib.setP_code(m_p_code);
													if("pdf".equals(m_doc_lib.getDocformat().toLowerCase())){
														// Only PDFs get a cover image, and its path is
														// stored on the row before the save.
														File m_image = M_CoverUtil.m_getImageAndPage(m_doc_lib);
														m_doc_lib.setImage(m_image.getPath());
													}
													M_AppContext.getDbUtils().save(m_doc_lib);
												}
												else{
													// An existing row gets a cover only when it has none
													// yet, then is saved again with the new p_id and
													// p_code.
													if( m_doc_lib.getImage() == null || m_doc_lib.getImage().length() == 0){
														if("pdf".equals(m_doc_lib.getDocformat().toLowerCase())){
															File m_image = M_CoverUtil.m_getImageAndPage(m_doc_lib);
															m_doc_lib.setImage(m_image.getPath());
															M_AppContext.getDbUtils().update(m_doc_lib);
														}
													}
													
													m_doc_lib.setP_id(m_p_id);
													m_doc_lib.setP_code(m_p_code);
													M_AppContext.getDbUtils().saveOrUpdate(m_doc_lib);
													m_upload_lib_id_map.put(m_doc.getM_file_path(), m_p_id);
													m_upload_doc_code_map.put(m_doc.getM_file_path(),m_p_code);
													
												}
												// Marks the upload record finished with the server
												// ids so the state persists beyond this service.
												if( m_doc != null){
													m_doc.setP_code(m_p_code);
													m_doc.setP_id(m_p_id);
													m_doc.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
													M_AppContext.getDbUtils().saveOrUpdate(m_doc);
												}
												m_finishedDoc.put(m_doc.getM_file_path(), m_doc);
												m_lib.setM_doc(m_doc_lib);
												// The shelf record is added with the M_DocLib
												// attached, for both parse and upload.
												M_ShelfRecordUtilOld.m_recordAdd(m_lib);
												if( m_is_parse) {
													M_Toast.showToast(getApplicationContext(), f.getName() + "解析完成", Toast.LENGTH_SHORT);
												}
												else {
													M_Toast.showToast(getApplicationContext(), f.getName() + "上传完成", Toast.LENGTH_SHORT);
													// Broadcast only for uploads, carrying the absolute
													// path, p_id and p_code; the server message toast
													// below is shown in both cases.
													Intent intent = new Intent("com.bravizo.lib.UPLOAD_DOC_FINISH");
													intent.putExtra("file_path", f.getAbsolutePath());
													intent.putExtra("p_id", m_p_id);
													intent.putExtra("p_code", m_p_code);
													sendBroadcast(intent);
												}
												
												M_Toast.showToast(getApplicationContext(), m_json.getString("message"), Toast.LENGTH_SHORT);
											}
											else{
												M_Toast.showToast(getApplicationContext(), m_json.getString("message"), Toast.LENGTH_SHORT);
												M_ZLog.log("+++++++++++++++++" + m_json.getString("message"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (DbException e) {
											e.printStackTrace();
										}
										// The identity check keeps a newer run registered for the
										// same path from being removed by an older run's callback.
										if( m_uploadRuns.get(m_doc.getM_file_path()) == M_UploadDocRun.this)
											m_uploadRuns.remove(m_doc.getM_file_path());
										M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() +"结束");
										if( m_thread != null){
											m_uploading_threads.remove(m_thread);
											m_thread = null;
										}
									}

									@Override
									public void onFailure(Exception exception, Request m_request) {
										if( m_uploadRuns.get(m_doc.getM_file_path()) == M_UploadDocRun.this)
											m_uploadRuns.remove(m_doc.getM_file_path());
										M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() +"结束");
										if( m_thread != null){
											m_uploading_threads.remove(m_thread);
											m_thread = null;
										}
										// m_is_cancel is set by m_stopUpload, which cancels the
										// call and so leads here with the cancel message.
										if( m_is_cancel)
											M_Toast.showToast(getApplicationContext(), "取消上传", Toast.LENGTH_SHORT);
										else
											M_Toast.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
										M_ZLog.log("+++++++++++++++上传失败++++++++++++++++++++++");
									}

									@Override
									public void onLoading(long total, long current, boolean isUploading) {
										super.onLoading(total, current, isUploading);
										// Fraction sent, e.g. 256000 of 1024000 bytes gives 0.25,
										// stored under the file path.
										float result = (float)current / total;
										M_ZLog.log("parse_progress:" + "total:" +total + "current:"+current + "done?" + isUploading + "progress" + result);
										
										m_upload_progress_map.put(m_doc.getM_file_path(), result);
										// The first call records a byte and time baseline; a later
										// call more than one second after it computes bytes per
										// second and resets the baseline, e.g. 100000 to 400000
										// bytes over 1.5 s gives 200000.
										if( m_currentFileSize.containsKey(m_doc.getM_file_path())){
											if((System.currentTimeMillis() - m_currentTime.get(m_doc.getM_file_path())) > 1000L){
												long m_duration = System.currentTimeMillis() - m_currentTime.get(m_doc.getM_file_path());
												float f = (float)m_duration / 1000;
												//平均速度
												long m_average_speed = (long)((current - m_currentFileSize.get(m_doc.getM_file_path())) / f);
												m_upload_speed_map.put(m_doc.getM_file_path() , m_average_speed);
												m_currentFileSize.put(m_doc.getM_file_path() , current);
												m_currentTime.put(m_doc.getM_file_path(), System.currentTimeMillis());
											}
										}
										else{
											m_currentFileSize.put(m_doc.getM_file_path(), current);
											m_currentTime.put(m_doc.getM_file_path(), System.currentTimeMillis());
										}
									}
								};
								// The returned Call is kept so m_stopUpload can cancel this
								// request.
								if( m_is_parse)
									m_upload_call = M_Doc88Api.m_parse_doc_file(m_upload_key, m_doc.getM_file_path(), m_call_back,is_update);
								else
									m_upload_call = M_Doc88Api.m_upload_doc_file(m_upload_key, m_doc, m_call_back,is_update);
							}

							@Override
							public void onFailure(Exception exception, Request m_request) {
								if( m_uploadRuns.get(m_doc.getM_file_path()) == M_UploadDocRun.this)
									m_uploadRuns.remove(m_doc.getM_file_path());
								M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() +"结束");
								if( m_thread != null){
									m_uploading_threads.remove(m_thread);
									m_thread = null;
								}
								M_Toast.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
								
							}
						});
					} catch (JSONException e) {
						// A key response without "uploadkey" lands here, which the message treats
						// as a login problem.
						if( m_uploadRuns.get(m_doc.getM_file_path()) == M_UploadDocRun.this)
							m_uploadRuns.remove(m_doc.getM_file_path());
						M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() +"结束");
						if( m_thread != null){
							m_uploading_threads.remove(m_thread);
							m_thread = null;
						}
						M_Toast.showToast(getApplicationContext(), "上传失败，请登录后重试", Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(Exception exception, Request m_request) {
					if( m_uploadRuns.get(m_doc.getM_file_path()) == M_UploadDocRun.this)
						m_uploadRuns.remove(m_doc.getM_file_path());
					M_ZLog.log("BgDownload上传" + m_doc.getM_file_path() +"结束");
					if( m_thread != null){
						m_uploading_threads.remove(m_thread);
						m_thread = null;
					}
					M_Toast.showToast(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT);
				}
			});
		}
		
	}
	
	/**
	 * Keeps a reference to its run so slot scans can match threads by file path.
	 */
	class M_UploadDocThread extends Thread{
		public M_UploadDocRun m_run;
		
		public M_UploadDocThread(M_UploadDocRun m_run){
			super(m_run);
			this.m_run = m_run;
		}
	}
	
	/**
	 * Handed out by onBind so a bound client can call this service's public methods directly.
	 */
	public class UploadBinder extends Binder{
		public M_BgUploadDocServiceBackup getService(){
			return M_BgUploadDocServiceBackup.this;
		}
	}
	/**
	 * Links thread and run both ways; the polling thread relies on m_thread being null to avoid
	 * starting a run twice.
	 */
	public M_UploadDocThread m_createThread(M_UploadDocRun m_run){
		M_UploadDocThread t = new M_UploadDocThread(m_run);
		m_run.setM_thread(t);
		return t;
	}
	
	
	/**
	 * Streams the file in 1 KB chunks to the doc's own upload URL while its state stays uploading,
	 * returning bytes written, or 0 when the file is missing; progress and speed here are keyed by
	 * p_code rather than by path.
	 */
	public  long m_uploadFile(M_DocUpload m_doc,String m_file_path) throws Exception{

		HttpURLConnection con = (HttpURLConnection) new URL(m_doc.getM_upload_url()).openConnection();
		File localFile = new File(m_file_path);
		if (localFile.exists()) {
			// Sends the local file length as a "bytes=<length>" Range header.
			con.setRequestProperty("Range", "bytes=" + localFile.length());
		}
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setDoOutput(true);
		long m_file_length = 0;
		long length = 0;
		// A stored size above zero is trusted. Otherwise the local file length is used, and the
		// result is written to the file_size column.
		if( m_doc.getM_file_size() <= 0 ){
			m_file_length = localFile.length();
			if( m_file_length == 0)
				m_file_length = localFile.length();
			m_doc.setM_file_size(m_file_length);
			M_AppContext.getDbUtils().update(m_doc,"file_size");
		}
		else
			m_file_length = m_doc.getM_file_size();

		OutputStream os = null;
		InputStream is = null;
		try {
		if (localFile.exists())
			is = new FileInputStream(m_file_path);
		else {
			return 0;
		}
		os = con.getOutputStream();

		byte[] buffer = new byte[1024];
		int len = 0;
		// State is tested before each read, so changing the doc's state stops the copy before
		// another chunk is read.
		while (m_doc.getM_state() == M_DocUpload.STATE_UPLOADING&&((len = is.read(buffer)) != -1)) {
			os.write(buffer, 0, len);
			 length += len;
			 m_upload_progress_map.put(m_doc.getP_code(), (float)length / (float)m_file_length);
			 
			 
			 if( m_currentFileSize.containsKey(m_doc.getP_code())){
					if((System.currentTimeMillis() - m_currentTime.get(m_doc.getP_code())) > 1000L){
						long m_duration = System.currentTimeMillis() - m_currentTime.get(m_doc.getP_code());
						float f = (float)m_duration / 1000;
						//平均速度
						long m_average_speed = (long)((length - m_currentFileSize.get(m_doc.getP_code())) / f);
						m_upload_speed_map.put(m_doc.getP_code() , m_average_speed);
						m_currentFileSize.put(m_doc.getP_code() , length);
						m_currentTime.put(m_doc.getP_code(), System.currentTimeMillis());
					}
				}
				else{
					m_currentFileSize.put(m_doc.getP_code(), length);
					m_currentTime.put(m_doc.getP_code(), System.currentTimeMillis());
				}
		}
		// A 404 aborts before the doc is marked finished.
		if( con.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			throw new Exception("fail!");
		// Finished only when the stream is already exhausted; after an early stop the extra read
		// returns data, so the state is left unchanged.
		if ((len = is.read(buffer)) == -1) {
			m_doc.setM_state(M_DocUpload.STATE_UPLOAD_FINISH);
		}
		} finally {
		// Streams and connection are released on every path, including the 404 exception and the
		// missing-file return.
		if (is != null)
			is.close();
		if (os != null)
			os.close();
		if (con != null)
			con.disconnect();
		}
		return length;
	
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Resets the flag but does not restart the polling thread if it has already exited.
		m_service_running = true;
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Stops the polling loop and cancels requests made through this service's OkHttp instance.
		m_service_running = false;
		if( m_doc88HttpUtils != null)
			m_doc88HttpUtils.cancelAll();
		super.onDestroy();
	}
	
	/**
	 * Rejects a path that already has a run, queued or active; otherwise queues the doc and
	 * registers its run, and the polling thread starts it later.
	 */
	public boolean m_addToUploadList(M_DocUpload doc,boolean is_parse){
		if(m_uploadRuns.containsKey(doc.getM_file_path()))
			return false;
		m_upload_docs.add(doc);
		M_UploadDocRun  m_run = new M_UploadDocRun(doc);
		m_run.m_is_parse = is_parse;
		m_uploadRuns.put(doc.getM_file_path(), m_run);
		return true;
	}
	
	public boolean m_upload(M_DocUpload doc){
		return m_addToUploadList(doc,false);
	}
	public boolean m_parse(M_DocUpload doc){
		return m_addToUploadList(doc,true);
	}
	/**
	 * Frees the slot, flags the run, unregisters it and cancels any issued call; a doc still
	 * queued is discarded by the polling thread because its run is gone. Returns true even when no
	 * run exists.
	 */
	public boolean m_stopUpload(String m_file_path) {
		M_UploadDocRun run = m_uploadRuns.get(m_file_path);
		if( run != null ){
			m_uploading_threads.remove(run.m_thread);
			run.m_is_cancel = true;
			m_uploadRuns.remove(m_file_path);
			if( run.m_upload_call != null)
				run.m_upload_call.cancel();
		}
		return true;
	}
	
	/**
	 * Running means a thread in the slot list carries this path.
	 */
	public boolean m_isTheDocUploading(String m_file_path){
		if(m_uploading_threads == null)
			return false;
		if(m_uploading_threads.size() == 0)
			return false;
		for( int i= 0;i< m_uploading_threads.size(); i++){
			M_UploadDocThread t = m_uploading_threads.get(i);
			if(t!= null && t.m_run != null && t.m_run.m_doc != null){
				if(t.m_run.m_doc.getM_file_path().equals(m_file_path))
					return true;
			}
		}
		return false;
	}

	/**
	 * Waiting means a run is registered for the path but no slot thread carries it yet.
	 */
	public boolean m_isTheDocUploadWaiting(String m_file_path){
		if(m_uploading_threads == null)
			return false;
		if(m_uploading_threads.size() == 0)
			return m_uploadRuns.containsKey(m_file_path);
		for( int i= 0;i< m_uploading_threads.size(); i++){
			M_UploadDocThread t = m_uploading_threads.get(i);
			if(t!= null && t.m_run != null && t.m_run.m_doc != null){
				if(t.m_run.m_doc.getM_file_path().equals(m_file_path))
					return false;
			}
		}
		return m_uploadRuns.containsKey(m_file_path);
	}
	//是否有下载
	public boolean m_hasDownloading(){
		if( m_uploadRuns.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Speed baselines, keyed by file path in the progress callback and by p_code in m_uploadFile.
	 */
	private Map<String, Long>  m_currentFileSize = new HashMap<String, Long>();
	private Map<String, Long>  m_currentTime = new HashMap<String, Long>();
	
	/**
	 * Returns the live map written by the progress code, not a copy.
	 */
	public Map<String, Long> getM_upload_speed_map() {  //上传路径与对应的速度
		return m_upload_speed_map;
	}

	public Map<String, Float> getM_upload_progress_map() {//上传路径与进度
		return m_upload_progress_map;
	}

	Map<String, Float>  m_upload_progress_map = new HashMap<String, Float>();
	Map<String, Long>  m_upload_speed_map = new HashMap<String, Long>(); 

	public Map<String, String> getM_upload_lib_id_map() {
		return m_upload_lib_id_map;
	}

	public Map<String, String> getM_upload_doc_code_map() {
		return m_upload_doc_code_map;
	}
	public Map<String, M_DocUpload> getM_finishedDoc() {
		return m_finishedDoc;
	}
}
