/*
 * Stores page annotations for a document locally and keeps them in step with a server. Each
 * (p_code, page) pair has one PostilDB header, and PostilDbDetail rows are found by the same
 * p_code and page, each marked offline (not yet uploaded) or online. m_getPostil picks a path:
 * with sync off or no network it reads the database; with a zero annotate_time it uploads offline
 * details and reports those still offline; otherwise it fetches the server copy, parses it with
 * m_parserPostil and merges it with m_updateDbPostil. Add, delete and update write to the database
 * in AsyncTasks on the thread pool and, when syncing, send the matching request; a successful add
 * or update marks the row online. Header reads go through m_getPostilFromDB, which prunes
 * duplicate headers and rebuilds each detail's tap areas from its stored rect, and the static
 * lastclick time spaces upload passes at least 400 ms apart.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_PostilBean;
import com.bravizo.lib.model.db.PostilDB;
import com.bravizo.lib.model.db.PostilDBDao;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.model.db.PostilDbDetailDao;
import com.bravizo.lib.util.db.M_DBUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; the only mutable static state is lastclick, which every upload pass
 * reads and writes.
 */
public class M_PostilUtil {

	/**
	 * Reports at most one result through onHandleSuccess, where null means nothing to show; none
	 * of its paths calls the caller's onHandleFailure.
	 */
	public static void m_getPostil(final Context context, final String m_p_code, final String m_page, final long annotate_time, final M_PostilUtilCallBack<PostilDB> m_postilUtilCallBack){
		// For the default user the method returns without calling the callback at all, so the
		// caller gets no result.
		if(M_AppContext.isDefaultUser()){
			return;
		}
		// Syncing needs all three conditions: the global flag, a p_code that m_isP_code accepts,
		// and an available network; if any fails, only the local copy is read.
		if(M_AppContext.m_isSynchronizePostil && M_BaseUtil.m_isP_code(m_p_code) && M_BaseUtil.isNetworkAvailable()){
			// A zero annotate_time skips the server fetch: local offline details are uploaded and
			// only the details still marked offline in the loaded record are reported.
			if(0==annotate_time){
				m_updateOnlinePostilFromDb(m_page, m_p_code, annotate_time, new M_PostilUtilCallBack<PostilDB>() {
					
					@Override
					public void onHandleSuccess(PostilDB m_t) {
						if(m_isHasPostilDetails(m_t)){
							// A fresh header is built so that the caller receives a filtered
							// detail list, while the record loaded from the database keeps its
							// full list.
							PostilDB m_postilDB = new PostilDB();
							m_postilDB.setM_id(m_t.getM_id());
							m_postilDB.setPcode(m_t.getPcode());
							m_postilDB.setM_page(m_t.getM_page());
							m_postilDB.setM_token(m_t.getM_token());
							m_postilDB.setM_version(m_t.getM_version());
							m_postilDB.setM_wholeJson(m_t.getM_wholeJson());
							// keep only the details not yet synchronized
							List<PostilDbDetail> m_postilDbDetails = new ArrayList<PostilDbDetail>();
							for(PostilDbDetail m_temp : m_t.getM_postilDetails()){
								if(m_temp.getM_local_state() == PostilDbDetail.POSTIL_STATE_OFFLINE)
									m_postilDbDetails.add(m_temp);
							}
							m_postilDB.setM_postilDetails(m_postilDbDetails);
							// If no detail is still offline, null is reported instead of a header
							// with an empty list.
							m_postilUtilCallBack.onHandleSuccess(m_postilDB.getM_postilDetails().size()==0?null:m_postilDB);
						}else {
							m_postilUtilCallBack.onHandleSuccess(null);
						}
					}
					
					@Override
					public void onHandleFailure(PostilDB m_t) {
						
					}
				});
				
			}else {
				// A nonzero annotate_time is passed on to the merge, where it is compared with the
				// newest local update time in seconds.
				M_Doc88Api.m_get_postil(m_page, m_p_code, new M_RequestCallBack<String>() {

					@Override
					public void onFailure(Exception e, Request request) {
						M_ZLog.log("get postil: failure");
						// A network failure falls back to the local copy, so the caller still
						// receives a result.
						m_getLocalPostil(m_p_code, m_page, m_postilUtilCallBack);
					}

					@Override
					public void onSuccess(String resultInfo) {
						M_ZLog.e("getPostil:"+resultInfo);
						try {
							JSONObject jSonObject = new JSONObject(resultInfo);
							// A result of 1 is treated as success here and in every other reply
							// check in this class.
							if(M_JsonUtil.m_getInt(jSonObject, "result")==1){
								PostilDB m_postilDB = m_parserPostil(jSonObject, m_p_code, m_page);
								M_ZLog.e("getPostil2:"+new Gson().toJson(m_postilDB));
								// When the reply has no "data" entries, the parse returns a header
								// with no details, which is merged like any other reply.
								if(m_postilDB!=null){
									// The merge decides whether the server copy or the local copy
									// wins, and its result is handed straight to the caller.
									m_updateDbPostil(m_postilDB, annotate_time, new M_PostilUtilCallBack<PostilDB>() {
										
										@Override
										public void onHandleSuccess(PostilDB m_t) {
											m_postilUtilCallBack.onHandleSuccess(m_t);
										}
										
										@Override
										public void onHandleFailure(PostilDB m_t) {
											
										}
									});
								}
							}else {
								// A non-success reply shows the server's "msg" text, when a
								// context is given, and reports null.
								if(context!=null)
									M_Toast.showToast(context, M_JsonUtil.m_getString(jSonObject, "msg"));
								m_postilUtilCallBack.onHandleSuccess(null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON also reports null rather than a
							// failure.
							m_postilUtilCallBack.onHandleSuccess(null);
						}
					}
				});
			}
		}else {
			m_getLocalPostil(m_p_code, m_page, m_postilUtilCallBack);
		}
	}
	
	/**
	 * Writes the detail locally in every case and, when syncing, also sends it to the server; the
	 * two run independently of each other.
	 */
	public static void m_addPostil(final Context m_ctx ,final PostilDbDetail m_postilDbDetail){
		M_ZLog.e("postil addM_PostilDetail:"+new Gson().toJson(m_postilDbDetail));
		if(M_AppContext.m_isSynchronizePostil && M_BaseUtil.m_isP_code(m_postilDbDetail.getP_code()) && M_BaseUtil.isNetworkAvailable()){
			M_Doc88Api.m_add_postilDetail(m_postilDbDetail, new M_RequestCallBack<String>() {

				@Override
				public void onFailure(Exception e, Request request) {
						
				}

				@Override
				public void onSuccess(String resultInfo) {
					M_ZLog.e("postil add:"+resultInfo);
					try {
						JSONObject jSonObject = new JSONObject(resultInfo);
						if(M_JsonUtil.m_getInt(jSonObject, "result")==1){
							// The row is looked up again by p_code, Db_id and page and flipped
							// from offline to online; if no such row exists, nothing changes.
							m_updateDbPostilDetailState(m_postilDbDetail,PostilDbDetail.POSTIL_STATE_ONLINE);
						}else {
							// This failure branch reads the reply's "message" key, whereas the
							// other reply checks read "msg".
							if(m_ctx!=null)
								M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jSonObject, "message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// m_addDbPostil stores the detail as offline, so if the upload does not succeed, a later
		// upload pass in m_getPostil can still send it.
		m_addDbPostil(m_postilDbDetail);
	}
	
	/**
	 * Deletes the detail locally in the background and, when syncing, on the server. Only errors
	 * are reported, through onHandleFailure carrying the passed detail; success calls nothing.
	 */
	public static void m_delPostil(final Context m_ctx,final PostilDbDetail m_postilDbDetail,final M_PostilUtilCallBack<PostilDbDetail> m_postilUtilCallBack){
		M_ZLog.e("删除批注："+new Gson().toJson(m_postilDbDetail));
		if(M_AppContext.m_isSynchronizePostil && M_BaseUtil.m_isP_code(m_postilDbDetail.getP_code()) && M_BaseUtil.isNetworkAvailable()){
			M_Doc88Api.m_delete_postil(m_postilDbDetail, new M_RequestCallBack<String>() {

				@Override
				public void onFailure(Exception e, Request request) {
					m_postilUtilCallBack.onHandleFailure(m_postilDbDetail);
					// online deletion failed: restore the local copy
					m_addDbPostil(m_postilDbDetail);
				}

				@Override
				public void onSuccess(String resultInfo) {
					M_ZLog.log("postil del:"+resultInfo);
					try {
						JSONObject jSonObject = new JSONObject(resultInfo);
						// Only a non-success reply acts here; a successful reply leaves the local
						// deletion as it is, with no callback.
						if(M_JsonUtil.m_getInt(jSonObject, "result")!=1){
							if(m_ctx!=null)
								M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jSonObject, "msg"));
							m_postilUtilCallBack.onHandleFailure(m_postilDbDetail);
							// online deletion failed: restore the local copy
							m_addDbPostil(m_postilDbDetail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The local delete starts right after the request is sent, without waiting for the server
		// reply.
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object m_result=null;
				try {
					PostilDB m_postilDB = m_getPostilFromDB(m_postilDbDetail.getP_code(), m_postilDbDetail.getPage());
					if(m_postilDB!=null){
						// The version is stored as text and bumped by one, so "3" becomes "4". A
						// non-numeric value throws NumberFormatException, which the catch below
						// turns into a failure callback.
						m_postilDB.setM_version(""+(Integer.parseInt(m_postilDB.getM_version())+1));
						M_DBUtil.getSessionInstance().getPostilDBDao().update(m_postilDB);
						if(m_isHasPostilDetails(m_postilDB)){
							PostilDbDetail m_removePostilDetail = null;
							// The detail is matched by Db_id within the freshly loaded list, and
							// the loaded instance is the one deleted, not the object the caller
							// passed.
							for(PostilDbDetail m_temp : m_postilDB.getM_postilDetails()){
								if(m_temp.getDb_id().equals(m_postilDbDetail.getDb_id())){
									m_removePostilDetail = m_temp;
									break;
								}
							}
							if(m_removePostilDetail!=null){
								M_DBUtil.getSessionInstance().delete(m_removePostilDetail);
								m_postilDB.getM_postilDetails().remove(m_removePostilDetail);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					m_result = e;
				}
				return m_result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// Only an exception produces a callback; a detail that is not found is skipped
				// silently, although the version has already been bumped.
				if( result instanceof Exception){
					m_postilUtilCallBack.onHandleFailure(m_postilDbDetail);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Replaces the old detail with the new one locally and, when syncing, sends the new one. A
	 * successful reply marks it online and reports the new detail; a non-success reply reports the
	 * old one. The local replacement below runs regardless of the reply.
	 */
	public static void m_updatePostilDetail(final Context m_ctx,final PostilDbDetail m_oldPostilDetail, final PostilDbDetail m_newPostilDetail,final M_PostilUtilCallBack<PostilDbDetail> m_postilUtilCallBack){
		if(M_AppContext.m_isSynchronizePostil && M_BaseUtil.m_isP_code(m_oldPostilDetail.getP_code()) && M_BaseUtil.isNetworkAvailable()){
			M_Doc88Api.m_updata_postilDetail(m_newPostilDetail, new M_RequestCallBack<String>() {
				
				@Override
				public void onSuccess(String resultInfo) {
					M_ZLog.e("更新成功:"+resultInfo);
					try {
						JSONObject jSonObject = new JSONObject(resultInfo);
						if(M_JsonUtil.m_getInt(jSonObject, "result")==1){
							m_updateDbPostilDetailState(m_newPostilDetail, PostilDbDetail.POSTIL_STATE_ONLINE);
							m_postilUtilCallBack.onHandleSuccess(m_newPostilDetail);
						}else {
							if(m_ctx!=null)
								M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jSonObject, "msg"));
							// The failure callback hands back the old detail so the caller can
							// redisplay it.
							m_postilUtilCallBack.onHandleFailure(m_oldPostilDetail);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(Exception e, Request request) {
					
				}
			});
		}
		// The new detail takes the old one's rect, so the stored geometry stays unchanged and
		// m_getPostilFromDB rebuilds the same tap areas from it.
		m_newPostilDetail.setM_rect(m_oldPostilDetail.getM_rect());
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object m_result=null;
				try {
					// The old row is deleted before the new one is written; if both share a key,
					// insertOrReplace still leaves the new row in place.
					M_DBUtil.getSessionInstance().delete(m_oldPostilDetail);
					M_DBUtil.getSessionInstance().insertOrReplace(m_newPostilDetail);
				} catch (Exception e) {
					e.printStackTrace();
					m_result = e;
				}
				return m_result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if( result instanceof Exception){
					m_postilUtilCallBack.onHandleFailure(m_oldPostilDetail);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Finds, in the background, the first stored detail on the page whose area contains the tap,
	 * and reports it or null through onHandleSuccess; onHandleFailure is not used.
	 */
	public static void m_isClickPostil(final float m_x, final float m_y,final String m_p_code, final String m_page, final M_PostilUtilCallBack<PostilDbDetail> m_postilUtilCallBack){
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				PostilDbDetail m_result = null;
				try {
					PostilDB m_postilDB = m_getPostilFromDB(m_p_code, m_page);
					if(m_isHasPostilDetails(m_postilDB)){
						List<PostilDbDetail> m_postilDetails = m_postilDB.getM_postilDetails();
						for(int i=0;i<m_postilDetails.size();i++){
							// The tap is tested against the areas m_getPostilFromDB built from the
							// stored rect, with inclusive bounds sorted, since a shape's area keeps
							// its two points in drawing order. The first match in list order wins.
							for(RectF m_area : m_postilDetails.get(i).getM_areas()){
								// Example: the area (left 10, top 20, right 50, bottom 5) gives x
								// from 10 to 50 and y from 5 to 20, so a tap at (30, 12) matches
								// and (30, 21) does not.
								if(m_x >= Math.min(m_area.left, m_area.right) && m_x <= Math.max(m_area.left, m_area.right) && m_y >= Math.min(m_area.top, m_area.bottom) && m_y <= Math.max(m_area.top, m_area.bottom)){
									return m_postilDetails.get(i);
								}
							}
						}
					}
					
				} catch (Exception e) {
					// A database error is printed and the tap is reported as hitting nothing.
					e.printStackTrace();
				}
				return m_result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof PostilDbDetail){
					m_postilUtilCallBack.onHandleSuccess((PostilDbDetail)result);
				}else {
					m_postilUtilCallBack.onHandleSuccess(null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * True only for a non-null header whose detail list is non-null and has at least one entry.
	 */
	public static boolean m_isHasPostilDetails(PostilDB m_postilDB){
		return m_postilDB!=null&&m_postilDB.getM_postilDetails()!=null&&m_postilDB.getM_postilDetails().size()>0;
	}
	
	private static void m_getLocalPostil(final String m_p_code, final String m_page, final M_PostilUtilCallBack<PostilDB> m_postilUtilCallBack){
		// When sync is off, there is no network or the fetch fails, only the local copy is read, and
		// any error becomes null.
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object m_result=null;
				try {
					// The read goes through m_getPostilFromDB, so it also deletes duplicate
					// headers for the page as a side effect.
					m_result = m_getPostilFromDB(m_p_code, m_page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return m_result;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof PostilDB){
					m_postilUtilCallBack.onHandleSuccess((PostilDB)result);
				}else {
					m_postilUtilCallBack.onHandleSuccess(null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	
	/**
	 * Merges a parsed server copy with the local record in the background and reports one of them
	 * through onHandleSuccess, using the raw callback type. The server copy wins unless the local
	 * record has details whose newest update time is later than annotate_time.
	 */
	private static void m_updateDbPostil(final PostilDB m_postilDB, final long annotate_time,final M_PostilUtilCallBack m_postilUtilCallBack){
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				Object m_result= null;
				PostilDB m_oldPostilDB = null;
				try {
					m_oldPostilDB = m_getPostilFromDB(m_postilDB.getPcode(), m_postilDB.getM_page());
					// With no local header, the server copy is stored only if it has details; an
					// empty copy leaves the database untouched and is reported unstored by
					// onPostExecute.
					if(m_oldPostilDB==null){
						if(m_isHasPostilDetails(m_postilDB)){
							// as below: details from the server count as synchronized (state 1)
							for (PostilDbDetail m_detail : m_postilDB.getM_postilDetails())
								m_detail.setM_local_state(PostilDbDetail.POSTIL_STATE_ONLINE);
							M_DBUtil.getSessionInstance().getPostilDBDao().insertOrReplace(m_postilDB);
							M_DBUtil.getSessionInstance().getPostilDbDetailDao().saveInTx(m_postilDB.getM_postilDetails());
							m_result=m_postilDB;
						}
					}else {
						// local data is newer than the online data: push it online instead
						if(m_isHasPostilDetails(m_oldPostilDB) && getMaxUpdataTime(m_oldPostilDB)>annotate_time){
							M_ZLog.e("本地时间"+getMaxUpdataTime(m_oldPostilDB));
							M_ZLog.e("线上时间"+annotate_time);
							m_updateOnlinePostilFromDb(m_oldPostilDB,annotate_time);
							m_result = m_oldPostilDB;
						}else {
							for (PostilDbDetail m_detail : m_postilDB.getM_postilDetails()) {
								m_detail.setM_local_state(PostilDbDetail.POSTIL_STATE_ONLINE);
							}
							// The old header and its synchronized details are removed before the
							// fresh copy is written. Without this, old details with other Db_id
							// values would survive, because details are looked up by p_code and
							// page rather than by header. Unsynchronized (state 0) details are
							// uploaded and kept alongside the server copy.
							M_DBUtil.getSessionInstance().delete(m_oldPostilDB);
							if(m_isHasPostilDetails(m_oldPostilDB)){
								for (PostilDbDetail m_detail : m_oldPostilDB.getM_postilDetails()) {
									if(m_detail.getM_local_state() == PostilDbDetail.POSTIL_STATE_OFFLINE)
										m_postilDB.getM_postilDetails().add(m_detail);
								}
								m_addPostilDetails2Online(m_oldPostilDB, annotate_time);
								// The offline details appended above are the same instances, so
								// removeAll takes them out of the old list; what remains is
								// deleted, while the offline ones are saved again with the server
								// copy.
								m_oldPostilDB.getM_postilDetails().removeAll(m_postilDB.getM_postilDetails());
								M_DBUtil.getSessionInstance().getPostilDbDetailDao().deleteInTx(m_oldPostilDB.getM_postilDetails());
							}
							M_DBUtil.getSessionInstance().getPostilDBDao().insertOrReplace(m_postilDB);
							M_DBUtil.getSessionInstance().getPostilDbDetailDao().saveInTx(m_postilDB.getM_postilDetails());
							m_result = m_postilDB;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On an error the local record is reported as far as it was loaded; if loading
					// itself failed, it is still null and onPostExecute reports the server copy.
					m_result = m_oldPostilDB;
				}
				return m_result;
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof PostilDB){
					m_postilUtilCallBack.onHandleSuccess((PostilDB)result);
				}else {
					// A null result covers an empty server copy with no local header and a failed
					// load; in both cases the caller gets the parsed server copy, even though it
					// is not stored.
					m_postilUtilCallBack.onHandleSuccess(m_postilDB);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	// latest update time of the details, in seconds
	private static long getMaxUpdataTime(PostilDB m_postilDB){
		List<Long> m_updateTimes = new ArrayList<Long>();
		for(PostilDbDetail m_detail : m_postilDB.getM_postilDetails()){
			// Each stored update time is parsed as a long in milliseconds; a non-numeric value
			// throws, which the merge's catch handles.
			m_updateTimes.add(Long.parseLong(m_detail.getM_UpdataTime()));
		}
		// Collections.max throws on an empty list, so the merge checks for details before calling
		// this. Integer division truncates, so 5999 becomes 5.
		return Collections.max(m_updateTimes)/1000;
	}
	
	/**
	 * Makes sure a header exists for the detail's page and then stores the detail as offline;
	 * errors are only printed and no callback is made.
	 */
	private static void m_addDbPostil(final PostilDbDetail m_postilDbDetail){
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					PostilDB m_postilDB = m_getPostilFromDB(m_postilDbDetail.getP_code(), m_postilDbDetail.getPage());
					if(m_postilDB!=null){
						// An existing header has its text version bumped by one, in the same way
						// as in m_delPostil.
						m_postilDB.setM_version(""+(Integer.parseInt(m_postilDB.getM_version())+1));
						M_DBUtil.getSessionInstance().getPostilDBDao().update(m_postilDB);
					}else {
						m_postilDB = new PostilDB();
						// A new header starts at version "1", as parsed server headers do, and
						// takes the current user's token and an empty whole-JSON text.
						m_postilDB.setM_version("1");
						m_postilDB.setM_token(M_AppContext.getM_user().getTokenid());
						m_postilDB.setPcode(m_postilDbDetail.getP_code());
						m_postilDB.setM_page(m_postilDbDetail.getPage());
						m_postilDB.setM_wholeJson("");
						M_DBUtil.getSessionInstance().getPostilDBDao().insertOrReplace(m_postilDB);
					}
					// The offline state is what makes later upload passes pick this detail up, and
					// it also applies when a deleted detail is restored after a failed server
					// delete.
					m_postilDbDetail.setM_local_state(PostilDbDetail.POSTIL_STATE_OFFLINE);
					M_DBUtil.getSessionInstance().getPostilDbDetailDao().insertOrReplace(m_postilDbDetail);
					M_ZLog.log("add postil success");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Time in milliseconds at which the last unthrottled upload pass ended. It starts at 0, so the
	 * first pass runs, and it is shared across all documents and pages.
	 */
	private static long lastclick=0;
	
	/**
	 * Loads the page's local record in the background, starts uploads for its offline details and
	 * reports the loaded record, or null when no header exists.
	 */
	private static void m_updateOnlinePostilFromDb(final String m_page, final String m_p_code, final long ann,final M_PostilUtilCallBack<PostilDB> m_postilUtilCallBack){
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				PostilDB m_postilDB =null;
				Object m_result =null;
				try {
					m_postilDB = m_getPostilFromDB(m_p_code, m_page);
					if(m_postilDB==null)
						return m_result;
					m_addPostilDetails2Online(m_postilDB,ann );
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This is set after the catch, so an error during the upload pass still reports
				// the loaded record.
				m_result = m_postilDB;
				return m_result;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof PostilDB){
					m_postilUtilCallBack.onHandleSuccess((PostilDB)result);
				}else {
					m_postilUtilCallBack.onHandleSuccess(null);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Runs the upload pass directly on the calling thread; m_updateDbPostil calls it from inside
	 * its own background task.
	 */
	private static void m_updateOnlinePostilFromDb(PostilDB m_oldPostilDB,long annotate_time){
		m_addPostilDetails2Online(m_oldPostilDB, annotate_time);
	}
	
	// uploads the unsynchronized details, at most once every 400 ms
	private static void m_addPostilDetails2Online(PostilDB m_postilDB,long anno){
		// The window is measured from the end of the previous pass, and a skipped call does not
		// move it. Example: a pass ending at 1000 ms skips a call at 1300 ms and runs one at 1450
		// ms.
		if(System.currentTimeMillis()-lastclick<400)
			return;
		if(m_isHasPostilDetails(m_postilDB)){
			for(final PostilDbDetail m_postilDbDetail : m_postilDB.getM_postilDetails()){
				// Each offline detail gets its own request; online details are not sent again.
				if(m_postilDbDetail.getM_local_state()==PostilDbDetail.POSTIL_STATE_OFFLINE){
					M_ZLog.e("更新至线上"+new Gson().toJson(m_postilDbDetail));
					M_Doc88Api.m_add_postilDetail(m_postilDbDetail, new M_RequestCallBack<String>() {
						
						@Override
						public void onSuccess(String resultInfo) {
							M_ZLog.log("add_postilDetail:"+resultInfo);
							try {
								JSONObject jSonObject = new JSONObject(resultInfo);
								if(M_JsonUtil.m_getInt(jSonObject, "result")==1){
									m_postilDbDetail.setM_local_state(PostilDbDetail.POSTIL_STATE_ONLINE);
									// The same instance held in the loaded record is updated, so
									// callers holding that record also see the online state.
									M_DBUtil.getSessionInstance().getPostilDbDetailDao().update(m_postilDbDetail);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(Exception e, Request request) {
							
						}
					});
				}
				
			}
		}
		// This is set even when nothing was uploaded, so an empty pass still starts a new 400 ms
		// window.
		lastclick = System.currentTimeMillis();
	}
	
	/**
	 * Reloads the row by p_code, Db_id and page in the background and sets its state; a missing
	 * row is skipped, and any exception is only printed.
	 */
	private static void m_updateDbPostilDetailState(final PostilDbDetail m_postilDbDetail, final int m_state){
		new AsyncTask<Void, Integer, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					PostilDbDetail m_postilDetail = m_getPostilDetailFromDB(m_postilDbDetail.getP_code(),m_postilDbDetail.getDb_id(), m_postilDbDetail.getPage());
					if(m_postilDetail!=null){
						m_postilDetail.setM_local_state(m_state);
						M_DBUtil.getSessionInstance().getPostilDbDetailDao().update(m_postilDetail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private static PostilDB m_getPostilFromDB(String m_p_code, String m_page){
		// Rows are ordered by Id, highest first, so index 0 is the newest header for this p_code
		// and page.
		List<PostilDB> m_M_PostilDBs = M_DBUtil.getSessionInstance().getPostilDBDao().queryBuilder().where(PostilDBDao.Properties.P_code.eq(m_p_code),PostilDBDao.Properties.Page.eq(m_page)).orderDesc(PostilDBDao.Properties.Id).build().forCurrentThread().list();
		PostilDB m_postilDB = null;
		if(m_M_PostilDBs!=null && m_M_PostilDBs.size()>0){
			m_postilDB =m_M_PostilDBs.get(0);
			// keep the newest record and drop the duplicates
			if(m_M_PostilDBs.size()>1){
				// Example: headers with Ids 7, 5 and 3 keep 7, and 5 and 3 are deleted in one
				// transaction.
				m_postilDB = m_M_PostilDBs.remove(0);
				M_DBUtil.getSessionInstance().getPostilDBDao().deleteInTx(m_M_PostilDBs);
			}
		}
		if(m_postilDB!=null){
			// Details are matched by p_code and page only, so details that belonged to a dropped
			// duplicate header attach to the kept one.
			List<PostilDbDetail> m_postilDetails = M_DBUtil.getSessionInstance().getPostilDbDetailDao().
					queryBuilder().where(PostilDbDetailDao.Properties.P_code.eq(m_p_code),
							PostilDbDetailDao.Properties.Page.eq(m_page))
							.list();
			if(m_postilDetails!=null && m_postilDetails.size()>0){
				// Example: the rect "10,20|50,60" has two values in its first segment and gives
				// one area (10, 20, 50, 60), while "0,5,40,15|0,25,40,35" gives two four-value
				// areas.
				for(PostilDbDetail m_temp : m_postilDetails){
					// the table keeps no areas: they come back from the stored rect ("x,y|x,y" for two-point shapes, "l,t,r,b" for each line otherwise)
					m_temp.setM_areas(m_temp.getM_rect().split("\\|")[0].split(",").length == 2 ? m_parserRectAreas3(m_temp.getM_rect()) : m_parserRectAreas(m_temp.getM_rect()));
				}
				// With no matching details the header's list is left as loaded;
				// m_isHasPostilDetails treats both null and empty as having no details.
				m_postilDB.setM_postilDetails(m_postilDetails);
			}
		}
		return m_postilDB;
	}
	
	private static PostilDbDetail m_getPostilDetailFromDB(String m_p_code, String m_postil_db_id, String m_page) throws Exception{
		// All three keys must match, and any query error propagates to the caller's catch.
		return M_DBUtil.getSessionInstance().getPostilDbDetailDao().queryBuilder().where(PostilDbDetailDao.Properties.P_code.eq(m_p_code),PostilDbDetailDao.Properties.Page.eq(m_page),PostilDbDetailDao.Properties.Db_id.eq(m_postil_db_id)).unique();
	}
	
	/**
	 * Carries a detail or a header back to the caller. In this class onHandleSuccess with null
	 * means nothing found, and onHandleFailure carries the detail that was passed in, or the old
	 * detail after a failed update.
	 */
	public static interface M_PostilUtilCallBack<T>{
		void onHandleSuccess(T m_t);
		void onHandleFailure(T m_t);
	}
	
	/**
	 * Builds an unsaved header from a server reply, storing the full reply text and version "1",
	 * and turns each supported "data" entry for the page into a detail. Server types are mapped to
	 * local ones: underline, wavyline and throughline become underline, squiggly and strikeout;
	 * pencil, line, arrow, rectangle and oval shapes become shapePencil, line, indicate_line,
	 * square and circle; highlight keeps its name.
	 */
	private static PostilDB m_parserPostil(JSONObject jSonObject,String m_p_code,String m_page) {
		PostilDB m_postilDB = new PostilDB();
		m_postilDB.setM_token(M_AppContext.getM_user().getTokenid());
		m_postilDB.setPcode(m_p_code);
		m_postilDB.setM_wholeJson(jSonObject.toString());
		m_postilDB.setM_page(m_page);
		m_postilDB.setM_version("1");
		List<PostilDbDetail> m_postilDetails = new ArrayList<PostilDbDetail>();
		try {
			JSONArray jSonArray = M_JsonUtil.getJSONArray(jSonObject, "data");
			// A missing or empty "data" array yields a header with no details.
			if(jSonArray==null||jSonArray.length()==0){
				m_postilDB.setM_postilDetails(m_postilDetails);
				return m_postilDB;
			}
			for(int i=0;i<jSonArray.length();i++){
				try {
				JSONObject datajSonObject = jSonArray.getJSONObject(i);
				// The entry's "content" is a JSON string that is parsed twice: with Gson for the
				// typed fields, and as a JSONObject for "o", "sw" and "p".
				M_PostilBean m_postilBean = new Gson().fromJson(M_JsonUtil.m_getString(datajSonObject, "content"), M_PostilBean.class);
				JSONObject contentObject = new JSONObject(M_JsonUtil.m_getString(datajSonObject, "content"));
				// The entry's "page" must equal the requested page as text, and only the listed
				// type and subtype pairs are kept; any other entry is skipped without an error.
				if(M_JsonUtil.m_getString(datajSonObject, "page").equals(m_page) && (
								( ("line").equals(m_postilBean.getT()) && ( ("underline").equals(m_postilBean.getSt()) || ("wavyline").equals(m_postilBean.getSt()) || ("throughline").equals(m_postilBean.getSt()) ) )
								|| ("highlight").equals(m_postilBean.getT())
								|| (("shape").equals(m_postilBean.getT()) && ( ("pencil").equals(m_postilBean.getSt())||("line").equals(m_postilBean.getSt())||("arrow").equals(m_postilBean.getSt())||("rectangle").equals(m_postilBean.getSt())||("oval").equals(m_postilBean.getSt()) ) )
													)){
					PostilDbDetail m_postilDbDetail = new PostilDbDetail();
					m_postilDbDetail.setM_token(M_AppContext.getM_user().getTokenid());
					m_postilDbDetail.setP_code(m_p_code);
					m_postilDbDetail.setDb_id(M_JsonUtil.m_getString(datajSonObject, "uuid"));
					// The stored page comes from the content's "p" field, not from the entry's
					// "page"; m_getPostilFromDB later looks details up by this value.
					m_postilDbDetail.setPage(M_JsonUtil.m_getString(contentObject, "p"));
					// Times are stored as text; getMaxUpdataTime later parses the stored update
					// time as milliseconds.
					m_postilDbDetail.setM_UpdataTime(""+m_postilBean.getLmt());
					m_postilDbDetail.setM_createTime(""+m_postilBean.getCt());
					
					if(("line").equals(m_postilBean.getT())){
						if(("underline").equals(m_postilBean.getSt()))
							m_postilDbDetail.setM_type("underline");
						else if(("wavyline").equals(m_postilBean.getSt()))
							m_postilDbDetail.setM_type("squiggly");
						else if(("throughline").equals(m_postilBean.getSt()))
							m_postilDbDetail.setM_type("strikeout");
						m_postilDbDetail.setM_color(m_postilBean.getSs());
						m_postilDbDetail.setM_opacity(M_JsonUtil.m_getString(contentObject, "o"));
						// The stroke width must be an integer string; anything else throws, and
						// the per-entry catch drops only this entry.
						m_postilDbDetail.setSw(Integer.parseInt(M_JsonUtil.m_getString(contentObject, "sw")));
						m_postilDbDetail.setM_rect(m_postilBean.getR());
						// Line annotations take their in-memory areas from "pl", while a reload
						// rebuilds them from the stored rect "r".
						if(TextUtils.isEmpty(m_postilBean.getPl())){
							m_postilDbDetail.setM_areas(new ArrayList<RectF>());
						}else {
							m_postilDbDetail.setM_areas(m_parserRectAreas(m_postilBean.getPl()));
						}
						
					}else {
						// The shape subtypes are tested by separate ifs, but since the subtype
						// values differ, at most one of them matches; the shared stroke style
						// follows after them.
						if(m_postilBean.getT().equals("shape") && m_postilBean.getSt().equals("pencil")){
							m_postilDbDetail.setM_type("shapePencil");
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas2(m_postilBean.getPl()));
						}
						if(m_postilBean.getT().equals("shape") && m_postilBean.getSt().equals("line")){
							m_postilDbDetail.setM_type("line");
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas3(m_postilBean.getPl()));
						}
						if(m_postilBean.getT().equals("shape") && m_postilBean.getSt().equals("arrow")){
							m_postilDbDetail.setM_type("indicate_line");
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas3(m_postilBean.getPl()));
						}
						if(m_postilBean.getT().equals("shape") && m_postilBean.getSt().equals("rectangle")){
							m_postilDbDetail.setM_type("square");
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas3(m_postilBean.getPl()));
						}
						if(m_postilBean.getT().equals("shape") && m_postilBean.getSt().equals("oval")){
							m_postilDbDetail.setM_type("circle");
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas3(m_postilBean.getPl()));
						}
						if(m_postilBean.getT().equals("shape")){
							m_postilDbDetail.setM_color(m_postilBean.getSs());
							m_postilDbDetail.setM_opacity(M_JsonUtil.m_getString(contentObject, "o"));
							m_postilDbDetail.setSw(Integer.parseInt(M_JsonUtil.m_getString(contentObject, "sw")));
						}
						
						// Highlights use the fill style "fs" instead of the stroke style and set
						// no stroke width.
						if( ("highlight").equals(m_postilBean.getT())){
							m_postilDbDetail.setM_type(m_postilBean.getT());
							m_postilDbDetail.setM_color(m_postilBean.getFs());
							m_postilDbDetail.setM_opacity(M_JsonUtil.m_getString(contentObject, "o"));
							m_postilDbDetail.setM_rect(m_postilBean.getR());
							m_postilDbDetail.setM_areas(m_parserRectAreas(m_postilBean.getPl()));
						}
					}
					m_postilDetails.add(m_postilDbDetail);
				}
				} catch (Exception e) {
					M_ZLog.e(new Gson().toJson(e));
				}
			}
		}catch (Exception e) {
			// Each entry has its own catch, so one bad entry is dropped alone and the others are
			// still returned.
			M_ZLog.e(new Gson().toJson(e));
		}
		m_postilDB.setM_postilDetails(m_postilDetails);
		return m_postilDB;
	}
	
	/**
	 * Parses four-value rects and moves each top up by 16 units. Example: "0,100,50,120" gives the
	 * area (0, 84, 50, 120).
	 */
	public static ArrayList<RectF> m_rectAreas(String m_rectAreas){
		ArrayList<RectF> m_areas = 	m_parserRectAreas(m_rectAreas);
		for(RectF m_rectF : m_areas){
			m_rectF.top = m_rectF.top - 16;
		}
		return m_areas;
	}
	
	/**
	 * Reprints four-value rects in float form, joined by "|" and with the trailing separator
	 * removed. Example: "1,2,3,4" becomes "1.0,2.0,3.0,4.0".
	 */
	public static String m_rectAreas2(String m_rectAreas){
		ArrayList<RectF> m_areas = 	m_parserRectAreas(m_rectAreas);
		StringBuffer m_strBuffer = new StringBuffer();
		for(RectF rect: m_areas){
			m_strBuffer.append(rect.left+","+rect.top+","+rect.right+","+rect.bottom+"|");
		}
		m_strBuffer.deleteCharAt(m_strBuffer.lastIndexOf("|"));
		return m_strBuffer.toString();
	}
	
	public static String m_rectAreasToString(String m_rectAreas){
		ArrayList<RectF> m_areas = 	m_parserRectAreas(m_rectAreas);
		StringBuffer m_strBuffer = new StringBuffer();
		for(RectF rect: m_areas){
			// Each rect is reduced to its bottom edge. Example: "0,10,40,22" becomes
			// "0.0,22.0,40.0,22.0".
			m_strBuffer.append(rect.left+","+rect.bottom+","+rect.right+","+rect.bottom+"|");
		}
		m_strBuffer.deleteCharAt(m_strBuffer.lastIndexOf("|"));
		return m_strBuffer.toString();
	}
	
	/**
	 * Parses "l,t,r,b" segments separated by "|" into one RectF each. Example: "1,2,3,4|5,6,7,8"
	 * gives two areas; a segment with fewer than four values throws, and extra values are ignored.
	 */
	public static ArrayList<RectF> m_parserRectAreas(String m_rectAreas){
		ArrayList<RectF> m_areas = new ArrayList<RectF>();
		String[] m_rects = m_rectAreas.trim().split("\\|");
		for(int i=0;i<m_rects.length;i++){
			String[] m_tempRects = m_rects[i].trim().split(",");
			if(m_tempRects.length>0){
				float m_left = Float.parseFloat(m_tempRects[0]);
				float m_top = Float.parseFloat(m_tempRects[1]);
				float m_right = Float.parseFloat(m_tempRects[2]);
				float m_bottom = Float.parseFloat(m_tempRects[3]);
				RectF m_rectF = new RectF(m_left, m_top, m_right, m_bottom);
				m_areas.add(m_rectF);
			}
		}
		return m_areas;
	}
	
	/**
	 * Turns each "x,y" point into a zero-size RectF. Example: "3,4|5,6" gives (3,4,3,4) and
	 * (5,6,5,6), so with inclusive bounds a tap must land exactly on a point to hit.
	 */
	public static ArrayList<RectF> m_parserRectAreas2(String m_rectAreas){
		ArrayList<RectF> m_areas = new ArrayList<RectF>();
		String[] m_rects = m_rectAreas.trim().split("\\|");
		for(int i=0;i<m_rects.length;i++){
			String[] m_tempRects = m_rects[i].trim().split(",");
			if(m_tempRects.length>0){
				float m_left = Float.parseFloat(m_tempRects[0]);
				float m_top = Float.parseFloat(m_tempRects[1]);
				float m_right = Float.parseFloat(m_tempRects[0]);
				float m_bottom = Float.parseFloat(m_tempRects[1]);
				RectF m_rectF = new RectF(m_left, m_top, m_right, m_bottom);
				m_areas.add(m_rectF);
			}
		}
		return m_areas;
	}
	
	/**
	 * Uses the first two "x,y" segments as opposite corners of one RectF. Example: "10,20|50,60"
	 * gives (10, 20, 50, 60); later segments are ignored, and fewer than two segments throws.
	 */
	public static ArrayList<RectF> m_parserRectAreas3(String m_rectAreas){
		ArrayList<RectF> m_areas = new ArrayList<RectF>();
		String[] m_rects = m_rectAreas.trim().split("\\|");
		String[] m_tempRects1 = m_rects[0].trim().split(",");
		String[] m_tempRects2 = m_rects[1].trim().split(",");
		float m_left = Float.parseFloat(m_tempRects1[0]);
		float m_top = Float.parseFloat(m_tempRects1[1]);
		float m_right = Float.parseFloat(m_tempRects2[0]);
		float m_bottom = Float.parseFloat(m_tempRects2[1]);
		RectF m_rectF = new RectF(m_left, m_top, m_right, m_bottom);
		m_areas.add(m_rectF);
		return m_areas;
	}
}
