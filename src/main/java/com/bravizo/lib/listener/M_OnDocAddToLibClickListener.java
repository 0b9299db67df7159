/*
 * Adds a document to the user's library on click. The default user is limited to 10 items, and
 * documents already in the library are skipped. Otherwise a new library entry is saved along with
 * a separate document record, which replaces any older record for the same document id. New
 * entries are appended to the list kept from the constructor, and the document is flagged as
 * added. The updateNow flag decides whether the login dialog and the success toast appear.
 */
package com.bravizo.lib.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_LibLoadHelper;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class M_OnDocAddToLibClickListener implements View.OnClickListener {
    private M_Doc m_doc;
    private Context m_ctx;
    private List<M_Lib> m_libs;
    private View m_btn;
    private ImageView m_btn_image;
    /**
     * When false, onClick works silently, with no login dialog at the limit and no success toast.
     */
    private boolean m_updateNow = true;

    public M_OnDocAddToLibClickListener(M_Doc mDoc, Context mCtx) {
        m_doc = mDoc;
        m_ctx = mCtx;
        // The field is still null inside a constructor, so this always creates an empty list.
        if(m_libs == null){
            m_libs = new ArrayList<M_Lib>();
        }
    }

    public M_OnDocAddToLibClickListener(M_Doc mDoc, Context mCtx, View btn, ImageView btn_image, List<M_Lib> libs) {
        m_doc = mDoc;
        m_ctx = mCtx;
        m_btn = btn;
        m_btn_image = btn_image;
        // The caller's list object is kept, not copied, so entries added on click show up in the
        // caller's list.
        m_libs = libs;
        if(m_libs == null){
            m_libs = new ArrayList<M_Lib>();
        }
    }

    public M_OnDocAddToLibClickListener(M_Doc mDoc,M_MuPDFActivity mCtx, boolean updateNow) {
        m_doc = mDoc;
        m_ctx = mCtx;
        if(m_libs == null){
            m_libs = new ArrayList<M_Lib>();
        }
        m_updateNow = updateNow;
    }

    @Override
    public void onClick(View v) {
        try {
            // The limit counts only library entries with a non-empty document id: 10 such entries
            // block the next add, and entries without an id do not count.
            if(M_AppContext.isDefaultUser()){
                List<M_Lib> libs_db = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername()));
                List<M_Lib> libs = m_getOnLineLibs(libs_db);
                if(libs.size() >= 10){
                    // 未登录用户收藏数量已达上限，提醒登录
                    if(m_updateNow) {
                        // The dialog builder needs m_ctx to be an Activity, because it is cast.
                        M_ToLoginConfirmDialog.Builder ctd = new M_ToLoginConfirmDialog.Builder((Activity) m_ctx);
                        ctd.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
                        ctd.create().show();
                    }
                    // Returning here also skips marking the document as added.
                    return;
                }
            }
            // 判断要加进去的文档是否重复
            M_Lib lib_exist = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class)
                    .where("p_id", "=", m_doc.getP_id())
                    .and("username", "=", M_AppContext.getM_user().getUsername()));
            // Only a new document gets an entry; if one already exists for this id and user, the
            // code goes straight to flagging the document.
            if(lib_exist == null){
                // The sort value is one past the value from m_getLargestSort, so 4.0 gives 5.0.
                double m_sort = M_LibLoadHelper.m_getLargestSort() + 1;
                // 封装Lib
                M_Lib lib = new M_Lib();
                lib.setM_p_id(m_doc.getP_id());
                lib.setM_sort(m_sort);
                lib.setM_name(m_doc.getTitle());
                lib.setM_username(M_AppContext.getM_user().getUsername());
                lib.setM_create_date(new Date());
                lib.setM_type(M_Lib.TYPE_DOC);
                lib.setM_parent_id("0");
                // A prefixed random UUID serves as both the online id and the public id, so each
                // new entry gets a distinct id.
                lib.setM_online_id("doc88_" + UUID.randomUUID());
                lib.setM_public_id(lib.getM_online_id());
                lib.setM_member_id("0");

                // 保存到数据库
                M_AppContext.getDbUtils().save(lib);
                M_Lib tmp_lib = M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", m_doc.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));

                // Doc已存在, 同一个doc不能引用多次, 把原先的引用删掉
                M_DocLib old_docLib = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocLib.class)
                        .where("p_id", "=", m_doc.getP_id())
                        .and("username", "=", M_AppContext.getM_user().getUsername()));
                // The earlier record is deleted before the new one is saved, so the new record
                // replaces it for this id and user.
                if(old_docLib != null){
                    M_AppContext.getDbUtils().delete(old_docLib);
                }
                M_DocLib docLib = new M_DocLib();
                docLib.setTitle(m_doc.getTitle());
                docLib.setDocformat(m_doc.getDocformat());
                docLib.setDate(new Date());
                docLib.setP_code(m_doc.getP_code());
                docLib.setP_id(m_doc.getP_id());
                docLib.setImage(m_doc.getImage());
                docLib.setPagecount(m_doc.getPagecount());
                docLib.setUsername(M_AppContext.getM_user().getUsername());
                // 把doc保存到单独列表
                M_AppContext.getDbUtils().save(docLib);
                // The toast needs both a real view and updateNow, so calling onClick(null) adds
                // the document without a toast.
                if(v != null && m_updateNow) {
                    M_Toast.showToast(m_ctx, "导入成功", Toast.LENGTH_SHORT);
                }
                // The appended entry carries the document record just saved.
                lib.setM_doc(docLib);
                m_libs.add(lib);

            }
            // Set for new documents and for ones already present. It is skipped only when the
            // limit returns early or a database error is thrown.
            m_doc.setM_is_added_to_lib(1);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps entries whose document id is non-null and non-empty. A null input gives an empty list,
     * never null.
     */
    public List<M_Lib> m_getOnLineLibs(List<M_Lib> libs_db){
        List<M_Lib> libs = new ArrayList<M_Lib>();
        if(libs_db != null){
            for(M_Lib lib : libs_db){
                if(lib.getM_p_id() != null && lib.getM_p_id().length() > 0){
                    libs.add(lib);
                }
            }
        }
        return  libs;
    }
}
