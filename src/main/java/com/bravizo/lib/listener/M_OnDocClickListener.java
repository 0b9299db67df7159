/*
 * Opens the reader for one document when a view is clicked. The listener can be built from a news
 * item, a reading-log entry or an M_Doc, each reduced to a p_code and a p_id. Codes longer than
 * four characters whose fourth-last character is not a dot open a cached doc.ybs file in
 * M_MuPDFActivity, passing the share flag and an optional book id and password. Everything else is
 * parsed as a local URI and opened by extension. m_setCoundShare must be called before the click
 * for the flag to take effect.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_News;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 文档打开监听器
 *
 */
public class M_OnDocClickListener implements View.OnClickListener {

	/**
	 * Defaults to true and is sent as the cound_share extra only in the cached-document branch.
	 */
	boolean m_cound_share = true;
	M_Doc m_doc;
	Context m_context;
	String m_book_id;
	String m_password;

	/**
	 * Only the code and id are copied, so the reader receives no title or other document fields
	 * from this path.
	 */
	public M_OnDocClickListener(M_News.M_NewsDoc news_doc, Context context) {
		m_doc = new M_Doc();
		m_doc.setP_code(news_doc.m_p_code);
		m_doc.setP_id(news_doc.m_p_id);
		m_context = context;
	}

	public M_OnDocClickListener(M_Doc doc, Context context) {
		m_doc = doc;
		m_context = context;
	}

	/**
	 *
	 * @param doc  M_ReadingLog 转化为 M_Doc 类
	 * @param context
	 */
	public M_OnDocClickListener(M_ReadingLog doc, Context context) {
		m_doc = new M_Doc();
		m_doc.setP_code(doc.getP_code());
		m_doc.setP_id(doc.getP_id());
		m_context = context;
	}
	
	/**
	 * A non-null book_id makes onClick add both the book_id and password extras; password is sent
	 * even when it is null.
	 */
	public M_OnDocClickListener(M_Doc doc, Context context, String book_id, String password) {
		m_doc = doc;
		m_context = context;
		m_book_id = book_id;
		m_password = password;
	}
	
	public void m_setCoundShare(boolean flag) {
		m_cound_share = flag;
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(m_context, "docs_doc_click");
		
		// When M_AppContext.isClicking() returns true, nothing opens after the analytics event.
		if (!M_AppContext.isClicking()) {
			String url = m_doc.getP_code();
			String p_id = m_doc.getP_id();
			/**
			 * 读取doc88文档
			 * */
			if (url.length() > 4 && !url.substring(url.length() - 4, url.length() - 3).equals(".")) {
				String filePath = M_AppContext.getSavePath() + File.separator + 
						"doc88" + File.separator + "cache" + File.separator + url + File.separator;
				Uri uri = Uri.parse(filePath + "doc.ybs");
				Intent toReader = new Intent(m_context, M_MuPDFActivity.class);
				toReader.setAction(Intent.ACTION_VIEW);
				toReader.setData(uri);
				// FLAG_ACTIVITY_NEW_TASK lets m_context be a non-Activity context such as the
				// application.
				toReader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toReader.putExtra("p_id", p_id);
				toReader.putExtra("p_code", url);
				toReader.putExtra("cound_share", m_cound_share);
				if (m_book_id != null) {
					toReader.putExtra("book_id", m_book_id);
					toReader.putExtra("password", m_password);
				}
				m_context.startActivity(toReader);
				
				M_ZLog.log("读取doc88文档，p_code：" + url);
				
			/**
			 * 读取本地文档
			 * */
			} else {
				Uri uri = Uri.parse(url);
				Intent toReader = null;
				// Lower-casing means ".TXT" and ".txt" both open the text reader; every other
				// path, including one with no extension, goes to M_MuPDFActivity.
				if (uri.getPath().toLowerCase().endsWith("txt")) {
					toReader = new Intent(m_context, M_TxtReaderActivity.class);
				} else {
					toReader = new Intent(m_context, M_MuPDFActivity.class);
				}
				toReader.setAction(Intent.ACTION_VIEW);
				toReader.setData(uri);
				toReader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toReader.putExtra("p_code", url);
				m_context.startActivity(toReader);
				
				M_ZLog.log("读取本地文档，文档路径：" + url);
			}
		}
	}
}
