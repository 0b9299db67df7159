/*
 * Scans device storage for document files, lists them sorted by format and size, and imports the
 * files the user selects into the local library database. A scan runs in an AsyncTask: it first
 * reloads document paths remembered in the static M_ScanFileCache, then walks the storage root
 * recursively and updates the counters on screen as files are found. Finishing or stopping a scan
 * copies the shared m_scanDocFiles list into the adapter's m_docFiles list and restores the saved
 * scroll position. Import runs in a second AsyncTask that writes one M_Lib row and, when none
 * exists yet, one M_DocLib row per selected file. On success it closes the host activity with
 * result code 2.
 */
package com.bravizo.lib.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.M_LinearProgressBar;
import com.bravizo.lib.model.M_ScanFileCache;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.xdflib.XdfCore;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class M_AddLibFromLocalAutoFragment extends M_BaseFragment {
    /**
     * Depth limit for m_scanFile. The storage root is depth 0, so with a limit of 10 only entries
     * at depth 0 through 9 are visited, for example root/a/b is depth 2.
     */
    private static final int MAX_DEEP = 10;
    private View m_fragment_view;
    private M_FileBrowerAdapter m_adapter;
    private ListView m_add_lib_fro_local_scan_list;
    private View m_add_lib_fro_local_auto_scan_anim;
    private TextView m_add_lib_fro_local_auto_scan_btn;
    private View m_add_lib_fro_local_auto_scan_anim_brush;
    private View m_add_lib_fro_local_auto_scan_anim_bg;
    private View m_add_lib_from_local_auto_scan_area;
    private TextView m_add_lib_fro_local_auto_scan_find_result;
    private TextView m_add_lib_fro_local_auto_scan_has_find;
    private M_LinearProgressBar m_loading_progress;
    private TextView m_add_lib_fro_local_import_btn;
    private TextView m_add_lib_from_local_auto_scan_progress;
    /**
     * Static handle to the current fragment. getNewInstance and onCreate set it, getInstance
     * creates it lazily, and onDestroyView clears it.
     */
    public static M_AddLibFromLocalAutoFragment m_fragment;
    /**
     * Static, so the scanned paths, the directory modification times and the saved scroll position
     * outlive each fragment instance and are reused by the next scan.
     */
    public static M_ScanFileCache m_cache = new M_ScanFileCache();
    public M_AddLibFromLocalAutoFragment() {
    }

    /**
     * Returns the existing static instance when there is one, so repeated calls share one fragment
     * until onDestroyView sets the field back to null.
     */
    public static M_AddLibFromLocalAutoFragment getInstance() {
        if (m_fragment == null) {
            m_fragment = new M_AddLibFromLocalAutoFragment();
        }
        return m_fragment;
    }

    /**
     * Always replaces the static handle with a fresh fragment, discarding any instance that
     * getInstance would have returned.
     */
    public static M_AddLibFromLocalAutoFragment getNewInstance(){
        m_fragment = new M_AddLibFromLocalAutoFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebinds the static handle to whichever instance the system actually creates, which
        // matters when the fragment is recreated without either factory method.
        m_fragment = this;
    }

    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        M_ZLog.log("初始化doc88fragment View +++++++++++++\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
        // The inflated view is kept across view recreations, so later calls rebind the same
        // widgets and do not inflate again.
        if (m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_add_lib_fro_local_auto, null);
        }
        // The database handle is fetched here, before any import can start, because the import
        // task uses m_dbUtils from its background thread.
        m_dbUtils = M_AppContext.getDbUtils();
        m_add_lib_from_local_auto_scan_progress = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_from_local_auto_scan_progress);
        m_add_lib_fro_local_auto_scan_has_find = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_has_find);
        m_add_lib_fro_local_auto_scan_find_result = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_find_result);
        m_add_lib_fro_local_auto_scan_anim_bg = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_anim_bg);
        m_add_lib_fro_local_auto_scan_anim_brush = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_anim_brush);
        m_add_lib_fro_local_auto_scan_anim = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_anim);
        m_add_lib_fro_local_scan_list = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_scan_list);
        m_loading_progress = m_bindView(getActivity(), m_fragment_view, R.id.loading_progress);
        m_add_lib_fro_local_import_btn = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_import_btn);
        m_add_lib_fro_local_auto_scan_btn = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_btn);
        m_add_lib_from_local_auto_scan_area = m_bindView(getActivity(), m_fragment_view, R.id.add_lib_from_local_auto_scan_area);
        // Initial click handler for the scan button; m_startScan later replaces it with a
        // stop-confirmation dialog.
        m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_btn).setOnClickListener(this::m_onStartScanClick);
        m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_import_btn).setOnClickListener(this::m_onImportClick);
        m_initAdapter();
        return m_fragment_view;
    }

    private void m_initAdapter() {
        if (m_adapter == null) {
            // The adapter is built once and receives the fragment's list of shown files and list
            // of selected files; on later view creations only the ListView is reattached to it.
            m_adapter = new M_FileBrowerAdapter(getActivity(), m_docFiles, m_selected_files);
        }
        m_add_lib_fro_local_scan_list.setAdapter(m_adapter);
        m_add_lib_fro_local_scan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose absolute path is already in the library are ignored. Any other row
                // toggles its File in m_selected_files, and because File.equals compares paths, a
                // second click removes the entry that the first click added.
                if (!m_importedDocs.contains(m_docFiles.get(position).getAbsolutePath())){
                    if (m_selected_files.contains(m_docFiles.get(position))){
                        m_selected_files.remove(m_docFiles.get(position));
                    } else {
                        m_selected_files.add(m_docFiles.get(position));
                    }
                    m_adapter.notifyDataSetChanged();
                }

            }
        });
        m_add_lib_fro_local_scan_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Stores how many pixels of the first visible row are scrolled off the top. For
                // example, a child top of -40 gives offsetY 40. onDestroy later copies this value
                // and positionY into m_cache.
                View c = view.getChildAt(0);
                if (c != null) {
                    offsetY = -c.getTop();
                } else {
                    offsetY = 0;
                }
                positionY = firstVisibleItem;
            }

            private int m_getOffsetY(ListView view) {
                View c = view.getChildAt(0);
                if (c == null) {
                    return 0;
                }
                return c.getTop();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The static handle is cleared before teardown, so getInstance builds a new fragment after
        // this point.
        m_fragment = null;
        m_stopScanAnim();
        // Cancelling the import stops its loop at the next file, because doInBackground checks
        // isCancelled before each one.
        if (m_local_doc_importing != null) {
            m_local_doc_importing.cancel(true);
        }
        super.onDestroyView();
    }

    public void m_onStartScanClick(View v) {
        m_startScan();
    }

    //开始扫描
    public void m_startScan() {
        // While a scan runs, the same button opens a dialog asking whether to stop; only its
        // positive action calls m_stopScan.
        m_add_lib_fro_local_auto_scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_AddLibFromLocalAutoFragment.this.getActivity());
                builder.setTitle("提示")
                        .setMessage("确定停止扫描吗？")
                        .setPositiveButton("停止扫描", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                m_stopScan();
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButtonColor(R.color.doc88_gray_99)
                        .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButtonColor(R.color.doc88_blue);
                builder.create().show();
            }
        });
        M_AddLibFromLocalAutoFragment.this.m_add_lib_fro_local_auto_scan_btn.setText("停止扫描");
        m_add_lib_from_local_auto_scan_progress.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_has_find.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_find_result.setVisibility(View.VISIBLE);
        // m_scanFile checks this flag at every call, so clearing it in m_stopScan makes the
        // recursive walk stop descending and unwind.
        m_is_scanning = true;
        m_scanAsy = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // m_scanDocFiles is shared with m_setFileView on the UI thread, so every change to
                // it is made while holding its own lock.
                synchronized (m_scanDocFiles) {
                    m_scanDocFiles.clear();
                }
                // Paths found by earlier scans are added back first if the file still exists, and
                // they are counted once here. Because of this, m_scanFile skips them later instead
                // of counting them twice. No progress is published for them.
                for (String f : m_cache.m_staticDocFiles) {
                    File file = new File(f);
                    if (file.exists()) {
                        synchronized (m_scanDocFiles) {
                            m_scanDocFiles.add(file);
                        }
                        m_file_count++;
                        if (file.getName().toLowerCase().endsWith(".pdf")) {
                            m_pdf_count++;
                        } else if (file.getName().toLowerCase().endsWith(".doc")) {
                            m_doc_count++;
                        } else if (file.getName().toLowerCase().endsWith(".docx")) {
                            m_doc_count++;
                        } else if (file.getName().toLowerCase().endsWith(".xls")) {
                            m_xls_count++;
                        } else if (file.getName().toLowerCase().endsWith(".xlsx")) {
                            m_xls_count++;
                        } else if (file.getName().toLowerCase().endsWith(".ppt")) {
                            m_ppt_count++;
                        } else if (file.getName().toLowerCase().endsWith(".pptx")) {
                            m_ppt_count++;
                        } else if (file.getName().toLowerCase().endsWith(".txt")) {
                            m_txt_count++;
                        } else if (file.getName().toLowerCase().endsWith(".epub")) {
                            m_epub_count++;
                        } else if (file.getName().toLowerCase().endsWith(".xdf")) {
                            m_xdf_count++;
                        } else if (file.getName().toLowerCase().endsWith(".md")) {
                            m_md_count++;
                        } else if (file.getName().toLowerCase().endsWith(".azw")) {
                            m_azw_count++;
                        } else if (file.getName().toLowerCase().endsWith(".azw3")) {
                            m_azw3_count++;
                        } else if (file.getName().toLowerCase().endsWith(".azw4")) {
                            m_azw4_count++;
                        } else if (file.getName().toLowerCase().endsWith(".mobi")) {
                            m_mobi_count++;
                        }
                    }
                }
                // Collects the file paths already present in the library, skipping null or empty
                // ones. The adapter and the item click handler use this list to mark those files
                // and keep them from being selected.
                List<M_Lib> l_items  = M_LibLoadHelper.m_listDocBySort();
                for (M_Lib l_item:l_items) {
                    if (l_item.getM_file_path()!=null && l_item.getM_file_path().length()>0){
                        m_importedDocs.add(l_item.getM_file_path());
                    }
                }
                // The walk starts at depth 0 from the storage root. Its boolean result is ignored
                // here; it only matters to the recursive caller.
                m_scanFile(M_AppContext.getSDDir(), 0);
                return null;
            }

            // Runs on the UI thread and reads counters that the background thread is still
            // changing. Files counted in m_xdf_count do not appear in this text.
            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);

                M_AddLibFromLocalAutoFragment.this.m_add_lib_fro_local_auto_scan_has_find.setText("已扫描" + m_file_count + "个文件...");
                M_AddLibFromLocalAutoFragment.this.m_add_lib_fro_local_auto_scan_find_result.setText("找到:TXT(" + m_txt_count + ") PDF(" + m_pdf_count + ") DOC(" + m_doc_count + ") PPT(" + m_ppt_count + ") XLS(" + m_xls_count + ") EPUB(" + m_epub_count + ")\nMOBI(" + m_mobi_count + ") AZW(" + m_azw_count + ") AZW3(" + m_azw3_count + ") AZW4(" + m_azw4_count + ") MD(" + m_md_count + ")");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A scan that reaches the end on its own is finished the same way as one the user
                // stops. When the user stops early, the walk unwinds and this runs too, so
                // m_stopScan and the list rebuild run a second time.
                m_stopScan();
            }

            // Walks the tree up to MAX_DEEP levels; unchanged, already scanned directories are skipped via the cache
            public boolean m_scanFile(File scanFile, int deep) {
                // The walk continues only below the depth limit, for non-null entries whose name
                // does not start with a dot, and only while scanning is still on. Everything else
                // falls to the fallback at the end of the method.
                if (deep < MAX_DEEP && scanFile != null && m_is_scanning && !scanFile.getName().startsWith(".")) {
                    if (scanFile.isDirectory()) {
                        // A directory's own files are skipped only if it was recorded and its lastModified
                        // still equals the stored time. The contains check runs first, so the time
                        // lookup only happens for paths that were stored together with a time. A
                        // skipped directory falls through and returns true.
                        if (m_cache.m_scannedDir.contains(scanFile.getAbsolutePath()) && m_cache.m_editTimes.get(scanFile.getAbsolutePath()) == scanFile.lastModified()) {
                            // Subdirectories are still walked, as changes inside them do not alter this time.
                            File[] subList = scanFile.listFiles();
                            if (subList != null) {
                                for (File s : subList) {
                                    if (s.isDirectory()) {
                                        m_scanFile(s, deep + 1);
                                    }
                                }
                            }
                        } else {
                            // A new or changed directory is listed in full. Every child is
                            // visited, files included, one level deeper.
                            File[] list = scanFile.listFiles();
                            if (list != null && list.length > 0) {
                                // want ends up holding the value returned for the final entry in
                                // the listing, and that value alone decides whether the directory
                                // is recorded.
                                boolean want = false;
                                for (File s : list) {
                                    want = m_scanFile(s, deep + 1);
                                }
                                // Removing the path before adding it leaves a single entry for the
                                // path, even if the collection allows duplicates. The stored
                                // lastModified is what allows a later scan to skip this
                                // directory's files.
                                if (want) {
                                    m_cache.m_scannedDir.remove(scanFile.getAbsolutePath());
                                    m_cache.m_scannedDir.add(scanFile.getAbsolutePath());
                                    m_cache.m_editTimes.put(scanFile.getAbsolutePath(), scanFile.lastModified());
                                    return true;
                                }
                            }
                            // An empty or unreadable directory, for which listFiles gives null, is
                            // not recorded, so the next scan lists it again.
                            return false;
                        }
                    } else if (scanFile.isFile()) {
                        // Files already in the cache were counted and added in doInBackground, so
                        // they are passed over here.
                        if (m_cache.m_staticDocFiles.contains(scanFile.getAbsolutePath())) {
                        } else {
                            // The file counter goes up before the extension test, so it counts
                            // every uncached file visited, documents or not.
                            m_file_count++;
                            if (scanFile.getName().toLowerCase().endsWith(".pdf")) {
                                m_pdf_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".doc")) {
                                m_doc_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".docx")) {
                                m_doc_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".xls")) {
                                m_xls_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".xlsx")) {
                                m_xls_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".ppt")) {
                                m_ppt_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".pptx")) {
                                m_ppt_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".txt")) {
                                m_txt_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".epub")) {
                                m_epub_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".xdf")) {
                                m_xdf_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".md")) {
                                m_md_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".azw")) {
                                m_azw_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".azw3")) {
                                m_azw3_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".azw4")) {
                                m_azw4_count++;
                            } else if (scanFile.getName().toLowerCase().endsWith(".mobi")) {
                                m_mobi_count++;
                            } else {
                                // A file with an unlisted extension still returns true and is
                                // neither shown nor cached.
                                return true;
                            }
                            // Only files whose extension is in the list above reach this point.
                            // Each one is shown, triggers a progress refresh and is remembered by
                            // path for later scans.
                            synchronized (m_scanDocFiles) {
                                m_scanDocFiles.add(scanFile);
                            }
                            publishProgress();
                            m_cache.m_staticDocFiles.add(scanFile.getAbsolutePath());
                        }
                    }
                    return true;
                }
                // When the guard fails, the result depends only on the scanning flag. A hidden,
                // null or too-deep entry returns true during a scan, and any entry returns false
                // once scanning has stopped.
                if (m_is_scanning) {
                    return true;
                }
                return false;
            }
        };
        // Runs on the shared thread pool, so this scan does not queue behind other AsyncTasks that
        // use the default serial executor.
        m_scanAsy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        m_startScanAnim();
    }

    /**
     * Ends a scan from any caller: the button fades out, the flag stops the walk, the animation
     * stops and the list is refreshed with whatever was found so far.
     */
    public void m_stopScan() {
        m_hideScan();
        m_is_scanning = false;
        m_stopScanAnim();
        m_setFileView();
    }

    private void m_setFileView() {
        List<File> l_files;
        // A copy is taken under the lock so that sorting and display do not race with the
        // background thread, which may still be adding files.
        synchronized (m_scanDocFiles) {
            l_files = new ArrayList<File>(m_scanDocFiles);
        }
        // Ascending by format weight, then by size with the larger file first. For example, a.pdf
        // (weight -2) comes before b.epub (weight 0), and of two PDFs the 5 MB file comes before
        // the 1 MB file. Equal weight and equal length compare as 0.
        Collections.sort(l_files, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (m_getFormatWeight(o1) > m_getFormatWeight(o2)) {
                    return 1;
                } else if (m_getFormatWeight(o1) == m_getFormatWeight(o2)) {
                    if (o1.length() > o2.length()) {
                        return -1;
                    } else if (o1.length() == o2.length()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else {
                    return -1;
                }

            }
        });
        // The adapter is given the imported paths before the refresh, so the redrawn rows reflect
        // them.
        m_adapter.setM_importedDocs(m_importedDocs);
        m_docFiles.clear();
        m_docFiles.addAll(l_files);
        m_adapter.notifyDataSetChanged();
        // After 200 ms the list scrolls over 500 ms back to the position saved by the previous
        // instance. The offset is negated again, so a saved offsetY of 40 places that row's top 40
        // px above the list top, as it was before.
        m_add_lib_fro_local_scan_list.postDelayed(new Runnable() {
            @Override
            public void run() {
                M_AddLibFromLocalAutoFragment.this.m_add_lib_fro_local_scan_list.smoothScrollToPositionFromTop(m_cache.positionY, -m_cache.offsetY, 500);
            }
        }, 200);
    }

    /**
     * Lower weights sort first: PDF, XDF, EPUB, then Word, PowerPoint and Excel formats, then TXT,
     * MOBI, the AZW variants and MD. Any other name gets 13 and sorts last.
     */
    private int m_getFormatWeight(File f) {
        if (f.getName().toLowerCase().endsWith(".pdf")) {
            return -2;
        } else if (f.getName().toLowerCase().endsWith(".xdf")) {
            return -1;
        } else if (f.getName().toLowerCase().endsWith(".epub")) {
            return 0;
        } else if (f.getName().toLowerCase().endsWith(".doc")) {
            return 1;
        } else if (f.getName().toLowerCase().endsWith(".docx")) {
            return 2;
        } else if (f.getName().toLowerCase().endsWith(".ppt")) {
            return 3;
        } else if (f.getName().toLowerCase().endsWith(".pptx")) {
            return 4;
        } else if (f.getName().toLowerCase().endsWith(".xls")) {
            return 5;
        } else if (f.getName().toLowerCase().endsWith(".xlsx")) {
            return 6;
        } else if (f.getName().toLowerCase().endsWith(".txt")) {
            return 7;
        } else if (f.getName().toLowerCase().endsWith(".mobi")) {
            return 8;
        } else if (f.getName().toLowerCase().endsWith(".azw")) {
            return 9;
        } else if (f.getName().toLowerCase().endsWith(".azw3")) {
            return 10;
        } else if (f.getName().toLowerCase().endsWith(".azw4")) {
            return 11;
        } else if (f.getName().toLowerCase().endsWith(".md")) {
            return 12;
        } else {
            return 13;
        }
    }

    private void m_onCancelClick(View view) {
        m_stopScan();
    }

    private void m_onHideClick(View view) {
        m_stopScan();
    }

    private void m_onImportClick(View view) {
        // Import needs at least one selected file; with none selected only a toast is shown and no
        // task starts.
        if (m_selected_files.size() == 0) {
            m_toast("请选择这少一篇文档");
        } else {
            m_local_doc_importing = new AsyncTask<Void, Integer, String>() {
                // Per-run counters: newly imported files, files whose document row already
                // existed, the selection size and the last progress position. Two flags record
                // whether any file had bad XDF info and whether any database call failed.
                int m_count = 0;
                int m_old_count = 0;
                // The selection size is read once, when the task object is created, and it bounds
                // the loop.
                int m_select_size = m_selected_files.size();
                int m_current_import_count = 0;
                boolean m_hasErrorInfoDoc = false;
                boolean m_hasDbError = false;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Selection is switched off in the adapter and the import button is hidden
                    // while the task runs; onPostExecute switches selection back on.
                    m_adapter.setM_can_select(false);
                    m_loading_progress.setVisibility(View.VISIBLE);
                    m_add_lib_fro_local_import_btn.setVisibility(View.GONE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    for (int i = 0; i < m_select_size; i++) {
                        // A cancelled task skips each remaining index, so the loop runs to its end
                        // without importing anything more.
                        if (!m_local_doc_importing.isCancelled()) {
                            File f = m_selected_files.get(i);
                            M_ZLog.log(f.toString());
                            try {
                                // The path is looked up after the same Uri encode-decode round
                                // trip that is used when saving, so the query compares against the
                                // stored form. If a library row for this path and user already
                                // exists, the file is skipped, but progress is still reported.
                                M_Lib lib = m_dbUtils.findFirst(Selector.from(M_Lib.class).where("file_path", "=", Uri.decode(Uri.encode(f.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
                                if (lib == null) {
                                    // The format is the text after the last dot in the final path
                                    // segment. For example, notes.PDF has its last dot at index 5
                                    // and gives PDF. A name with no dot gives the whole name.
                                    String[] strs = f.getPath().split(File.separator);
                                    String name = strs[strs.length - 1];
                                    String docformat = name.substring((name.lastIndexOf(".") + 1) > name.length() ? name.lastIndexOf(".") : name.lastIndexOf(".")+1, name.length());
                                    // The new row's sort value is one above the largest sort value
                                    // stored at this moment, read again for each file.
                                    double largeSort = M_LibLoadHelper.m_getLargestSort();
                                    double sort = largeSort + 1;
                                    M_Lib lb = new M_Lib();
                                    lb.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
                                    lb.setM_sort(sort);
                                    lb.setM_name("");
                                    lb.setM_username(M_AppContext.getM_user().getUsername());
                                    lb.setM_create_date(new Date());
                                    lb.setM_type(M_Lib.TYPE_DOC);
                                    lb.setM_parent_id("0");
                                    // Online and public ids are the same string, a fixed prefix
                                    // followed by a random UUID, so each imported file gets a
                                    // distinct id.
                                    lb.setM_online_id("doc88_" + UUID.randomUUID());
                                    lb.setM_public_id(lb.getM_online_id());
                                    lb.setM_member_id("0");

                                    // Document details are stored separately, keyed by the same
                                    // path and user; an existing row is reused instead of being
                                    // created again.
                                    M_DocLib doc = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("file_path", "=", Uri.decode(Uri.encode(f.getPath()))).and("username", "=", M_AppContext.getM_user().getUsername()));
                                    if (doc == null) {
                                        doc = new M_DocLib();
                                        String fileName = f.getName();
                                        doc.setDocformat(docformat);
                                        doc.setDate(new Date());
                                        doc.setM_file_path(Uri.decode(Uri.encode(f.getPath())));
                                        doc.setUsername(M_AppContext.getM_user().getUsername());
                                        doc.setTitle(f.getName().substring(0, fileName.lastIndexOf(".")));
                                        if ("xdf".equalsIgnoreCase(docformat)) {
                                            // If the XDF archive fails to load, the file is
                                            // flagged for the warning toast and skipped with
                                            // continue. No library row, document row or progress
                                            // update is made for this
                                            // file.
                                            boolean b = XdfCore.loadXdfArchive(f.getPath(), M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache");
                                            if (!b) {
                                                M_ZLog.log("xdf解析错误");
                                                m_hasErrorInfoDoc = true;
                                                continue;
                                            }
                                            // For XDF files the p_code field is read from the
                                            // archive's JSON info. If the JSON cannot be parsed,
                                            // the file is flagged and skipped in the same way as
                                            // an archive that fails to load.
                                            String p_code_json = XdfCore.loadXdfInfo(f.getPath());
                                            JSONObject objs;
                                            try {
                                                objs = new JSONObject(p_code_json);
                                                String p_code = M_JsonUtil.m_getString(objs, "p_code");
                                                doc.setP_code(p_code);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                if (p_code_json != null) {
                                                    M_ZLog.log(p_code_json);
                                                }
                                                m_hasErrorInfoDoc = true;
                                                continue;
                                            }
                                        }
                                        // The library row is saved only after the XDF checks, so a
                                        // file that fails them leaves no row behind.
                                        m_dbUtils.save(lb);
                                        // The comparison is done in lower case, so both pdf and
                                        // PDF files get a cover image; if no image file is
                                        // produced, the document is saved without one.
                                        if ("pdf".equals(doc.getDocformat().toLowerCase())) {
                                            File ff = M_CoverUtil.m_getImageAndPage(doc);
                                            if (ff != null) {
                                                doc.setImage(ff.getPath());
                                            }
                                        }
                                        M_ZLog.log("文件类型为：" + doc.getDocformat());
                                        M_ZLog.log("文件名为：" + doc.getTitle());
                                        m_dbUtils.save(doc);
                                        m_count++;
                                    } else {
                                        // The document row already exists, so only a new library
                                        // row is saved. A PDF that still has no cover gets one
                                        // now, and the row is updated.
                                        m_dbUtils.save(lb);
                                        if ((doc.getImage() == null || doc.getImage().length() == 0) && "pdf".equals(doc.getDocformat().toLowerCase())) {
                                            File ff = M_CoverUtil.m_getImageAndPage(doc);
                                            if (ff != null) {
                                                doc.setImage(ff.getPath());
                                                m_dbUtils.update(doc);
                                            }
                                        }
                                        m_old_count++;
                                        M_ZLog.log("文件" + f.toString() + "已存在");

                                    }
                                }
                                M_ZLog.log(i + "个文件");
                                // Progress is published after each processed index, including
                                // files skipped because they were already in the library.
                                publishProgress(i);
                            } catch (DbException e) {
                                e.printStackTrace();
                                // A database failure marks the whole run as failed but does not
                                // stop the loop; the remaining files are still attempted.
                                m_hasDbError = true;
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(Integer... values) {
                    super.onProgressUpdate(values);
                    M_ZLog.log("一共" + m_select_size + "个文件");
                    M_ZLog.log("进行到第" + (values[0] + 1) + "个文件");
                    m_current_import_count = values[0] + 1;
                    // Converts the index into a percentage. With 3 files, index 0 gives 33, index
                    // 1 gives 66 and index 2 gives 100. The import is never started with an empty
                    // selection, so the size is never zero here.
                    int progress = (values[0] + 1) * 100 / m_select_size;
                    M_ZLog.log("进度：" + progress);
                    m_loading_progress.setMax(100);
                    m_loading_progress.setProgress(progress);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The warning about bad document info can appear together with either the
                    // failure outcome or the success outcome.
                    if (m_hasErrorInfoDoc) {
                        m_toast("部分导入文档信息有误");
                    }
                    M_ZLog.log("导入成功" + m_count + "个文件");
                    M_ZLog.log(m_old_count + "个文件已存在");
                    m_adapter.setM_can_select(true);
                    m_loading_progress.setVisibility(View.GONE);
                    // On a database failure the fragment stays open and the import button returns,
                    // so the user can retry with the same selection.
                    if (m_hasDbError) {
                        m_toast("导入失败");
                        m_add_lib_fro_local_import_btn.setVisibility(View.VISIBLE);
                        return;
                    }

                    // Result code 2 is handed to the activity that started this screen before the
                    // screen closes.
                    M_AddLibFromLocalAutoFragment.this.getActivity().setResult(2);
                    M_AddLibFromLocalAutoFragment.this.getActivity().finish();
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    M_ZLog.log("进行到第" + m_current_import_count + "个文件取消");
                }
            };
            m_local_doc_importing.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void m_showScan() {

    }

    /**
     * The button is made visible, faded out over 300 ms and then set to GONE when the fade ends.
     * The AnimationSet contains only the alpha fade.
     */
    public void m_hideScan() {
        m_add_lib_fro_local_auto_scan_btn.setVisibility(View.VISIBLE);
        final TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translateAnimation.setDuration(300);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_add_lib_fro_local_auto_scan_btn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        m_add_lib_fro_local_auto_scan_btn.startAnimation(animationSet);
    }

    /**
     * Clearing first keeps each listed file in the selection exactly once; every file currently
     * shown is added.
     */
    private void m_selectAllClick(View view) {
        m_selected_files.clear();
        for (File file : m_docFiles) {
            m_selected_files.add(file);
        }
        m_adapter.notifyDataSetChanged();
    }

    /**
     * The brush spins once every 1500 ms around its centre, repeating forever at constant speed,
     * while it fades in over the first 1500 ms. The set is created with false so that each
     * animation keeps its own interpolator.
     */
    public void m_startScanAnim() {
        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setDuration(1500);
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(rotateAnimation);
        set.addAnimation(alphaAnimation);
        m_add_lib_fro_local_auto_scan_anim_brush.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_anim_brush.startAnimation(set);
        // The frame animation is loaded as a drawable. If loading it runs out of memory, garbage
        // collection is requested and the scan continues with only the brush animation.
        try {
            m_addLibFromLocalDrawable = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.doc88_scanning);
            m_add_lib_fro_local_auto_scan_anim.setBackground(m_addLibFromLocalDrawable);
            m_addLibFromLocalDrawable.start();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    /**
     * The frame animation is stopped only if it was loaded. The brush is cleared and the whole
     * scan area is hidden, which onDestroyView also relies on.
     */
    private void m_stopScanAnim() {
        if (m_addLibFromLocalDrawable != null) {
            m_addLibFromLocalDrawable.stop();
        }
        m_add_lib_fro_local_auto_scan_anim_brush.clearAnimation();
        m_add_lib_from_local_auto_scan_area.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Saves the last scroll position into the static cache so that the next instance's
        // m_setFileView can restore it.
        super.onDestroy();
        m_cache.offsetY = offsetY;
        m_cache.positionY = positionY;
    }

    /**
     * m_docFiles is what the adapter shows, m_scanDocFiles is filled by the scan thread under its
     * own lock, m_selected_files holds the user's picks and m_importedDocs holds paths already in
     * the library.
     */
    List<File> m_docFiles = new ArrayList<File>();
    List<File> m_scanDocFiles = new ArrayList<File>();
    List<File> m_selected_files = new ArrayList<File>();
    List<String> m_importedDocs = new ArrayList<String>();
    /**
     * Per-format counters written by the scan thread and shown by its progress updates; DOCX, XLSX
     * and PPTX are added to the DOC, XLS and PPT counters.
     */
    private int m_xdf_count = 0;
    private int m_epub_count = 0;
    private int m_txt_count = 0;
    private int m_pdf_count = 0;
    private int m_doc_count = 0;
    private int m_ppt_count = 0;
    private int m_xls_count = 0;
    private int m_file_count = 0;
    private int m_mobi_count = 0;
    private int m_azw_count = 0;
    private int m_azw3_count = 0;
    private int m_azw4_count = 0;
    private int m_md_count = 0;

    private AsyncTask<Void, Integer, String> m_local_doc_importing;
    private DbUtils m_dbUtils;

    /**
     * Set by m_startScan and cleared by m_stopScan; the recursive walk reads it on every call.
     */
    private boolean m_is_scanning = false;

    AnimationDrawable m_addLibFromLocalDrawable;
    AsyncTask<String, String, String> m_scanAsy;

    /**
     * Scroll state updated by the list's scroll listener and copied into m_cache in onDestroy.
     */
    public int offsetY;
    public int positionY;
}
