package com.bravizo.reader.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_SelectGroupDialog;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.docSrc.M_PP;
import com.bravizo.lib.model.eventbus.M_ToRefreshLib;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_StringUtils;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen for local and online documents. It also lets the user create a library folder for
 * the current document, and reports device details.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements
		M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback,
		M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
	/** 阅读控件 */
	private M_MuPDFReaderView mDocView;

	/** 当前阅读的文件路径 */
	private String m_FilePath;
	/** 当前阅读的文件名 */
	private String m_fileName;

	/** 当前阅读的doc88文档解析Model */
	private M_DocSrcXML m_xml;
	/** 当前阅读的文件格式 */
	private String m_format;
	/**
	 * Null until a document is opened; page count and page size fall back to other values while it
	 * is null.
	 */
	Doc88Core core;
	/** 本地数据库 */
	public DbUtils m_dbUtils;
	/** 新建分类时的操作栏布局 */
	private android.widget.LinearLayout m_doc_reader_groups_operation_bar;

	/** 底部操作栏中，用户填写标题的输入框 */
	private android.widget.EditText m_doc_reader_groups_operation_title_input;

	/** 用于在线/离线判断 */
	public boolean m_isReadOnLine;

	/** 分类文件夹列表 */
	public List<M_Lib> m_groups;

	/**
	 * Returns 0 when no reader view exists, which cannot be told apart from being on the first
	 * page.
	 */
	public int getCurPage() {
		if (mDocView != null){
			return mDocView.getDisplayedViewIndex();
		}
		return 0;
	}
	
	/** 选择分类对话框 */
	Dialog m_group_dialog;

	/**
	 * Builds newline-separated "key:value" lines and logs each value too. memoryUnused is availMem
	 * divided by 1024, so it is in KB. memoryTotal is the kB figure from /proc/meminfo, and
	 * systemTime is in seconds.
	 */
	public String m_getDeviceInfoString() {
		StringBuffer info = new StringBuffer();
		M_ZLog.log("设备id：" + M_AppContext.DEVICEID);
		info.append("deviceId:" + M_AppContext.DEVICEID).append("\n");
		M_ZLog.log("当前app版本名：" + M_AppContext.VERSIONNAME);
		info.append("versionName:" + M_AppContext.VERSIONNAME).append("\n");
		M_ZLog.log("当前app版本号：" + M_AppContext.VERSIONCODE);
		info.append("versionCode:" + M_AppContext.VERSIONCODE).append("\n");
		M_ZLog.log("Android系统版本号：" + android.os.Build.VERSION.RELEASE);
		info.append("androidVersion:" + android.os.Build.VERSION.RELEASE)
				.append("\n");
		M_ZLog.log("手机型号：" + android.os.Build.MODEL);
		info.append("model:" + android.os.Build.MODEL).append("\n");
		M_ZLog.log("cpu：" + getCpuName());
		info.append("cpu:" + getCpuName());
		info.append("\n");
		M_ZLog.log("主板信息：" + android.os.Build.BOARD);
		info.append("board:" + android.os.Build.BOARD);
		info.append("\n");
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

		am.getMemoryInfo(outInfo);
		long memoryUnused = outInfo.availMem / 1024;
		M_ZLog.log("可用内存：" + memoryUnused);
		info.append("memoryUnused:" + memoryUnused);
		info.append("\n");
		M_ZLog.log("总内存：" + getTotalMemory());
		info.append("memoryTotal:" + getTotalMemory());
		info.append("\n");
		M_ZLog.log("系统时间：" + System.currentTimeMillis() / 1000);
		info.append("systemTime:" + System.currentTimeMillis() / 1000);
		info.append("\n");
		return info.toString();
	}

	/** [获取cpu信息] */
	public static String getCpuName() {
		BufferedReader br = null;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			// Splits at the first colon and its following whitespace. For example, "Processor\t:
			// ARMv7" gives "ARMv7".
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			return array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when the file cannot be opened or read.
		return "";
	}

	/** [获取总内存] */
	public long getTotalMemory() {
		String path = "/proc/meminfo";
		String firstLine = null;
		int totalRam = 0;
		BufferedReader br = null;
		try {
			FileReader fileReader = new FileReader(path);
			br = new BufferedReader(fileReader, 8);
			String line;
			if ((line = br.readLine()) != null) {
				firstLine = line;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (firstLine != null) {
			// Takes the text between the colon and the first 'k' of the first line. For example,
			// "MemTotal:  3809036 kB" gives 3809036, in kB. It stays 0 if nothing was read.
			totalRam = Integer.parseInt(firstLine.substring(
					firstLine.indexOf(':') + 1, firstLine.indexOf('k'))
					.trim());
		}
		return totalRam;
	}

	/** 获取文档总页数 */
	public int m_getPageCount() {
		if (core == null)
			return 0;
		return core.countPages();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Only the first grant result is checked; the screen is set up only when it was granted.
		case 1:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initActivity();
			} else {
				M_Toast.showToast(this, "请到权限管理中授予权限", Toast.LENGTH_SHORT);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	private static ViewGroup getRootView(Activity context) {
		// The first child of the content container, which is the layout given to setContentView.
		return (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
	}

	public PointF m_getPageSize(int index) {
		PointF point = null;
		try {
			// Page sizes from the document's page list win. Next comes the core, and 600x800 is
			// used when neither applies or any step throws.
			if (m_xml != null && m_xml.getP_struct().getPs().size() > index) {
				M_PP pp = (M_PP) m_xml.getP_struct().getPs().get(index);
				point = new PointF(pp.getW(), pp.getH());
			} else if (core != null) {
				point = core.getPageSize(index);
			} else {
				point = new PointF(600, 800);
			}
		} catch (Exception e) {
			point = new PointF(600, 800);
		}
		return point;
	}

	/**
	 * Same lookup as m_getPageSize, but it returns null instead of a default size.
	 */
	public PointF m_getDoc88PageSize(int index) {
		PointF point = null;
		try {
			if (m_xml != null && m_xml.getP_struct().getPs().size() > index) {
				M_PP pp = (M_PP) m_xml.getP_struct().getPs().get(index);
				point = new PointF(pp.getW(), pp.getH());
			} else if (core != null) {
				point = core.getPageSize(index);
			}
		} catch (Exception e) {

		}
		return point;
	}

	public void m_addToGroup() {
		M_SelectGroupDialog.Builder builder = new M_SelectGroupDialog.Builder(
				this);
		builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (m_group_dialog != null) {
					m_group_dialog.dismiss();
				}
			}

		});
		builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Kept in a field so the item listener can dismiss this dialog.
		m_group_dialog = builder.create();

		m_group_dialog.show();
	}

	public void m_showAdd() {

		// Made visible before animating, so the slide-in is drawn.
		m_doc_reader_groups_operation_bar.setVisibility(View.VISIBLE);

		// Slides up from one bar height below its place while fading in, over 300 ms.
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		trans.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(300);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(trans);
		as.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(as);
	}

	public void m_hideAdd() {
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		trans.setDuration(300);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		AnimationSet as = new AnimationSet(true);
		as.addAnimation(trans);
		as.addAnimation(alphaAnimation);
		m_doc_reader_groups_operation_bar.startAnimation(as);

		m_doc_reader_groups_operation_bar.setVisibility(View.GONE);
	}

	private void m_end_edit() {
		Editable textable = m_doc_reader_groups_operation_title_input
				.getText();

		String textString;

		// Blank or null input falls back to the default name and skips the emoji and character
		// checks. All blanks are stripped from typed names.
		if (textable == null || M_StringUtils.m_replaceBlank(textable.toString(), "").length() == 0) {
			textString = "新建文件夹";
		} else {
			textString = M_StringUtils.m_replaceBlank(textable.toString(), "");
			if (M_StringUtils.m_containsEmoji(textString)){
				M_Toast.showToast(this, "亲~不支持表情输入哦");
				// Returns before the bar is hidden, so the user can correct the name.
				return;
			}
			if (M_StringUtils.m_isIllegalString(textString)){
				M_Toast.showToast(this, "亲~文件夹名称含有不正确的字符");
				return;
			}
		}

		// 检查是否存在这个名字

		boolean isOK = false;
		int i = 0;
		// Rescans all groups from the start whenever a candidate name is taken, and stops after a
		// pass with no match. For example, if "新建文件夹" and "新建文件夹1" exist, i ends at 2 and the name
		// becomes "新建文件夹2". An empty list keeps the name unchanged.
		while (!isOK) {
			int j = 0;
			for (j = 0; j < m_groups.size(); j++) {

				if (i == 0) {
					if ((textString).equals(m_groups.get(j).getM_name())) {
						i++;
						break;
					}
				} else {
					if ((textString + i).equals(m_groups.get(j).getM_name())) {
						i++;
						break;
					}
				}
			}
			if (j == m_groups.size()) {
				isOK = true;
			}

		}
		if (i != 0)
			textString = textString + i;

		// 隐藏
		m_hideAdd();

		if (m_isReadOnLine) {// 在线文档

			if (m_xml == null) {
				m_toast("文档信息缺失");
				return;
			}
			final M_Doc m_doc = new M_Doc();
			m_doc.setTitle(m_xml.getP_name());
			m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
			m_doc.setP_code(m_xml.getP_code());
			m_doc.setP_id(m_xml.getP_id());
			m_doc.setImage(m_xml.getP_pic());
			// Logged-out users get the folder locally. The document is added to the library first,
			// then its entry is looked up by p_id and username and placed in the new folder. Any
			// exception only shows the failure toast.
			if (M_AppContext.isDefaultUser()) {// 用户处于未登录状态
				try {
					M_OnDocAddToLibClickListener m_ODATCLL = new M_OnDocAddToLibClickListener(
							m_doc, M_MuPDFActivity.this, false);
					m_ODATCLL.onClick(null);

					M_Lib lib = (M_Lib) M_AppContext.getDbUtils().findFirst(
							Selector
									.from(M_Lib.class)
									.where("p_id", "=", m_doc.getP_id())
									.and("username", "=",
											M_AppContext.getM_user()
													.getUsername()));
					List<M_Lib> list = new ArrayList<M_Lib>();
					list.add(lib);
					m_groupNew(textString, list);
					m_toast("添加成功");
					EventBus.getDefault().post(new M_ToRefreshLib());

				} catch (Exception e) {
					m_toast("添加失败");
				}
			} else {
				// Logged-in users need two calls in order: create the folder, then add the
				// document using the folder id from the reply. Only result == 1 counts as success
				// at each step.
				M_Doc88Api.m_folder_addFolder(textString,
						new M_RequestCallBack<String>() {
							@Override
							public void onSuccess(String arg0) {
								M_ZLog.log(arg0);
								try {
									JSONObject result = new JSONObject(arg0);
									if (result.getInt("result") == 1) {

										M_Doc88Api.m_folder_addDoc(
												m_doc.getP_id(),
												M_JsonUtil.m_getString(result,
														"id"),
												new M_RequestCallBack<String>() {

													@Override
													public void onSuccess(
															String arg0) {
														try {
															JSONObject result = new JSONObject(
																	arg0);
															if (result
																	.getInt("result") == 1) {
																m_toast("添加成功");
																EventBus.getDefault()
																		.post(new M_ToRefreshLib());
															} else {
																m_toast("添加失败");
															}
														} catch (JSONException e) {
															m_toast("添加失败");

														}
													}

													@Override
													public void onFailure(
															Exception arg0,
															Request arg1) {
														m_toast("添加失败");
													}

												});

									} else {
										m_toast("添加失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									m_toast("添加失败");

								}
							}

							@Override
							public void onFailure(Exception arg0, Request arg1) {
								m_toast("添加失败");
							}

						});
			}

		} else {

			M_ZLog.log(m_FilePath);
			if (M_AppContext.isDefaultUser()) {// 用户处于未登录状态

				try {

					// Every lookup and save uses Uri.decode(Uri.encode(m_FilePath)), so stored
					// paths and query keys match; keep the same form everywhere.
					M_Lib lib = (M_Lib) m_dbUtils.findFirst(Selector
							.from(M_Lib.class)
							.where("file_path", "=",
									Uri.decode(Uri.encode(m_FilePath)))
							.and("username", "=",
									M_AppContext.getM_user().getUsername()));
					if (lib == null) {
						// A new entry sorts one past the largest existing sort value.
						double sort = M_LibLoadHelper.m_getLargestSort() + 1;
						lib = new M_Lib();
						lib.setM_file_path(Uri.decode(Uri.encode(m_FilePath)));
						lib.setM_sort(sort);
						lib.setM_name("");
						lib.setM_username(M_AppContext.getM_user().getUsername());
						lib.setM_create_date(new Date());
						lib.setM_type(0);
						lib.setM_parent_id("0");
						// Local entries get a "doc88_" plus random UUID id, reused as the public
						// id.
						lib.setM_online_id("doc88_" + UUID.randomUUID());
						lib.setM_public_id(lib.getM_online_id());
						lib.setM_member_id("0");

						m_dbUtils.save(lib);
						M_DocLib doc88Lib = (M_DocLib) m_dbUtils.findFirst(Selector
								.from(M_DocLib.class)
								.where("file_path", "=",
										Uri.decode(Uri.encode(m_FilePath)))
								.and("username", "=",
										M_AppContext.getM_user().getUsername()));
						// 如果数据库里面还没有存在
						if (doc88Lib == null) {
							doc88Lib = new M_DocLib();
							doc88Lib.setDocformat(m_getDocFormat(m_format));
							doc88Lib.setDate(new Date());
							doc88Lib.setM_file_path(Uri.decode(Uri
									.encode(m_FilePath)));
							doc88Lib.setUsername(M_AppContext.getM_user()
									.getUsername());
							doc88Lib.setTitle(m_fileName);
							// A cover image is made only for pdf files.
							if ("pdf".equals(doc88Lib.getDocformat()
									.toLowerCase())) {
								doc88Lib.setImage(M_CoverUtil
										.m_getImageAndPage(doc88Lib).getPath());
							}
							M_ZLog.log("文件类型为：" + doc88Lib.getDocformat());
							M_ZLog.log("文件名为：" + doc88Lib.getTitle());
							m_dbUtils.save(doc88Lib);
						} else {
							// For an existing entry, the cover is filled in only when it is
							// missing and the file is pdf.
							if (doc88Lib.getImage() == null
									|| doc88Lib.getImage().length() == 0) {
								if ("pdf".equals(doc88Lib.getDocformat()
										.toLowerCase())) {
									doc88Lib.setImage(M_CoverUtil
											.m_getImageAndPage(doc88Lib)
											.getPath());
									m_dbUtils.update(doc88Lib);
								}

							}
							M_ZLog.log("文件" + m_FilePath + "已存在");
						}

					}
					try {
						// Queried again because lib is still null when an entry already existed
						// before this call.
						lib = (M_Lib) M_AppContext.getDbUtils().findFirst(
								Selector
										.from(M_Lib.class)
										.where("file_path", "=",
												Uri.decode(Uri
														.encode(m_FilePath)))
										.and("username", "=",
												M_AppContext.getM_user()
														.getUsername()));
						List<M_Lib> list = new ArrayList<M_Lib>();
						list.add(lib);
						m_groupNew(textString, list);
						m_toast("添加成功");
						EventBus.getDefault().post(new M_ToRefreshLib());
					} catch (DbException e) {
						e.printStackTrace();
					}

				} catch (DbException e) {

					e.printStackTrace();
				}
			} else {
				M_Doc88Api.m_folder_addFolder(textString,
						new M_RequestCallBack<String>() {

							@Override
							public void onSuccess(String arg0) {
								M_ZLog.log(arg0);

								try {
									JSONObject result = new JSONObject(arg0);

									// On success, the library list is reloaded before the group
									// dialog opens.
									if (result.getInt("result") == 1) {
										M_MyLibraryFragment.getInstance()
												.m_reload();
										m_addToGroup();
									} else {
										m_toast("添加失败");
									}

								} catch (JSONException e) {
									e.printStackTrace();
									m_toast("添加失败");
								}
							}

							@Override
							public void onFailure(Exception arg0, Request arg1) {
								m_toast("添加失败");
							}

						});
			}
		}
	}

}
