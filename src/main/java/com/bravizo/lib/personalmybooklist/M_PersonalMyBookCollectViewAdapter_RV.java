/*
 * Binds each collected booklist to a row of a BaseQuickAdapter list, showing title, owner nickname
 * and avatar, creation date and collect count, and wires three row buttons. Cancelling a
 * collection checks login, asks for confirmation and calls M_Doc88Api.m_delBookCollect; when the
 * server reports result 1, it asks the collected-booklist fragment to reload. Sharing first
 * downloads the booklist image to a cache file and shares with it, or with the app's default logo
 * if the download fails. Caching opens the batch download screen with the booklist's id, title,
 * code and password as intent extras.
 */
package com.bravizo.lib.personalmybooklist;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_BookListBatchDownloadActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_FaceUtil;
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

public class M_PersonalMyBookCollectViewAdapter_RV extends BaseQuickAdapter<M_Booklist, BaseViewHolder> {

    /**
     * Hosting activity, used as the context for dialogs, analytics, sharing and the batch download
     * intent; it is checked with isFinishing before the confirm dialog is shown.
     */
    M_BaseActivity m_ctx;

    /**
     * Holds the same list reference that is handed to the superclass.
     */
    List<M_Booklist> m_suggestBooklists = new ArrayList<M_Booklist>();

    public M_PersonalMyBookCollectViewAdapter_RV(M_BaseActivity m_ctx, List<M_Booklist> list) {
        super(R.layout.list_booklist_i_collected_item, list);
        this.m_ctx = m_ctx;
        this.m_suggestBooklists = list;
    }
    /**
     * Called once per bound row. The views are looked up again with findViewById on every call,
     * because a new ViewHolder is created each time and is not kept on the view.
     */
    protected void convert(BaseViewHolder helper, final M_Booklist m_book) {
        View view = helper.getConvertView();
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.m_book_ite_title = (TextView) view.findViewById(R.id.book_ite_title);
        viewHolder.m_book_ite_create_date = (TextView) view.findViewById(R.id.book_ite_create_date);
        viewHolder.m_book_ite_collect_count = (TextView) view.findViewById(R.id.book_ite_collect_count);
        viewHolder.m_book_ite_face = (ImageView) view.findViewById(R.id.book_ite_face);
        viewHolder.m_book_ite_face_text = (TextView) view.findViewById(R.id.book_ite_face_text);
        viewHolder.m_book_ite_nickname = (TextView) view.findViewById(R.id.book_ite_nickname);
        viewHolder.m_book_ite_cache_it = (TextView) view.findViewById(R.id.book_ite_cache_it);
        viewHolder.m_book_ite_cancel_collect = (TextView) view.findViewById(R.id.book_ite_cancel_collect);
        viewHolder.m_book_ite_share = (TextView) view.findViewById(R.id.book_ite_share);
        if(m_book.getM_image() != null){
            m_book.getM_image().length();
        }
        viewHolder.m_book_ite_title.setText(m_book.getM_title());
        viewHolder.m_book_ite_nickname.setText(m_book.getM_nickname());
        // 设置头像
        M_FaceUtil.m_setFace(m_ctx, m_book.getM_user_face(), m_book.getM_nickname(),m_book.getM_member_id(), viewHolder.m_book_ite_face, viewHolder.m_book_ite_face_text);

        // The pattern prints a four-digit year, a two-digit month and a two-digit day, each
        // followed by its Chinese unit character; a new formatter is built on every bind.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy年MM月dd日");
        viewHolder.m_book_ite_create_date.setText(formatter.format(m_book.getM_create_time()));
        // Puts the Chinese label for collect count and a full-width colon in front of the count.
        viewHolder.m_book_ite_collect_count.setText("收藏：" + m_book.getM_collect_count());

        viewHolder.m_book_ite_cancel_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the login check, so clicks by users who are
                // not logged in are counted too.
                MobclickAgent.onEvent(m_ctx, "personal_my_booklist_collected_cancel_click");
                // A default user, who is not logged in, only gets a prompt to log in, and no
                // request is made.
                if(M_AppContext.isDefaultUser()){
                    M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(m_ctx);
                    builder.setMessage("您尚未登录\n登录后，可以取消收藏该文辑");
                    builder.create().show();
                }else{
                    M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(m_ctx);
                    builder.setTitle("提示")
                            .setMessage("确定取消收藏此文辑？")
                            .setPositiveButton("取消收藏", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    // The request runs asynchronously, and the dialog is dismissed
                                    // right after the request starts, without waiting for the
                                    // reply.
                                    M_Doc88Api.m_delBookCollect(m_book.getM_book_id(), new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String str) {
                                            try {
                                                JSONObject jb = new JSONObject(str);
                                                // Any server msg is shown as a toast whether the
                                                // removal worked or not.
                                                if (jb.has("msg")) {
                                                    M_Toast.showToast(m_ctx, jb.getString("msg"), Toast.LENGTH_SHORT);
                                                }
                                                // Only result 1 counts as success; any other value,
                                                // or a missing result key, leaves the list as it is.
                                                if (jb.has("result") && jb.getInt("result") == 1) {
                                                    // Refreshes through the fragment's shared instance
                                                    // rather than by editing this adapter's data, so the
                                                    // row disappears only after the fragment reloads.
                                                    M_PersonalMyBooklistCollectedFragment_VP.getInstance().m_reloadBooklist();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, Request request) {
                                            e.printStackTrace();
                                        }
                                    });
                                    di.dismiss();
                                }
                            }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    di.dismiss();
                                }
                            });
                    // Showing a dialog on a finishing activity can throw a window token error, so
                    // the confirmation is skipped in that case.
                    if (!m_ctx.isFinishing()) {
                        builder.create().show();
                    }
                }
            }
        });
        viewHolder.m_book_ite_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "personal_my_booklist_collected_share_click");
                // Every share writes to the same share_booklist_image.png in the doc88/cache
                // folder under the app save path, so each download replaces the last one.
                M_AppContext.getOkHttpUtils().download(m_book.getM_image(), M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator, "share_booklist_image.png", new M_RequestCallBack<File>() {
                    @Override
                    public void onSuccess(File response) {
                        // The share link is m_booklistUrl followed by the booklist id and .html;
                        // the same link is used on the success and failure paths.
                        M_ShareUitls.m_share(m_book.getM_title() , m_book.getM_description(), new UMImage(m_ctx, response), M_AppContext.m_booklistUrl +  m_book.getM_book_id() + ".html", m_ctx);
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // A failed download still shares, falling back to the bundled default logo
                        // as the image.
                        M_ShareUitls.m_share(m_book.getM_title() , m_book.getM_description(), new UMImage(m_ctx, R.mipmap.icon_default_logo), M_AppContext.m_booklistUrl +  m_book.getM_book_id() + ".html", m_ctx);
                    }
                });
            }
        });
        viewHolder.m_book_ite_cache_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "personal_my_booklist_collected_cache_click");
                Intent intent = new Intent(m_ctx, M_BookListBatchDownloadActivity.class);
                // The batch download screen receives these values under the keys book_id,
                // book_title, book_code and book_list_password.
                intent.putExtra("book_id", m_book.getM_book_id());
                intent.putExtra("book_title", m_book.getM_title());
                intent.putExtra("book_code", m_book.getM_book_code());
                intent.putExtra("book_list_password", m_book.getM_password());
                m_ctx.startActivity(intent);
            }
        });
    }

    /**
     * Plain holder for one row's views, filled anew by convert on each bind.
     */
    class ViewHolder{
        public TextView m_book_ite_title;
        public TextView m_book_ite_create_date;
        public TextView m_book_ite_collect_count;
        public ImageView m_book_ite_face;
        public TextView m_book_ite_face_text;
        public TextView m_book_ite_nickname;
        public TextView m_book_ite_cache_it;
        public TextView m_book_ite_cancel_collect;
        public TextView m_book_ite_share;
    }

}
