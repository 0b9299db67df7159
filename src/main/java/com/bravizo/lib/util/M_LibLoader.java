/*
 * Reloads the user's document rows (type column "0", sort_d descending) on a background thread,
 * attaches each one's record by file path or p_id, and replaces the contents of the caller's list.
 * The listener is called when the task finishes, whether or not loading succeeded. The list is
 * changed off the main thread, so it should not be read until m_onPost.
 */
package com.bravizo.lib.util;

import android.os.AsyncTask;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class M_LibLoader {
	public static void m_loadLocalData(final List<M_Lib> m_list_libs,
			final M_LoaderListener m_loaderListener){
		new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... arg0) {
				try{
					// Cleared before the query, so a DbException leaves the list empty.
					m_list_libs.clear();
					List<M_Lib> libs = m_loadAllDocLib();
					for(int i=0;i<libs.size();i++){
						m_list_libs.add(libs.get(i));
					}
				}catch(DbException e){
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				m_loaderListener.m_onPost();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private static List<M_Lib> m_loadAllDocLib() throws DbException{
		List<M_Lib> libs = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class)
				.where("username", "=", M_AppContext.getM_user().getUsername())
				.and("type", "=", "0")
				.orderBy("sort_d", true));
		if(libs!=null){
			for (M_Lib m_lib : libs) {
				if (m_lib.getM_type() == M_Lib.TYPE_DOC) {
					m_lib.setM_doc(m_loadDocLib(m_lib));
				}
			}
		}
		// A null result from findAll becomes an empty list.
		return libs==null?(new ArrayList<M_Lib>()):libs;
	}
	/**
	 * 根据M_Lib数据，装载M_DocLib数据
	 */
	private static M_DocLib m_loadDocLib(M_Lib m_lib) throws DbException{
			if(m_lib.getM_file_path()!=null && m_lib.getM_file_path().length()>0){
				return M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
						.where("username", "=", M_AppContext.getM_user().getUsername())
						.and("file_path", "=", m_lib.getM_file_path()));
			}else{
				return M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
						.where("username", "=", M_AppContext.getM_user().getUsername())
						.and("p_id", "=", m_lib.getM_p_id()));
			}
	}
	
	
	
	/**
	 * 接口
	 */
	public interface M_LoaderListener{
		public void m_onPost();
	}
	
}
