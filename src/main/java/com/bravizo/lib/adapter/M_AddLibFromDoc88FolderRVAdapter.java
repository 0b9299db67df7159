/*
 * Lists remote folders (M_Folder) with the name, the doc count and the creation date. Tapping a
 * row opens M_AddLibFromFolderActivity for result 717 and passes the folder's name, id and count.
 * The import button fetches the folder's docs with M_Doc88Api.m_getFolderDoc and parses them.
 * m_importAll then stores an M_Lib and an M_DocLib for each doc the current user does not yet
 * have, records the new entries with M_ShelfRecordUtilOld, and calls m_groupNew. m_groupNew moves
 * those entries under a new TYPE_DIR M_Lib named after the folder. Every database lookup is keyed
 * by p_id, or online_id, together with the current user's username.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_AddLibFromFolderActivity;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Folder;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.parser.M_DocJsonParser;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_ShelfRecordUtilOld;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;

public class M_AddLibFromDoc88FolderRVAdapter  extends BaseQuickAdapter<M_Folder, BaseViewHolder> {
    private Context m_ctx;
    private List<M_Folder> m_folders;
    private List<M_Lib> m_libs;

    public M_AddLibFromDoc88FolderRVAdapter(Context ctx, List<M_Folder> folders, List<M_Lib> libs) {
        super(R.layout.list_add_lib_fro_doc88_folder_item, folders);
        this.m_ctx = ctx;
        this.m_folders = folders;
        this.m_libs = libs;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Folder item) {
        // Views are looked up again on each bind from the recycled row view.
        View view = helper.getConvertView();

        final ViewHolder m_holder = new ViewHolder();
        m_holder.m_folder_list_ite_image = (ImageView) view.findViewById(R.id.folder_list_ite_image);
        m_holder.m_folder_list_ite_title = (TextView) view.findViewById(R.id.folder_list_ite_title);
        m_holder.m_folder_list_ite_count = (TextView) view.findViewById(R.id.folder_list_ite_count);
        m_holder.m_folder_list_ite_upload_date = (TextView) view.findViewById(R.id.folder_list_ite_upload_date);
        m_holder.m_folder_list_ite_collect_btn = (LinearLayout) view.findViewById(R.id.folder_list_ite_collect_btn);
        m_holder.m_folder_list_ite_collect_btn_text = (ImageView) view.findViewById(R.id.folder_list_ite_collect_btn_text);

        final M_Folder folder = item;
        // The row image is always the same bundled drawable, loaded through Picasso.
        Picasso.with(m_ctx).load(R.mipmap.icon_book).into(m_holder.m_folder_list_ite_image);

        m_holder.m_folder_list_ite_title.setText(folder.getM_mf_name());
        // The label reads "Doc count:" followed by the folder's doc count.
        m_holder.m_folder_list_ite_count.setText("文档量：" + folder.getM_doc_num());
        m_holder.m_folder_list_ite_upload_date.setVisibility(View.VISIBLE);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // mf_time holds seconds since the epoch as a string, so it is multiplied by 1000 to get
        // milliseconds: "86400" becomes 86,400,000 ms, one day after the epoch. A non-numeric
        // value makes parseLong throw. The format uses the device's default time zone.
        m_holder.m_folder_list_ite_upload_date.setText("创建日期：" + simpleDateFormat.format(new Date(Long.parseLong(folder.getM_mf_time()) * 1000)));

        m_setCollectBtn(folder, m_holder.m_folder_list_ite_collect_btn, m_holder.m_folder_list_ite_collect_btn_text);

        // Rebound on every bind, so a recycled row opens the folder it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(m_ctx, M_AddLibFromFolderActivity.class);
                intent.putExtra("mf_name", folder.getM_mf_name());
                intent.putExtra("mf_id", folder.getM_mf_id());
                intent.putExtra("doc_num", folder.getM_doc_num());
                ((M_BaseActivity) m_ctx).startActivityForResult(intent, 717);
            }
        });


    }

    /**
     * Replaces the list held in m_folders.
     */
    public void m_setFolders(List<M_Folder> folders) {

        this.m_folders = folders;
    }

    /**
     * Used by convert and again by both failure paths below, to rebuild the button state from
     * scratch. A folder with 999 docs gets the button; one with 1000 does not.
     */
    private void m_setCollectBtn(M_Folder m_folder, View m_btn, ImageView m_btn_text) {

        if (m_folder.getM_doc_num() >= 1000) {
            //文件夹的文档数量大于等于1000，不能加入我的文库
            m_btn_text.setVisibility(View.GONE);
            // Clearing the listener matters on recycled rows, where the view may still carry a
            // handler from an importable folder.
            m_btn.setOnClickListener(null);

        } else {
            m_btn_text.setVisibility(View.VISIBLE);
            m_btn_text.setImageResource(R.mipmap.icon_import);
            m_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The waiting icon is shown and the listener dropped before the request, so
                    // repeated taps cannot start a second import. A failed request or an
                    // unparsable response restores the import button.
                    m_btn_text.setImageResource(R.mipmap.icon_lib_download_waiting);
                    m_btn.setOnClickListener(null);

                    // Fetches the folder's doc list; the outcome only reaches this row through the
                    // callback below.
                    M_Doc88Api.m_getFolderDoc(m_folder.getM_mf_id(), new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String responseInfo) {
                            try {
                                // On success the button keeps no listener, so this row cannot
                                // import again until it is rebound. At that point m_setCollectBtn
                                // shows the import icon again.
                                if (m_importAll(M_DocJsonParser.m_getMyDocList(responseInfo), m_folder) == true) {
                                    //导入成功
                                    m_btn_text.setImageResource(R.mipmap.icon_import_success);

                                } else {
                                    // m_importAll returns false only for an empty doc list, and it
                                    // has already shown a toast in that case.
                                    m_btn_text.setImageResource(R.mipmap.icon_import);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure re-runs m_setCollectBtn, restoring the import
                                // icon and its listener.
                                m_setCollectBtn(m_folder, m_btn, m_btn_text);
                            }
                        }

                        @Override
                        public void onFailure(Exception error, Request msg) {
                            m_setCollectBtn(m_folder, m_btn, m_btn_text);

                        }
                    });

                }
            });

        }

    }

    /**
     * Returns false only when docs is empty; any other input returns true, even if some database
     * calls fail. Docs the user already has an M_Lib for are skipped and left out of libs, so only
     * new entries are grouped. For example, with three docs of which one is already stored, libs
     * ends with two entries.
     */
    public boolean m_importAll(List<M_Doc> docs, M_Folder m_folder) {
        List<M_Lib> libs = new ArrayList<>();
        // The toast reads "Folder cannot be empty".
        if (docs.size() == 0) {
            M_Toast.showToast(m_ctx, "文件夹不能为空", Toast.LENGTH_SHORT);
            return false;
        } else {
            for (M_Doc doc : docs) {
                try {
                    // An existing M_Lib for this p_id and user means the doc is already in the
                    // library, and nothing is written for it.
                    M_Lib lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                    if (lib == null) {
                        // m_getLargestSort is called again for each doc, after the previous doc's
                        // entry has been saved. Adding 1 places the new entry after the current
                        // largest sort value.
                        double m_sort = M_LibLoadHelper.m_getLargestSort();
                        m_sort++;

                        M_Lib m_lib = new M_Lib();
                        m_lib.setM_p_id(doc.getP_id());
                        m_lib.setM_sort(m_sort);
                        m_lib.setM_name(doc.getTitle());
                        m_lib.setM_username(M_AppContext.getM_user().getUsername());
                        m_lib.setM_create_date(new Date());
                        m_lib.setM_type(M_Lib.TYPE_DOC);//文档
                        m_lib.setM_parent_id("0");

                        // Online id and public id share one value: a fixed prefix followed by a
                        // random UUID.
                        UUID s1 = UUID.randomUUID();
                        String online_id = "doc88_" + s1;

                        m_lib.setM_online_id(online_id);
                        m_lib.setM_public_id(online_id);
                        m_lib.setM_member_id("0");
                        M_AppContext.getDbUtils().save(m_lib);

                        // The entry is read back after saving, so libs holds the row as loaded
                        // from the database rather than the object built above.
                        M_Lib m_lib2 = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                        if (m_lib2 != null) {
                            libs.add(m_lib2);
                        }

                        // An M_DocLib that already exists for this p_id and user is reused; one is
                        // created only when missing.
                        M_DocLib docLib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class).where("p_id", "=", doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                        if (docLib == null) {
                            M_DocLib newDocLib = new M_DocLib();
                            newDocLib.setTitle(doc.getTitle());
                            newDocLib.setDocformat(doc.getDocformat());
                            newDocLib.setDate(new Date());
                            newDocLib.setP_code(doc.getP_code());
                            newDocLib.setPagecount(doc.getPagecount());
                            newDocLib.setImage(doc.getImage());
                            newDocLib.setP_id(doc.getP_id());
                            newDocLib.setUsername(M_AppContext.getM_user().getUsername());

                            M_AppContext.getDbUtils().save(newDocLib);
                        }

                    }

                    ((M_BaseActivity) m_ctx).setResult(2);
                } catch (DbException e) {
                    // A DbException is printed, and the loop carries on with the next doc.
                    e.printStackTrace();
                }
            }

//            building tree 建立关系树
            M_ShelfRecordUtilOld.m_recordAdd(libs, false);

//            组

            m_groupNew(m_folder.getM_mf_name(), libs);
            // The toast reads "Please check in My Library". It appears whenever the list was not
            // empty, even if no new entries were created.
            M_Toast.showToast(m_ctx, "请到我的文库查看", Toast.LENGTH_SHORT);
            return true;
        }
    }

    /**
     * Works only when m_groupable accepts the list. It builds one TYPE_DIR entry, points each
     * entry at it and updates each entry, then saves the group and reads back its id. It then
     * clears the caller's list, and records the group followed by the move of the entries into it.
     * A DbException stops the remaining steps; updates already written stay in place.
     */
    public void m_groupNew(String m_folder_name, List<M_Lib> m_libs) {
        if (m_groupable(m_libs) == true) {
            try {
                // The group takes the next sort value after the entries m_importAll has just
                // saved.
                double m_sort = M_LibLoadHelper.m_getLargestSort();
                m_sort++;
                List<M_Lib> m_lib_with_group = new ArrayList<M_Lib>();
                M_Lib lib_group = new M_Lib();//分组
                lib_group.setM_sort(m_sort);
                lib_group.setM_name(m_folder_name);//文件夹的名称
                lib_group.setM_username(M_AppContext.getM_user().getUsername());
                lib_group.setM_create_date(new Date());
                lib_group.setM_type(M_Lib.TYPE_DIR);//文件夹
                lib_group.setM_parent_id("0");
                UUID s1 = UUID.randomUUID();
                String online_id = "doc88_" + s1;
                lib_group.setM_online_id(online_id);
                lib_group.setM_public_id(online_id);
                lib_group.setM_member_id("0");
                lib_group.setM_docs(new ArrayList<M_Lib>());

                for (M_Lib m_lib_temp : m_libs) {
                    // The parent id is derived from lib_group before the group has been saved.
                    m_lib_temp.setM_parent_id(M_LibLoadHelper.m_getParentId(lib_group));
                    lib_group.getM_docs().add(m_lib_temp);
                    M_AppContext.getDbUtils().update(m_lib_temp);
                    if (m_lib_temp != null) {
                        m_lib_with_group.add(m_lib_temp);
                    }
                }
                M_AppContext.getDbUtils().save(lib_group);
                // The id is read back by username and this call's fresh online_id. The UUID makes
                // that id distinct from the ids of other groups created here.
                lib_group.setId(((M_Lib) M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("username", "=", lib_group.getM_username()).and("online_id", "=", lib_group.getM_online_id()))).getId());

                // This clears the caller's list, which is libs in m_importAll. m_lib_with_group
                // keeps its own copy of the entries for the move record.
                m_libs.clear();

                //建立树
                M_ShelfRecordUtilOld.m_recordAdd(lib_group);
                M_ShelfRecordUtilOld.m_recordMoveInto(m_lib_with_group, lib_group);

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测是否可以分组
     *
     * @return 分组的条件是什么？文库列表中没有文件夹，有文档
     */
    public boolean m_groupable(List<M_Lib> m_libs) {
        // Any TYPE_DIR entry rules grouping out, and so does an empty list. For example, [doc,
        // doc] gives true, while [doc, dir] and [] give false.
        for (M_Lib m_lib : m_libs) {
            if (m_lib.getM_type() == M_Lib.TYPE_DIR) {
                //引入的列表中存在文件夹的情况下，不能进行分组
                return false;
            }
        }
        if (m_libs.size() == 0) {
            return false;
        }
        return true;
    }

    class ViewHolder {
        ImageView m_folder_list_ite_image;
        TextView m_folder_list_ite_title;
        TextView m_folder_list_ite_count;
        TextView m_folder_list_ite_upload_date;
        LinearLayout m_folder_list_ite_collect_btn;
        ImageView m_folder_list_ite_collect_btn_text;
    }

}
