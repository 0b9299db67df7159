/*
 * Handles taps on the library grid, and its behaviour depends on whether the adapter is in
 * selection mode. In selection mode a tap adds or removes the item in the caller's selected list,
 * then recolours the group button and redraws the grid. Otherwise a document opens in the reader
 * and, on a background task, gets a sort value above every stored one before moving to the front
 * of the shared list. Any other item type takes a screenshot of the window as a background and
 * opens the group info screen. The list of items and the selected list are the caller's own
 * objects, shared with this listener.
 */
package com.bravizo.lib.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MyLibGroupInfoActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_BitMapUtils;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.lidroid.xutils.exception.DbException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class M_OnLibItemClickListener implements AdapterView.OnItemClickListener {
    Activity m_ctx;
    List<M_Lib> m_libs;
    /**
     * The empty list assigned here is replaced in the constructor by the caller's list, so every
     * toggle below changes that list directly.
     */
    List<M_Lib> m_selected_libs = new ArrayList<>();
    M_MyLibraryDocGridViewAdapter m_adapter;
    /**
     * The group button; its text colour shows whether the current selection can be grouped.
     */
    TextView m_my_library_operation_bar_group;

    public M_OnLibItemClickListener(Activity ctx, M_MyLibraryDocGridViewAdapter adapter, List<M_Lib> libs, List<M_Lib> selected, TextView my_library_operation_bar_group) {
        m_ctx = ctx;
        m_adapter = adapter;
        m_libs = libs;
        m_selected_libs = selected;
        m_my_library_operation_bar_group = my_library_operation_bar_group;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if (m_adapter.isM_selected_mode()) {
            // A second tap on an already selected item removes it. Membership follows M_Lib
            // equality through contains and remove.
            if (m_selected_libs.contains(m_libs.get(position))) {
                m_selected_libs.remove(m_libs.get(position));
            } else {
                m_selected_libs.add(m_libs.get(position));
            }
            // The button turns white only when m_groupable allows grouping; otherwise it is gray.
            if (m_groupable()) {
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
            } else {
                m_my_library_operation_bar_group.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_99));
            }
            m_adapter.notifyDataSetChanged();
        } else {
            // Only TYPE_DOC opens the reader; every other type falls to the group branch below.
            if (m_libs.get(position).getM_type() == M_Lib.TYPE_DOC) {
                m_adapter.m_startReader(m_libs.get(position).getM_doc());
                //点击最近阅读 置顶
                final M_Lib lib = m_libs.get(position);
                new AsyncTask<String, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(String... params) {
                        try {
                            // One above the largest stored sort value, so for example 7.0 becomes
                            // 8.0 for this item.
                            double sort = M_LibLoadHelper.m_getLargestSort() + 1;
                            lib.setM_sort(sort);
                            M_AppContext.getDbUtils().update(lib);
                            return 1;
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // A null result marks a failed database update, and onPostExecute then
                        // leaves the list order untouched.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result == null) {
                            return;
                        }
                        // Runs on the UI thread after a successful update and moves the item to
                        // index 0.
                        m_libs.remove(lib);
                        m_libs.add(0, lib);
                        m_adapter.notifyDataSetChanged();
                    }
                }.execute();
            } else {
                // The previous screenshot is recycled and its reference cleared before the static
                // field is given a new one.
                if (M_MyLibGroupInfoActivity.m_bg_bitmap != null && M_MyLibGroupInfoActivity.m_bg_bitmap.get() != null) {
                    M_MyLibGroupInfoActivity.m_bg_bitmap.get().recycle();
                    M_MyLibGroupInfoActivity.m_bg_bitmap.clear();
                }
                M_MyLibGroupInfoActivity.m_bg_bitmap = new SoftReference<>(M_BitMapUtils.shotWindowToSmallBitmap(m_ctx));
                Intent intent = new Intent(m_ctx, M_MyLibGroupInfoActivity.class);
                intent.putExtra("parent_id", m_libs.get(position).getM_online_id());
                intent.putExtra("public_id", m_libs.get(position).getM_public_id());
                // Request code 720 identifies this launch when the result returns to m_ctx.
                m_ctx.startActivityForResult(intent, 720);
                m_ctx.overridePendingTransition(R.anim.fade_move_in, R.anim.stay);
            }
        }
    }

    //是否能分组
    public boolean m_groupable() {
        // Grouping needs at least one selected item and no TYPE_DIR among them. For example, two
        // documents give true, while a document plus a directory give false.
        boolean no_group = false;
        for (M_Lib lib : m_selected_libs) {
            if (lib.getM_type() == M_Lib.TYPE_DIR) {
                no_group = true;
            }
        }
        if (no_group || m_selected_libs.size() == 0) {
            return false;
        } else {
            return true;
        }
    }
}
