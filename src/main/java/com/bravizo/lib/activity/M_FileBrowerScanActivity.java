/*
 * Scans the directory that M_AppContext.getSDDir() returns, in the background, for files ending in
 * .pdf, .doc/.docx, .ppt/.pptx, .xls/.xlsx or .txt. While it scans, live counts show in a bottom
 * panel that slides in. When it ends, it lists the matches so the user can pick some and returns
 * their paths. onCreate starts an AsyncTask whose recursive m_scanFile fills m_docFiles and the
 * counters; when the task ends it clears m_scanAsy and calls m_stopScan, which sorts the list and
 * binds the adapter. The volatile m_is_scanning flag is cleared by the stop and hide buttons or by
 * onDestroy, and that makes the recursion unwind early.
 */
package com.bravizo.lib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * this is a file browser , scan local file and some filter
 * then select some file to import
 */
public class M_FileBrowerScanActivity extends M_BaseActivity {
    private View m_add_lib_from_local_auto_scan_bottom;
    private View m_hide_view;

    /**
     * Depth limit for m_scanFile. The root is depth 0, so entries at depth 9 are still checked and
     * anything at depth 10 is skipped. For example, root/a1/.../a8/x.pdf is counted, but
     * root/a1/.../a9/x.pdf is not.
     */
    private static final int MAX_DEEP = 10;
    private ListView m_add_lib_from_local_scan_list;
    private M_FileBrowerAdapter m_adapter ;
    private DbUtils m_dbUtils;
    private int m_type ;
    private TextView m_add_lib_from_local_auto_scan_has_find;
    private TextView m_add_lib_from_local_auto_scan_find_result;
    private TextView m_add_lib_from_local_auto_scan_stop;
    /**
     * Maximum number of files the user may select by tapping; -1, the default when the intent has
     * no need_file_num, means no limit.
     */
    private int m_need_file_num = -1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_brower_scan);

        m_add_lib_from_local_auto_scan_bottom = findViewById(R.id.add_lib_from_local_auto_scan_bottom);
        m_hide_view = findViewById(R.id.hide_view);
        m_add_lib_from_local_scan_list = (ListView) findViewById(R.id.add_lib_fro_local_scan_list);

        m_add_lib_from_local_auto_scan_has_find = (TextView) findViewById(R.id.add_lib_fro_local_auto_scan_has_find);
        m_add_lib_from_local_auto_scan_find_result = (TextView) findViewById(R.id.add_lib_from_local_auto_scan_find_result);
        m_add_lib_from_local_auto_scan_stop = (TextView) findViewById(R.id.add_lib_from_local_auto_scan_stop);

        findViewById(R.id.add_lib_from_local_auto_scan_stop).setOnClickListener(this::m_onCancelClick);
        findViewById(R.id.hide_view).setOnClickListener(this::m_onHideClick);
        findViewById(R.id.add_lib_from_local_scan_import_btn).setOnClickListener(this::m_onImportClick);
        findViewById(R.id.add_lib_from_local_scan_select_all).setOnClickListener(this::m_selectAllClick);
        findViewById(R.id.back).setOnClickListener(this::m_goBack);

        m_type = getIntent().getIntExtra("type" ,0);
        m_need_file_num = getIntent().getIntExtra("need_file_num",-1);
        m_dbUtils = M_AppContext.getDbUtils();
        // The scan starts at once; the list stays empty until the task ends and m_stopScan binds
        // the adapter.
        m_startScan();
    }



    /**
     * Written on the UI thread and polled by m_scanFile on a pool thread; volatile so that a stop
     * from a button or from onDestroy is seen by the running recursion.
     */
    private volatile boolean m_is_scanning = false;
    public void m_startScan()
    {
        m_is_scanning = true;
        AsyncTask<String,String,String> asyncTask = new AsyncTask<String,String,String>()
        {
            @Override
            protected String doInBackground(String... params) {
                // The whole recursive walk runs on the background thread; the returned null is
                // ignored by onPostExecute.
                m_scanFile(M_AppContext.getSDDir(),0);
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // The panel slides in on the first published match rather than when scanning
                // starts; later updates skip the animation and only refresh the text.
                if(m_add_lib_from_local_auto_scan_bottom.getVisibility()!=View.VISIBLE)m_showScan();
                // The counters are written by m_scanFile on the pool thread and read here on the
                // UI thread; m_file_count counts every non-hidden file seen, not only matches.
                m_add_lib_from_local_auto_scan_has_find.setText("已扫描"+m_file_count+"个文件...");
                m_add_lib_from_local_auto_scan_find_result.setText("找到:TXT("+m_txt_count+") PDF("+m_pdf_count+") DOC("+m_doc_count+") PPT("+m_ppt_count+") XLS("+m_xls_count+")" );
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Must be cleared before calling m_stopScan, which builds the list only when
                // m_scanAsy is null.
                m_scanAsy = null;
                m_stopScan();
            }
            // Depth-first walk that returns at once past the depth limit, on null, or after a
            // stop. A name starting with a dot is skipped, which also prunes a hidden directory
            // and everything inside it.
            public void m_scanFile(File pDiv , int deep)
            {
                if (deep>=MAX_DEEP || pDiv ==null || !m_is_scanning)return;
                if(pDiv.getName().startsWith("."))return;
                if ( pDiv.isDirectory())
                {
                    File[] files = pDiv.listFiles() ;
                    // listFiles() returns null for unreadable directories
                    if (files == null)return;
                    // Each child is one level deeper; the stop flag is checked at the start of
                    // every call, so a stop ends the walk within one entry.
                    for (File f : files)
                    {
                        m_scanFile(f,deep+1);
                    }
                }
                else if ( pDiv.isFile())
                {
                    // Counted before the extension check, so this total includes files that are
                    // not listed.
                    m_file_count++;
                    // Matching is case-insensitive. .doc and .docx share one counter, as do
                    // .xls/.xlsx and .ppt/.pptx. Any other extension returns without being listed
                    // or published.
                    if (pDiv.getName().toLowerCase().endsWith(".pdf"))m_pdf_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".doc"))m_doc_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".docx"))m_doc_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".xls"))m_xls_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".xlsx"))m_xls_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".ppt"))m_ppt_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".pptx"))m_ppt_count ++;
                    else if (pDiv.getName().toLowerCase().endsWith(".txt"))m_txt_count ++;
                    else return;
                    // Only matched files reach here, and each one publishes progress, so the panel
                    // text changes per match rather than per file scanned.
                    m_docFiles.add(pDiv);
                    publishProgress();
                }
            }
        };
        // The thread pool executor keeps this task from waiting behind other AsyncTasks on the
        // default serial executor; the handle tells m_stopScan and onDestroy whether it is still
        // running.
        m_scanAsy = asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * Non-null from the start of the scan until onPostExecute.
     */
    AsyncTask<String,String,String> m_scanAsy ;


    /**
     * Called from onPostExecute and from the stop and hide buttons. After a button press it runs
     * again when the task ends, and only the run after the task ends sorts the list and sets the
     * adapter.
     */
    public void m_stopScan ()
    {
        m_hideScan();
        // Clearing the flag makes the next m_scanFile call return at once, so the recursion
        // unwinds and onPostExecute calls this method again.
        m_is_scanning = false ;
        if (m_scanAsy == null) m_setFileView();
    }

    @Override
    protected void onDestroy() {
        m_is_scanning = false;
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the list is not
        // built after destroy; cancel(false) does not interrupt the thread, and the cleared flag
        // is what ends the walk.
        if (m_scanAsy != null) m_scanAsy.cancel(false);
        super.onDestroy();
    }

    /**
     * This list and m_selected_files are handed to the adapter by reference, so changes to them
     * show after notifyDataSetChanged.
     */
    List<File> m_docFiles = new ArrayList<>();
    List<File> m_selected_files = new ArrayList<>();
    private int m_txt_count = 0;
    private int m_pdf_count = 0;
    private int m_doc_count = 0;
    private int m_ppt_count = 0;
    private int m_xls_count = 0;
    private int m_file_count = 0;
    private void m_setFileView() {
        // Sorts by m_getFormatWeight ascending, then by size descending. For example, a 1 MB .pdf
        // (weight 0) comes before a 5 MB .doc (weight 1), and of two .pdf files of 2 MB and 1 MB,
        // the 2 MB one comes first.
        Collections.sort(m_docFiles, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                if (m_getFormatWeight(left) > m_getFormatWeight(right))
                {
                    return 1 ;
                }
                else if(m_getFormatWeight(left) == m_getFormatWeight(right))
                {
                    if(left.length()>right.length())
                    {
                        return -1 ;
                    }
                    else if ( left.length()==right.length())
                    {
                        return 0 ;
                    }
                    else
                    {
                        return 1 ;
                    }
                }
                else
                {
                    return -1;
                }
            }
        });

        // The adapter is created once; if this runs again, the same adapter and lists are rebound.
        if(m_adapter == null)m_adapter = new M_FileBrowerAdapter(this ,m_docFiles , m_selected_files);
        m_add_lib_from_local_scan_list.setAdapter(m_adapter);

        m_add_lib_from_local_scan_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(m_docFiles==null || position>=m_docFiles.size())return;
                File file = m_docFiles.get(position);
                // With a limit, a tap on a selected file removes it, and a tap on another file
                // adds it only while fewer than m_need_file_num are selected. With a limit of 3
                // and 3 selected, tapping a fourth shows a toast and changes nothing. contains and
                // remove compare by File.equals, that is, by path.
                if (m_need_file_num != -1)
                {
                    if(m_selected_files.contains(file))
                    {
                        m_selected_files.remove(file);
                    }
                    else
                    {
                        if(m_selected_files.size()<m_need_file_num)
                        {
                            m_selected_files.add(file);
                        }
                        else
                        {
                            m_toast("附件不能超过5个");
                        }
                    }
                }
                else
                {
                    // With no limit (-1), a tap simply toggles membership.
                    if(m_selected_files.contains(file))
                    {
                        m_selected_files.remove(file);
                    }
                    else
                    {
                        m_selected_files.add(file);
                    }
                }

                // Redraws the rows from the shared lists so the new selection shows.
                m_adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sort key for the list: .pdf 0, .doc 1, .docx 2, .ppt 3, .pptx 4, .xls 5, .xlsx 6, .txt 7,
     * else 8. Unlike the scan counters, .doc and .docx form separate groups, so every .doc sorts
     * before any .docx. Listed files always match one of the first eight cases, since m_scanFile
     * adds no others.
     */
    private int m_getFormatWeight(File file) {
        if (file.getName().toLowerCase().endsWith(".pdf"))
        {
            return 0 ;
        }
        else if (file.getName().toLowerCase().endsWith(".doc"))
        {
            return 1;
        }
        else if (file.getName().toLowerCase().endsWith(".docx"))
        {
            return 2;
        }
        else if (file.getName().toLowerCase().endsWith(".ppt"))
        {
            return 3;
        }
        else if (file.getName().toLowerCase().endsWith(".pptx"))
        {
            return 4;
        }
        else if (file.getName().toLowerCase().endsWith(".xls"))
        {
            return 5;
        }
        else if (file.getName().toLowerCase().endsWith(".xlsx"))
        {
            return 6;
        }
        else if (file.getName().toLowerCase().endsWith(".txt"))
        {
            return 7;
        }
        else
        {
            return 8;
        }
    }

    /**
     * 取消本地扫描
     */
    private void m_onCancelClick(View v) {
        // Stops the scan; the list appears once the task has finished.
        m_stopScan();
    }
    /**
     * 隐藏扫描页面
     */
    private void m_onHideClick(View v) {
        // Same effect as the stop button: tapping the overlay ends the scan rather than only
        // hiding the panel.
        m_stopScan();
    }
    /**
     * 导入选中的文件
     */
    private void m_onImportClick(View v) {
        // Paths follow m_selected_files order: tap order, or sorted list order after select-all.
        ArrayList<String> temp = new ArrayList<String>();
        for(File f : m_selected_files)
        {
            temp.add(f.getPath());
        }
        // Sends result code 1 with the path list under "file_list", added to the launching intent;
        // callers need to check for code 1, since back returns without a result.
        setResult(1 , getIntent().putStringArrayListExtra("file_list" , temp));
        finish();
    }


    /**
     * Duration in milliseconds of each show and hide animation here.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * 展示扫描界面
     */
    public void m_showScan() {
        // The overlay is made visible before its fade-in so the animation is drawn.
        m_hide_view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaIn = new AlphaAnimation(0.0f, 1.0f);
        alphaIn.setDuration(ANIMATION_DURATION);
        m_hide_view.startAnimation(alphaIn);

        // bottom
        m_add_lib_from_local_auto_scan_bottom.setVisibility(View.VISIBLE);

        // Slides the panel up from one own-height below its place (Y from 1 to 0 relative to
        // itself) while it fades in; AnimationSet(true) gives both parts one shared interpolator.
        TranslateAnimation translateIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);

        translateIn.setDuration(ANIMATION_DURATION);
        AlphaAnimation alphaIn2 = new AlphaAnimation(0.0f, 1.0f);
        alphaIn2.setDuration(ANIMATION_DURATION);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateIn);
        set.addAnimation(alphaIn2);

        m_add_lib_from_local_auto_scan_bottom.startAnimation(set);
    }

    /**
     * 隐藏扫描界面
     */
    public void m_hideScan() {

        // Runs on every m_stopScan, even if the panel never appeared. Each view is set VISIBLE
        // first so its fade-out is drawn, and an end listener sets it GONE.
        m_hide_view.setVisibility(View.VISIBLE);
        AlphaAnimation alphaIn = new AlphaAnimation(1.0f, 0.0f);
        alphaIn.setDuration(ANIMATION_DURATION);
        alphaIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_hide_view.setVisibility(View.GONE);
            }
        });
        m_hide_view.startAnimation(alphaIn);

        // bottom
        m_add_lib_from_local_auto_scan_bottom.setVisibility(View.VISIBLE);
        // Reverse of m_showScan: slides down by its own height (Y from 0 to 1) while fading out.
        TranslateAnimation translateIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        translateIn.setDuration(ANIMATION_DURATION);

        AlphaAnimation alphaIn2 = new AlphaAnimation(1.0f, 0.0f);
        alphaIn2.setDuration(ANIMATION_DURATION);

        // Setting GONE at the end keeps the panel from staying VISIBLE, as setVisibility above
        // left it.
        alphaIn2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                m_add_lib_from_local_auto_scan_bottom.setVisibility(View.GONE);
            }
        });

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateIn);
        set.addAnimation(alphaIn2);
        m_add_lib_from_local_auto_scan_bottom.startAnimation(set);
    }

    /**
     * 全选点击
     */
    private void m_selectAllClick(View v) {
        // The adapter exists only after the scan has ended, so select-all does nothing before the
        // list is shown.
        if (m_adapter == null) return;
        // Replaces the selection with every listed file in sorted order; unlike item taps,
        // m_need_file_num is not checked here.
        m_selected_files.clear();
        for (File f : m_docFiles){
            m_selected_files.add(f);
        }
        m_adapter.notifyDataSetChanged();
    }
    /**
     * 关闭
     */
    private void m_goBack(View v) {
        // Closes without setResult, so the caller gets the default canceled result and no paths.
        finish();
    }
}
