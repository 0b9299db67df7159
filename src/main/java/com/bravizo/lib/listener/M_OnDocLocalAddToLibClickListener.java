/*
 * Adds a local file to the current user's favourites and document library when clicked, matching
 * rows by file path. When no M_Lib row matches the path and user, it saves one sorted after the
 * largest sort value. It then creates the matching M_DocLib row, or, if one already exists,
 * refreshes that row's path. An existing favourite only produces a toast. m_hasToast gates every
 * toast, and database errors are only printed.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.UUID;

/**
 * 本地文档加入收藏
 *
 */
public class M_OnDocLocalAddToLibClickListener  implements View.OnClickListener{
	private M_DocLocal m_doc;
	private Context m_ctx;
	/**
	 * Set only by the three-argument view constructor.
	 */
	private View m_btn_to_gone;
	/**
	 * True unless the boolean constructor turns it off.
	 */
	private boolean m_hasToast = true;

	public M_OnDocLocalAddToLibClickListener(M_DocLocal doc, Context ctx) {
		m_doc = doc;
		m_ctx = ctx;
	}

	public M_OnDocLocalAddToLibClickListener(M_DocLocal doc, Context ctx,View gone_btn) {
		m_doc = doc;
		m_ctx = ctx;
		m_btn_to_gone = gone_btn;
	}

	public M_OnDocLocalAddToLibClickListener(M_DocLocal doc, Context ctx,boolean hasToast) {
		m_doc = doc;
		m_ctx = ctx;
		m_hasToast = hasToast;
	}

	@Override
	public void onClick(View view) {
		try {
			// The lookup path goes through Uri.encode and then Uri.decode before comparison, while
			// the saved rows store getFile_Path() unchanged.
			M_Lib lib_find = M_AppContext
					.getDbUtils()
					.findFirst(Selector.from(M_Lib.class).where("file_path", "=",
							Uri.decode(Uri.encode(m_doc.getFile_Path()))).and("username","=",M_AppContext.getM_user().getUsername()));
			if(lib_find == null)
			{
				/**
				 * 加入收藏
				 * */
				double sort = M_LibLoadHelper.m_getLargestSort()+1.0;
				M_Lib lib = new M_Lib();
				lib.setM_file_path(m_doc.getFile_Path());
				lib.setM_p_id(m_doc.getP_id());
				lib.setM_sort(sort);
				lib.setM_name(m_doc.getTitle());
				lib.setM_username(M_AppContext.getM_user().getUsername());
				lib.setM_create_date(new Date());
				lib.setM_type(M_Lib.TYPE_DOC);
				lib.setM_parent_id("0");
				lib.setM_online_id("doc88_"+ UUID.randomUUID());
				lib.setM_public_id(lib.getM_online_id());
				lib.setM_member_id("0");
				M_AppContext.getDbUtils().save(lib);
				
				/**
				 * 加入文档库
				 * */
				M_DocLib docLib_find = M_AppContext
						.getDbUtils()
						.findFirst(
								Selector.from(M_DocLib.class)
								.where("file_path", "=",Uri.decode(Uri.encode(m_doc.getFile_Path()))).and("username","=",M_AppContext.getM_user().getUsername()));
				if(docLib_find == null)
				{
					M_DocLib docLib = new M_DocLib();
					docLib.setTitle(m_doc.getTitle());    
					docLib.setDocformat(m_doc.getDocformat());
					docLib.setDate(new Date());
					docLib.setP_code(m_doc.getP_code()); // 文档路径
					docLib.setP_id(m_doc.getP_id()); // 文档id
					docLib.setM_file_path(m_doc.getFile_Path());
					docLib.setUsername(M_AppContext.getM_user().getUsername());
					M_AppContext.getDbUtils().save(docLib);
					
					// A null view, as in a direct call, gives the favourite message, while a real
					// click gives the import message; both require m_hasToast.
					if(view == null)
					{
						if(m_hasToast)
						{
							M_Toast.showToast(m_ctx, "收藏成功", Toast.LENGTH_SHORT);
						}
					}else
					{
						if(m_hasToast)
						{
							M_Toast.showToast(m_ctx, "导入成功", Toast.LENGTH_SHORT);
						}
					}
					// The button is hidden only when a new library row was created.
					if(m_btn_to_gone != null)
					{
						m_btn_to_gone.setVisibility(View.GONE);
					}
				}else
				{
					// An existing library row keeps its other fields and only its path is
					// refreshed; no toast is shown and the button is left alone.
					docLib_find.setM_file_path(m_doc.getFile_Path());
					M_AppContext.getDbUtils().saveOrUpdate(docLib_find);
				}
			}else
			{
				// The favourite already exists, so neither table is touched.
				if(m_hasToast)
				{
					M_Toast.showToast(m_ctx, "文档已存在", Toast.LENGTH_SHORT);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}
}
