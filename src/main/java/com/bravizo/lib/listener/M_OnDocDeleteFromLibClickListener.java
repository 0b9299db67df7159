/*
 * Removes a document from the current user's favourites when clicked. For the default user it
 * first counts favourites with a non-empty p_id; at ten or more it shows a login prompt and stops.
 * Otherwise it deletes the M_Lib and M_DocLib rows matching the document's p_id and the user. It
 * then resets the optional button text and clears the document's added flag. A database error is
 * printed and skips the steps that remain.
 */
package com.bravizo.lib.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击删除收藏
 *
 */
public class M_OnDocDeleteFromLibClickListener implements View.OnClickListener{
	private M_Doc m_doc;
	private Context m_ctx;
	/**
	 * Stored by the five-argument constructor; onClick never reads it.
	 */
	private View m_btn;
	private TextView m_btn_text;
	private List<M_Lib> m_libs;

	public M_OnDocDeleteFromLibClickListener(M_Doc doc, Context ctx) {
		m_doc = doc;
		m_ctx = ctx;
		if(m_libs == null)
		{
			m_libs = new ArrayList<M_Lib>();
		}
	}
	public M_OnDocDeleteFromLibClickListener(M_Doc doc, Context ctx,View btn,TextView btn_text,List<M_Lib> libs) {
		m_doc = doc;
		m_ctx = ctx;
		m_btn = btn;
		m_btn_text = btn_text;
		m_libs = libs;
		if(m_libs == null)
		{
			m_libs = new ArrayList<M_Lib>();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// The cap check runs only for the default user; other users go straight to deletion.
			if(M_AppContext.isDefaultUser())
			{
				List<M_Lib> libs= m_getOnLineLibs(M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username","=", M_AppContext.getM_user().getUsername())));
				int size = libs.size();
				if(size >= 10)
				{
					// m_ctx must be an Activity here, otherwise the cast throws
					// ClassCastException.
					M_ToLoginConfirmDialog.Builder dialog_builder = new M_ToLoginConfirmDialog.Builder((Activity)m_ctx);
					dialog_builder.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
					M_ToLoginConfirmDialog dialog = dialog_builder.create();
					dialog.show();
					return;
				}
			}
			
			// Each table is looked up and deleted on its own; a missing row in either is skipped,
			// so a document present in only one table is still removed from it.
			M_Lib lib_find = M_AppContext
					.getDbUtils()
					.findFirst(
							Selector.from(M_Lib.class)
									.where("p_id", "=",
											m_doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
			if(lib_find != null)
			{
				/**
				 * 收藏夹中删除
				 * */
				M_AppContext.getDbUtils().delete(lib_find);
			}
			M_DocLib docLib_find = M_AppContext
					.getDbUtils()
					.findFirst(
							Selector.from(M_DocLib.class)
									.where("p_id", "=",
											m_doc.getP_id()).and("username","=",M_AppContext.getM_user().getUsername()));
			if(docLib_find != null)
			{
				/**
				 * 文档库中删除
				 * */
				M_AppContext.getDbUtils().delete(docLib_find);
			}
			
			if(m_btn_text!= null)
			{
				m_btn_text.setText(R.string.text_collect);
				// The listener is cleared so further taps on the text do nothing until a caller
				// attaches a new one.
				m_btn_text.setOnClickListener(null);
			}
			// Reached only when no DbException was thrown.
			m_doc.setM_is_added_to_lib(0);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Keeps entries whose p_id is non-null and non-empty, and returns an empty list for null
	 * input. Example: ids "12", "" and null give a list of one.
	 */
	public List<M_Lib> m_getOnLineLibs(List<M_Lib> libs)
	{
		List<M_Lib> doc_all = new ArrayList<M_Lib>();
		if(libs !=null)
		{
			for (M_Lib lib : libs) 
			{
				if(lib.getM_p_id() != null && lib.getM_p_id().length() > 0)
				{
					doc_all.add(lib);
				}
			}
		}
		return doc_all;
	}
}
