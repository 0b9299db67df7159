/*
 * Records local bookshelf edits as M_ShelfLocalOperation rows and reconciles them with the server.
 * The record methods build at most one operation per call, joining ids with commas for batches.
 * m_doOperation either starts m_updateShelf when the network is up or stores the row for later.
 * m_updateShelf fetches the server shelf version into the shared static m_shelf_version, and
 * m_hasNew compares it with the per-user version in preferences. The result picks m_refreshShelf,
 * which discards queued operations and rebuilds local M_Lib rows from the server shelf, or
 * m_syncShelf, which sends the queued rows plus the current one; both store the version the server
 * returns.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ShelfLocalOperation;
import com.bravizo.lib.model.eventbus.M_FinishRefreshLib;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_ShelfRecordUtilOld {
	/**
	 * Server shelf version from the latest m_getShelfVersion response; it is written only in the
	 * m_updateShelf callbacks and read by m_hasNew, so it must be fetched before m_hasNew is
	 * consulted.
	 */
	private static int m_shelf_version;

	/**
	 * Online, the operation goes to m_updateShelf, which sends it with the queue unless the server
	 * shelf is newer; in that case m_refreshShelf runs and this operation is neither sent nor
	 * stored. Offline, it is stored for a later sync.
	 */
	private static void m_doOperation(M_ShelfLocalOperation m_s) {
		if (M_BaseUtil.isNetworkAvailable()) {
			m_updateShelf(m_s);
		} else {
			m_saveOperation(m_s);
		}
	}

	/**
	 * Database errors are printed and not rethrown, so callers get no signal that the row was not
	 * stored.
	 */
	private static void m_saveOperation(M_ShelfLocalOperation m_s) {
		try {
			M_AppContext.getDbUtils().save(m_s);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A document without a p_id is ignored, while a directory is recorded whatever its p_id; other
	 * types record nothing.
	 */
	public static void m_recordAdd(M_Lib lib) {
		if (lib.getM_type() == M_Lib.TYPE_DOC) {
			if (lib.getM_p_id() == null || lib.getM_p_id().length() <= 0)
				return;
			m_add(lib);
		} else if (lib.getM_type() == M_Lib.TYPE_DIR) {
			m_add(lib);
		}
	}

	/**
	 * Null or empty lists produce no operation; items are not filtered by p_id here, unlike the
	 * delete and move-into batches.
	 */
	public static void m_recordAdd(List<M_Lib> lst) {
		if (lst == null || lst.size() <= 0)
			return;
		m_add(lst);
	}

	/**
	 * With now=true the row goes through m_doOperation and may be sent at once; with now=false it
	 * is only queued for the next sync.
	 */
	public static void m_recordAdd(List<M_Lib> lst, boolean now) {
		if (lst == null || lst.size() <= 0)
			return;
		m_add(lst, now);
	}

	private static void m_add(M_Lib lib) {
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		// Creation time in milliseconds, stored as a string.
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_p_id(lib.getM_p_id());
		// Documents use o_type 1 and d_type 0 and go through m_doOperation; directories use o_type
		// 3 and d_type 1, carry their name, and are only queued, never sent from here.
		if (lib.getM_type() == M_Lib.TYPE_DOC) {
			m_s.setM_o_type(1);
			m_s.setM_d_type(0);
			m_s.setM_online_id(lib.getM_online_id());
			m_doOperation(m_s);
		} else if (lib.getM_type() == M_Lib.TYPE_DIR) {
			m_s.setM_o_type(3);
			m_s.setM_d_type(1);
			m_s.setM_name(lib.getM_name());
			m_s.setM_online_id(lib.getM_online_id());
			m_saveOperation(m_s);
		}
	}

	/**
	 * Joins the p_ids and online ids of all items into two comma-separated lists in the same
	 * order, e.g. items (p1,o1) and (p2,o2) give p_id "p1,p2" and online_id "o1,o2", and records
	 * them as one document-add operation.
	 */
	private static void m_add(List<M_Lib> lst) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_online = new StringBuffer();
		for (M_Lib m_docLib : lst) {
			if (sb.length() > 0)
				sb.append(",");
			if (sb_online.length() > 0)
				sb_online.append(",");
			sb.append(m_docLib.getM_p_id());
			sb_online.append(m_docLib.getM_online_id());
		}
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_o_type(1);
		m_s.setM_d_type(0);
		m_s.setM_p_id(sb.toString());
		m_s.setM_online_id(sb_online.toString());
		m_doOperation(m_s);
	}

	/**
	 * Same batching as m_add(List), but the caller chooses between sending now and only queueing.
	 */
	private static void m_add(List<M_Lib> lst, boolean now) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_online = new StringBuffer();
		for (M_Lib m_docLib : lst) {
			if (sb.length() > 0)
				sb.append(",");
			if (sb_online.length() > 0)
				sb_online.append(",");
			sb.append(m_docLib.getM_p_id());
			sb_online.append(m_docLib.getM_online_id());
		}
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_o_type(1);
		m_s.setM_d_type(0);
		m_s.setM_p_id(sb.toString());
		m_s.setM_online_id(sb_online.toString());
		if (now)
			m_doOperation(m_s);
		else
			m_saveOperation(m_s);
	}

	/**
	 * Unlike the batch form, there is no p_id check, so a document without a p_id is still
	 * recorded with only its online id.
	 */
	public static void m_recordDelete(M_Lib m_l) {
		m_delete(m_l);
	}

	/**
	 * Items without a p_id are dropped; if none remain, no operation is recorded.
	 */
	public static void m_recordDelete(List<M_Lib> lst) {
		List<M_Lib> lst_p = new ArrayList<M_Lib>();
		for (M_Lib m_l : lst) {
			if (m_l.getM_p_id() == null || m_l.getM_p_id().length() <= 0)
				continue;
			lst_p.add(m_l);
		}
		if (lst_p.size() > 0)
			m_delete(lst_p);
	}

	private static void m_delete(M_Lib m_l) {
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		// Delete is o_type 2; d_type is 0 for documents and 1 for directories, and p_id is set
		// only for a document that has one.
		m_s.setM_o_type(2);
		m_s.setM_online_id(m_l.getM_online_id());
		if (m_l.getM_type() == M_Lib.TYPE_DOC) {
			if (m_l.getM_p_id() != null && m_l.getM_p_id().length() > 0) {
				m_s.setM_p_id(m_l.getM_p_id());
			}
			m_s.setM_d_type(0);
		} else if (m_l.getM_type() == M_Lib.TYPE_DIR) {
			m_s.setM_d_type(1);
		}
		m_doOperation(m_s);
	}

	/**
	 * Skips empty p_ids again and records all remaining items as one document delete, with
	 * comma-joined lists as in m_add(List).
	 */
	private static void m_delete(List<M_Lib> lst) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_online = new StringBuffer();
		for (M_Lib m_l : lst) {
			if (m_l.getM_p_id() == null || m_l.getM_p_id().length() <= 0)
				continue;
			if (sb.length() > 0)
				sb.append(",");
			if (sb_online.length() > 0)
				sb_online.append(",");
			sb.append(m_l.getM_p_id());
			sb_online.append(m_l.getM_online_id());
		}
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_o_type(2);
		m_s.setM_online_id(sb_online.toString());
		m_s.setM_d_type(0);
		m_s.setM_p_id(sb.toString());
		m_doOperation(m_s);
	}

	/**
	 * Turns a drag from index start to index end into one o_type 4 operation placed relative to a
	 * neighbour that has a p_id. Nothing is recorded when the moved item itself has no p_id.
	 */
	public static void m_recordMove(List<M_Lib> lst, int start, int end) {
		M_Lib source = lst.get(start);
		M_Lib dist = lst.get(end);
		if (source.getM_p_id() == null || source.getM_p_id().length() <= 0)
			return;
		// When the drop target has no p_id, the nearest item at or before end that has one is
		// used, with the source placed behind it. Only if there is none does the search go forward
		// from end and place the source in front of the first hit; if neither search finds one,
		// nothing is recorded.
		if (dist.getM_p_id() == null || dist.getM_p_id().length() == 0) {
			boolean flag = false;
			// look backwards first for an item with a p_id, then forwards
			for (int i = end; i < lst.size(); i--) {
				// The condition i < lst.size() stays true while i decreases, so this check is what
				// ends the scan at the start of the list.
				if (i < 0)
					break;
				M_Lib m_dist = lst.get(i);
				if (m_dist.getM_p_id() == null || m_dist.getM_p_id().length() <= 0)
					continue;
				m_move(source, m_dist, true);
				flag = true;
				break;
			}
			if (flag)
				return;
			for (int i = end; i < lst.size(); i++) {
				M_Lib m_dist = lst.get(i);
				if (m_dist.getM_p_id() == null || m_dist.getM_p_id().length() <= 0)
					continue;
				m_move(source, m_dist);
				break;
			}
		} else {
			// The target has a p_id: moving up places the source in front of the target and moving
			// down places it behind, e.g. start=5, end=2 gives behind=false, while start=2, end=5
			// gives behind=true.
			if (end < start) {
				m_move(source, dist);
			} else {
				m_move(source, dist, true);
			}
		}
	}

	private static void m_move(M_Lib source, M_Lib dist) {
		m_move(source, dist, false);
	}

	private static void m_move(M_Lib source, M_Lib dist, boolean behind) {
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_o_type(4);
		m_s.setM_online_id(source.getM_online_id());
		m_s.setM_target_id(dist.getM_online_id());
		// Only online ids are sent: the source as online_id and the neighbour as target_id, with
		// behind saying whether to place the source after the target.
		m_s.setM_behind(behind);
		m_doOperation(m_s);
	}

	/**
	 * Only directories can be renamed; other types are ignored.
	 */
	public static void m_recordRenameGroup(M_Lib m_l) {
		if (m_l.getM_type() == M_Lib.TYPE_DIR) {
			m_renameGroup(m_l);
		}
	}

	private static void m_renameGroup(M_Lib m_l) {
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		// o_type 5 carries the group's online id and its new name.
		m_s.setM_o_type(5);
		m_s.setM_online_id(m_l.getM_online_id());
		m_s.setM_name(m_l.getM_name());
		m_doOperation(m_s);
	}

	/**
	 * Recorded only when the source has a p_id; dist is not checked.
	 */
	public static void m_recordMoveInto(M_Lib source, M_Lib dist) {
		if (source.getM_p_id() == null || source.getM_p_id().length() <= 0)
			return;
		m_moveInto(source, dist);
	}

	public static void m_recordMoveInto(List<M_Lib> sources, M_Lib dist) {
		List<M_Lib> lst_s = new ArrayList<M_Lib>();
		for (M_Lib m_l : sources) {
			if (m_l.getM_p_id() == null || m_l.getM_p_id().length() <= 0)
				continue;
			lst_s.add(m_l);
		}
		if (lst_s.size() > 0)
			m_moveInto(lst_s, dist);
	}

	private static void m_moveInto(M_Lib m_l, M_Lib dist) {
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		// o_type 6 with the group's online id as target; this single form leaves d_type unset,
		// while the batch form sets 0.
		m_s.setM_o_type(6);
		m_s.setM_online_id(m_l.getM_online_id());
		m_s.setM_target_id(dist.getM_online_id());
		m_s.setM_p_id(m_l.getM_p_id());
		m_doOperation(m_s);
	}

	/**
	 * Callers have already dropped items without a p_id, so every item adds one entry to both
	 * comma-joined lists.
	 */
	private static void m_moveInto(List<M_Lib> lst, M_Lib dist) {
		StringBuffer sb = new StringBuffer();
		StringBuffer sb_online = new StringBuffer();
		for (M_Lib m_l : lst) {
			if (sb.length() > 0)
				sb.append(",");
			if (sb_online.length() > 0)
				sb_online.append(",");
			sb.append(m_l.getM_p_id());
			sb_online.append(m_l.getM_online_id());
		}
		M_ShelfLocalOperation m_s = new M_ShelfLocalOperation();
		m_s.setM_timestamp(System.currentTimeMillis() + "");
		m_s.setM_o_type(6);
		m_s.setM_d_type(0);
		m_s.setM_online_id(sb_online.toString());
		m_s.setM_target_id(dist.getM_online_id());
		m_s.setM_p_id(sb.toString());
		m_doOperation(m_s);
	}

	/**
	 * Returns this user's operations still in state 0, which excludes rows that an in-flight sync
	 * has marked; a database error or a null result yields an empty list.
	 */
	private static List<M_ShelfLocalOperation> m_getAllUnsyncOperation() {
		List<M_ShelfLocalOperation> lst_need_update = null;
		try {
			lst_need_update = M_AppContext.getDbUtils().findAll(
					Selector.from(M_ShelfLocalOperation.class).where("username", "=", M_AppContext.getM_user().getUsername())
							.and("state", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
			lst_need_update = new ArrayList<M_ShelfLocalOperation>();
		}
		// no operation table yet (nothing was ever queued): none
		if (lst_need_update == null) lst_need_update = new ArrayList<M_ShelfLocalOperation>();
		return lst_need_update;
	}

	/**
	 * Same as m_getAllUnsyncOperation but ignores state, so rows of a pending sync are included
	 * too.
	 */
	private static List<M_ShelfLocalOperation> m_getAllOperation() {
		List<M_ShelfLocalOperation> lst_need_update = null;
		try {
			lst_need_update = M_AppContext.getDbUtils().findAll(
					Selector.from(M_ShelfLocalOperation.class).where("username", "=", M_AppContext.getM_user().getUsername()));
		} catch (DbException e) {
			e.printStackTrace();
			lst_need_update = new ArrayList<M_ShelfLocalOperation>();
		}
		// no operation table yet (nothing was ever queued): none
		if (lst_need_update == null) lst_need_update = new ArrayList<M_ShelfLocalOperation>();
		return lst_need_update;
	}

	/**
	 * Version check that carries one operation. On a parse error or request failure, s is stored
	 * locally; when the server shelf is newer, s is neither sent nor stored.
	 */
	public static void m_updateShelf(final M_ShelfLocalOperation s) {
		M_Doc88Api.m_getShelfVersion(new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json_response = new JSONObject(response);
					m_shelf_version = M_JsonUtil.m_getInt(json_response, "data");
					if (m_hasNew()) {
						m_refreshShelf();
					} else {
						m_syncShelf(s);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (s != null)
						m_saveOperation(s);
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
				if (s != null)
					m_saveOperation(s);
			}
		});
	}

	/**
	 * Same check without an operation, used to flush the queue; failures and parse errors leave
	 * the queued rows untouched.
	 */
	public static void m_updateShelf() {
		M_Doc88Api.m_getShelfVersion(new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json_response = new JSONObject(response);
					m_shelf_version = M_JsonUtil.m_getInt(json_response, "data");
					if (m_hasNew()) {
						m_refreshShelf();
					} else {
						m_syncShelf();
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

	private static boolean m_hasNew() {
		SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
		// The key is "SHELF_VERSION" plus the username and defaults to 0, so a user with no stored
		// version refreshes whenever the server reports a positive version.
		int m_local_shelf_version = settings.getInt("SHELF_VERSION" + M_AppContext.getM_user().getUsername(), 0);
		// E.g. local 3 and server 5 return true and cause a refresh; equal versions return false
		// and lead to a sync.
		if (m_local_shelf_version < m_shelf_version) {
			return true;
		} else {
			return false;
		}
	}

	private static void m_syncShelf(M_ShelfLocalOperation s) {
		// All unsynced rows plus s go to the server as a single JSON array.
		final List<M_ShelfLocalOperation> m_slos = m_getAllUnsyncOperation();
		final JSONArray m_operation_jsons = new JSONArray();
		for (M_ShelfLocalOperation m_s : m_slos) {
			m_operation_jsons.put(m_s.m_toJson());
			// State 1 marks the rows as in flight, so a second sync started before this one
			// returns does not pick them up again. They go back to 0 on failure and are deleted on
			// success.
			m_s.setM_state(1);
		}
		try {
			M_AppContext.getDbUtils().updateAll(m_slos);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// s is only added to the array, not stored in the table, so the state updates and the
		// final delete do not touch it.
		if (s != null)
			m_operation_jsons.put(s.m_toJson());
		M_ZLog.log(m_operation_jsons.toString());
		// For the default user nothing is sent: the rows return to state 0 to stay queued, and the
		// refresh-finished event is still posted.
		if (M_AppContext.isDefaultUser()) {
			for (M_ShelfLocalOperation m_s : m_slos) {
				m_s.setM_state(0);
			}
			try {
				M_AppContext.getDbUtils().updateAll(m_slos);
				EventBus.getDefault().post(new M_FinishRefreshLib());
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else {
			M_ZLog.log("shelf_operation:" + m_operation_jsons.toString());
			M_Doc88Api.m_bookShelfOperation(m_operation_jsons.toString(), new M_RequestCallBack<String>() {
				@Override
				public void onSuccess(String response) {
					M_ZLog.log("shelf_operation_result：" + response);
					EventBus.getDefault().post(new M_FinishRefreshLib());
					try {
						JSONObject json_response = new JSONObject(response);
						EventBus.getDefault().post(new M_FinishRefreshLib());
						SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						// Stores the version returned after the operations are applied, so the
						// next m_hasNew compares against it.
						editor.putInt("SHELF_VERSION" + M_AppContext.getM_user().getUsername(), M_JsonUtil.m_getInt(json_response, "version"));
						editor.commit();
						// maps local online ids to the ids assigned by the server
						JSONObject m_replace_map = M_JsonUtil.getJSONObject(json_response, "map");
						// Each key is rewritten on the matching M_Lib row and on every row whose
						// parent_id equals it, so children follow a re-identified group. A lookup
						// or update error skips only that part for that key.
						if (m_replace_map != null) {
							Iterator<String> it = m_replace_map.keys();
							String key_online_id, replace_online_id;
							while (it.hasNext()) {
								key_online_id = it.next();
								try {
									M_Lib m_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("online_id", "=", key_online_id));
									if (m_lib != null) {
										replace_online_id = M_JsonUtil.m_getString(m_replace_map, key_online_id);
										m_lib.setM_online_id(replace_online_id);
										M_AppContext.getDbUtils().update(m_lib);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								try {
									List<M_Lib> lst_libs = M_AppContext.getDbUtils().findAll(
											Selector.from(M_Lib.class).where("parent_id", "=", key_online_id));
									for (M_Lib m_lib : lst_libs) {
										if (m_lib != null) {
											replace_online_id = M_JsonUtil.m_getString(m_replace_map, key_online_id);
											m_lib.setM_parent_id(replace_online_id);
											M_AppContext.getDbUtils().update(m_lib);
										}
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
							}

						}
						// Posted after the id rewrites, so the library view reloads with the new
						// ids.
						EventBus.getDefault().post(new M_ToRefreshLib());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The sent rows are deleted even when the response could not be parsed; a JSON
					// error only skips the version and id updates.
					try {
						M_AppContext.getDbUtils().deleteAll(m_slos);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Exception e, Request request) {
					e.printStackTrace();
					// Failure returns the rows to state 0, so the next sync sends them again.
					for (M_ShelfLocalOperation m_s : m_slos) {
						m_s.setM_state(0);
					}
					try {
						M_AppContext.getDbUtils().updateAll(m_slos);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	private static void m_syncShelf() {
		m_syncShelf(null);
	}

	public static void m_refreshShelf() {
		// Every queued operation of the user, including in-flight ones, is deleted before the
		// whole shelf is downloaded, because the downloaded shelf replaces the local state.
		List<M_ShelfLocalOperation> m_slos = m_getAllOperation();
		try {
			M_AppContext.getDbUtils().deleteAll(m_slos);
		} catch (DbException e) {
			e.printStackTrace();
		}
		SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
		// The first call sends init "1" and flips the flag to 0, so later calls send "0"; the flag
		// is cleared before the request, so a failed first request is not repeated with 1.
		int init = settings.getInt("READER_BOOK_SHELF_INIT", 1);
		if (init == 1) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("READER_BOOK_SHELF_INIT", 0);
			editor.commit();
		}
		M_Doc88Api.m_getBookShelf(init + "", new M_RequestCallBack<String>() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json_response = new JSONObject(response);
					// The server tree is parsed and written to the database through m_checkLib
					// before the new version is stored.
					m_checkLib(M_LibParserOld.m_getLibs(M_JsonUtil.getJSONArray(json_response, "data")));
					// the version m_hasNew compares against, from the shelf just applied
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("SHELF_VERSION" + M_AppContext.getM_user().getUsername(), M_JsonUtil.m_getInt(json_response, "version"));
					editor.commit();
					EventBus.getDefault().post(new M_ToRefreshLib());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Exception e, Request request) {
			}
		});
	}

	/**
	 * Runs after m_updateLib. The first pass deletes documents that have no file path and are
	 * nowhere in the server tree; documents with a file path stay. The second pass deletes a
	 * directory that has no children or whose children all lack a file path, and children are
	 * re-queried, so documents deleted in the first pass no longer count.
	 */
	private static void m_deleteOldLib(List<M_Lib> libs) {
		try {
			List<M_Lib> m_Libs = M_AppContext.getDbUtils().findAll(
					Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()));
			for (M_Lib m_lib : m_Libs) {
				if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
					if (m_lib.getM_file_path() == null || m_lib.getM_file_path().length() <= 0) {
						if(!m_isExist(m_lib, libs)){
							M_AppContext.getDbUtils().delete(m_lib);
						}
					}
				}
			}
			for (M_Lib m_lib : m_Libs) {
				if (m_lib.getM_type() == M_Lib.TYPE_DIR) {
					List<M_Lib> lst_libs = M_AppContext.getDbUtils().findAll(
							Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("parent_id", "=", m_lib.getM_online_id()));
					if (lst_libs.size() != 0) {
						boolean flag = false;
						// flag ends true only if no child has a file path, because one child with
						// a path forces false and stops the loop.
						for (M_Lib m_Lib2 : lst_libs) {
							if (m_Lib2.getM_file_path() != null && m_Lib2.getM_file_path().length() > 0) {
								flag = false;
								break;
							}
							flag = true;
						}
						if (flag) {
							M_AppContext.getDbUtils().delete(m_lib);
						}
					} else {
						M_AppContext.getDbUtils().delete(m_lib);
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first search of the server tree by online id: documents are compared directly, and any
	 * other item is searched through its getM_docs children.
	 */
	private static boolean m_isExist(M_Lib m_lib, List<M_Lib> libs) {
		for (M_Lib m_Lib : libs) {
			if(m_Lib.getM_type()==M_Lib.TYPE_DOC){
				if(m_Lib.getM_online_id().equals(m_lib.getM_online_id())){
					return true;
				}
			}else if(m_isExist(m_lib, m_Lib.getM_docs())){
				return true;
			}
		}
		return false;
	}

	/**
	 * The update runs before the delete, so the server rows exist locally before old ones are
	 * pruned; a database error during the update stops before any deletion.
	 */
	public static void m_checkLib(List<M_Lib> libs) {
		try {
			m_updateLib(libs);
			m_deleteOldLib(libs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert by username and online_id: new items are saved and then re-read so the generated id
	 * is copied onto the parsed object, while existing rows get only sort, name and parent_id.
	 * Documents then get a doc record and other items recurse into their children, so parents are
	 * written before their contents.
	 */
	private static void m_updateLib(List<M_Lib> libs) throws DbException {
		for (M_Lib m_Lib : libs) {
			M_AppContext.getM_user().getUsername();
			M_Lib m_lib2 = null;
			m_lib2 = M_AppContext.getDbUtils().findFirst(
					Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("online_id", "=", m_Lib.getM_online_id()));
			M_Lib m_lib = M_AppContext.getDbUtils().findFirst(
					Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("online_id", "=", "4343"));
			if (m_lib2 == null) {
				M_AppContext.getDbUtils().save(m_Lib);
				m_Lib.setId(((M_Lib) M_AppContext.getDbUtils().findFirst(
						Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("online_id", "=", m_Lib.getM_online_id()))).getId());
			} else {
				m_lib2.setM_sort(m_Lib.getM_sort());
				m_lib2.setM_name(m_Lib.getM_name());
				m_lib2.setM_parent_id(m_Lib.getM_parent_id());
				M_AppContext.getDbUtils().update(m_lib2);
			}
			if (m_Lib.getM_type() == M_Lib.TYPE_DOC) {
				m_updateDocLib(m_Lib);
			} else {
				m_updateLib(m_Lib.getM_docs());
			}
		}
	}

	/**
	 * Saves the attached M_DocLib only when none exists for this user and p_id; an existing record
	 * is left unchanged.
	 */
	private static void m_updateDocLib(M_Lib lib) throws DbException {
		M_DocLib m_doc_lib = M_AppContext.getDbUtils().findFirst(
				Selector.from(M_DocLib.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_id", "=", lib.getM_p_id()));
		if (m_doc_lib == null) {
			M_AppContext.getDbUtils().save(lib.getM_doc());
		}
	}
}
