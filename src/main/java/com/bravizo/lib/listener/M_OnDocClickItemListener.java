/*
 * Opens the reader for a clicked list item, taking the document from the list by position. A
 * p_code whose fourth-last character is not a dot is treated as a cached document code: it is
 * opened from a doc.ybs file under the save path's cache folder, through the M_ToStartActivity
 * callback. Any other code is parsed as a local URI and started directly by the activity. Paths
 * ending in txt go to the text reader and all others go to M_MuPDFActivity.
 */
package com.bravizo.lib.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TxtReaderActivity;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * 
 * @displayName 文档打开监听器
 * 
 */
public class M_OnDocClickItemListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Supplies the context for intents and local launches; cached documents are launched through
	 * m_callback instead.
	 */
	M_BaseActivity m_activity;
	List<M_Doc> m_docs;
	M_ToStartActivity m_callback;

	public M_OnDocClickItemListener(List<M_Doc> docs, M_BaseActivity activity, M_ToStartActivity callback) {
		m_docs = docs;
		m_activity = activity;
		m_callback = callback;
	}
	
	/**
	 * Lets the owner start the cached-document reader itself, so it can receive that reader's
	 * result.
	 */
	public interface M_ToStartActivity {
		public void m_startActivityForResult(Intent intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(m_activity, "docs_doc_click");
		
		// When M_AppContext.isClicking() returns true the click does nothing beyond the analytics
		// event above.
		if (!M_AppContext.isClicking()) {
			String url = m_docs.get(position).getP_code();
			String p_id = m_docs.get(position).getP_id();
			
			/**
			 * 读取doc88文档
			 * */
			if (!url.substring(url.length() - 4, url.length() - 3).equals(".")) {
				String filePath = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator 
						+ "cache" + File.separator + url + File.separator;
				Uri uri = Uri.parse(filePath + "doc.ybs");
				Intent toReader = new Intent(m_activity, M_MuPDFActivity.class);
				toReader.setAction(Intent.ACTION_VIEW);
				toReader.setData(uri);
				toReader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toReader.putExtra("p_code", url);
				toReader.putExtra("p_id", p_id);
				// Routed through the callback so a result can come back; the local branch below
				// uses plain startActivity.
				m_callback.m_startActivityForResult(toReader);
				
				M_ZLog.log("读取doc88文档，p_code：" + url);
				
			/**
			 * 读取本地文档
			 * */
			} else {
				Uri uri = Uri.parse(url);
				Intent toReader = null;
				// The path is lower-cased first, so both ".TXT" and ".txt" open in the text
				// reader.
				if (uri.getPath().toLowerCase().endsWith("txt")) {
					toReader = new Intent(m_activity, M_TxtReaderActivity.class);
				} else {
					toReader = new Intent(m_activity, M_MuPDFActivity.class);
				}
				toReader.setAction(Intent.ACTION_VIEW);
				toReader.setData(uri);
				toReader.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toReader.putExtra("p_code", url);
				m_activity.startActivity(toReader);
				
				M_ZLog.log("读取本地文档，文档路径：" + url);
			}
		}
	}
}
