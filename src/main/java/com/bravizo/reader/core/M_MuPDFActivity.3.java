package com.bravizo.reader.core;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocLocal;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.model.db.M_User;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import java.io.File;
import java.util.Date;

import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements
		M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback,
		M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

	public boolean m_is_task_work = false;
	public String m_p_id;

	private static Handler m_Handler = null;

	Doc88Core core;

	private String m_format;
	private String m_fileName;
	private String m_FilePath;

	private M_DocSrcXML m_xml;
	public boolean m_isReadOnLine;
	public String m_local_path;
	public String m_p_code;
	public boolean m_hasOnlineDoc;
	M_ReadingLog readingLog;

	public DbUtils m_dbUtils;

	/**
	 * 添加文档到本地库
	 * @param file
	 * @throws DbException
	 */
	private void addToLocalhost(File file) throws DbException {
		if(m_dbUtils == null)
			m_dbUtils = M_AppContext.getDbUtils();
		// The path goes through the same encode/decode round trip as when it is stored, so the
		// lookup matches saved rows.
		M_DocLocal m_DocLocal = m_dbUtils
				.findFirst(Selector
						.from(M_DocLocal.class)
						.where("file_path", "=",
								Uri.decode(Uri.encode(file.getPath())))
						.and("username", "=", M_AppContext.getM_user().getUsername()));
		if (m_DocLocal == null) {
			m_DocLocal = new M_DocLocal();
			String filename = file.getName();
			// Assumes a three-letter extension: "report.pdf" gives format "pdf" and title
			// "report". Names shorter than four characters make substring throw.
			m_DocLocal.setDocformat(file.getName()
					.substring(filename.length() - 3, filename.length())
					.toLowerCase());
			

			m_DocLocal.setDate(new Date());
			m_DocLocal.setFile_path(Uri.decode(Uri.encode(file.getPath())));
			m_DocLocal.setUsername(M_AppContext.getM_user().getUsername());
			m_DocLocal.setTitle(file.getName().substring(0,
					filename.length() - 4));
			M_ZLog.log("文件类型为：" + m_DocLocal.getDocformat());
			M_ZLog.log("文件名为：" + m_DocLocal.getTitle());
			m_dbUtils.save(m_DocLocal);
		} else {
			M_ZLog.log("文件" + file.toString() + "已存在");
		}
	}


	/**
	 * 上传文档阅读足迹
	 */
	private void m_uploadFoot() {
		// A p_id in the intent wins; otherwise the one from the parsed XML is used; if neither
		// exists, it is resolved from m_p_code.
		String p_id = getIntent().getStringExtra("p_id");
		if (m_xml != null) {
			if (p_id == null || p_id.length() == 0) {
				p_id = m_xml.getP_id();
			}
		}
		if (p_id != null && p_id.length() > 0) {
			// Upload failures are ignored; the footprint is not retried.
			if (p_id != null && p_id.length() > 0) {
				M_Doc88Api.m_updateFootprint(p_id, new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String result) {
								M_ZLog.log("提交结果：" + result
										+ "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
							}

							@Override
							public void onFailure(Exception error, Request m_call) {
								
							}
				});
			}
		} else {
			//根据p_code查询文档id
			M_Doc88Api.m_pcodeToPid(m_p_code,
					new M_RequestCallBack<String>() {
						@Override
						public void onSuccess(String result) {
							try {
								// Only the first element of the result array is used; an empty
								// array sends nothing.
								JSONArray array = new JSONArray(result);
								if (array.length() > 0) {
									JSONObject object = array.getJSONObject(0);
									String pid = M_JsonUtil.m_getString(object, "p_id");
									// Caches the resolved id in the intent so later calls skip the
									// p_code lookup.
									getIntent().putExtra("p_id", pid);
									if (pid != null && pid.length() > 0) {
										M_Doc88Api.m_updateFootprint(pid,
												new M_RequestCallBack<String>() {
													@Override
													public void onSuccess(String result) {
														M_ZLog.log("提交结果：" + result
																+ "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
													}
													@Override
													public void onFailure(Exception error, Request m_call) {
														
													}
										});
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Exception error, Request m_call) {
							
						}
					});
		}
	}

	//初始化阅读记录
	public void initReadingLog() throws DbException {
		final Intent intent = getIntent();
		M_User m_user = M_AppContext.getM_user();
		// Read before the task-work check, so the intent must carry data even when the method
		// returns early.
		String file_path = Uri.decode(intent.getData().getEncodedPath());
		if (m_is_task_work)
			return;
		if (m_isReadOnLine == true) {
			// Online logs are keyed by user and p_code; m_xml must already be parsed here.
			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", m_user.getUsername())
											 .and("p_code", "=", m_p_code));
			M_DocLib m_DocLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("p_code", "=", m_p_code)
									.and("username", "=", M_AppContext.getM_user().getUsername()));
			if (m_DocLib != null) {
				if (m_DocLib.getImage() == null
						|| m_DocLib.getImage().length() == 0) {
					m_DocLib.setImage(m_xml.getP_pic());
					m_dbUtils.update(m_DocLib);
				}
			}

			if (readingLog == null) {
				readingLog = new M_ReadingLog();
				readingLog.setUsername(m_user.getUsername());
				readingLog.setDate(new Date());
				readingLog.setDocformat(m_getDocFormat(m_xml
						.getP_doc_format()));

				readingLog.setImage(m_xml.getP_pic());
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_xml.getP_id());
				readingLog.setM_file_path(m_local_path);
				readingLog.setPage(0);
				readingLog.setPagecount(m_xml.getP_pagecount());
				readingLog.setTitle(m_xml.getP_name());
				m_dbUtils.save(readingLog);
				// Re-read after saving so readingLog is the stored row rather than the unsaved
				// object.
				readingLog = m_dbUtils
						.findFirst(Selector
								.from(M_ReadingLog.class)
								.where("username", "=", m_user.getUsername())
								.and("p_code", "=", m_p_code));
			} else {
				readingLog.setDate(new Date());
				readingLog.setM_file_path(m_local_path);
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_xml.getP_id());
				readingLog.setImage(m_xml.getP_pic());
				readingLog.setDocformat(m_getDocFormat(m_xml
						.getP_doc_format()));
				readingLog.setTitle(m_xml.getP_name());
				readingLog.setPagecount(m_xml.getP_pagecount());
				// Only the date column is written; the other values set above stay on the
				// in-memory object.
				m_dbUtils.update(readingLog, "date");
			}

		} else {//离线阅读
			// Example: "/sdcard/a/book.PDF" gives m_fileName "book" and m_format "pdf". The name
			// must contain a '.', or substring throws.
			int x = file_path.lastIndexOf('/');
			String fileName;
			if (x == -1) {
				fileName = file_path;
			} else {
				fileName = file_path.substring(x + 1);
			}
			m_fileName = fileName.substring(0, fileName.lastIndexOf("."));// 文件名
			m_format = fileName.substring(fileName.lastIndexOf(".") + 1,
					fileName.length()).toLowerCase();// 获取文件后缀名
			M_DocLib m_DocLib = m_dbUtils.findFirst(Selector
									.from(M_DocLib.class)
									.where("file_path", "=", Uri.decode(Uri.encode(m_FilePath)))
									.and("username", "=", M_AppContext.getM_user().getUsername()));
			// p_code and p_id come from the library entry only when none was supplied.
			if (m_p_code == null || m_p_code.length() == 0) {
				if (m_DocLib != null) {
					m_p_code = m_DocLib.getP_code();
					m_p_id = m_DocLib.getP_id();
				}
			}
			// Finds an older row whose p_code holds the file path, moves the path into file_path
			// and sets the real p_code, so the lookup by file_path below finds it.
			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
											.where("username", "=",	m_user.getUsername()).and("p_code", "=", file_path));
			if (readingLog != null) {
				readingLog.setP_code("");
				readingLog.setM_file_path(file_path);
				readingLog.setP_code(m_p_code);
				m_dbUtils.saveOrUpdate(readingLog);
			}

			readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
							.where("username", "=", m_user.getUsername())
							.and("file_path", "=", file_path));
			if (readingLog == null) {
				readingLog = new M_ReadingLog();
				readingLog.setUsername(m_user.getUsername());
				readingLog.setDate(new Date());
				readingLog.setDocformat(m_getDocFormat(m_format));
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_p_id);
				readingLog.setM_file_path(file_path);
				readingLog.setPage(0);
				// The page count comes from the open document, so core must already be loaded.
				readingLog.setPagecount(core.countPages());
				readingLog.setTitle(m_fileName);

				if (m_DocLib != null) {
					readingLog.setImage(m_DocLib.getImage());
					
				}
				m_dbUtils.saveOrUpdate(readingLog);
				readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
								.where("username", "=", m_user.getUsername())
								.and("file_path", "=", file_path));
			} else {
				readingLog.setDate(new Date());
				readingLog.setPagecount(core.countPages());
				if(m_DocLib != null)
				{
					readingLog.setImage(m_DocLib.getImage());
				}
				readingLog.setP_code(m_p_code);
				readingLog.setP_id(m_p_id);
				readingLog.setM_file_path(file_path);
				readingLog.setTitle(m_fileName);
				m_dbUtils.saveOrUpdate(readingLog);
			}
		}
	}


	public void requestPassword(final Bundle savedInstanceState) {
		final M_PasswordInputDialog.Builder m_builder = new M_PasswordInputDialog.Builder(this);
		m_builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface m_dialog, int arg1) {
						// Cleared before dismiss so the dismiss listener does not close the
						// reader; any other dismissal, such as back, leaves it true and ends the
						// activity.
						m_builder.m_toFinish = false;
						if (core.authenticatePassword(m_builder.m_input
														.getText().toString())) {

							SharedPreferences sp = getSharedPreferences(
									"READER_PASSWORD_RECODE", MODE_PRIVATE);
							// The password is remembered under the intent's "md5" extra only when
							// the user ticked the option.
							if (m_builder.m_isCheck) {
								sp.edit()
										.putString(
												getIntent().getStringExtra(
														"md5"),
												m_builder.m_input.getText()
														.toString()).apply();
							}
							// Errors while logging are swallowed so the handler message below is
							// still sent.
							try {
								// 保存阅读记录
								if (!m_is_task_work) {
									initReadingLog();
								}
								if (m_hasOnlineDoc && !m_is_task_work) {
									m_uploadFoot();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// What 6 signals a correct password and what 11 a wrong one; both
							// carry savedInstanceState. m_Handler must be set before this dialog
							// is shown.
							Message m_msg = new Message();
							m_msg.what = 6;
							m_msg.setData(savedInstanceState);
							m_Handler.sendMessage(m_msg);
							m_initDocInfo();
							m_dialog.dismiss();
						} else {
							m_dialog.dismiss();
							Message m_msg = new Message();
							m_msg.what = 11;
							m_msg.setData(savedInstanceState);
							m_Handler.sendMessage(m_msg);
						}
					}
				});
		m_builder.setNegativeButton("再想想",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_builder.m_toFinish = false;
						dialog.dismiss();
						onDestroyDo();
						finish();
					}
				});
		m_builder.setM_onDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface m_dialog) {
				if (m_builder.m_toFinish) {
					onDestroyDo();
					finish();
				}
			}
		});
		m_builder.create().show();
	}
}
