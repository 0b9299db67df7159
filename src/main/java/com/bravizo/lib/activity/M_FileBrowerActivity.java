/*
 * Lets the user browse folders starting at the SD directory, mark files for selection, and return
 * the chosen paths to the caller. m_setFileList loads one directory into m_file_list, which the
 * adapter displays together with m_selected_files. It then calls m_updatePath, which rebuilds the
 * clickable path bar and the m_dir_files stack that back navigation walks. Tapping a file adds it
 * to or removes it from m_selected_files, up to the optional limit from the launching intent.
 * Confirming puts the selected paths into that intent and finishes with result code 1.
 */
package com.bravizo.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_FileBrowerAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.util.M_FileManageTools;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M_FileBrowerActivity extends M_BaseActivity implements View.OnClickListener{
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private ListView m_file_brower_list;
    private LinearLayout m_file_brower_path;
    private M_FileBrowerAdapter m_adapter;
    List<File> m_file_list;
    private HorizontalScrollView m_file_brower_path_scroll;
    /**
     * Read from the "type" extra: 2 limits listings to UPLOAD_BASE_TYPES, and any other value uses
     * UPLOAD_ALL_TYPES.
     */
    private int m_type = 0;

    //可选择附件个数的上限，-1 表示不限制。达到上限后再选择其他文件会弹出Toast提示。
    private int m_need_file_num = -1;
    /**
     * Kept in tap order and given to the adapter when it is first built. The click handler changes
     * it, then calls notifyDataSetChanged so the rows redraw with the new selection.
     */
    List<File> m_selected_files = new ArrayList<>();
    /**
     * Path stack for the current folder: index 0 is always the SD directory, then one entry per
     * path segment. m_updatePath rebuilds it on each load and m_goBack pops it.
     */
    List<File> m_dir_files = new ArrayList<>();

    DbUtils dbUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_brower);

        m_file_brower_list = (ListView) findViewById(R.id.file_brower_list);
        m_file_brower_path = (LinearLayout) findViewById(R.id.file_brower_path);
        m_file_brower_path_scroll = (HorizontalScrollView) findViewById(R.id.file_brower_path_scroll);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.file_brower_root_path).setOnClickListener(this);
        findViewById(R.id.file_brower_btn).setOnClickListener(this);
        dbUtils = M_AppContext.getDbUtils();

        // Both extras are read before the first m_setFileList so the first listing already uses
        // the right type filter.
        m_type = getIntent().getIntExtra("type", 0);
        m_need_file_num = getIntent().getIntExtra("need_file_num", -1);

        m_setFileList(M_AppContext.getSDDir());

        m_file_brower_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against a position that no longer matches the list after a reload.
                if (m_file_list != null && position < m_file_list.size()) {
                    File m_file = m_file_list.get(position);
                    // A folder tap opens that folder; any other tap toggles the file's selection.
                    if (M_FileManageTools.m_isDir(m_file)) {
                        m_setFileList(m_file);
                        m_updatePath(m_file);
                        m_adapter.notifyDataSetChanged();
                    } else {
                        //一旦选择过了，再次点击则取消选择。
                        if (m_need_file_num != -1) {
                                //已经选择过
                            if (m_selected_files.contains(m_file)) {
                                // Removing is allowed even when the limit is reached. With
                                // need_file_num 3 and three files chosen, tapping one of them
                                // drops the count to 2 and frees a slot. List membership goes
                                // through File.equals, which compares paths.
                                m_selected_files.remove(m_file);
                            } else {
                                //如果没有选择
                                if (m_selected_files.size() < m_need_file_num) {
                                    //小于最大可选择数目，则选择，否则弹出消息
                                    m_selected_files.add(m_file);
                                } else {
                                    //Toast附件不能超过5个
                                    m_toast("附件不能超过5个");
                                }
                            }
                        } else {
                            //不限制选择个数
                            if (m_selected_files.contains(m_file)) {
                                m_selected_files.remove(m_file);
                            } else {
                                // With the default of -1 there is no upper bound on the selection.
                                m_selected_files.add(m_file);
                            }
                        }
                        m_adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // On grant, reloads the SD directory listing. On denial or a cancelled request (empty
            // arrays), only a toast is shown and the screen stays open.
            case REQUEST_CODE_ASK_PERMISSIONS:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    m_setFileList(M_AppContext.getSDDir());
                } else {
                    // Permission Denied
                    M_Toast.showToast(this, "请到权限管理中授予权限", Toast.LENGTH_SHORT);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Does nothing but log when m_root is null. Otherwise it filters the folder's entries by
     * m_type, refills m_file_list, creates the adapter on the first call or passes it the list on
     * later calls, and then rebuilds the path bar for m_root.
     */
    public void m_setFileList(final File m_root) {

        if (m_root != null) {
            M_ZLog.log("m_root:" + m_root);
            M_ZLog.log("遍历读取文件");
            File[] m_files = null;
            if (m_type == 2) {
                m_files = M_FileManageTools.m_filterFiles(M_FileManageTools.m_chooseDir(m_root), M_FileManageTools.UPLOAD_BASE_TYPES);
            } else {
                m_files = M_FileManageTools.m_filterFiles(M_FileManageTools.m_chooseDir(m_root), M_FileManageTools.UPLOAD_ALL_TYPES);
            }
            // The list is cleared and refilled in place, not replaced, so the object given to the
            // adapter on the first call stays the same one.
            if (m_file_list == null) {
                m_file_list = new ArrayList<>();
            } else {
                m_file_list.clear();
            }

            for (File m_file : m_files) {
                    m_file_list.add(m_file);
            }
            M_ZLog.log("文件个数：" + m_file_list.size());
            M_ZLog.log("准备设置adapter");
            if (m_adapter == null) {
                m_adapter = new M_FileBrowerAdapter(this, m_file_list, m_selected_files);
                m_file_brower_list.setAdapter(m_adapter);
            } else {
                m_adapter.m_setFiles(m_file_list);
                m_adapter.notifyDataSetChanged();
            }
            M_ZLog.log("adapter设置完毕");

            m_updatePath(m_root);
        } else {
            M_ZLog.log("m_root为空");
        }
    }

    /**
     * Example: with SD directory "/storage/emulated/0" and root
     * "/storage/emulated/0/Download/docs", the prefix is stripped to "/Download/docs". Splitting
     * gives "", "Download" and "docs"; the empty part is skipped. m_dir_files then becomes [SD
     * dir, "/storage/emulated/0/Download/", "/storage/emulated/0/Download/docs/"].
     */
    public void m_updatePath(File m_root) {
        LayoutInflater m_inflater = (LayoutInflater) M_AppContext.getAppctx().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_file_brower_path.removeAllViews();
        m_dir_files.clear();
        m_dir_files.add(M_AppContext.getSDDir());

        String m_filePath = m_root.toString();
        boolean m_isSDDir = false;
        // The check uses contains, so the SD path may appear anywhere in the string. For a root
        // outside it, segments are built from "/" while m_dir_files still starts with the SD
        // directory.
        if (m_filePath.contains(M_AppContext.getSDDir().toString())) {
            m_isSDDir = true;
            m_filePath = m_filePath.replace(M_AppContext.getSDDir().toString(), "");
        }
        String[] dirs = m_filePath.split("/");
        if (dirs != null) {
            m_filePath = "/";
            for (String dir : dirs) {
                if (dir.length() > 0) {
                    m_filePath += dir + "/";
                    View m_path_item = m_inflater.inflate(R.layout.dir_path_item, null);
                    ((TextView) m_path_item.findViewById(R.id.dir_path_name)).setText(dir);
                    m_file_brower_path.addView(m_path_item);
                    // The SD prefix is added only at the first non-empty segment. Later segments
                    // append to the path that already carries it.
                    if (m_isSDDir) {
                        m_filePath = M_AppContext.getSDDir() + m_filePath;
                        M_ZLog.log("m_filePath=" + m_filePath);
                        m_isSDDir = false;
                    }
                    File m_file = new File(m_filePath);
                    m_dir_files.add(m_file);
                    m_setDirItemClick(m_path_item, m_file);
                }
            }

        }

        int m_parent_width = m_file_brower_path.getMeasuredWidth();
        // Posted so the scroll runs after the new path items are laid out and getWidth includes
        // them. Scrolling to that width keeps the deepest folder in view.
        m_file_brower_path_scroll.post(() -> m_file_brower_path_scroll.scrollTo(m_file_brower_path.getWidth(), 0));
    }

    /**
     * A path-bar tap reloads that folder, which also rebuilds the path bar and m_dir_files,
     * dropping the deeper entries.
     */
    public void m_setDirItemClick(View m_item, final File m_file) {
        m_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_setFileList(m_file);
            }
        });
    }

    /**
     * Pops the current folder and loads the one before it. With [SD, Download, docs] it loads
     * Download; once only the SD entry is left, the activity closes.
     */
    public void m_goBack(View view) {
        if (m_dir_files.size() > 1) {
            m_dir_files.remove(m_dir_files.size() - 1);
            File m_need_load_file = m_dir_files.get(m_dir_files.size() - 1);
            m_setFileList(m_need_load_file);
        } else {
            finish();
        }
    }

    /**
     * The paths keep the order in which the files were selected. Because the launching intent is
     * reused, its original extras such as "type" go back with "file_list".
     */
    public void m_onConfirmClick(View view) {
        M_ZLog.log("onclick");

        M_ZLog.log("即将上传以下文件");
        ArrayList<String> m_filepaths = new ArrayList<>();
        for (File m_file : m_selected_files) {
            m_filepaths.add(m_file.getPath());
        }
        Intent m_intent = getIntent();
        //选中文件的路径列表
        m_intent.putStringArrayListExtra("file_list", m_filepaths);
        setResult(1, m_intent);
        finish();
    }

    public void m_onRootPathClick(View view) {
        m_setFileList(M_AppContext.getSDDir());
    }

    @Override
    public void onClick(View view) {
        // Routes the three listeners set in onCreate by view id.
        int m_id = view.getId();
        if (m_id == R.id.back) {
            m_goBack(view);
        } else if (m_id == R.id.file_brower_root_path) {
            m_onRootPathClick(view);
        } else if (m_id == R.id.file_brower_btn) {
            m_onConfirmClick(view);
        }
    }
}
