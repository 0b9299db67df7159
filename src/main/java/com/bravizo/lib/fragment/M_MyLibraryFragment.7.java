package com.bravizo.lib.fragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MyLibGroupsActivity;
import com.bravizo.lib.adapter.M_MyLibraryDocGridViewAdapter;
import com.bravizo.lib.adapter.M_MyLibraryDocListViewAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmCheckDialog;
import com.bravizo.lib.listener.M_OnScrollListener;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_LibParser;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MyLibraryFragment extends M_BaseFragment implements M_OnScrollListener, M_MyLibraryDocGridViewAdapter.M_DocGridOperation {
    private  PullToRefreshView  m_my_lib_pull_to_refresh;

    DbUtils m_dbUtils;
    private ItemTouchHelper m_itemTouchHelper;
    private RecyclerView m_my_library_grid;
    public M_MyLibraryDocGridViewAdapter m_adapter;
    private M_MyLibraryDocGridViewAdapter m_recentDocAdapter;

    M_MyLibraryDocListViewAdapter m_listAdapter;

    private RelativeLayout  m_my_library_default_bar;
    private LinearLayout m_my_library_operation_bar;
    private LinearLayout m_my_library_botto_operation_bar;
    TextView m_my_library_select_all;
    private TextView m_my_library_selected_text;
    List<M_Lib> m_grid_libs = new ArrayList<>();
    /**
     * This starts as the same list object as m_grid_libs, not a copy, so changes made through
     * either name show in both until m_show_libs is pointed elsewhere.
     */
    List<M_Lib> m_show_libs = m_grid_libs;
    List<M_Lib> m_list_selected_libs = new ArrayList<>();
    List<M_Lib> m_selected_libs = new ArrayList<>();
    private RecyclerView m_my_library_list;
    boolean m_is_list_mode = false;
    long m_odl_click_time = -1;
    private LinearLayout m_main_bottom_bar;

    /**
     * 取消选中
     */
    public void m_edit_cancel(View v){
        // ignore repeated clicks within one second
        long now = System.currentTimeMillis();
        // The first call always passes because the time starts at -1. After that, calls within
        // 1000 ms of the last accepted one return at once. This includes the calls made from
        // m_delete.
        if(now-m_odl_click_time>1000||m_odl_click_time==-1){
            m_odl_click_time = now;
        }else{
            return;
        }
        if(m_my_library_grid.getVisibility()==View.VISIBLE){
            if(m_adapter!=null){
                m_adapter.setM_selected_mode(false);
                // m_recentDocAdapter is used without a null check here, so it must exist whenever
                // m_adapter does.
                m_recentDocAdapter.setM_delete_mode(false);
                m_recentDocAdapter.notifyDataSetChanged();
                m_adapter.enableDragItem(m_itemTouchHelper);
                m_adapter.notifyDataSetChanged();
                m_show_libs = m_grid_libs;
                m_setDocs();
                m_setListDocs();
            }
            // Replaces the grid's scroll listener. Pull-to-refresh is enabled only while the grid
            // cannot scroll further up, that is, when it is at the top.
            m_my_library_grid.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_grid.canScrollVertically(-1));
                    m_grid_scroll_do(recyclerView,dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            m_selected_libs.clear();
            m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
        }else{
            if(m_listAdapter != null){
                m_listAdapter.setM_selected_mode(false);
                m_show_libs = m_grid_libs;
                m_setDocs();
                m_setListDocs();
            }
            m_my_library_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    m_my_lib_pull_to_refresh.setEnabled(!m_my_library_list.canScrollVertically(-1));
                    m_list_scroll_do(recyclerView,dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
            m_list_selected_libs.clear();
            m_my_library_selected_text.setText("已选择"+ m_list_selected_libs.size()+"项");
        }
        m_my_library_select_all.setText("全选");
        m_bottom_bar_style_nothting_select();
        m_hide_operation_bar();
    }
    /**
     * Only hides the edit bars, and only when the bottom operation bar is showing. Selections are
     * not cleared here.
     */
    public void m_edit_cancel(){
        if(m_my_library_botto_operation_bar.getVisibility()==View.VISIBLE){
            m_bottom_bar_style_nothting_select();
            m_my_library_botto_operation_bar.setVisibility(View.GONE);
            m_my_library_operation_bar.setVisibility(View.GONE);
            m_main_bottom_bar.setVisibility(View.VISIBLE);
            m_my_library_default_bar.setVisibility(View.VISIBLE);
        }

    }

    public void m_select_all(View v){
        if(m_my_library_grid.getVisibility()==View.VISIBLE){
            if(m_adapter!=null){
                // Toggle rule: a selection as large as the whole library clears everything;
                // anything smaller selects every item whose type is not 2. With 5 items of which
                // one has type 2, only 4 get selected, so the sizes never match, the label stays
                // "全选" and each press selects the same 4 again.
                if(m_selected_libs.size() == m_grid_libs.size()){
                    m_selected_libs.clear();
                    m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
                    m_my_library_select_all.setText("全选");
                    m_bottom_bar_style_nothting_select();
                }else{
                    m_selected_libs.clear();
                    for(M_Lib lib : m_grid_libs){
                        if(lib.getM_type()!=2){
                            m_selected_libs.add(lib);
                        }
                    }
                    m_my_library_selected_text.setText("已选择"+m_selected_libs.size()+"项");
                    if(m_selected_libs.size() == m_grid_libs.size()){
                        m_my_library_select_all.setText("取消全选");
                    }else{
                        m_my_library_select_all.setText("全选");
                    }
                    // When nothing can be selected (empty library, or every item has type 2), the
                    // bottom bar style is left as it was.
                    if(m_selected_libs.size()>0){
                        if(m_groupable(m_selected_libs)){
                            m_bottom_bar_style_has_select();
                        }else{
                            m_bottom_bar_style_cannot_move();
                        }
                    }
                }
                m_adapter.notifyDataSetChanged();
            }
        }else{
            if(m_listAdapter!=null){
                // List mode also counts and selects from m_grid_libs, so both modes toggle against
                // the same full list.
                if(m_list_selected_libs.size() == m_grid_libs.size()){
                    m_list_selected_libs.clear();
                    m_my_library_selected_text.setText("已选择"+m_list_selected_libs.size()+"项");
                    m_my_library_select_all.setText("全选");
                    m_bottom_bar_style_nothting_select();
                }else{
                    m_list_selected_libs.clear();
                    for(M_Lib lib : m_grid_libs){
                        if(lib.getM_type()!=2){
                            m_list_selected_libs.add(lib);
                        }
                    }
                    m_my_library_selected_text.setText("已选择"+m_list_selected_libs.size()+"项");
                    if(m_list_selected_libs.size() == m_grid_libs.size()){
                        m_my_library_select_all.setText("取消全选");
                    }else{
                        m_my_library_select_all.setText("全选");
                    }
                    if(m_list_selected_libs.size()>0){
                        if(m_groupable(m_list_selected_libs)){
                            m_bottom_bar_style_has_select();
                        }else{
                            m_bottom_bar_style_cannot_move();
                        }
                    }
                }
                m_listAdapter.notifyDataSetChanged();
            }
        }
    }

    public void m_delete(View v){
        M_ConfirmCheckDialog.Builder builder = new M_ConfirmCheckDialog.Builder(getContext());
        builder.setTitle("提示")
                .setMessage("确定删除所选中的文件夹和文档吗？")
                .setCheckMessageText("同时删除文件夹中的文档")
                .setOnConfirmClickListener("删除", new M_ConfirmCheckDialog.M_OnConfirmClickListener() {
                    @Override
                    public void onClick(final Dialog dialog, final boolean checked) {
                        m_showWaiting();
                        List<M_Lib> libs;
                        if(m_my_library_grid.getVisibility()==View.VISIBLE){
                            libs = m_selected_libs;
                        }else{
                            libs = m_list_selected_libs;
                        }
                        // For signed-in users, local items are removed from the database straight
                        // away and online folders are removed through the server. A default user's
                        // items are only deleted locally.
                        if(!M_AppContext.isDefaultUser()){
                            final List<M_Lib> m_todelete_local_libs = M_LibParser.m_getLocalDocLibs(libs);
                            if(m_todelete_local_libs.size()>0){
                                m_deleteDetail(m_todelete_local_libs);
                            }
                            // Each online root is handled through an array of the list, one folder
                            // at a time.
                            for(M_Lib rootLib : M_LibParser.m_getOnlineDocLibs(libs).toArray(new M_Lib[0])){
                                // Entries under each online folder are gathered first. Depending
                                // on the checkbox, they are then deleted or moved back to the root
                                // ("0").
                                final List<M_Lib> alsoToDeleteLibs = M_LibLoadHelper.m_listBySort(rootLib,Double.MAX_VALUE,-1.0);
                                if(checked){
                                    m_deleteDetail(alsoToDeleteLibs);
                                }else{
                                    // keep the documents, move them back to the root
                                    for(M_Lib lib : alsoToDeleteLibs){
                                        lib.setM_parent_id("0");
                                        try {
                                            m_dbUtils.update(lib);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // The checkbox is sent as "1" to delete the folder contents or "0" to
                            // keep them.
                            M_Doc88Api.m_folder_delete(M_LibParser.m_getOnlineDocLibIds(libs), checked ? "1" : "0", new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String s) {
                                    M_ZLog.log(s);
                                    m_hideWaiting();
                                    m_selected_libs.clear();
                                    m_list_selected_libs.clear();
                                    m_edit_cancel(null);
                                    m_reload();
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    m_hideWaiting();
                                    m_selected_libs.clear();
                                    m_list_selected_libs.clear();
                                    m_edit_cancel(null);
                                    // On failure the list is reloaded only if local items were
                                    // already deleted, since the online folders were not changed.
                                    if(m_todelete_local_libs.size()>0) m_reload();
                                }
                            });
                        }else{
                            List<M_Lib> toDeleteLibs = new ArrayList<>();
                            toDeleteLibs.addAll(libs);
                            if(toDeleteLibs.size()>0){
                                m_deleteDetail(toDeleteLibs);
                                m_edit_cancel(null);
                                m_reload();
                            }
                        }
                        // The dialog closes right away; the server callbacks run after it is gone.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void m_deleteDetail(final List<M_Lib> libs){
        // Does nothing when the fragment is not available. The deletions run inside the getM_uds
        // callback.
        if(m_isNotAvailable()) return;
        M_AppContext.getM_uds(getActivity().getApplication(), uds -> {
            for(M_Lib lib : libs){
                try {
                    if(lib.getM_doc()!=null){
                        // The document record is matched by p_id and by the current user's name,
                        // so other accounts' records on the device are not touched.
                        M_DocLib dl = m_dbUtils.findFirst(Selector.from(M_DocLib.class).where("p_id", "=", Uri.decode(Uri.encode(lib.getM_doc().getP_id()))).and("username","=",M_AppContext.getM_user().getUsername()));
                        if(dl!=null){
                            M_AppContext.getDbUtils().delete(dl);
                        }
                    }
                    M_AppContext.getDbUtils().delete(lib);
                    Map<String,String> m_upload_lib_id_map = uds.getM_upload_lib_id_map();
                    if(m_upload_lib_id_map.size()>0){
                        // The upload map is keyed by file path; removing the entry drops the
                        // upload link for this item.
                        if(m_upload_lib_id_map.containsKey(lib.getM_file_path())){
                            m_upload_lib_id_map.remove(lib.getM_file_path());
                        }
                    }
                    // The upload record is matched by file path and the current user's name.
                    M_DocUpload dus = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocUpload.class).where("file_path","=",lib.getM_file_path()).and("username","=", M_AppContext.getM_user().getUsername()));
                    if(dus!=null){
                        M_AppContext.getDbUtils().delete(dus);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void m_on_group_click(View view){
        MobclickAgent.onEvent(getActivity(),"my_lib_edit_group_click");
        if(M_AppContext.isDefaultUser()){
            M_BaseUtil.m_show_login_alert(getActivity(),"您尚未登录\n登录后，可以添加分组");
            return;
        }
        Intent intent = new Intent(getActivity(), M_MyLibGroupsActivity.class);
        // In list mode, the shelf option is requested when any selected item has a non-empty
        // parent id. Grid mode never sends it.
        if (m_is_list_mode) {
            intent.putExtra("select_size",m_list_selected_libs.size());
            for (M_Lib lib:m_list_selected_libs) {
                if(lib.getM_parent_id()!=null&&!lib.getM_parent_id().equals("")){
                    intent.putExtra("is_shelf_visable",true);
                    break;
                }
            }
        }else{
            intent.putExtra("select_size",m_selected_libs.size());
        }
        // The request is started from the activity, so the result is delivered to the activity's
        // onActivityResult with code 719, not to this fragment.
        getActivity().startActivityForResult(intent,719);
        getActivity().overridePendingTransition(R.anim.fade_move_in,R.anim.stay);
    }

    public void m_groupNew(String name){
        // The selection here is chosen by m_is_list_mode, while m_delete and m_select_all choose
        // it by whether the grid is visible. The two must agree, or a different selection is acted
        // on.
        m_groupNew(name,!m_is_list_mode?m_selected_libs:m_list_selected_libs);
    }

    public void m_groupNew(String name,List<M_Lib> libs){
        if(!m_groupable(libs)) return;
        try {
            final String pids = M_LibParser.m_getOnlineDocLibIds(libs);
            final List<M_Lib> local_libs = M_LibParser.m_getLocalDocLibs(libs);
            m_showWaiting();
            M_Doc88Api.m_folder_addFolder(name, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    M_ZLog.log("addFolder:" + s);
                    try {
                        JSONObject obj = new JSONObject(s);
                        String id = M_JsonUtil.m_getString(obj,"id");
                        String public_folder_id = M_JsonUtil.m_getString(obj,"public_id");
                        // local documents take the public folder id on HD builds
                        String local_parent_id = id;
                        // The server move below still uses id; only the local parent id may be
                        // swapped for the public id.
                        if (M_AppContext.m_is_hd && public_folder_id != null && public_folder_id.length() > 0) {
                            local_parent_id = public_folder_id;
                        }
                        M_ZLog.log("move group id:" + id);
                        // "".equals(id) is evaluated first and is safe on null. The local updates
                        // below run only once a non-empty folder id has been returned.
                        if ("".equals(id) || id == null) {
                            M_Toast.showToast(getActivity(),"文件夹名称含有不正确的字符");
                            return;
                        }
                        if (local_libs.size() > 0) {
                            for (M_Lib lib : local_libs) {
                                // Local items without a file path are left in their current
                                // folder.
                                if (lib.getM_file_path() == null || lib.getM_file_path().length() <= 0)
                                    continue;
                                lib.setM_parent_id(local_parent_id);
                                try {
                                    m_dbUtils.update(lib);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        M_Doc88Api.m_folder_moveDoc(pids, id, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject o = new JSONObject(s);
                                    int res = M_JsonUtil.m_getInt(o,"result");
                                    // A result of 1 means the move was accepted. Any other value
                                    // shows the server message, but only while the fragment is
                                    // still attached.
                                    if(res == 1){
                                        m_reload();
                                    }else{
                                        if(isAdded()){
                                            JSONObject object = new JSONObject(s);
                                            m_toast(M_JsonUtil.m_getString(object,"msg"));
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                m_hideWaiting();
                            }

                            @Override
                            public void onFailure(Exception e, Request request) {
                                // The local items were already re-parented before this request, so
                                // the list is reloaded to show them even though the online move
                                // failed.
                                if (local_libs.size() > 0) m_reload();
                                m_hideWaiting();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_hideWaiting();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void m_group(String folderId,String public_folder_id){
        // Selected items are moved into the given folder with "0" as the parent id.
        m_group("0",folderId,public_folder_id,!m_is_list_mode?m_selected_libs:m_list_selected_libs);
    }

    public void m_group(String parentId,String folderId,List<M_Lib> libs){
        m_group(parentId,folderId,null,libs);
    }

    public void m_group(String parentId,String folderId,String public_folder_id,List<M_Lib> libs){
        if(!m_groupable(libs)) return;
        final String pids = M_LibParser.m_getOnlineDocLibIds(libs);
        final List<M_Lib> local_libs = M_LibParser.m_getLocalDocLibs(libs);
        m_showWaiting();
        String id = folderId;
        // Local items are re-parented in the database before the server call and are not reverted
        // if it fails. That is why onFailure still reloads when local items exist.
        if(local_libs.size()>0){
            if(M_AppContext.m_is_hd&&public_folder_id!=null&&public_folder_id.length()>0){
                id = public_folder_id;
            }
            for (M_Lib lib:local_libs) {
                if(lib.getM_file_path()==null||lib.getM_file_path().length()<=0) continue;
                lib.setM_parent_id(id);
                try {
                    m_dbUtils.update(lib);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        M_Doc88Api.m_folder_moveDoc(pids, folderId, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    M_ZLog.log("moveDoc:" + s);
                    JSONObject o = new JSONObject(s);
                    int res = M_JsonUtil.m_getInt(o,"result");
                    if(res == 1){
                        m_reload();
                    }else{
                        if(isAdded()){
                            JSONObject object = new JSONObject(s);
                            m_toast(M_JsonUtil.m_getString(object,"msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                m_hideWaiting();
            }

            @Override
            public void onFailure(Exception e, Request request) {
                if(local_libs.size()>0) m_reload();
                m_hideWaiting();
            }
        });
    }

    /**
     * Returns false for an empty list or when any item has type 1. For example, [type 0, type 1]
     * gives false, and [type 0, type 0] gives true. Callers use this both to pick the bottom bar
     * style and to refuse grouping.
     */
    public boolean m_groupable(List<M_Lib> libs){
        boolean groupable = true;
        for (M_Lib lib: libs){
            if(lib.getM_type()== 1) {
                groupable = false;
                break;
            }
        }
        return libs.size()==0?false:groupable;
    }
}
