/*
 * Lets the user browse folders from the SD directory, pick document files and import them into the
 * current user's library. Opening the view collects the paths already in the library, lists the SD
 * directory and builds a clickable path bar; tapping a folder lists it and tapping a file toggles
 * its selection, except for files already imported. The import button copies the selection, writes
 * library and document rows on the io scheduler, then finishes the host activity with result 2.
 * The listing, selection and imported-path lists are shared by reference with the adapter, so they
 * are refilled in place rather than replaced.
 */
package com.bravizo.lib.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.xdflib.XdfCore;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class M_AddLibFromLocalIndexFragment extends M_BaseFragment {

	/**
	 * Static handle to the latest instance: set by both factories and by onCreate, and cleared in
	 * onDestroyView, so getInstance builds a new fragment once the old view is gone.
	 */
	public static M_AddLibFromLocalIndexFragment m_fragment;
	/**
	 * Static, so one container holds the import work of every instance, and clearing it in
	 * onDestroy drops the pending completion callbacks of all of them.
	 */
	private static CompositeDisposable m_compositeDisposable = new CompositeDisposable();

	/**
	 * Returns the cached instance, creating one without arguments only when none is held.
	 */
	public static M_AddLibFromLocalIndexFragment getInstance() {
		if (m_fragment == null) {
			m_fragment = new M_AddLibFromLocalIndexFragment();
		}
		return m_fragment;
	}

	/**
	 * Always creates a fresh fragment and makes it the cached one.
	 */
	public static M_AddLibFromLocalIndexFragment getNewInstance() {
		m_fragment = new M_AddLibFromLocalIndexFragment();
		return m_fragment;
	}

	private View m_fragment_view;
	private ListView m_add_lib_from_local_index_list;
	private LinearLayout m_add_lib_from_local_index_path;
	private HorizontalScrollView m_add_lib_from_local_index_path_scroll;
	/**
	 * Entries of the directory being shown; the adapter gets this same list object, and
	 * m_setFileList clears and refills it.
	 */
	List<File> m_doc_files = new ArrayList<File>();
	/**
	 * Files ticked for import; the adapter gets this same list to draw selection state, and taps
	 * add or remove entries through File.equals.
	 */
	List<File> m_selected_files = new ArrayList<File>();
	/**
	 * Path-bar targets, rebuilt by m_updatePath: index 0 is the SD directory, then one entry per
	 * shown path segment.
	 */
	List<File> m_dir_files = new ArrayList<File>();
	private M_FileBrowerAdapter m_adapter;
	private DbUtils m_dbUtils;
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	/**
	 * Absolute paths of library rows that have a file path; files listed here cannot be selected.
	 */
	List<String> m_importedDocs = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		M_ZLog.log("初始化doc88fragment View +++++++++++++——————————————————————————————————————————————————————————————————————");
		// The view is inflated once and reused on later onCreateView calls; the base onCreateView
		// is not called, so the base class placeholder views are not created for this fragment.
		if (m_fragment_view == null)
			m_fragment_view = inflater.inflate(
					R.layout.fragment_add_lib_fro_local_index, null);
		// m_bindView searches the fragment view first and falls back to the activity.
		m_add_lib_from_local_index_list = (ListView) m_bindView(getActivity(),
				m_fragment_view, R.id.add_lib_fro_local_index_list);
		m_add_lib_from_local_index_path = (LinearLayout) m_bindView(
				getActivity(), m_fragment_view,
				R.id.add_lib_fro_local_index_path);
		m_add_lib_from_local_index_path_scroll = (HorizontalScrollView) m_bindView(
				getActivity(), m_fragment_view,
				R.id.add_lib_fro_local_index_path_scroll);
		m_bindView(getActivity(), m_fragment_view,
				R.id.add_lib_fro_local_index_root_path).setOnClickListener(
				this::m_onRootPathClick);
		m_bindView(getActivity(), m_fragment_view,
				R.id.add_lib_fro_local_index_import_btn).setOnClickListener(
				this::m_onImportClick);

		m_dbUtils = M_AppContext.getDbUtils();
		File m_root = M_AppContext.getSDDir();
		// Rows with a null or empty file path are skipped, so only real paths block selection.
		List<M_Lib> m_libs = M_LibLoadHelper.m_listDocBySort();
		for (Iterator<M_Lib> iterator = m_libs.iterator(); iterator.hasNext();) {
			M_Lib m_lib = iterator.next();
			if (m_lib.getM_file_path() == null
					|| m_lib.getM_file_path().length() <= 0)
				continue;
			else {
				m_importedDocs.add(m_lib.getM_file_path());
			}
		}
		m_setFileList(m_root);
		m_add_lib_from_local_index_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0,
							View select_item_view, int arg2, long arg3) {
						// The position is bounds-checked against the current listing before use.
						if (m_doc_files != null && arg2 < m_doc_files.size()) {
							File m_file = m_doc_files.get(arg2);
							// Folders open in place; other files toggle selection, and taps on
							// already imported files change nothing.
							if (M_FileManageTools.m_isDir(m_file)) {
								m_setFileList(m_file);
							} else {
								if (!m_importedDocs.contains(m_file
										.getAbsolutePath())) {
									if (m_selected_files.contains(m_file)) {
										m_selected_files.remove(m_file);
									} else {
										m_selected_files.add(m_file);
									}
									m_adapter.notifyDataSetChanged();
								}
							}
						}
					}
				});

		return m_fragment_view;
	}

	/**
	 * Lists a folder through m_chooseDir and m_filterFiles, copies the result into m_doc_files,
	 * creates the adapter on first use or hands it the refilled list later, then rebuilds the path
	 * bar. A null folder only logs.
	 */
	public void m_setFileList(File m_root) {
		if (m_root != null) {
			M_ZLog.log("m_root:" + m_root);
			M_ZLog.log("遍历读取文件");
			File[] files = M_FileManageTools.m_chooseDir(m_root);
			files = M_FileManageTools.m_filterFiles(files);
			if (m_doc_files == null) {
				m_doc_files = new ArrayList<File>();
			} else {
				m_doc_files.clear();
			}
			// Copied element by element so the list object held by the adapter stays the same.
			for (int i = 0; i < files.length; i++) {
				m_doc_files.add(files[i]);
			}
			M_ZLog.log("文件个数：" + m_doc_files.size());
			M_ZLog.log("准备设置adapter");
			if (m_adapter == null) {
				m_adapter = new M_FileBrowerAdapter(getActivity(), m_doc_files,
						m_selected_files);
				m_adapter.setM_importedDocs(m_importedDocs);
				m_add_lib_from_local_index_list.setAdapter(m_adapter);
			} else {
				m_adapter.setM_importedDocs(m_importedDocs);
				m_adapter.m_setFiles(m_doc_files);
			}
			M_ZLog.log("adapter设置完毕");
			m_updatePath(m_root);
		} else {
			M_ZLog.log("m_root为空");
		}
	}

	/**
	 * Returns the listing to the SD directory.
	 */
	public void m_onRootPathClick(View v) {
		File m_root = M_AppContext.getSDDir();
		m_setFileList(m_root);
	}

	/**
	 * Rebuilds the path bar for m_path. With SD directory /sd and m_path /sd/Docs/a, the prefix is
	 * stripped to /Docs/a, split gives "", "Docs", "a", and the items Docs and a open /sd/Docs/
	 * and /sd/Docs/a/. With m_path equal to /sd no item is added, and a path outside the SD
	 * directory builds its targets from "/".
	 */
	public void m_updatePath(File m_path) {
		LayoutInflater inflater = (LayoutInflater) M_AppContext.getAppctx()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_add_lib_from_local_index_path.removeAllViews();
		m_dir_files.clear();
		m_dir_files.add(M_AppContext.getSDDir());
		String m_filePath = m_path.toString();
		Boolean has_sd_dir = false;
		if (m_filePath.contains(M_AppContext.getSDDir().toString())) {
			m_filePath = m_filePath.replace(M_AppContext.getSDDir().toString(),
					"");
			has_sd_dir = true;
		}
		String[] paths = m_filePath.split("/");
		if (paths != null) {
			m_filePath = "/";
			for (String str : paths) {
				if (str.length() > 0) {
					m_filePath += str + "/";
					View m_item = inflater.inflate(R.layout.dir_path_item, null);
					((TextView) m_item.findViewById(R.id.dir_path_name))
							.setText(str);
					m_add_lib_from_local_index_path.addView(m_item);
					if (has_sd_dir == true) {
						// The SD prefix is put back only once, on the first non-empty segment, so
						// later segments extend the full path.
						m_filePath = M_AppContext.getSDDir() + m_filePath;
						M_ZLog.log("m_filePath=" + m_filePath);
						has_sd_dir = false;
					}
					File m_file = new File(m_filePath);
					m_dir_files.add(m_file);
					m_setDirItemClick(m_item, m_file);
				}
			}
		}

		m_add_lib_from_local_index_path.getMeasuredWidth();
		// Scrolls to the current width of the bar, as of its last layout pass, so the deepest
		// segments are in view.
		m_add_lib_from_local_index_path_scroll.scrollTo(
				m_add_lib_from_local_index_path.getWidth(), 0);
	}

	/**
	 * Each item captures its own folder, so a tap lists exactly that folder.
	 */
	public void m_setDirItemClick(View m_item, final File m_file) {
		m_item.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				m_setFileList(m_file);
			}
		});
	}

	/**
	 * 导入索引
	 */
	private void m_onImportClick(View v) {
		// Ignores the tap while M_AppContext reports a click already in progress.
		if (M_AppContext.isClicking())
			return;

		// The import runs on the io scheduler over a copy of the selection taken here, so taps on
		// the list meanwhile don't change it. A single -1 emission marks completion, and the
		// activity is then finished with result 2 only if the fragment is still attached.
		final List<File> m_files = new ArrayList<File>(m_selected_files);
		Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
				// Counters only feed the log lines after the loop.
				int newCount = 0;
				int oldCount = 0;

				for (Iterator<File> iterator = m_files.iterator(); iterator
						.hasNext();) {
					File m_file = iterator.next();
					M_ZLog.log(m_file.toString());
					Boolean m_redudancy = false;

					M_Lib m_item;
					try {
						// A library row with the same path and user name means the file is skipped
						// entirely and counted in neither counter; every query and save uses the
						// same Uri.decode(Uri.encode(path)) form so lookups match stored rows.
						m_item = m_dbUtils
								.findFirst(Selector
										.from(M_Lib.class)
										.where("file_path",
												"=",
												Uri.decode(Uri.encode(m_file
														.getPath())))
										.and("username", "=",
												M_AppContext.getM_user().getUsername()));
						if (m_item != null) {
							// item记录已存在
							m_redudancy = true;
						}

						if (m_redudancy == false) {
							String m_pathStr[] = m_file.getPath().split(
									File.separator);
							String name = m_pathStr[m_pathStr.length - 1];
							// Extension after the last dot: "a.pdf" gives lastIndexOf 1 and
							// substring(2, 5) = "pdf"; a name with no dot gives lastIndexOf -1 and
							// the whole name.
							String ext = name.substring(
									name.lastIndexOf(".") + 1 > name.length() ? name
											.lastIndexOf(".")
											: name.lastIndexOf(".") + 1,
									name.length());
							// The new row sorts after the current largest sort value.
							double m_largest = M_LibLoadHelper
									.m_getLargestSort();
							M_Lib m_lib = new M_Lib();
							m_lib.setM_file_path(Uri.decode(Uri.encode(m_file
									.getPath())));
							m_lib.setM_sort(m_largest + 1);
							m_lib.setM_name("");
							m_lib.setM_username(M_AppContext.getM_user().getUsername());
							m_lib.setM_create_date(new Date());
							m_lib.setM_type(M_Lib.TYPE_DOC);
							m_lib.setM_parent_id("0");
							// A random id with a fixed prefix serves as both online and public id,
							// and is the key used to delete the row if the xdf archive fails to
							// load.
							m_lib.setM_online_id("doc88_" + UUID.randomUUID());
							m_lib.setM_public_id(m_lib.getM_online_id());
							m_lib.setM_member_id("0");
							m_dbUtils.save(m_lib);

							// 是否存在重复
							M_DocLib m_previous = m_dbUtils.findFirst(Selector
									.from(M_DocLib.class)
									.where("file_path",
											"=",
											Uri.decode(Uri.encode(m_file
													.getPath())))
									.and("username", "=",
											M_AppContext.getM_user().getUsername()));
							if (m_previous == null) {
								// 存入doc表
								M_DocLib m_item_doc = new M_DocLib();

								String fileName = m_file.getName();
								m_item_doc.setDocformat(ext);
								m_item_doc.setDate(new Date());
								m_item_doc.setM_file_path(Uri
										.decode(Uri.encode(m_file.getPath())));
								m_item_doc.setUsername(M_AppContext.getM_user()
										.getUsername());
								// Title is the file name up to its last dot, so "a.pdf" becomes
								// "a".
								m_item_doc.setTitle(m_file.getName().substring(
										0, fileName.lastIndexOf(".")));

								// 文件类型格式判断
								if ("xdf".equalsIgnoreCase(ext)) {
									// The archive must load into the cache folder under the save
									// path. On failure no doc record is saved, the library row
									// saved above is removed again, and the loop moves on to the
									// next file.
									boolean m_flag = XdfCore.loadXdfArchive(
											m_file.getPath(),
											M_AppContext.getSavePath()
													+ File.separator
													+ "doc88"
													+ File.separator
													+ "cache");
									if (m_flag == false) {
										M_ZLog.log("xdf解析错误");
										m_dbUtils.delete(M_Lib.class, WhereBuilder.b("online_id", "=", m_lib.getM_online_id()));
										continue;
									} else {

										// p_code comes from the archive's info JSON; if parsing
										// fails the info is logged and the document is saved
										// without it.
										String xdf_info = XdfCore
												.loadXdfInfo(m_file.getPath());
										try {
											JSONObject o = new JSONObject(
													xdf_info);
											m_item_doc.setP_code(M_JsonUtil
													.m_getString(o, "p_code"));
										} catch (JSONException e) {
											e.printStackTrace();
											if (xdf_info != null)
												M_ZLog.log(xdf_info);
										}
									}
								}

								// For PDFs the cover image path is stored when M_CoverUtil returns
								// a file.
								if ("pdf".equals(m_item_doc.getDocformat()
										.toLowerCase())) {
									File m_img = M_CoverUtil
											.m_getImageAndPage(m_item_doc);
									if (m_img != null) {
										m_item_doc.setImage(m_img.getPath());
									}
								}
								M_ZLog.log("文件类型为：" + m_item_doc.getDocformat());
								M_ZLog.log("文件名为：" + m_item_doc.getTitle());
								m_dbUtils.save(m_item_doc);
								newCount++;
							} else {
								// doc表文件已存在
								if ((m_previous.getImage() == null || m_previous
										.getImage().length() == 0)
										&& "pdf".equals(m_previous
												.getDocformat().toLowerCase())) {
									File m_img = M_CoverUtil
											.m_getImageAndPage(m_previous);
									if (m_img != null) {
										m_previous.setImage(m_img.getPath());
										m_dbUtils.update(m_previous);
									}
								}
								oldCount++;
								M_ZLog.log("文件" + m_file.toString() + "已存在");
							}
						}
					} catch (DbException e1) {
						e1.printStackTrace();
					}
				}
				M_ZLog.log("导入成功" + newCount + "个文件");
				M_ZLog.log((oldCount) + "个文件已存在");
				emitter.onNext(-1);
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer i) throws Exception {
						if (m_isAvailable()) {
							getActivity().setResult(2);
							getActivity().finish();
						}
					}
				});
		// Disposing this drops the completion callback; the loop inside subscribe does not check
		// for disposal.
		m_compositeDisposable.add(disposable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_compositeDisposable != null) {
			// clear rather than dispose, so the static container still accepts work from later
			// instances.
			m_compositeDisposable.clear();
		}
	}

	@Override
	public void onDestroyView() {
		// Only the static handle is cleared; the inflated view stays on this instance for reuse.
		m_fragment = null;
		super.onDestroyView();
	}
}
