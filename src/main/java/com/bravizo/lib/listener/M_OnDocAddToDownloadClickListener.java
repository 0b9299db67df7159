/*
 * On click, adds a document to the current user's download table, unless a row with the same code,
 * user and format already exists, in which case a toast says so. Either way, the listener then
 * holds the stored row, and getM_doc returns it.
 */
package com.bravizo.lib.listener;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.util.M_Toast;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class M_OnDocAddToDownloadClickListener implements View.OnClickListener {
    private M_DocDownload m_doc;
    private Context m_ctx;

    public M_OnDocAddToDownloadClickListener(M_DocDownload mDoc, Context mCtx) {
        m_doc = mDoc;
        m_ctx = mCtx;
    }

    @Override
    public void onClick(View v) {
        try {
            M_DocDownload m_down = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocDownload.class)
                    .where("p_code", "=",  m_doc.getP_code())
                    .and("username", "=", M_AppContext.getM_user().getUsername())
                    .and("docformat", "=", m_doc.getDocformat()));
            if(m_down == null){
                M_AppContext.getDbUtils().save(m_doc);
                // Re-reads with the same keys so that the listener holds the row as stored rather
                // than the object it was given.
                m_doc = M_AppContext.getDbUtils().findFirst(Selector.from(M_DocDownload.class)
                        .where("p_code", "=",  m_doc.getP_code())
                        .and("username", "=", M_AppContext.getM_user().getUsername())
                        .and("docformat", "=", m_doc.getDocformat()));
            }else{
                m_doc = m_down;
                M_Toast.showToast(m_ctx, "文档已加入下载列表", Toast.LENGTH_SHORT);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public M_DocDownload getM_doc(){
        return m_doc;
    }

}
