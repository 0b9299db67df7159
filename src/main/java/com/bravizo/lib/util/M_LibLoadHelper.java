/*
 * Builds the current user's shelf of library rows (M_Lib) with their document records (M_DocLib)
 * from the xUtils database, and prunes rows whose document record is missing. Instance methods
 * share a per-helper cache: init reads all rows and records once, links each document row to its
 * record and each folder to its children, and the m_load* methods then filter that cache. The
 * static methods query the database directly, always for the logged-in user. They read a window of
 * sort_d values under one parent, merge and order lists, save incoming rows and delete stale ones.
 */
package com.bravizo.lib.util;

import android.content.Context;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 在给lib列表中的每个文档，进行加载该文档的操作不能太费时
 * 所以在该类中，加了一层cache，所以尽可能地使用该类来装载lib列表中的文档信息
 */
public class M_LibLoadHelper {
	/**
	 * User whose rows are cached; taken from the logged-in user unless the constructor is given
	 * one.
	 */
	private String m_username;
	/**
	 * Null until init runs; the m_load* methods use null as the signal to load, so it is never
	 * reset to null afterwards.
	 */
	private List<M_Lib> m_cache_libs;
	/**
	 * Every document record of the user, searched linearly by the m_loadDocLibBy* methods, which
	 * need init to have run first.
	 */
	private List<M_DocLib> m_cache_docs;

	public M_LibLoadHelper(){
		m_username=M_AppContext.getM_user().getUsername();
	}
	
	public M_LibLoadHelper(String m_username) {
		super();
		this.m_username = m_username;
	}

	/**
	 * Loads both caches, ordered by sort_d descending, and links rows in place. Document rows with
	 * no matching record are collected as bad, then removed from the cache and deleted from the
	 * database. Download state is copied by position, not by id: cached row i takes the state of
	 * m_download_libs[i] only while i is below both list sizes. For example, with 3 download
	 * entries and 5 cached rows, rows 0 to 2 get a state and rows 3 and 4 do not. A DbException is
	 * only logged, leaving whatever was assigned so far.
	 */
	public synchronized void init(List<M_Lib> m_download_libs) {
		try {
			long before = System.currentTimeMillis();
			M_ZLog.time_log(before, "before select");
			m_cache_libs = M_AppContext.getDbUtils().findAll(
					Selector.from(M_Lib.class)
							.where("username", "=", m_username)
							.orderBy("sort_d", true));
			// findAll can return null, for example when the table does not exist yet; an empty
			// list keeps the loops below working.
			if (m_cache_libs == null) m_cache_libs = new ArrayList<M_Lib>();
			m_cache_docs = M_AppContext.getDbUtils().findAll(Selector.from(M_DocLib.class).where("username","=", m_username));
			if (m_cache_docs == null) m_cache_docs = new ArrayList<M_DocLib>();
			List<M_Lib> m_bad_libs = new ArrayList<M_Lib>();
			for (int i=0;i< m_cache_libs.size();i++) {
				if (m_cache_libs.get(i).getM_type() == M_Lib.TYPE_DOC) {
					m_cache_libs.get(i).setM_doc(m_loadDocLib(m_cache_libs.get(i)));
					if(m_cache_libs.get(i).getM_doc() == null){
						m_bad_libs.add(m_cache_libs.get(i));
					}
					if (m_download_libs != null&& m_download_libs.size() > 0
							&& i+1 <= Math.min(m_download_libs.size(),m_cache_libs.size())
							&&m_cache_libs.get(i)!=null) {
						m_cache_libs.get(i).setM_download_state(m_download_libs.get(i).getM_download_state());
					}
				} else {
					// Broken rows found so far are left out of the folder's children, so they do
					// not appear in its m_docs. They are dropped from the cache after the loop.
					// m_cache_libs is already set, so m_loadLib scans the cache and does not
					// re-enter init. The children are the same cached objects, so docs attached
					// later in this loop still appear on them.
					List<M_Lib> m_children = m_loadLib(m_cache_libs.get(i).getM_online_id(), new ArrayList<M_Lib>());
					m_children.removeAll(m_bad_libs);
					m_cache_libs.get(i).setM_docs(m_children);
				}
			}
			m_deleteBadData(m_bad_libs);
			M_ZLog.time_log(before, "after select");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bad rows leave the cache first and are then removed from the database in one call.
	 */
	private void m_deleteBadData(List<M_Lib> m_bad_libs) throws DbException {
		m_cache_libs.removeAll(m_bad_libs);
		M_AppContext.getDbUtils().deleteAll(m_bad_libs);
	}

	/**
	 * Returns a new list each time, so callers may change it without touching the cache.
	 */
	public List<M_Lib> m_loadAllDocLib(List<M_Lib> m_download_libs) {
		if (m_cache_libs == null) {
			init(m_download_libs);
		}
		List<M_Lib> libs = new ArrayList<M_Lib>();
		for (M_Lib m_lib : m_cache_libs) {
			if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
				libs.add(m_lib);
			}
		}
		return libs;
	}
	
	public List<M_Lib> m_loadAllGroup(List<M_Lib> m_download_libs) {
		if (m_cache_libs == null) {
			init(m_download_libs);
		}
		List<M_Lib> libs = new ArrayList<M_Lib>();
		for (M_Lib m_lib : m_cache_libs) {
			if (m_lib.getM_type() == M_Lib.TYPE_DIR) {
				libs.add(m_lib);
			}
		}
		return libs;
	}
	
	/**
	 * Keeps only document rows that carry a non-empty p_id, matching rows that m_loadDocLibByPid
	 * can look up.
	 */
	public List<M_Lib> m_loadBookListAllDocLib(List<M_Lib> m_download_libs) {
		if (m_cache_libs == null) {
			init(m_download_libs);
		}
		List<M_Lib> libs = new ArrayList<M_Lib>();
		for (M_Lib m_lib : m_cache_libs) {
			if (m_lib.getM_type() == M_Lib.TYPE_DOC && m_lib.getM_p_id() != null && !m_lib.getM_p_id().equals("")) {
				libs.add(m_lib);
			}
		}
		return libs;
	}

	/**
	 * Children are the cached rows whose parent id equals m_online_id exactly. The caller's
	 * argument must not be null, or equals fails. Order follows the cache, sort_d descending.
	 */
	public List<M_Lib> m_loadLib(String m_online_id,List<M_Lib> m_download_libs) {
		if (m_cache_libs == null) {
			init(m_download_libs);
		}
		List<M_Lib> m_libs = new ArrayList<M_Lib>();
		for (M_Lib m_lib : m_cache_libs) {
			if (m_online_id.equals(m_lib.getM_parent_id())) {
				m_libs.add(m_lib);
			}
		}
		return m_libs;
	}

	/**
	 * First record whose file path equals the row's; the row's path must be non-null.
	 */
	public M_DocLib m_loadDocLibByFilePath(M_Lib m_lib){
		 for (M_DocLib m_doc_lib : m_cache_docs) {
			 if (m_lib.getM_file_path().equals(m_doc_lib.getM_file_path())) {
					return m_doc_lib;
				}
		}
		return null;
	}
		
	public M_DocLib m_loadDocLibByPid(M_Lib m_lib){
		for (M_DocLib m_doc_lib : m_cache_docs) {
			if (m_lib.getM_p_id().equals(m_doc_lib.getP_id())) {
				return m_doc_lib;
			}
		}
		return null;
	}
	
	/**
	 * A non-empty local file path takes priority over p_id when choosing the lookup key.
	 */
	private M_DocLib m_loadDocLib(M_Lib m_lib) throws DbException {
		if (m_lib.getM_file_path() != null && m_lib.getM_file_path().length() > 0) {
			return m_loadDocLibByFilePath(m_lib);
		} else {
			return m_loadDocLibByPid(m_lib);
		}
	}
	
	/**
	 * The window is half-open on sort_d: with upper 5.0 and down 2.0 and the default ">=", it
	 * returns rows where 2.0 <= sort_d < 5.0.
	 */
	public static List<M_Lib> m_listBySort(M_Lib m_lib,double m_sort_upper,double m_sort_down){
		return m_listBySort(m_getParentId(m_lib),m_sort_upper,m_sort_down,">=");
	}
	
	public static List<M_Lib> m_listBySort(String m_online_id,double m_sort_upper,double m_sort_down){
		return m_listBySort(m_online_id,m_sort_upper,m_sort_down,">=");
	}
	
	/**
	 * Queries one parent's rows in the sort_d window, attaches document records, and also reads
	 * reading progress through m_getDocLib. Document rows with no record are deleted from the
	 * database and dropped from the result, so calling this also prunes data. Any DbException
	 * gives an empty list.
	 */
	public static List<M_Lib> m_listBySort(String m_online_id,double m_sort_upper,double m_sort_down,String operator){
		try {
			List<M_Lib> m_bad_data = new ArrayList<M_Lib>();
			List<M_Lib> m_libs;
			// KEEP_FOLDER_TOP defaults to true. When it is set, rows are grouped by type descending
			// (folders first) before sort_d descending.
			if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("KEEP_FOLDER_TOP", true)){
				m_libs =  M_AppContext.getDbUtils().findAll(
						Selector.from(M_Lib.class)
						.where("username", "=",  M_AppContext.getM_user().getUsername())
						.and("parent_id", "=",  m_online_id)
						.and("sort_d", "<",  m_sort_upper)
						.and("sort_d", operator,  m_sort_down)
						.orderBy("type", true)
						.orderBy("sort_d", true)
				);
			}else{
				m_libs = M_AppContext.getDbUtils().findAll(
						Selector.from(M_Lib.class)
						.where("username", "=",  M_AppContext.getM_user().getUsername())
						.and("parent_id", "=",  m_online_id)
						.and("sort_d", "<",  m_sort_upper)
						.and("sort_d", operator,  m_sort_down)
						.orderBy("sort_d", true)
				);
			}
			// no M_Lib table yet (nothing kept on this device): an empty shelf
			if (m_libs == null) return new ArrayList<M_Lib>();
			for (M_Lib m_lib : m_libs) {
				if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
					M_DocLib m_doc_lib = m_getDocLib(m_lib);
					if(m_doc_lib != null){
						m_lib.setM_doc(m_doc_lib);
					}else{
						m_bad_data.add(m_lib);
					}
				}
			}
			// Deletion comes before removal from m_libs so that the same objects are used in both
			// steps.
			M_AppContext.getDbUtils().deleteAll(m_bad_data);
			m_libs.removeAll(m_bad_data);
			return m_libs;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new ArrayList<M_Lib>();
	}
	
	/**
	 * Rows with type column 1 whose parent_id is 0, the value m_getParentId uses when a row has no
	 * id. Unlike m_listBySort, no document records are attached and nothing is pruned.
	 */
	public static List<M_Lib> m_listFolderBySort(){
		try {
			List<M_Lib> m_bad_data = new ArrayList<M_Lib>();
			return M_AppContext.getDbUtils().findAll(
					Selector.from(M_Lib.class)
					.where("username", "=",  M_AppContext.getM_user().getUsername())
					.and("type", "=",  1)
					.and("parent_id", "=",  0)
					.orderBy("sort_d", true)
			);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new ArrayList<M_Lib>();
	}
	
	public static List<M_Lib> m_listDocBySort(){
		try {
			List<M_Lib> m_libs = M_AppContext.getDbUtils().findAll(
					Selector.from(M_Lib.class)
					.where("username", "=",  M_AppContext.getM_user().getUsername())
					.and("type", "=",  0)
					.orderBy("sort_d", true)
			);
			// no M_Lib table yet: no documents
			return m_libs == null ? new ArrayList<M_Lib>() : m_libs;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return new ArrayList<M_Lib>();
	}
	
	/**
	 * 实际上是更新
	 */
	public static boolean m_saveLibs(List<M_Lib> m_libs){
		if (m_libs != null) {
			for (M_Lib m_lib : m_libs) {
				if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
					try {
						M_Lib m_save_lib = M_AppContext.getDbUtils().findFirst(
								Selector.from(M_Lib.class)
								.where("p_id", "=", m_lib.getM_p_id())
								.and("username", "=", M_AppContext.getM_user().getUsername())
						);
						if(m_save_lib == null){
							m_save_lib = new M_Lib();
							m_save_lib.setM_p_id(m_lib.getM_p_id());
							m_save_lib.setM_sort(m_lib.getM_sort());
							m_save_lib.setM_name(m_lib.getM_name());
							m_save_lib.setM_username(M_AppContext.getM_user().getUsername());
							m_save_lib.setM_create_date(new Date());
							m_save_lib.setM_type(m_lib.getM_type());
							m_save_lib.setM_parent_id(m_lib.getM_parent_id());
							m_save_lib.setM_online_id(m_lib.getM_online_id());
							m_save_lib.setM_public_id(m_lib.getM_public_id());
							m_save_lib.setM_member_id(m_lib.getM_member_id());
							M_AppContext.getDbUtils().save(m_save_lib);
						}else{
							m_save_lib.setM_sort(m_lib.getM_sort());
							m_save_lib.setM_name(m_lib.getM_name());
							m_save_lib.setM_username(M_AppContext.getM_user().getUsername());
							m_save_lib.setM_create_date(new Date());
							m_save_lib.setM_type(m_lib.getM_type());
							m_save_lib.setM_parent_id(m_lib.getM_parent_id());
							m_save_lib.setM_online_id(m_lib.getM_online_id());
							m_save_lib.setM_public_id(m_lib.getM_public_id());
							m_save_lib.setM_member_id(m_lib.getM_member_id());
							M_AppContext.getDbUtils().saveOrUpdate(m_save_lib);
						}
						
						// Always true here, because the enclosing branch already required
						// TYPE_DOC.
						if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
							M_DocLib m_sd = m_lib.getM_doc();
							M_DocLib m_doc_lib = M_AppContext.getDbUtils().findFirst(
									Selector.from(M_DocLib.class)
									.where("p_id", "=", m_lib.getM_doc().getP_id())
									.and("username", "=", M_AppContext.getM_user().getUsername())
							);
							if (m_doc_lib != null) {
								// Delete and insert rather than update, so the stored record gets
								// a new id and today's date.
								M_AppContext.getDbUtils().delete(m_doc_lib);
							}
							m_doc_lib = new M_DocLib();
							m_doc_lib.setTitle(m_sd.getTitle());
							m_doc_lib.setM_file_path(m_sd.getM_file_path());
							m_doc_lib.setM_file_size(m_sd.getM_file_size());
							m_doc_lib.setDocformat(m_sd.getDocformat());
							m_doc_lib.setDate(new Date());
							m_doc_lib.setP_code(m_sd.getP_code());
							m_doc_lib.setP_id(m_sd.getP_id());
							m_doc_lib.setImage(m_sd.getImage());
							m_doc_lib.setPagecount(m_sd.getPagecount());
							m_doc_lib.setUsername(M_AppContext.getM_user().getUsername());
							M_AppContext.getDbUtils().save(m_doc_lib);
							m_lib.setM_doc(m_doc_lib);
						}
					} catch (DbException e) {
						e.printStackTrace();
					} 
				} else {//目录保存
					try {
						M_Lib m_save_lib = M_AppContext.getDbUtils().findFirst(
								Selector.from(M_Lib.class)
								.where("online_id", "=", m_lib.getM_online_id())
								.and("username", "=", M_AppContext.getM_user().getUsername())
						);
						if(m_save_lib == null){
							m_save_lib = new M_Lib();
							m_save_lib.setM_p_id(m_lib.getM_p_id());
							m_save_lib.setM_sort(m_lib.getM_sort());
							m_save_lib.setM_name(m_lib.getM_name());
							m_save_lib.setM_username(M_AppContext.getM_user().getUsername());
							m_save_lib.setM_create_date(new Date());
							m_save_lib.setM_type(m_lib.getM_type());
							m_save_lib.setM_parent_id(m_lib.getM_parent_id());
							m_save_lib.setM_online_id(m_lib.getM_online_id());
							m_save_lib.setM_public_id(m_lib.getM_public_id());
							m_save_lib.setM_member_id(m_lib.getM_member_id());
							M_AppContext.getDbUtils().save(m_save_lib);
						}else{
							m_save_lib.setM_sort(m_lib.getM_sort());
							m_save_lib.setM_name(m_lib.getM_name());
							m_save_lib.setM_username(M_AppContext.getM_user().getUsername());
							m_save_lib.setM_create_date(new Date());
							m_save_lib.setM_type(m_lib.getM_type());
							m_save_lib.setM_parent_id(m_lib.getM_parent_id());
							m_save_lib.setM_online_id(m_lib.getM_online_id());
							m_save_lib.setM_public_id(m_lib.getM_public_id());
							m_save_lib.setM_member_id(m_lib.getM_member_id());
							M_AppContext.getDbUtils().saveOrUpdate(m_save_lib);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @param m_libs1  在前
	 * @param m_libs2	在后
	 */
	public static List<M_Lib> m_mergeAndSort(List<M_Lib> m_libs1,List<M_Lib> m_libs2){
		List<M_Lib> libs = new ArrayList<M_Lib>();
		libs.addAll(m_libs1);
		for (M_Lib m_lib : m_libs2) {
			boolean remained = false;//true 表示已在 m_libs1 中，不再加入
			for (M_Lib m_lib2 : m_libs1) {
				//相同的文件夹
				if (m_lib2.getM_online_id().equals(m_lib.getM_online_id())) {
					remained = true;
				}
			}
			if (!remained) {//原始列表不含该元素
				libs.add(m_lib);
			}
		}
		// Order: with KEEP_FOLDER_TOP (default true), higher type comes first. Then higher m_sort
		// comes first: sorts 5.0 and 3.0 give 5.0, 3.0. On equal sort, a row with no file path
		// goes before a row with one, and two rows with paths go by higher id first.
		Collections.sort(libs, new Comparator<M_Lib>() {
			@Override
			public int compare(M_Lib lhs, M_Lib rhs) {
				// The preference is read on every comparison, so the rule stays fixed only if the
				// setting does not change during one sort.
				if(M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("KEEP_FOLDER_TOP", true)){
					
					if (lhs.getM_type()>rhs.getM_type()) {
						return -1;
					}else if (lhs.getM_type()<rhs.getM_type()) {
						return 1;
					}
				}
				
				if (lhs.getM_sort() < rhs.getM_sort()) {
					return 1;
				}else if (lhs.getM_sort() == rhs.getM_sort()) {
					if ((lhs.getM_file_path() == null||"".equals(lhs.getM_file_path()))
							&&(rhs.getM_file_path() == null||"".equals(rhs.getM_file_path()))) {
						return 0 ;
					}else if ((lhs.getM_file_path() != null&&!"".equals(lhs.getM_file_path()))
							&&(rhs.getM_file_path() == null||"".equals(rhs.getM_file_path()))) {
						return 1;
					}else if ((lhs.getM_file_path() == null||"".equals(lhs.getM_file_path()))
							&&(rhs.getM_file_path() != null&&!"".equals(rhs.getM_file_path()))) {
						return -1;
					}
					if (lhs.getId() < rhs.getId()) {
						return 1 ;
					}else if (lhs.getId() == rhs.getId()) {
						return 0 ;
					}else {
						return -1;
					}
				}else {
					return -1;
				}
			}
		});
		return libs ;
	}
	
	public static void m_deleteAllNotLocalDoc(M_Lib m_lib,double m_sort_upper,double m_sort_down){
		m_deleteAllNotLocalDoc(m_getParentId(m_lib), m_sort_upper, m_sort_down, ">=");
	}
	public static void m_deleteAllNotLocalDoc(String m_online_id,double m_sort_upper,double m_sort_down){
		m_deleteAllNotLocalDoc(m_online_id, m_sort_upper, m_sort_down, ">=");
	}
	/**
	 * One bulk delete of type-0 rows under the parent in the sort_d window, filtered on file_path
	 * against null. Rows with a local path are kept. Errors are only logged.
	 */
	public static void m_deleteAllNotLocalDoc(String m_online_id,double m_sort_upper,double m_sort_down,String operator){
		try {

			M_AppContext.getDbUtils().delete(M_Lib.class,WhereBuilder.b(
					"username", "=",  M_AppContext.getM_user().getUsername())
					.and("type", "=",  0)
					.and("parent_id", "=",  m_online_id)
					.and("sort_d", "<",  m_sort_upper)
					.and("sort_d", operator,  m_sort_down)
					.and("file_path", "=",null));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static void m_deleteAllEmptyFolder(M_Lib m_lib,double m_sort_upper,double m_sort_down){
		m_deleteAllEmptyFolder(m_getParentId(m_lib), m_sort_upper, m_sort_down, ">=");
	}
	public static void m_deleteAllEmptyFolder(String m_online_id,double m_sort_upper,double m_sort_down){
		m_deleteAllEmptyFolder(m_online_id, m_sort_upper, m_sort_down, ">=");
	}
	/**
	 * A type-1 row is deleted when m_listBySort over its own id, for sort_d from 0 up to
	 * Double.MAX_VALUE, returns nothing. That child query itself deletes children with no record,
	 * so a folder holding only such rows ends up empty and is removed in the same pass. Folders
	 * are checked one level deep per call.
	 */
	public static void m_deleteAllEmptyFolder(String m_online_id,double m_sort_upper,double m_sort_down,String operator){
		try {
			List<M_Lib> delete_libs = new ArrayList<M_Lib>();
			List<M_Lib> m_libs = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class)
					.where("username", "=", M_AppContext.getM_user().getUsername())
					.and("parent_id", "=", m_online_id)
					.and("sort_d", "<", m_sort_upper)
					.and("sort_d", operator, m_sort_down)
					.and("type", "=", 1));
			if (m_libs == null) return;
			for (M_Lib m_lib : m_libs) {
				List<M_Lib> m_lib_sub = m_listBySort(M_LibLoadHelper.m_getParentId(m_lib),Double.MAX_VALUE,0);
				if (m_lib_sub != null && m_lib_sub.size() > 0) {
					//has content ,skip it
				}else{
					//empty folder should delete now
					delete_libs.add(m_lib);
				}
			}
			M_AppContext.getDbUtils().deleteAll(delete_libs);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Like the instance lookup, but queries the database and overlays page and page count from the
	 * user's M_ReadingLog, saving the record when a log is found. The log is matched on p_code,
	 * using the record's file path for local files and its p_code otherwise. Returns null when no
	 * record exists.
	 */
	private static M_DocLib m_getDocLib(M_Lib m_bad_lib) throws DbException {
		if (m_bad_lib.getM_file_path() != null && m_bad_lib.getM_file_path().length() > 0) {
			M_DocLib m_doc_lib =  m_getDocLibByFilePath(m_bad_lib);
			if (m_doc_lib != null) {
				M_ReadingLog m_reading_log = M_AppContext.getDbUtils().findFirst(Selector.from(M_ReadingLog.class)
						.where("username", "=", M_AppContext.getM_user().getUsername())
						.and("p_code", "=", m_doc_lib.getM_file_path()));
				if (m_reading_log != null) {
					m_doc_lib.setPage(m_reading_log.getPage());
					m_doc_lib.setPagecount(m_reading_log.getPagecount());
					M_AppContext.getDbUtils().saveOrUpdate(m_doc_lib);
				}
			}
			return m_doc_lib;
		} else {
			M_DocLib m_doc_lib =  m_getDocLibByPid(m_bad_lib);
			if (m_doc_lib != null) {
				M_ReadingLog m_reading_log = M_AppContext.getDbUtils().findFirst(Selector.from(M_ReadingLog.class)
						.where("username", "=", M_AppContext.getM_user().getUsername())
						.and("p_code", "=", m_doc_lib.getP_code()));
				if (m_reading_log != null) {
					m_doc_lib.setPage(m_reading_log.getPage());
					m_doc_lib.setPagecount(m_reading_log.getPagecount());
					M_AppContext.getDbUtils().saveOrUpdate(m_doc_lib);
				}
			}
			return m_doc_lib;
		}
	}
	
	public static M_DocLib m_getDocLibByFilePath(M_Lib m_lib){
		try {
			return M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
					.where("username", "=", M_AppContext.getM_user().getUsername())
					.and("file_path", "=", m_lib.getM_file_path()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static M_DocLib m_getDocLibByPid(M_Lib m_lib){
		try {
			return  M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
						.where("username", "=", M_AppContext.getM_user().getUsername())
						.and("p_id", "=", m_lib.getM_p_id()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取最大的排序值
	 */
	public static double m_getLargestSort(){
		try {
			M_Lib m_lib_max = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class)
					.where("username", "=", M_AppContext.getM_user().getUsername())
					.orderBy("sort_d",true));
			if(m_lib_max==null){
				return 0.10000000149011612;
			}else{
				if(m_lib_max.getM_sort() > Double.MAX_VALUE)
				{
					return 0.10000000149011612; 
				}else {
					return m_lib_max.getM_sort();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0.10000000149011612;
	}
	/**
	 * @return if ishd，public_id; else online_id
	 */
	public static String m_getParentId(M_Lib m_lib){
		String m_get_id;
		if(M_AppContext.m_is_hd){
			m_get_id = m_lib.getM_public_id();
		}else {
			m_get_id = m_lib.getM_online_id();
		}
		if(m_get_id==null){
			m_get_id="0";
		}
		return m_get_id;
	}

}
