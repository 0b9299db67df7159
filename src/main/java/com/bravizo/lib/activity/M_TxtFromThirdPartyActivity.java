/*
 * Receives a document that another app hands over through an Intent and turns its data URI into a
 * local file path. When the URI has no file path, the raw stream is first copied into the download
 * directory. onCreate passes the path to m_init. m_init reconciles existing M_DocLib rows that
 * have the same MD5, makes sure an M_Lib shelf entry and an M_DocLib record exist for the current
 * user, and then calls m_openDoc. m_openDoc picks a reader activity, first trading a p_id for a
 * p_code over the network when needed, starts the reader and finishes this activity.
 */
package com.bravizo.lib.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FileService;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Md5Util;
import com.bravizo.lib.util.M_UriUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从第三方应用打开文档
 */
public class M_TxtFromThirdPartyActivity extends M_BaseActivity {
	/**
	 * Database handle assigned in onCreate and used by m_init, so it must be set before m_init
	 * runs.
	 */
	DbUtils m_dbUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_dbUtils = M_AppContext.getDbUtils();
		Intent i = getIntent();
		Uri uri = i.getData();
		// Sets this user's flag to false; the key is the fixed name with the username appended.
		// commit() writes it synchronously before the import goes on.
		SharedPreferences read_sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",MODE_PRIVATE);
		SharedPreferences.Editor eidt = read_sp.edit();
		eidt.putBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
		eidt.commit();
		// A null result means the URI has no usable file path, so the else branch copies the
		// stream instead.
		String fileName = M_UriUtil.getPath(M_TxtFromThirdPartyActivity.this, uri);
		if (fileName != null) {
			m_init(fileName);
		} else {
			//从第三方传过来的直接是字节流
			try {
				InputStream is = getContentResolver().openInputStream(uri);
				byte[] buffer;
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Reads the whole stream into memory in 8192-byte chunks, so the entire
					// document is held as one byte array; the finally block closes the stream even
					// when a read fails.
					byte[] chunk = new byte[8192];
					int len;
					while ((len = is.read(chunk)) != -1) {
						bos.write(chunk, 0, len);
					}
					buffer = bos.toByteArray();
				} finally {
					is.close();
				}
				String encodePath = uri.getEncodedPath();
				String fileNameFromIs = Uri.decode(encodePath);
				// Keeps only the last segment of the decoded path, so "/files/report.pdf" gives
				// "report.pdf".
				fileNameFromIs = fileNameFromIs.substring(fileNameFromIs.lastIndexOf("/")+1,fileNameFromIs.length());
				// Strips one leading dot, so ".notes.txt" is saved as "notes.txt".
				File file = M_FileService.createDownloadFile(fileNameFromIs.startsWith(".") ?
						fileNameFromIs.substring(1,fileNameFromIs.length()) : fileNameFromIs);
				String path = M_FileService.makeFileDir(file.getPath());
				M_AppContext.getM_fileService().saveToWhere(path,buffer);
				m_init(path);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
				finish();
			} catch(IOException io) {
				io.printStackTrace();
				finish();
			}
		}
	}

	/**
	 *
	 * @param fileName 本地文档的完整路径
	 */
	private void m_init(String fileName) {
		File file = new File(fileName);
		// Files already in the download directory skip reconciliation; any other file is matched
		// against M_DocLib rows by the MD5 of its content.
		if(!M_AppContext.getDoc88DownloadPath().equals(file.getParent())) {
			try {
				//操作数据库，有些文件已存在数据库中
				List<M_DocLib> doclist = m_dbUtils.findAll(Selector.from(M_DocLib.class).where("md5","=", M_Md5Util.getFileMD5String(file)));
				// findAll answers null while the table does not exist yet (nothing in the library so far)
				if (doclist == null) doclist = new ArrayList<M_DocLib>();
				boolean isOldFileExists = false;
				for(M_DocLib doclib: doclist) {
					if(doclib != null) {
						//检查 doclib 的文件是否在下载目录中
						File oldFile = new File(doclib.getM_file_path());
						// The flag is set when any matching row's file is missing or lies outside
						// the download directory; that case makes the incoming file get copied
						// there.
						if(!(oldFile.exists() && M_AppContext.getDoc88DownloadPath().equals(oldFile.getParent()))) {
							isOldFileExists = true;
						}
					}
				}
				if(isOldFileExists) {
					String desPath = M_AppContext.getDoc88DownloadPath() + File.separator + file.getName();
					M_FileService.copyFile(file.getPath(),desPath);
					File newFile = new File(desPath);
					// The copy replaces the working file only if it actually exists; otherwise the
					// original path is kept.
					if(newFile.exists()) {
						file = newFile;
					}
				}
				//更新doclib
				for(M_DocLib doclib: doclist) {
					if(doclib != null) {
						//更新doclib 的文件路径
						File oldFile = new File(doclib.getM_file_path());
						// A row whose file still sits in the download directory stays unchanged,
						// and if no copy was made the working file switches to it. Any other row
						// is repointed. Example: one row pointing at a deleted file sets the flag,
						// the file is copied, and the row now points at the copy.
						if(oldFile.exists() && M_AppContext.getDoc88DownloadPath().equals(oldFile.getParent())) {
							if(!isOldFileExists) {
								file = oldFile;
							}
						} else {
							doclib.setM_file_path(file.getPath());
						}
					}
				}
				// Writes back every matched row, including the repointed ones.
				m_dbUtils.saveOrUpdateAll(doclist);
			} catch (DbException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		//加入书架和我的文档
		if (Uri.fromFile(file) != null) {
			try {
				// Paths are always saved and queried in the form Uri.decode(Uri.encode(path)), so
				// lookups compare like with like.
				M_Lib lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath())))
						.and("username", "=", M_AppContext.getM_user().getUsername()));
				if (lib == null) {
					//加入书架
					double sort = M_LibLoadHelper.m_getLargestSort() + 1.0;
					M_Lib m_lib = new M_Lib();
					m_lib.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
					m_lib.setM_sort(sort);
					m_lib.setM_name("");
					m_lib.setM_username(M_AppContext.getM_user().getUsername());
					m_lib.setM_create_date(new Date());
					m_lib.setM_type(M_Lib.TYPE_DOC);
					m_lib.setM_parent_id("0");
					// A random online id with a "doc88_" prefix, reused as the public id.
					m_lib.setM_online_id("doc88_" + UUID.randomUUID());
					m_lib.setM_public_id(m_lib.getM_online_id());
					m_lib.setM_member_id("0");
					m_dbUtils.save(m_lib);

					//保存到我的文档
					M_DocLib doclib = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath())))
							.and("username", "=", M_AppContext.getM_user().getUsername()));
					if (doclib == null) {
						doclib = new M_DocLib();
						String name = file.getName();
						// The format is everything after the last dot. With no dot, lastIndexOf is
						// -1, so the whole name becomes the format and the title keeps the full
						// name.
						String docformat = file.getName().substring(name.lastIndexOf(".") + 1, name.length());
						doclib.setDocformat(docformat.toLowerCase());
						doclib.setDate(new Date());
						doclib.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
						doclib.setUsername(M_AppContext.getM_user().getUsername());
						doclib.setTitle(name.lastIndexOf(".") >= 0 ? file.getName().substring(0, name.lastIndexOf(".")) : name);
						// If hashing throws, the record is still saved but without MD5, size or
						// modification time.
						try {
							doclib.setM_md5(M_Md5Util.getFileMD5String(file));
							doclib.setM_file_size(file.length());
							doclib.setM_last_modified(file.lastModified());
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("pdf".equals(doclib.getDocformat().toLowerCase())) {
							// Only PDFs get a cover image.
							File imagePath = M_CoverUtil.m_getImageAndPage(doclib);
							if (imagePath != null) {
								doclib.setImage(imagePath.getPath());
							}
						}
						M_ZLog.log("文件类型为：" + doclib.getDocformat());
						M_ZLog.log("文件名为：" + doclib.getTitle());
						m_dbUtils.save(doclib);
					} else {
						M_ZLog.log("文件" + file.toString() + "已存在");
					}
					m_openDoc(doclib);
				} else {
					// The shelf entry already exists, so only the M_DocLib record is ensured,
					// built the same way as above.
					M_DocLib doclib = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(file.getPath())))
							.and("username", "=", M_AppContext.getM_user().getUsername()));
					if (doclib == null) {
						doclib = new M_DocLib();
						String name = file.getName();
						String docformat = file.getName().substring(name.lastIndexOf(".") + 1, name.length());
						doclib.setDocformat(docformat.toLowerCase());
						doclib.setDate(new Date());
						doclib.setM_file_path(Uri.decode(Uri.encode(file.getPath())));
						doclib.setUsername(M_AppContext.getM_user().getUsername());
						doclib.setTitle(name.lastIndexOf(".") >= 0 ? file.getName().substring(0, name.lastIndexOf(".")) : name);
						try {
							doclib.setM_md5(M_Md5Util.getFileMD5String(file));
							doclib.setM_file_size(file.length());
							doclib.setM_last_modified(file.lastModified());
						} catch (IOException e) {
							e.printStackTrace();
						}
						if ("pdf".equals(doclib.getDocformat().toLowerCase())) {
							File imagePath = M_CoverUtil.m_getImageAndPage(doclib);
							if (imagePath != null) {
								doclib.setImage(imagePath.getPath());
							}
						}
						M_ZLog.log("文件类型为：" + doclib.getDocformat());
						M_ZLog.log("文件名为：" + doclib.getTitle());
						m_dbUtils.save(doclib);
					}
					m_openDoc(doclib);
				}
			} catch (DbException e) {
				e.printStackTrace();
				finish();
			}

		}
	}

	/*
	 * 打开文档
	 */
	private void m_openDoc(final M_DocLib m_doc) {
		final String m_file_path = m_doc.getM_file_path();
		final String format_type = m_doc.getDocformat().toLowerCase();
		M_ZLog.log("本地文件路径为：" + m_file_path);
		Intent intent;
		//没有 p_code 的 txt 文件用 txt 阅读器打开，其余用 PDF 阅读器
		if (format_type.toLowerCase().endsWith("txt") && !M_BaseUtil.m_isP_code(m_doc.getP_code())) {
			intent = new Intent(M_TxtFromThirdPartyActivity.this, M_TxtReaderActivity.class);
		} else {
			intent = new Intent(M_TxtFromThirdPartyActivity.this, M_MuPDFActivity.class);
		}
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		M_ZLog.log("p_code=" + m_doc.getP_code());
		// With a p_code, a PDF that has a non-empty local path opens from that path. Anything else
		// points the reader at the cached doc.ybs under savePath/doc88/cache/<p_code>/.
		if (M_BaseUtil.m_isP_code(m_doc.getP_code())) {
			Uri doc_uri;
			if (m_doc.getM_file_path() != null && m_doc.getM_file_path().length() != 0 && m_doc.getDocformat().toLowerCase().equals("pdf")) {
				doc_uri = Uri.parse(m_file_path);
			} else {
				String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_doc.getP_code() + File.separator;
				doc_uri = Uri.parse(path + "doc" + ".ybs");
			}
			intent.setData(doc_uri);
		} else {
			//有 p_id 时先换取 p_code 再打开
			if (m_doc.getP_id() != null && m_doc.getP_id().length() > 0) {
				// The lookup is asynchronous and the method returns at once. On success the
				// callback starts the reader and finishes the activity. On failure, an empty array
				// or bad JSON, the activity just finishes without opening anything.
				M_Doc88Api.m_pidToPcode(m_doc.getP_id(), new M_RequestCallBack<String>() {
					@Override
					public void onSuccess(String str) {
						try {
							JSONArray ja = new JSONArray(str);
							if (ja.length() > 0) {
								JSONObject jo = ja.getJSONObject(0);
								m_doc.setP_code(M_JsonUtil.m_getString(jo, "p_code"));
								//重新开始异步阅读
								Intent i = new Intent(M_TxtFromThirdPartyActivity.this, M_MuPDFActivity.class);
								i.setAction(Intent.ACTION_VIEW);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								String path1 = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_doc.getP_code() + File.separator;
								Uri doc_uri1 = Uri.parse(path1 + "doc" + ".ybs");
								i.putExtra("p_id", m_doc.getP_id());
								i.putExtra("p_code", m_doc.getP_code());
								i.putExtra("local_path", m_file_path);
								i.setData(doc_uri1);
								M_TxtFromThirdPartyActivity.this.startActivity(i);
								try {
									// Stores the fetched p_code, so a later m_openDoc on this
									// record takes the p_code branch without a lookup.
									M_AppContext.getDbUtils().update(m_doc);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						M_TxtFromThirdPartyActivity.this.finish();
					}

					@Override
					public void onFailure(Exception e, Request request) {
						M_TxtFromThirdPartyActivity.this.finish();
					}
				});
				return;
			}
			// With neither p_code nor p_id, the stored local path itself becomes the data URI.
			Uri doc_uri = Uri.parse(m_file_path);
			M_ZLog.log("uri解析之后，路径为" + doc_uri.getPath());
			intent.setData(doc_uri);
		}
		intent.putExtra("p_id", m_doc.getP_id());
		intent.putExtra("p_code", m_doc.getP_code());
		intent.putExtra("local_path", m_file_path);
		// This extra is set only on this path, not on the intent built in the lookup callback.
		intent.putExtra("is_third_part", true);
		startActivity(intent);
		finish();
	}
}
