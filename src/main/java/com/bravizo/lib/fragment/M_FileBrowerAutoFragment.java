/*
 * Scans the external storage directory returned by M_AppContext.getSDDir() on a background
 * AsyncTask, looking for document and e-book files by file-name suffix. While it runs, the task
 * keeps running per-format counters and shows them live, and each matching path is appended to
 * m_docFiles on the UI thread. When the walk ends or the user stops it, the list is sorted by
 * format and then by size, shown through M_FileBrowerAdapter, and the user toggles selections in
 * m_selected_files. Import puts the selected paths into the activity's intent under "file_list",
 * sets result code 1 and finishes. The m_is_scanning flag is shared by the UI thread and the walk
 * and stops the recursion when cleared.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_LinearProgressBar;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class M_FileBrowerAutoFragment extends M_BaseFragment {
    public static M_FileBrowerAutoFragment m_fragment;
    private View m_fragment_view;
    private static final int MAX_DEEP = 10;
    private M_LinearProgressBar m_loading_progress;
    private View m_add_lib_from_local_auto_scan_area;
    private ListView m_add_lib_fro_local_scan_list;
    private M_FileBrowerAdapter m_adapter;
    private TextView m_add_lib_from_local_auto_scan_progress;
    private TextView m_add_lib_fro_local_auto_scan_has_find;
    private TextView m_add_lib_fro_local_auto_scan_find_result;
    private View m_add_lib_fro_local_auto_scan_anim_bg;
    private View m_add_lib_fro_local_auto_scan_anim_brush;
    private View m_add_lib_fro_local_auto_scan_anim;
    private TextView m_add_lib_fro_local_auto_scan_btn;
    private TextView m_add_lib_fro_local_import_btn;
    private DbUtils m_dbUtils;
    private int m_type;
    /**
     * Cap on how many files may be selected; -1, the initial value, means no cap. It is set by
     * m_setType and checked in the list's item click handler.
     */
    private int m_need_file_num = -1;

    /**
     * Matching files found by the scan, added only on the UI thread in onProgressUpdate. The same
     * list object is handed to the adapter and sorted in place, so the adapter sees the new order
     * without being rebuilt.
     */
    List<File> m_docFiles = new ArrayList<>();

    /**
     * Current selection, shared by reference with the adapter so that it can mark selected rows.
     * Toggled in the item click handler and rebuilt by m_selectAllClick.
     */
    List<File> m_selected_files = new ArrayList<>();

    /**
     * Counters are incremented on the background thread in m_scanFile and read on the UI thread to
     * build the progress labels. Nothing in this class resets them, so they keep accumulating if
     * the same instance scans more than once.
     */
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
    /**
     * Set true by m_startScan and cleared by m_stopScan and onDestroyView. The recursive walk
     * checks it on every call, so clearing it stops the walk at the next file or directory.
     */
    private boolean m_is_scanning = false;

    /**
     * Lazily creates the shared instance and reuses it on later calls, until onDestroyView sets it
     * back to null.
     */
    public static M_FileBrowerAutoFragment getInstance() {
        if(m_fragment == null) {
            m_fragment = new M_FileBrowerAutoFragment();
        }
        return m_fragment;
    }

    /**
     * Always builds a fresh fragment and makes it the shared instance, replacing any earlier one.
     */
    public static M_FileBrowerAutoFragment getNewInstance() {
        m_fragment = new M_FileBrowerAutoFragment();
        return m_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Points the static reference at whichever instance the system actually created, including
        // one recreated from saved state.
        m_fragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        M_ZLog.log("初始化doc88fragment View +++++++++++++————————————————————————————————————————————————————————————————————————————————————————————————————————————");

        // The inflated view is kept and returned again if the view is recreated, but the widget
        // fields below are still rebound on every call.
        if(m_fragment_view == null) {
            m_fragment_view = inflater.inflate(R.layout.fragment_file_brower_auto, null);
        }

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


        // The scan button starts out as "start scan". m_startScan swaps in a listener that stops
        // the scan, and nothing in this class swaps it back.
        m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_auto_scan_btn).setOnClickListener((view)-> {
            m_onStartScanClick(view);
        });

        m_bindView(getActivity(), m_fragment_view, R.id.add_lib_fro_local_import_btn).setOnClickListener((view)-> {
            m_onImportClick(view);
        });

        return m_fragment_view;
    }

    @Override
    public void onDestroyView() {
        // Clearing m_is_scanning before cancelling the task makes the running recursion return
        // early, because cancel(true) alone does not stop a loop that never checks isCancelled.
        m_fragment = null;
        m_stopScanAnim();
        m_is_scanning = false;
        if(m_scanAsy != null) {
            m_scanAsy.cancel(true);
        }
        if(m_local_doc_importing != null) {
            m_local_doc_importing.cancel(true);
        }
        super.onDestroyView();
    }

    public void m_onStartScanClick(View view) {
        m_startScan();
    }

    public void m_startScan() {

        // Replaces the start listener so that a second tap on the same button stops the scan
        // instead of launching a second task.
        m_add_lib_fro_local_auto_scan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_stopScan();
            }
        });

        m_add_lib_fro_local_auto_scan_btn.setText("停止扫描");

        m_add_lib_from_local_auto_scan_progress.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_has_find.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_find_result.setVisibility(View.VISIBLE);
        m_startScanAnim();
        m_is_scanning = true;

        // doInBackground walks the tree and publishes each matching path. onProgressUpdate adds
        // that path to m_docFiles and refreshes both labels on the UI thread. onPostExecute calls
        // m_stopScan, which builds the result list once the walk finishes.
        m_scanAsy = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                m_scanFile(M_AppContext.getSDDir(), 0);
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // A path published just before a stop may still arrive afterward; the flag check
                // drops it so that the list is not changed after m_setFileView has shown it.
                if(m_is_scanning && values.length > 0) {
                    m_docFiles.add(new File(values[0]));
                }
                m_add_lib_fro_local_auto_scan_has_find.setText("已扫描" + m_file_count + "个文件...");
                m_add_lib_fro_local_auto_scan_find_result.setText("找到:" + "TXT(" + m_txt_count + ")" + " " + "PDF(" + m_pdf_count + ")" + " " + "DOC(" + m_doc_count + ")"+ " " + "PPT(" + m_ppt_count + ")" + " " + "XLS(" + m_xls_count + ")"+ " \n " + "MOBI(" + m_mobi_count + ")"+ " " + "AZW(" + m_azw_count + ")"+ " " + "AZW3(" + m_azw3_count + ")" + " " + "AZW4(" + m_azw4_count + ")" + " " + "MD(" + m_md_count + ")");
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                m_stopScan();
            }

            public void m_scanFile(File target, int deep) {
                // The root is depth 0 and every level adds 1, so entries up to depth 9 are
                // examined and anything nested 10 levels below the root is skipped.
                if (deep >= MAX_DEEP || target == null) return;

                if(!m_is_scanning) return;

                // Names starting with a dot are skipped before the directory check, so hidden
                // directories are never entered and hidden files are never counted.
                if (target.getName().startsWith(".")) return;

                if (target.isDirectory()) {
                    File[] listFiles = target.listFiles();
                    // unreadable directories return null
                    if (listFiles == null) return;
                    for (File file : listFiles) {
                        m_scanFile(file, deep + 1);
                    }
                } else {
                    if (target.isFile()) {
                        m_file_count ++;

                        // Every regular file counts toward m_file_count, but only names with one
                        // of these suffixes reach publishProgress; the final else returns first.
                        // Suffix checks are case-insensitive, and ".doc"/".docx" and similar pairs
                        // share one counter.
                        if(target.getName().toLowerCase().endsWith(".pdf")) {
                            m_pdf_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".doc")) {
                            m_doc_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".docx")) {
                            m_doc_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".xls")) {
                            m_xls_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".xlsx")) {
                            m_xls_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".ppt")) {
                            m_ppt_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".pptx")) {
                            m_ppt_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".txt")) {
                            m_txt_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".md")) {
                            m_md_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".azw")) {
                            m_azw_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".azw3")) {
                            m_azw3_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".azw4")) {
                            m_azw4_count ++;
                        } else if(target.getName().toLowerCase().endsWith(".mobi")) {
                            m_mobi_count ++;
                        } else return;

                        // Only the path string crosses threads; the File object itself is rebuilt
                        // on the UI thread in onProgressUpdate.
                        publishProgress(target.getPath());
                    }
                }
            }
        };
        // Uses the thread pool executor, so this walk does not wait behind other AsyncTasks queued
        // on the default serial executor.
        m_scanAsy.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs both from the stop listener and from onPostExecute when the walk ends, so it can run
     * twice for one scan; each run re-sorts and rebinds the list.
     */
    public void m_stopScan() {
        m_hideScan();
        m_is_scanning = false;
        m_stopScanAnim();
        m_setFileView();
    }

    private void m_setFileView() {

        // Orders the list first by m_getFormatWeight ascending, then by file length descending
        // within a format. For example, a.pdf (weight 0) comes before b.docx (weight 2), and of
        // two PDFs of 2 MB and 1 MB, the 2 MB one comes first.
        Collections.sort(m_docFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {

                if(m_getFormatWeight(o1) > m_getFormatWeight(o2)) {
                    return 1;
                } else if (m_getFormatWeight(o1) == m_getFormatWeight(o2)) {
                    if(o1.length() > o2.length()) {
                        return -1;
                    } else if (o1.length() == o2.length()) {
                        return 0;
                    } else {
                        return 1;
                    }
                } else return -1;
            }
        });

        // The adapter is built only once, around the live m_docFiles and m_selected_files lists.
        // Later calls reuse it and just set it on the list view again.
        if(m_adapter == null) {
            m_adapter = new M_FileBrowerAdapter(getActivity(), m_docFiles, m_selected_files);
        }
        m_add_lib_fro_local_scan_list.setAdapter(m_adapter);
        m_add_lib_fro_local_scan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position that is no longer inside the list before reading the
                // clicked file.
                if(m_docFiles == null || !(position < m_docFiles.size())) return;

                // With a cap, tapping a selected file always deselects it, and a new file is added
                // only while the selection is below the cap. For example, with a cap of 3 and 3
                // already chosen, tapping a fourth shows a toast and changes nothing.
                File file = m_docFiles.get(position);
                //获取选择文件不超过规定数量,继续添加
                if(m_need_file_num != -1) {
                    if (m_selected_files.contains(file)) {
                        m_selected_files.remove(file);
                    } else if (m_selected_files.size() < m_need_file_num) {
                        m_selected_files.add(file);
                    } else {
                        m_toast("附件不能超过5个");
                    }
                } else {
                    if(m_selected_files.contains(file)) {
                        m_selected_files.remove(file);
                    } else {
                        m_selected_files.add(file);
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Gives the sort rank for each format: PDF first, then Word, PowerPoint, Excel (old suffix
     * before new), TXT, MOBI, the AZW family and MD. Any other name gets 13, although the scan
     * only adds files with a listed suffix.
     */
    private int m_getFormatWeight(File o1) {
        if(o1.getName().toLowerCase().endsWith(".pdf")) {
            return 0;
        } else if(o1.getName().toLowerCase().endsWith(".doc")) {
            return 1;
        } else if(o1.getName().toLowerCase().endsWith(".docx")) {
            return 2;
        } else if(o1.getName().toLowerCase().endsWith(".ppt")) {
            return 3;
        } else if(o1.getName().toLowerCase().endsWith(".pptx")) {
            return 4;
        } else if(o1.getName().toLowerCase().endsWith(".xls")) {
            return 5;
        } else if(o1.getName().toLowerCase().endsWith(".xlsx")) {
            return 6;
        } else if(o1.getName().toLowerCase().endsWith(".txt")) {
            return 7;
        } else if(o1.getName().toLowerCase().endsWith(".mobi")) {
            return 8;
        } else if(o1.getName().toLowerCase().endsWith(".azw")) {
            return 9;
        } else if(o1.getName().toLowerCase().endsWith(".azw3")) {
            return 10;
        } else if(o1.getName().toLowerCase().endsWith(".azw4")) {
            return 11;
        } else if(o1.getName().toLowerCase().endsWith(".md")) {
            return 12;
        } else return 13;
    }

    private void m_onCancelClick(View view) {
        m_stopScan();
    }

    private void m_onHideClick(View view) {
        m_stopScan();
    }

    private AsyncTask<Void, Integer, String> m_local_doc_importing;
    private void m_onImportClick(View view) {
        // An empty selection only shows a toast and leaves the activity open.
        if(m_selected_files.size() == 0) {
            m_toast("请选择至少一个文件");
        } else {
            ArrayList<String> path_list = new ArrayList<>();
            for(File file_path : m_selected_files) {
                path_list.add(file_path.getPath());
            }
            // Adds the paths to the activity's own launching intent rather than a new one, then
            // returns it with result code 1 before finishing.
            Intent intent = getActivity().getIntent().putStringArrayListExtra("file_list",path_list);
            getActivity().setResult(1, intent);
            getActivity().finish();
        }
    }

    public void m_showScan() {
}

    public void m_hideScan() {
        // Makes the button visible for the fade, and the listener sets it to GONE once the 300 ms
        // alpha fade from 1 to 0 ends.
        m_add_lib_fro_local_auto_scan_btn.setVisibility(View.VISIBLE);
        TranslateAnimation translateAnimation = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(300);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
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
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        m_add_lib_fro_local_auto_scan_btn.startAnimation(set);
    }

    /**
     * Clears the selection, then adds every scanned file in the current list order, and refreshes
     * the adapter so that all rows show as selected.
     */
    private void m_selectAllClick(View view) {
        m_selected_files.clear();
        for(File file : m_docFiles) {
            m_selected_files.add(file);
        }
        m_adapter.notifyDataSetChanged();
    }

    AsyncTask<String, String, String> m_scanAsy;

    public void m_startScanAnim() {
        // Spins the brush view around its own center once every 1500 ms with a linear
        // interpolator, repeating forever. AnimationSet(false) lets the 1500 ms fade-in run
        // alongside it with its own timing.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, 
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(rotateAnimation);
        as.addAnimation(alphaAnimation);
        m_add_lib_fro_local_auto_scan_anim_brush.setVisibility(View.VISIBLE);
        m_add_lib_fro_local_auto_scan_anim_brush.startAnimation(as);
        // If loading the frame animation runs out of memory, the error is logged, a garbage
        // collection is requested and the scan continues without the frame animation.
        try {
            //doc88_scanning
            m_addLibFromLocalDrawable = (AnimationDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.doc88_scanning);
            m_add_lib_fro_local_auto_scan_anim.setBackground(m_addLibFromLocalDrawable);
            m_addLibFromLocalDrawable.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
    }

    AnimationDrawable m_addLibFromLocalDrawable;

    private void m_stopScanAnim() {
        // The drawable is null if the scan animation never started or its load failed, so it is
        // stopped only when it exists. The whole scan area is hidden afterward.
        if(m_addLibFromLocalDrawable != null) {
            m_addLibFromLocalDrawable.stop();
        }
        m_add_lib_fro_local_auto_scan_anim_brush.clearAnimation();
        m_add_lib_from_local_auto_scan_area.setVisibility(View.GONE);
    }

    /**
     * The type is only stored. need_file_num becomes the selection cap used by the item click
     * handler, and -1 means no cap.
     */
    public void m_setType(int type, int need_file_num) {
        m_type = type;
        m_need_file_num = need_file_num;
    }
}
