package com.bravizo.lib.fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.db.M_LibImage;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_CoverUtil;
import com.bravizo.lib.util.M_DocSrcStateUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Md5Util;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * Library screen for documents and collections. It has grid and list views with separate selection
 * lists, a bottom operation bar, and local reading logs.
 */
public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {

    public M_MyLibraryDocGridViewAdapter m_adapter;
    // 本地文档gridview
    public RelativeLayout m_my_library_search_input_area; // 搜索区域

    public boolean m_isTimerRunning = true;
    public Timer m_Timer = new Timer();

    DbUtils m_dbUtils;

    private View m_hide_view_forbidden;

    List<M_Lib> m_grid_libs;

    TextView m_my_library_select_all;

    private TextView m_my_library_operation_bar_group;
    private TextView m_my_library_operation_bar_delete;
    private View m_my_library_operation_bar_div;
    private TextView m_my_library_selected_text;

    M_MyLibraryDocListViewAdapter m_listAdapter;

    List<M_Lib> m_list_selected_libs = new ArrayList<>();

    List<M_Lib> m_selected_libs = new ArrayList<>();

    /**
     * m_latest and m_latest_doc_list are index-aligned. m_deleteRecentLib uses one position to
     * remove the entry from both lists, so they must stay the same length and order.
     */
    List<M_ReadingLog> m_latest = new ArrayList<M_ReadingLog>();
    List<M_Lib> m_latest_doc_list = new ArrayList<M_Lib>();

    /**
     * Fills in covers, file fingerprints and reading progress for each entry. Type 0 is a single
     * document and type 1 is a collection, which is walked recursively. A null list or null entry
     * is skipped.
     */
    private void m_checkCover(List<M_Lib> mLibs) {
        if (mLibs != null) {
            for (int i = 0; i < mLibs.size(); i++) {
                M_Lib localLib = mLibs.get(i);
                if (localLib == null) {
                    continue;
                }
                if (localLib.getM_type() == 0 && localLib.getM_doc() != null) {
                    // 封面检测--PDF
                    if ("pdf".equals(localLib.getM_doc().getDocformat().toLowerCase())
                            && localLib.getM_doc().getM_file_path() != null
                            && localLib.getM_doc().getM_file_path().length() > 0)
                    {
                        // An empty image path counts the same as null, meaning no cover has been
                        // generated yet. If generation returns no file, the path stays empty and
                        // the next pass tries again.
                        if (localLib.getM_doc().getImage() == null || localLib.getM_doc().getImage().length() == 0) {
                            // 未生成封面
                            try {
                                File f = M_CoverUtil.m_getImageAndPage(localLib.getM_doc());
                                if (f != null) {
                                    localLib.getM_doc().setImage(f.getPath());
                                    // Exceptions are caught per document, so one failed cover does
                                    // not stop the loop over the rest.
                                    M_AppContext.getDbUtils().update(localLib.getM_doc());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(!new File(localLib.getM_doc().getImage()).exists()) {
                            // 封面文件不存在
                            try {
                                File f = M_CoverUtil.m_getImageAndPage(localLib.getM_doc());
                                localLib.getM_doc().setImage(f.getPath());
                                M_AppContext.getDbUtils().update(localLib.getM_doc());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only local files without a p_code are matched to their reading log by file
                    // path. Everything else is matched by p_code below.
                    if (localLib.getM_file_path() != null
                            && localLib.getM_file_path().length() > 0
                            && (localLib.getM_doc().getP_code() == null || localLib.getM_doc().getP_code().length() <= 0)
                    ) {
                        // 读取doc的图片，缓存的页数信息
                        M_DocLib docForCheck = localLib.getM_doc();
                        File tempf = new File(docForCheck.getM_file_path());
                        // The file's fingerprint is recomputed only when the md5 is missing or the
                        // size or modification time has changed, so an unchanged file is not
                        // hashed again on every pass. If hashing throws, none of the three fields
                        // change.
                        if (tempf.exists() && tempf.isFile()) {
                            // 本地文件信息不全或已变化
                            if (docForCheck.getM_md5() == null || docForCheck.getM_md5().length() == 0
                                    || tempf.length() != docForCheck.getM_file_size()
                                    || tempf.lastModified() != docForCheck.getM_last_modified()) {
                                try {
                                    // 查询md5, 文件大小，最后修改时间
                                    docForCheck.setM_md5(M_Md5Util.getFileMD5String(tempf));
                                    docForCheck.setM_file_size(tempf.length());
                                    docForCheck.setM_last_modified(tempf.lastModified());
                                    m_dbUtils.saveOrUpdate(docForCheck);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // 读取阅读记录的页数数据
                        try {

                            // This takes the first reading log for the current user and this file
                            // path. Page and page count flow from the log to the doc.
                            M_ReadingLog tempRl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user()
                                            .getUsername()).and("file_path", "=", docForCheck.getM_file_path()));

                            if (tempRl != null) {
                                localLib.getM_doc().setPage(tempRl.getPage());
                                localLib.getM_doc().setPagecount(tempRl.getPagecount());
                                m_dbUtils.saveOrUpdate(localLib.getM_doc());

                                // 阅读记录封面空，文件信息缺少则补充
                                if (tempRl.getImage() == null || tempRl.getImage().length() == 0
                                        || tempRl.getM_md5() == null || tempRl.getM_md5().length() == 0
                                ) {
                                    // The log is back-filled from the doc when it lacks a cover or
                                    // md5. Cover, md5, size and modification time are copied
                                    // together, so the log's fingerprint stays consistent.
                                    tempRl.setImage(localLib.getM_doc().getImage());
                                    tempRl.setM_md5(localLib.getM_doc().getM_md5());
                                    tempRl.setM_file_size(localLib.getM_doc().getM_file_size());
                                    tempRl.setM_last_modified(localLib.getM_doc().getM_last_modified());
                                    m_dbUtils.update(tempRl);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 从日志里面读取信息
                        M_DocLib dlib = localLib.getM_doc();
                        try {

                            M_ReadingLog tempRl = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class)
                                    .where("username", "=", M_AppContext.getM_user()
                                            .getUsername()).and("p_code", "=", dlib.getP_code()));

                            if (tempRl != null) {
                                localLib.getM_doc().setPage(tempRl.getPage());
                                localLib.getM_doc().setPagecount(tempRl.getPagecount());
                                m_dbUtils.saveOrUpdate(localLib.getM_doc());
                                // 阅读记录封面为空
                                if (tempRl.getImage() == null || tempRl.getImage().length() == 0) {
                                    tempRl.setImage(localLib.getM_doc().getImage());
                                    m_dbUtils.update(tempRl);
                                }
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (localLib.getM_type() == 1) {
                    // 文集
                    if (localLib.getM_docs() ==  null || localLib.getM_docs().size() == 0) {
                        // 文集的子文档
                        List<M_Lib> libs = M_LibLoadHelper.m_listBySort(localLib, Double.MAX_VALUE, -1.0);

                        ArrayList<M_LibImage> imgs = new ArrayList<>();
                        // 组合出  图片 集合
                        for (int j = 0; j < libs.size(); j++) {
                            M_LibImage libi = new M_LibImage();
                            M_Lib ltemp = libs.get(j);
                            if (ltemp.getM_online_id() != null && ltemp.getM_online_id().startsWith("doc88_") && ltemp.getM_doc() != null) {
                                libi.setM_name(ltemp.getM_name()); // 名称
                                libi.setM_image("file://" + ltemp.getM_doc().getImage());
                                libi.setM_docformat( ltemp.getM_doc().getDocformat());
                                imgs.add(libi);
                            }
                        }

                        // 文集的图片加入
                        if (localLib.getM_images() != null && localLib.getM_images().size() > 0) {
                            // The collection's existing images are added after the child images,
                            // so child covers come first.
                            imgs.addAll(localLib.getM_images());
                        }

                        // 文集封面加入
                        localLib.setM_docs(libs);
                        localLib.setM_images(imgs);
                    }
                    // This recursion runs even when the children were already cached, so their
                    // covers and page info are checked on every pass.
                    m_checkCover(localLib.getM_docs());
                }
            }
        }
    }

    /**
     * Sets the download state of every type-0 document, choosing the local or online path by
     * whether the doc has a file path. Exceptions are caught per entry so the remaining entries
     * are still processed.
     */
    private void m_checkCacheDoc(List<M_Lib> libs) {
        if (libs != null) {
            for (int i = 0; i < libs.size(); i++) {
                final M_Lib temp = libs.get(i);
                if (temp == null) {
                    continue;
                }
                try {
                    if (temp.getM_type() == 0 && temp.getM_doc() != null) {
                        if (temp.getM_doc().getM_file_path() != null && temp.getM_doc().getM_file_path().length() != 0) {
                            // 本地文档
                            m_handleLocalLibState(temp);
                        } else {
                            // 在线文档, 检测本地缓存情况是否完成
                            m_handleOnlineLibState(temp);
                        }
                    }
                } catch (ConcurrentModificationException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void m_handleLocalLibState(M_Lib temp) {
        // getActivity() is used just below, so nothing is done once the fragment is no longer
        // available.
        if (m_isNotAvailable()) return;
        M_AppContext.getM_uds(getActivity().getApplication(), uds -> {
            // 本地文档，检测 p_code 情况，没有则检测是否正在上传
            if (uds != null) {
                Map<String, String> maps = uds.getM_upload_lib_id_map();
                // The upload maps are keyed by the lib's file path. On a match, p_id and p_code
                // are copied onto the lib and its doc, so the document is then handled as
                // uploaded.
                if (maps.size() > 0 && maps.containsKey(temp.getM_file_path())) {
                    temp.setM_p_id(maps.get(temp.getM_file_path()));
                    temp.getM_doc().setP_code(uds.getM_upload_doc_code_map().get(temp.getM_file_path()));
                    temp.getM_doc().setP_id(maps.get(temp.getM_file_path()));
                }
            }
            // An empty p_code means the local file has no online counterpart yet, so it is marked
            // 5 if an upload is running and 4 if it still needs one.
            if (temp.getM_doc().getP_code() == null || temp.getM_doc().getP_code().length() == 0) {
                if (uds.m_isTheDocUploading(temp.getM_file_path())) {
                    temp.setM_download_state(5); // 正在上传
                } else {
                    temp.setM_download_state(4); // 需要上传
                }
            } else {
                // Formats that need network analysis go through the cache check even though the
                // file is local. All other formats are complete at once with state 2.
                if (M_BaseUtil.m_need_analysis_of_network(temp.getM_doc().getDocformat())) {
                    // 检测缓存情况
                    m_handleOnlineLibState(temp);
                } else {
                    // 本地文档不需要缓存，完成
                    temp.setM_download_state(2);
                }
            }
        });
    }

    private void m_handleOnlineLibState(M_Lib temp) {
        if (m_isNotAvailable()) return;
        M_AppContext.getM_bgds(getActivity().getApplication(), service -> {
            // The order of these checks matters. A finished cache (2) wins over downloading (1),
            // and downloading wins over waiting (3). State 9 means the document matches none of
            // them.
            if (M_DocSrcStateUtil.m_isDownloadOk(temp.getM_doc().getP_code())) {
                temp.setM_download_state(2); // 已下载
            } else if (service.m_isTheDocDownloading(temp.getM_doc().getP_code())) {
                temp.setM_download_state(1); // 下载中
            } else if (service.m_isTheDocDownloadWaiting(temp.getM_doc().getP_code())) {
                temp.setM_download_state(3); // 等待下载
            } else {
                temp.setM_download_state(9);
            }
        });
    }

    /**
     * 选择文档
     */
    public void m_selectLib(int position) {
        if (m_grid_libs.get(position).getM_type() != 0 && m_grid_libs.get(position).getM_type() != 1) {
            if (m_grid_libs.get(position).getM_type() == 1) {
                if (M_MyLibGroupInfoActivity.m_bg_bitmap != null && M_MyLibGroupInfoActivity.m_bg_bitmap.get() != null) {
                    M_MyLibGroupInfoActivity.m_bg_bitmap.get().recycle();
                    M_MyLibGroupInfoActivity.m_bg_bitmap.clear();
                }
                M_MyLibGroupInfoActivity.m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(getActivity()));
                Intent intent = new Intent(getActivity(), M_MyLibGroupInfoActivity.class);
                intent.putExtra("parent_id", m_grid_libs.get(position).getM_online_id());
                intent.putExtra("public_id", m_grid_libs.get(position).getM_public_id());
                intent.putExtra("name", m_grid_libs.get(position).getM_name());
                intent.putExtra("is_select_mode", true);
                getActivity().startActivityForResult(intent, 720);
                getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
            }
        } else {
            // Tapping an item toggles its membership. contains and remove rely on M_Lib equality.
            if (m_selected_libs.contains(m_grid_libs.get(position))) {
                m_selected_libs.remove(m_grid_libs.get(position));
            } else {
                m_selected_libs.add(m_grid_libs.get(position));
            }

            // The group button is greyed out immediately when the selection cannot be grouped. The
            // full bar style is applied below.
            if (!m_groupable(m_selected_libs)) {
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_99));
            }

            // Grid positions are shifted by the header count to get the adapter position. The
            // payload 0 requests a partial rebind of that item only.
            m_adapter.notifyItemChanged(position + m_adapter.getHeaderLayoutCount(), 0);
        }

        // The bottom bar has three styles. With nothing selected both buttons are disabled. A
        // groupable selection enables both. Otherwise only delete is enabled.
        if (m_selected_libs.size() == 0) {
            m_bottom_bar_style_nothting_select();
        } else {
            if (m_groupable(m_selected_libs)) {
                m_bottom_bar_style_has_select();
            } else {
                m_bottom_bar_style_cannot_move();
            }
        }

        m_my_library_selected_text.setText("已选择" + m_selected_libs.size() + "项");

        // The select-all label switches to "取消全选" only when the number of selected items equals
        // the number of grid items.
        if (m_selected_libs.size() == m_grid_libs.size()) {
            m_my_library_select_all.setText("取消全选");
        } else {
            m_my_library_select_all.setText("全选");
        }
    }


    private void m_deleteRecentLib(final int position) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(getContext());
        builder.setTitle("提示")
                .setMessage("确定删除所选中的文档吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The overlay with an empty click listener absorbs taps, so the library
                        // cannot be used while the deletion runs.
                        m_hide_view_forbidden.setVisibility(View.VISIBLE);
                        // 拦截点击
                        m_hide_view_forbidden.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        m_showWaiting();
                        (new AsyncTask<Void,Integer,String>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected String doInBackground(Void... voids) {
                                // position must be valid in both m_latest_doc_list and m_latest.
                                final M_Lib deleteLib = m_latest_doc_list.get(position);
                                m_latest_doc_list.remove(position);
                                try {
                                    M_ReadingLog rLog = m_latest.get(position);
                                    m_dbUtils.delete(rLog);
                                    m_latest.remove(rLog);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String aVoid) {
                                super.onPostExecute(aVoid);
                                // After deletion the list is emptied and m_addDocView is called to
                                // build the view again.
                                if (m_latest_doc_list != null) {
                                    m_latest_doc_list.clear();
                                }
                                m_addDocView();
                                m_hideWaiting();
                                m_hide_view_forbidden.setVisibility(View.GONE);
                            }
                        }).execute();
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void m_bottom_bar_style_has_select() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_group.setEnabled(true);
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_light_blue));
    }

    private void m_bottom_bar_style_nothting_select() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_delete.setEnabled(false);
        m_my_library_operation_bar_group.setEnabled(false);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_aa));
    }

    /**
     * Group is disabled and delete stays enabled, for selections that cannot be grouped.
     */
    private void m_bottom_bar_style_cannot_move() {
        m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_66));
        m_my_library_operation_bar_group.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_gray_dd));
        m_my_library_operation_bar_group.setEnabled(false);
        m_my_library_operation_bar_delete.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        m_my_library_operation_bar_delete.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.doc88_blue));
        m_my_library_operation_bar_delete.setEnabled(true);
        m_my_library_operation_bar_div.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    /**
     * List-mode counterpart of m_selectLib, with its own selection list. No header offset is
     * applied. Items other than type 0 and 1 are ignored, but the label is still refreshed.
     */
    public void m_selectListLib(int position) {
        if (m_grid_libs.get(position).getM_type() == 0 || m_grid_libs.get(position).getM_type() == 1) {
            if (m_list_selected_libs.contains(m_grid_libs.get(position))) {
                m_list_selected_libs.remove(m_grid_libs.get(position));
            } else {
                m_list_selected_libs.add(m_grid_libs.get(position));
            }
            m_listAdapter.notifyItemChanged(position, 0);

            if (m_list_selected_libs.size() == 0) {
                m_bottom_bar_style_nothting_select();
            } else {
                if (m_groupable(m_list_selected_libs)) {
                    m_bottom_bar_style_has_select();
                } else {
                    m_bottom_bar_style_cannot_move();
                }
            }
        }

        m_my_library_selected_text.setText("已选择" + m_list_selected_libs.size() + "项");
        if (m_list_selected_libs.size() == m_grid_libs.size()) {
            m_my_library_select_all.setText("取消全选");
        } else {
            m_my_library_select_all.setText("全选");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (m_my_library_search_input_area.getVisibility() == View.VISIBLE) {
            // The database handle is taken lazily here, before any load below uses it.
            if (m_dbUtils == null) {
                m_dbUtils = M_AppContext.getDbUtils();
            }
            // Data is reloaded only when neither adapter is in selection mode. Reloading during
            // selection would discard what the user has picked.
            if (m_adapter == null || !m_adapter.isM_selected_mode()) {
                if (m_listAdapter == null || !m_listAdapter.isM_selected_mode()) {
                    m_loadLocalDataAndSearch();
                }
            }
        } else {
            if (m_dbUtils == null) {
                m_dbUtils = M_AppContext.getDbUtils();
            }
            M_AppContext.getM_user();
            if (m_adapter == null || !m_adapter.isM_selected_mode()) {
                if (m_listAdapter == null || !m_listAdapter.isM_selected_mode()) {
                    SharedPreferences settings = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE);
                    if (!M_AppContext.isDefaultUser()) {
                        settings.getBoolean("READER_CHECK_MY_LIB_IMPORT_DEFAULT_DATA" + M_AppContext.getM_user().getUsername(), false);
                    }
                }
            }
        }

        // 重新读取本地文档
        m_reload();
        m_loadReadingLogFromLocal(); // 加载阅读记录

        // A cancelled java.util.Timer cannot take new tasks, so the old one is cancelled and a
        // fresh Timer is created before timerTask() schedules work again. Without this, each
        // resume would add another running timer.
        if (m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = new Timer();
        m_isTimerRunning = true;
        timerTask();
    }
}
