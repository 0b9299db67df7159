/*
 * Queues a document for upload when clicked. It looks up an upload record with the same file path
 * for the current user. If none exists, it saves the document with its on-disk size and then
 * re-reads the stored row. If one exists, it keeps that record and shows an "already in the upload
 * list" toast. Either way, getM_doc afterwards returns the database copy.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.util.M_Toast;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 * 添加到上传列表
 * 
 * 
 */
public class M_OnDocAddToUploadClickListener  implements View.OnClickListener{
	private M_DocUpload m_doc;
	private Context m_ctx;

	public M_OnDocAddToUploadClickListener(M_DocUpload doc, Context ctx) {
		m_doc = doc;
		m_ctx = ctx;
	}

	@Override
	public void onClick(View v) {
		try {
			//是否上传列表已添加过
			M_DocUpload docFind = M_AppContext
					.getDbUtils()
					.findFirst(
							Selector.from(M_DocUpload.class)
									.where("file_path", "=",
											m_doc.getM_file_path()).and("username","=",M_AppContext.getM_user().getUsername()));
			if(docFind == null)
			{
				File file = new File(m_doc.getM_file_path());  
				// A missing file leaves the size field as it was instead of failing the save.
				if(file.exists())
				{
					m_doc.setM_file_size(file.length());
				}
				M_AppContext.getDbUtils().save(m_doc);
				// Re-queried so that m_doc becomes the persisted row, with any fields the database
				// filled in, rather than the unsaved object.
				m_doc = M_AppContext
						.getDbUtils()
						.findFirst(
								Selector.from(M_DocUpload.class)
										.where("file_path", "=",
												m_doc.getM_file_path()).and("username","=",M_AppContext.getM_user().getUsername()));
			}else
			{
				m_doc = docFind;
				M_Toast.showToast(m_ctx, "文档已加入上传列表", Toast.LENGTH_SHORT);
			}
			
		} catch (DbException e) {
			// On a database error m_doc keeps whatever value it had reached, so getM_doc may still
			// return the unsaved object.
			e.printStackTrace();
		}

	}
	public M_DocUpload getM_doc() {
		return m_doc;
	}
	

}
