/*
 * Binds documents into import rows, each showing a format icon, title and page count, plus an
 * import icon whose click adds the document to the user's collection. convert finds the row's
 * views, fills them and passes the import icon to m_setCollectBtn. m_setCollectBtn either shows
 * the imported state or attaches the click handler. For the default user, the handler first counts
 * stored collections that have a server id via m_getOnLineLibs and stops at 10. For other users it
 * asks the server first and runs the local import only on success. Both paths set result code 2 on
 * the hosting activity, so the context must be an M_BaseActivity.
 */
package com.bravizo.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocImportToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_AddLibFromDoc88RVAdapter extends BaseQuickAdapter<M_Doc,BaseViewHolder>{

    /**
     * Used for icons, dialogs and results; the click paths cast it to Activity and M_BaseActivity,
     * so it must be one.
     */
    private Context m_ctx;
    /**
     * Passed through to each M_OnDocImportToLibClickListener; the 10-item cap reads the database
     * instead of this list.
     */
    private List<M_Lib> m_libs;

    public M_AddLibFromDoc88RVAdapter(Context m_ctx, List<M_Doc> docs,List<M_Lib> libs){
        super(R.layout.list_doc_import_item,docs);
        this.m_ctx = m_ctx;
        this.m_libs = libs;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final M_Doc m_doc) {
        View convertView = baseViewHolder.getConvertView();
        // A fresh holder is built on every bind, so each view is looked up again every time;
        // nothing is cached in a tag.
        final ViewHolder holder = new ViewHolder();
        holder.m_list_doc_import_ite_image = (ImageView) convertView.findViewById(R.id.list_doc_import_ite_image);
        holder.m_list_doc_import_ite_title = (TextView) convertView.findViewById(R.id.list_doc_import_ite_title);
        holder.m_list_doc_import_ite_page = (TextView) convertView.findViewById(R.id.list_doc_import_ite_page);
        holder.m_list_doc_import_ite_check_box = (ImageView) convertView.findViewById(R.id.list_doc_import_ite_check_box);
        holder.m_list_doc_import_ite_import_btn = (LinearLayout) convertView.findViewById(R.id.list_doc_import_ite_import_btn);
        holder.m_list_doc_import_ite_import_btn_text = (ImageView) convertView.findViewById(R.id.list_doc_import_ite_import_btn_text);

        // A three-column grid picks the square icon; any other column count uses the rectangular
        // one.
        if (M_AppContext.m_document_grid_column == 3) {
            M_FormatIconUtil.m_setFormatIconSquareM(m_ctx, holder.m_list_doc_import_ite_image, m_doc.getDocformat());
        } else {
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, holder.m_list_doc_import_ite_image, m_doc.getDocformat());
        }
        holder.m_list_doc_import_ite_title.setText(m_doc.getTitle());
        // Shows a fixed label prefix followed by the page count.
        holder.m_list_doc_import_ite_page.setText("页数：" + m_doc.getPagecount());

        // In this list the import button is always shown and the check box is always hidden; the
        // import state is carried by the icon image.
        holder.m_list_doc_import_ite_import_btn.setVisibility(View.VISIBLE);
        holder.m_list_doc_import_ite_check_box.setVisibility(View.GONE);

        m_setCollectBtn(m_doc, holder.m_list_doc_import_ite_import_btn, holder.m_list_doc_import_ite_import_btn_text);
    }

    private void m_setCollectBtn(final M_Doc m_doc,final View m_btn,final ImageView m_btn_text){
        // A flag of 1 means the document is already imported, so the success icon shows and any
        // listener left from a previously bound document is dropped.
        if (m_doc.getM_is_added_to_lib() == 1) {
            m_btn_text.setImageResource(R.mipmap.icon_import_success);
            m_btn_text.setOnClickListener(null);
        } else {
            m_btn_text.setImageResource(R.mipmap.icon_import);
            // The click handler sits on the inner icon, not on the button layout passed as m_btn.
            m_btn_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Only the default user is capped. Collections stored for that username
                        // with a server id are counted, and at 10 or more a login prompt shows and
                        // the click ends.
                        if(M_AppContext.isDefaultUser()){
                            List<M_Lib> libs = M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username","=",M_AppContext.getM_user().getUsername()));
                            List<M_Lib> online_libs = m_getOnLineLibs(libs);
                            if(online_libs.size() >= 10){
                                M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder((Activity)m_ctx);
                                builder.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
                                builder.create().show();
                                return;
                            }
                        }
                    } catch (DbException e) {
                        // A database error is only logged; the cap check is skipped and the import
                        // continues below.
                        e.printStackTrace();
                    }
                    if(M_AppContext.isDefaultUser()){
                        // The default user imports locally at once: the listener runs with a null
                        // view, then the hosting activity's result is set to 2.
                        new M_OnDocImportToLibClickListener(m_doc,m_ctx,m_btn,m_btn_text,m_libs).onClick(null);
                        ((M_BaseActivity) m_ctx).setResult(2);
                    } else {
                        // Other users register the document with the server by its p_id first; the
                        // local import and result 2 follow only when the response's result field
                        // equals 1.
                        M_Doc88Api.m_folder_addDoc(m_doc.getP_id(), new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    if(obj.getInt("result")==1){
                                        new M_OnDocImportToLibClickListener(m_doc,m_ctx,m_btn,m_btn_text,m_libs).onClick(null);
                                        ((M_BaseActivity) m_ctx).setResult(2);
                                    }
                                } catch (JSONException e) {
                                    // An unparseable response or a missing result field is logged,
                                    // and nothing is imported.
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(Exception e, Request request) {
                                // A network failure is only logged; the icon keeps its import
                                // state, so the user can tap again.
                                e.printStackTrace();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 获取本地列表中所有的在线收藏
     */
    public List<M_Lib> m_getOnLineLibs(List<M_Lib> libs){
        // Keeps the libs whose p_id is non-null and non-empty; e.g. p_ids "51", "" and null give a
        // list of one. A null input yields an empty list, so the cap check sees 0.
        List<M_Lib> online_libs = new ArrayList<M_Lib>();
        if(libs != null){
            for(M_Lib lib:libs){
                if(lib.getM_p_id()!=null && lib.getM_p_id().length() > 0){
                    online_libs.add(lib);
                }
            }
        }
        return online_libs;
    }

    /**
     * Per-bind holder for the row's views; it is never stored as a tag.
     */
    class ViewHolder{
        ImageView m_list_doc_import_ite_image;
        TextView m_list_doc_import_ite_title;
        TextView m_list_doc_import_ite_page;
        ImageView m_list_doc_import_ite_check_box;
        LinearLayout m_list_doc_import_ite_import_btn;
        ImageView m_list_doc_import_ite_import_btn_text;
    }
}
