/*
 * Binds each of the user's own booklists to a row showing title, creation date and collect count,
 * and wires the row's share, more and publish actions. Share downloads the list's cover image and
 * falls back to a bundled logo if the download fails. The more action opens a popup whose delete
 * choice calls the server and whose edit choice starts the edit screen with request code 715,
 * which the hosting activity's result handler uses to reload. A successful delete removes the item
 * from the list held here and redraws, while a successful publish asks the created-lists fragment
 * singleton to reload. The context must be an M_BaseActivity, since the click handlers cast it.
 */
package com.bravizo.lib.personalmybooklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_EditBookListActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.popup.M_PersonalMyBooklistMorePopupWindow;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalMyBookCreateViewAdapter_RV extends BaseQuickAdapter<M_Booklist, BaseViewHolder> {
    /**
     * Used as the toast and dialog context and cast to M_BaseActivity or Activity by the click
     * handlers, so any other kind of Context fails with a ClassCastException on the first such
     * click.
     */
    Context m_ctx;
    /**
     * The same list reference handed to the base adapter in the constructor; a successful delete
     * removes items from it directly before redrawing.
     */
    List<M_Booklist> m_show_booklists;

    public M_PersonalMyBookCreateViewAdapter_RV(Context context, List<M_Booklist> m_show_booklists) {

        super(R.layout.list_booklist_i_created_item, m_show_booklists);
        new ArrayList<>();

        this.m_ctx =context;
        this.m_show_booklists=m_show_booklists;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Booklist item) {
        // Views are looked up on every bind through a fresh ViewHolder rather than cached on the
        // row, so the holder only groups the lookups for this call.
        View m_self = helper.convertView;
        ViewHolder m_hoder = new ViewHolder();
        m_hoder.m_book_ite_title=m_self.findViewById(R.id.book_ite_title);
        m_hoder.m_book_ite_create_date=m_self.findViewById(R.id.book_ite_create_date);
        m_hoder.m_book_ite_collect_count=m_self.findViewById(R.id.book_ite_collect_count);
        m_hoder.m_book_ite_cache_it=m_self.findViewById(R.id.book_ite_cache_it);
        m_hoder.m_book_ite_cancel_collect=m_self.findViewById(R.id.book_ite_cancel_collect);
        m_hoder.m_book_ite_publish=m_self.findViewById(R.id.book_ite_publish);
        m_hoder.m_book_ite_share=m_self.findViewById(R.id.book_ite_share);
        m_hoder.m_book_ite_more=m_self.findViewById(R.id.book_ite_more);
        if (item.getM_image()!=null)
            if(item.getM_image().length()>0){
            }
        m_hoder.m_book_ite_title.setText(item.getM_title());
        // The pattern prints year, month and day each followed by its Chinese unit character, with
        // month and day zero-padded to two digits.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        m_hoder.m_book_ite_create_date.setText(simpleDateFormat.format(item.getM_create_time()));
        // Example: a collect count of 12 renders as 收藏：12.
        m_hoder.m_book_ite_collect_count.setText("收藏："+item.getM_collect_count());
        m_hoder.m_book_ite_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx,"personal_my_booklist_created_share_click");
                // The cover is saved under the app save path's cache folder with one fixed file
                // name; success shares that file, failure shares the default logo, and both share
                // the same link made of the booklist URL base, the book id and ".html", so id 42
                // gives the base followed by 42.html.
                M_AppContext.getOkHttpUtils().download(item.getM_image(), M_AppContext.getSavePath()+ File.separator+"doc88"+File.separator+"cache"+File.separator, "share_booklist_image.png", new M_RequestCallBack<File>() {
                    @Override
                    public void onSuccess(File o) {
                        M_ShareUitls.m_share(item.getM_title(),item.getM_description(),new UMImage(m_ctx,o),M_AppContext.m_booklistUrl+item.getM_book_id()+".html",(M_BaseActivity)m_ctx);
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        M_ShareUitls.m_share(item.getM_title(),item.getM_description(),new UMImage(m_ctx,R.mipmap.icon_default_logo),M_AppContext.m_booklistUrl+item.getM_book_id()+".html",(M_BaseActivity)m_ctx);
                    }
                });
            }
        });
        m_hoder.m_book_ite_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built anew on each click; its hide listener removes the activity's
                // hide view, which is shown just before the popup appears at the bottom centre of
                // the content view.
                M_PersonalMyBooklistMorePopupWindow morePopupWindow = new M_PersonalMyBooklistMorePopupWindow((M_BaseActivity)m_ctx);
                morePopupWindow.setM_onHideClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((M_BaseActivity)m_ctx).m_removeHideView();
                    }
                });
                morePopupWindow.setM_onDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Guests only see a login prompt; the delete request is sent only for a
                        // signed-in user who confirms in the dialog.
                        if(M_AppContext.isDefaultUser()){
                            M_ToLoginConfirmDialog.Builder builder=new M_ToLoginConfirmDialog.Builder((Activity)m_ctx);
                            builder.setMessage("您尚未登录\n登录后，可以删除该文辑");
                            builder.create().show();
                        }else {
//                        删除文辑
                            M_ConfirmDialog.Builder builder  = new M_ConfirmDialog.Builder(m_ctx);
                            builder.setTitle("提示").setMessage("确定删除此文辑吗？").setPositiveButton("删除",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, int which) {
                                            MobclickAgent.onEvent(m_ctx,"personal_my_booklist_created_delete_click");
                                            // The request is asynchronous and the dialog is
                                            // dismissed right after it is sent, so the dialog
                                            // closes before the server answers.
                                            M_Doc88Api.m_deleteBookList(item.getM_book_id(), new M_RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(String o) {
                                                    try {
                                                        JSONObject jsonObject=new JSONObject(o);
                                                        // Both keys are checked independently, so a body
                                                        // carrying msg and message shows two toasts.
                                                        if (jsonObject.has("msg"))
                                                            M_Toast.showToast(m_ctx,jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                                                        if (jsonObject.has("message"))
                                                            M_Toast.showToast(m_ctx,jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                                        // The row goes only when the body is valid JSON
                                                        // and its "result" field is 1.
                                                        if (M_JsonUtil.m_getInt(jsonObject,"result")==1){
                                                            m_show_booklists.remove(item);
                                                            // notifyDataSetChanged rebinds every visible row
                                                            // rather than animating the single removal.
                                                            notifyDataSetChanged();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Exception e, Request request) {
                                                    // On a network failure nothing is shown to the user
                                                    // and the row stays.
                                                    e.printStackTrace();

                                                }
                                            });
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                });
                morePopupWindow.setM_onEditClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edit screen receives the id, title, description and password as
                        // extras; the activity matches code 715 with result 2 to reload the
                        // created lists.
                        Intent _intent=new Intent(m_ctx,M_EditBookListActivity.class);
                        _intent.putExtra("book_id",item.getM_book_id());
                        _intent.putExtra("book_list_title",item.getM_title());
                        _intent.putExtra("book_list_description",item.getM_description());
                        _intent.putExtra("book_list_password", item.getM_password());
                        ((M_BaseActivity)m_ctx).startActivityForResult(_intent, 715);
                    }
                });
                ((M_BaseActivity)m_ctx).m_showHideView();
                morePopupWindow.showAtLocation((View) ((M_BaseActivity)m_ctx).findViewById(android.R.id.content), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);


            }
        });
        // Only lists with a non-null, non-empty password get the publish button; tapping it asks
        // the server to make the list public.
        if(item.getM_password()!=null&&item.getM_password().length()>0){
            m_hoder.m_book_ite_publish.setVisibility(View.VISIBLE);
            m_hoder.m_book_ite_publish.setText("公开");
            m_hoder.m_book_ite_publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
//                    将文辑发布
                    M_Doc88Api.m_publishBooklist(item.getM_book_id(), new M_RequestCallBack<String>() {
                        @Override
                        public void onSuccess(String o) {
                            try {
                                JSONObject jsonObject=new JSONObject(o);
                                // Only result 1 triggers a reload of the created lists through the
                                // fragment singleton, but the msg toast is shown for any parsed
                                // reply, so a refusal still shows the server's text.
                                if (M_JsonUtil.m_getInt(jsonObject,"result")==1){
                                    M_PersonalMyBooklistCreatedFragment_VP.getInstance().m_reloadBooklist();
                                }
                                M_Toast.showToast(m_ctx,M_JsonUtil.m_getString(jsonObject,"msg"), Toast.LENGTH_SHORT);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {
                            // A transport failure shows a fixed publish-failed toast instead of a
                            // server message.
                            M_Toast.showToast(m_ctx,"公开失败", Toast.LENGTH_SHORT);

                        }
                    });
                }
            });
        }else{
            // Rows are recycled, so without hiding it here a row for a list without a password
            // could keep the button an earlier item showed.
            m_hoder.m_book_ite_publish.setVisibility(View.GONE);
        }
    }
    /**
     * Groups the row views found in convert; a new instance is made for every bind and not kept
     * afterwards.
     */
    class ViewHolder {
        TextView m_book_ite_title ;
        TextView m_book_ite_create_date;
        TextView m_book_ite_collect_count;
        TextView m_book_ite_cache_it;
        TextView m_book_ite_cancel_collect;
        TextView m_book_ite_publish;
        TextView m_book_ite_share;
        View m_book_ite_more;
    }
}
