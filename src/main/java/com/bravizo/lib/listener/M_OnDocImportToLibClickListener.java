/*
 * Imports an online document into the current user's favourites and document library when clicked.
 * If no M_Lib row exists for the p_id and user, it saves one placed after the largest sort value
 * and replaces any M_DocLib row with a fresh copy of the document's fields. It then updates the
 * optional button image, appends the entry to m_libs and records the add through
 * M_ShelfRecordUtilOld. An existing favourite only produces a toast. A database error deletes any
 * favourite saved during this click and shows a failure toast.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.M_Toast;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 导入文档库
 *
 */
public class M_OnDocImportToLibClickListener implements View.OnClickListener{
	private M_Doc m_doc;
	private Context m_ctx;
	private View m_btn;
	private ImageView m_btn_image;
	private List<M_Lib> m_libs;

	public M_OnDocImportToLibClickListener(M_Doc doc, Context ctx) {
		m_doc = doc;
		m_ctx = ctx;
		if(m_libs == null)
		{
			m_libs = new ArrayList<M_Lib>();
		}
	}

	public M_OnDocImportToLibClickListener(M_Doc doc, Context ctx,View btn,ImageView btn_image,List<M_Lib> libs) {
		m_doc = doc;
		m_ctx = ctx;
		m_btn = btn;
		m_btn_image = btn_image;
		m_libs = libs;
		if(m_libs == null)
		{
			m_libs = new ArrayList<M_Lib>();
		}
	}

	@Override
	public void onClick(View view) {
		// Records whether the M_Lib row was written, so the catch block knows whether to delete
		// it.
		boolean libSaved = false;
		try {
			M_Lib lib_find = M_AppContext
					.getDbUtils()
					.findFirst(Selector.from(M_Lib.class).where("p_id", "=",
							m_doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
			if(lib_find == null)
			{
				/**
				 * 加入收藏
				 * */
				double sort = M_LibLoadHelper.m_getLargestSort()+1.0;
				
				M_Lib lib = new M_Lib();
				lib.setM_p_id(m_doc.getP_id());
				lib.setM_sort(sort);
				lib.setM_name(m_doc.getTitle());
				lib.setM_username(M_AppContext.getM_user().getUsername());
				lib.setM_create_date(new Date());
				lib.setM_type(M_Lib.TYPE_DOC);
				lib.setM_parent_id("0");
				// The online id and public id share one random UUID behind a fixed prefix.
				lib.setM_online_id("doc88_"+ UUID.randomUUID());
				lib.setM_public_id(lib.getM_online_id());
				lib.setM_member_id("0");
				M_AppContext.getDbUtils().save(lib);
				libSaved = true;
				// Re-read after the save so the shelf record receives the stored row rather than
				// the unsaved object.
				M_Lib lib_find_again = M_AppContext
						.getDbUtils()
						.findFirst(
								Selector.from(M_Lib.class)
										.where("p_id", "=",
												m_doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
				
				/**
				 * 加入文档库
				 * */
				M_DocLib docLibFind = M_AppContext
						.getDbUtils()
						.findFirst(Selector.from(M_DocLib.class).where("p_id", "=",
								m_doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
				// Any existing library row is deleted and then rewritten, so its fields match the
				// current document.
				if(docLibFind != null)
				{
					M_AppContext.getDbUtils().delete(docLibFind);
				}
				
				M_DocLib docLib = new M_DocLib();
				docLib.setTitle(m_doc.getTitle());    
				docLib.setDocformat(m_doc.getDocformat());
				docLib.setDate(new Date());
				docLib.setP_code(m_doc.getP_code());
				docLib.setP_id(m_doc.getP_id()); // 文档id
				docLib.setImage(m_doc.getImage()); // 封面图片地址
				docLib.setPagecount(m_doc.getPagecount()); // 页总数
				docLib.setUsername(M_AppContext.getM_user().getUsername());
				M_AppContext.getDbUtils().save(docLib);
				
				// A caller passing a null view, as in a direct call, gets no success toast.
				if(view!= null)
				{
					M_Toast.showToast(m_ctx, "导入成功", Toast.LENGTH_SHORT);
				}
				
				// With a button, the button's listener is cleared; without one, the image's own
				// listener is cleared. Either way a second tap cannot import again.
				if(m_btn != null)
				{
					if(m_btn_image!=null)
					{
						m_btn_image.setImageResource(R.mipmap.icon_import_success);
					} 
					m_btn.setOnClickListener(null);
				}else
				{
					if(m_btn_image!=null)
					{
						m_btn_image.setImageResource(R.mipmap.icon_import_success);
						m_btn_image.setOnClickListener(null);
					}
				}
				lib.setM_doc(docLib);
				// When the caller supplied m_libs, the new favourite appears in that shared list
				// with its library row attached.
				m_libs.add(lib);
				M_ShelfRecordUtilOld.m_recordAdd(lib_find_again);
			}else
			{
				M_Toast.showToast(m_ctx, "文档已存在", Toast.LENGTH_SHORT);
			}
			
			// Set in both branches, because an existing favourite also counts as added; skipped on
			// a DbException.
			m_doc.setM_is_added_to_lib(1);
		} catch (DbException e) {
			e.printStackTrace();
			if(libSaved)
			{
				try {
					// Deletes by p_id and user rather than by object, undoing the favourite saved
					// earlier in this click.
					M_AppContext.getDbUtils().delete(M_Lib.class,
							WhereBuilder.b("p_id", "=", m_doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
				} catch (DbException e1) {
					e1.printStackTrace();
				}
			}
			M_Toast.showToast(m_ctx, "导入失败", Toast.LENGTH_SHORT);
		}
	}
}
