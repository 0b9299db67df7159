/*
 * Binds each document of a private-document list to a row and, in choose mode, keeps a
 * caller-owned selection list and the hosting activity's select-all and delete bar in step with
 * it. Outside choose mode a tap opens the document through M_OnDocClickListener, and a long press
 * opens a menu built per row from the document's share flag and check state. Menu actions call
 * M_Doc88Api asynchronously; on success they change the document, the backing list and the row's
 * menu list, and pass the document and list type to the M_PersonalMyDocPrivateFragment singleton.
 * The cover-mode flag is read from shared preferences when the adapter is built and again on each
 * initCoverMode call.
 */
package com.bravizo.lib.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_PersonalMyDocActivity;
import com.bravizo.lib.activity.M_PersonalMyDocToShareActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_MenuDialog;
import com.bravizo.lib.dialog.M_PrivateShareDialog;
import com.bravizo.lib.fragment.M_PersonalMyDocPrivateFragment;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_PersonalMyDocPrivateListAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {

    /**
     * Used for views, dialogs, preferences and toasts, and cast to M_PersonalMyDocActivity in
     * choose mode and to M_BaseActivity for the public action, so it must be an instance of those
     * activity classes when those paths run.
     */
    Context m_ctx;

    /**
     * Read only inside convert, so a change through the setter shows once rows are bound again.
     */
    private boolean m_is_choose_mode = false;

    /**
     * The same list handed to the base adapter, so removing a document here drops its row at the
     * next refresh, and its size is compared with the selection to pick the select-all label.
     */
    private List<M_Doc> m_docs;

    /**
     * Owned by the caller and held by reference; rows add or remove documents, and contains/remove
     * rely on M_Doc equality, so the caller sees every toggle without a callback.
     */
    private List<M_Doc> m_selected_docs;

    /**
     * Passed to the fragment on each change; value 3 drops a document from this list once it is
     * shared, value 2 drops it once sharing is cancelled.
     */
    private int m_private_type;

    /**
     * When true, rows always show the format icon instead of the document image.
     */
    private boolean m_cover_mode;

    public boolean isM_is_choose_mode() {
        return m_is_choose_mode;
    }

    public void setM_is_choose_mode(boolean m_is_choose_mode) {
        this.m_is_choose_mode = m_is_choose_mode;
    }

    /**
     * The layout id and docs go to BaseQuickAdapter, which renders those rows; the cover-mode
     * preference is read once here, before any row is bound.
     */
    public M_PersonalMyDocPrivateListAdapter(Context ctx, List<M_Doc> docs, List<M_Doc> selected_docs, int private_type) {
        super(R.layout.list_personal_my_doc_ite_21, docs);
        m_ctx = ctx;
        m_docs = docs;
        m_selected_docs = selected_docs;
        m_private_type = private_type;
        initCoverMode();
    }

    /**
     * Runs for every bound row; it looks the views up afresh, sets the click behaviour for the
     * current mode, picks image or icon, fills the text, and attaches a long-press menu whose item
     * list is local to this binding and captured by the listeners below.
     */
    @Override
    protected void convert(BaseViewHolder helper, M_Doc item) {
        final M_Doc m_doc = item;
        final List<String> m_dialog_show_items = new ArrayList<>();

        View v = helper.getConvertView();
        ViewHolder holder;
        holder = new ViewHolder();
        holder.m_list_personal_mydoc_ite_check = (ImageView) v.findViewById(R.id.list_personal_mydoc_ite_check);
        holder.m_list_personal_mydoc_ite_image = (ImageView) v.findViewById(R.id.list_personal_mydoc_ite_image);
        holder.m_list_personal_mydoc_ite_image_bg = (ImageView) v.findViewById(R.id.list_personal_mydoc_ite_image_bg);
        holder.m_list_personal_mydoc_ite_title = (TextView) v.findViewById(R.id.list_personal_mydoc_ite_title);
        holder.m_list_personal_mydoc_ite_date = (TextView) v.findViewById(R.id.list_personal_mydoc_ite_date);
        holder.m_list_personal_mydoc_ite_count = (TextView) v.findViewById(R.id.list_personal_mydoc_ite_count);
        holder.m_list_personal_mydoc_ite_share_deadline = (TextView) v.findViewById(R.id.list_personal_mydoc_ite_share_deadline);
        holder.m_list_personal_mydoc_ite_share_state_div = v.findViewById(R.id.list_personal_mydoc_ite_share_state_div);
        holder.m_list_personal_mydoc_ite_info = v.findViewById(R.id.list_personal_mydoc_ite_info);

        // Both views start hidden on every bind, so a reused row never keeps a visibility left by
        // an earlier document.
        holder.m_list_personal_mydoc_ite_share_state_div.setVisibility(View.GONE);
        holder.m_list_personal_mydoc_ite_info.setVisibility(View.GONE);

        // In choose mode a tap toggles selection instead of opening the document; the toggle
        // refreshes all rows, so every bind below also restyles the shared bottom bar from the
        // current selection size.
        if (m_is_choose_mode) {
            holder.m_list_personal_mydoc_ite_check.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_selected_docs.contains(m_doc)) {
                        m_selected_docs.remove(m_doc);
                    } else {
                        m_selected_docs.add(m_doc);
                    }
                    // A full refresh is needed because the bar state and the select-all label
                    // depend on the whole selection, not only this row.
                    notifyDataSetChanged();
                }
            });

            if (m_selected_docs.contains(m_doc)) {
                holder.m_list_personal_mydoc_ite_check.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                holder.m_list_personal_mydoc_ite_check.setImageResource(R.mipmap.icon_check_box);
            }

            // With nothing selected the bar is greyed and delete is disabled, so a delete cannot
            // be started with an empty selection.
            if (m_selected_docs.size() == 0) {
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setText("全选");
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_66));
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_dd));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_66));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_dd));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setEnabled(false);
                ((M_PersonalMyDocActivity) m_ctx).m_div.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_aa));
            } else {
                // Label choice by size: with 5 docs and 5 selected the cancel-all label shows;
                // with 5 docs and 3 selected the select-all label shows.
                if(m_docs.size() == m_selected_docs.size()) {
                    ((M_PersonalMyDocActivity) m_ctx).m_select_all.setText("取消全选");
                }else {
                    ((M_PersonalMyDocActivity) m_ctx).m_select_all.setText("全选");
                }
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setEnabled(true);
                ((M_PersonalMyDocActivity) m_ctx).m_div.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_light_blue));
            }

        } else {
            holder.m_list_personal_mydoc_ite_check.setVisibility(View.GONE);
            // The tap listener is replaced on each bind, so a row reused from choose mode stops
            // toggling selection.
            v.setOnClickListener(new M_OnDocClickListener(m_doc, m_ctx));
        }

        // Only with cover mode off and a non-empty image path is the picture loaded; a null or
        // empty path, or cover mode on, falls to the format icon branch.
        if (!m_cover_mode && (m_doc.getImage() != null && m_doc.getImage().length() > 0)) {
            holder.m_list_personal_mydoc_ite_image.setVisibility(View.VISIBLE);
            // Any value starting with "http" also covers "https", so full URLs load as they are; a
            // relative value such as "a/b.png" is loaded from M_AppContext.getPngRoot() followed
            // by "a/b.png".
            if (m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(holder.m_list_personal_mydoc_ite_image);
            } else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(holder.m_list_personal_mydoc_ite_image);
            }

            // The background view may be absent from the inflated layout, so it is only touched
            // when found.
            if(holder.m_list_personal_mydoc_ite_image_bg != null) {
                holder.m_list_personal_mydoc_ite_image_bg.setVisibility(View.VISIBLE);
            }
        } else {
            // The icon is chosen from the document format, and the background is hidden so it does
            // not frame an icon.
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, holder.m_list_personal_mydoc_ite_image, m_doc.getDocformat());

            if(holder.m_list_personal_mydoc_ite_image_bg != null) {
                holder.m_list_personal_mydoc_ite_image_bg.setVisibility(View.GONE);
            }
        }


        // Delete is always offered. The list is new for this bind, so the remove calls below find
        // nothing and only the add calls shape it.
        m_dialog_show_items.add(M_DELETE);

        // Example: share flag 0 and check state 1 give delete, share, set public; share flag 1 and
        // check state 3 give delete, cancel share, view share.
        if (m_doc.getM_is_private_share() == 0) {
            m_dialog_show_items.add(M_SHARE);
            m_dialog_show_items.remove(M_CANCEL_SHARE);
            m_dialog_show_items.remove(M_SHARE_INFO);
        } else {
            m_dialog_show_items.remove(M_SHARE);
            m_dialog_show_items.add(M_CANCEL_SHARE);
            m_dialog_show_items.add(M_SHARE_INFO);
        }

        holder.m_list_personal_mydoc_ite_title.setText(m_doc.getTitle());
        // getDate() must be non-null here, since getTime() is called on it directly.
        holder.m_list_personal_mydoc_ite_date.setText(M_DateUtils.getyyyyMMdd(m_doc.getDate().getTime()));
        holder.m_list_personal_mydoc_ite_count.setText("浏览人数：" + m_doc.getM_view_count());
        // Cleared on each bind so a reused row shows no text left from another document.
        holder.m_list_personal_mydoc_ite_share_deadline.setText("");
        // Check state 3 leaves out the set-public item; every other value offers it.
        if (m_doc.getM_p_check_state() == 3) {
            m_dialog_show_items.remove(M_PUBLIC);
        } else {
            m_dialog_show_items.add(M_PUBLIC);
        }
        // The menu is rebuilt from m_dialog_show_items on every long press, so changes made to
        // that list by the share callbacks show at the next press even without a rebind; returning
        // true consumes the press so no tap follows.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                M_MenuDialog.Builder builder = new M_MenuDialog.Builder(m_ctx);
                for (final String m_dialog_show_item : m_dialog_show_items) {
                    builder.addMenuItem(new M_MenuDialog.M_MenuItem(m_dialog_show_item, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Each item's label is also its switch key, so the shown text and the
                            // action it runs come from the same constant.
                            switch (m_dialog_show_item) {
                                case M_DELETE:
                                    M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(m_ctx);
                                    builder.setTitle("提示").setMessage("确定删除该文档吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // A success response whose body parses removes the doc
                                            // locally. An unparsable body or onFailure keeps the row.
                                            M_Doc88Api.m_deleteDoc(m_doc.getP_id(), new M_RequestCallBack<String>() {
                                                @Override
                                                public void onSuccess(String result) {
                                                    String message;
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        message = jsonObject.getString("message");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        message = "删除失败";
                                                        M_Toast.showToast(m_ctx, message, Toast.LENGTH_SHORT);
                                                        return;
                                                    }
                                                    M_Toast.showToast(m_ctx, message, Toast.LENGTH_SHORT);
                                                    // Removal depends only on the body having a message
                                                    // field; the changed list and the type are then
                                                    // handed to the fragment singleton.
                                                    m_docs.remove(m_doc);
                                                    M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(m_doc, m_private_type);
                                                }

                                                @Override
                                                public void onFailure(Exception e, okhttp3.Request request) {
                                                    M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                                }
                                            });
                                            // The confirm dialog is dismissed right after the
                                            // request is sent; the result only arrives later as a
                                            // toast.
                                            dialogInterface.dismiss();
                                        }
                                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                    break;
                                case M_PUBLIC:
                                    // An analytics event is logged before the publish screen
                                    // opens.
                                    MobclickAgent.onEvent(m_ctx, "personal_my_doc_set_public_click");
                                    Intent intent = new Intent(m_ctx, M_PersonalMyDocToShareActivity.class);
                                    intent.putExtra("p_code", m_doc.getP_code());
                                    intent.putExtra("p_id", m_doc.getP_id());
                                    intent.putExtra("title", m_doc.getTitle());
                                    // Description and category id are sent blank, and the price
                                    // comes from the document score.
                                    intent.putExtra("description", "");
                                    intent.putExtra("p_price", m_doc.getScore());
                                    intent.putExtra("pcid", "");
                                    ((M_BaseActivity) m_ctx).startActivityForResult(intent, 730);
                                    break;
                                case M_SHARE:
                                    // Only result 1 counts as success; any other value shows the
                                    // server's msg, and a body that fails to parse is only logged.
                                    M_Doc88Api.m_private_share(m_doc.getP_id(), new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            M_ZLog.log(result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (M_JsonUtil.m_getInt(jsonObject, "result") == 1) {
                                                    String url = M_JsonUtil.m_getString(jsonObject, "url");
                                                    String pwd = M_JsonUtil.m_getString(jsonObject, "pwd");
                                                    M_PrivateShareDialog.Builder builder = new M_PrivateShareDialog.Builder(m_ctx);
                                                    builder.setUrl(url).setPassword(pwd).setCloseButtonClickListener(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    }).setCopyButtonClickListener(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            ClipboardManager clip = (ClipboardManager) m_ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                                            // Link and password are copied on two lines under
                                                            // their labels, in the same form for both share
                                                            // dialogs.
                                                            clip.setText("私密链接：" + url + "\n" + "提取密码：" + pwd);
                                                            M_Toast.showToast(m_ctx, "已复制到剪切板", Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                    builder.create().show();
                                                    // The fragment gets the document before its share
                                                    // flag is set to 1; cancel share sets the flag
                                                    // first.
                                                    M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(m_doc, m_private_type);
                                                    m_doc.setM_is_private_share(1);
                                                    // Updating the captured menu list makes the next
                                                    // long press offer cancel share and view share
                                                    // without rebinding the row.
                                                    m_dialog_show_items.remove(M_SHARE);
                                                    m_dialog_show_items.add(M_CANCEL_SHARE);
                                                    m_dialog_show_items.add(M_SHARE_INFO);
                                                    // In type 3 a newly shared document leaves this list
                                                    // at once, and the refresh removes its row.
                                                    if(m_private_type == 3) {
                                                        m_docs.remove(m_doc);
                                                        notifyDataSetChanged();
                                                    }
                                                } else {
                                                    M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jsonObject, "msg"), Toast.LENGTH_SHORT);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, okhttp3.Request request) {
                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    break;
                                case M_CANCEL_SHARE:
                                    M_Doc88Api.m_del_private_share(m_doc.getP_id(), new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            M_ZLog.log(result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // Only result 1 clears the flag; other results show
                                                // msg, and a parse error shows a failure toast.
                                                if (M_JsonUtil.m_getInt(jsonObject, "result") == 1) {
                                                    m_doc.setM_is_private_share(0);
                                                    M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(m_doc, m_private_type);
                                                    m_dialog_show_items.add(M_SHARE);
                                                    m_dialog_show_items.remove(M_CANCEL_SHARE);
                                                    m_dialog_show_items.remove(M_SHARE_INFO);
                                                    // In type 2 a document whose share was cancelled
                                                    // leaves this list and its row goes at once.
                                                    if(m_private_type == 2) {
                                                        m_docs.remove(m_doc);
                                                        notifyDataSetChanged();
                                                    }
                                                    M_Toast.showToast(m_ctx, "取消分享成功", Toast.LENGTH_SHORT);
                                                } else {
                                                    M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jsonObject, "msg"), Toast.LENGTH_SHORT);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                M_Toast.showToast(m_ctx, "取消分享失败", Toast.LENGTH_SHORT);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, okhttp3.Request request) {
                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                    break;
                                case M_SHARE_INFO:
                                    // Viewing a share sends the same request as sharing, so the
                                    // server returns the link and password to show again.
                                    M_Doc88Api.m_private_share(m_doc.getP_id(), new M_RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(String result) {
                                            M_ZLog.log(result);
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                if (M_JsonUtil.m_getInt(jsonObject, "result") == 1) {
                                                    String url = M_JsonUtil.m_getString(jsonObject, "url");
                                                    String pwd = M_JsonUtil.m_getString(jsonObject, "pwd");
                                                    M_PrivateShareDialog.Builder builder = new M_PrivateShareDialog.Builder(m_ctx);
                                                    builder.setUrl(url).setPassword(pwd).setCloseButtonClickListener(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    }).setCopyButtonClickListener(new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            ClipboardManager clip = (ClipboardManager) m_ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                                                            clip.setText("私密链接：" + url + "\n" + "提取密码：" + pwd);
                                                            M_Toast.showToast(m_ctx, "已复制到剪切板", Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                    builder.create().show();
                                                    M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(m_doc, m_private_type);
                                                    m_doc.setM_is_private_share(1);
                                                    m_dialog_show_items.remove(M_SHARE);
                                                    // The items are usually present already when this
                                                    // runs, so the check stops each view from adding
                                                    // another pair of cancel and view entries.
                                                    if (!m_dialog_show_items.contains(M_CANCEL_SHARE)) {
                                                        m_dialog_show_items.add(M_CANCEL_SHARE);
                                                        m_dialog_show_items.add(M_SHARE_INFO);
                                                    }
                                                } else {
                                                    M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(jsonObject, "msg"), Toast.LENGTH_SHORT);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e, okhttp3.Request request) {
                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                        }
                                    });
                                // The view-share case has no break of its own and continues here,
                                // where it only leaves the switch.
                                default:
                                    break;
                            }
                            // The menu closes as soon as an action starts; the network results
                            // arrive later and do not depend on it.
                            dialogInterface.dismiss();
                        }
                    }));

                }
                builder.create().show();

                return true;
            }
        });
    }

    /**
     * These labels are the menu text and the switch keys, so editing one changes both what is
     * shown and which case runs.
     */
    private static final String M_DELETE = "删除";
    private static final String M_PUBLIC = "设为公开";
    private static final String M_SHARE = "分享";
    private static final String M_SHARE_INFO = "查看分享";
    private static final String M_CANCEL_SHARE = "取消分享";

    /**
     * Reads COVER_MODE from the READER_SETTINGS preferences, defaulting to false when unset; rows
     * already on screen keep their image until bound again.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }

    /**
     * Filled anew on each bind and used only inside convert, never stored on the view.
     */
    class ViewHolder {

        ImageView m_list_personal_mydoc_ite_check;
        ImageView m_list_personal_mydoc_ite_image;
        /**
         * May be null when the layout lacks this view, which is why convert checks it before use.
         */
        ImageView m_list_personal_mydoc_ite_image_bg;
        TextView m_list_personal_mydoc_ite_title;
        TextView m_list_personal_mydoc_ite_date;
        TextView m_list_personal_mydoc_ite_count;
        /**
         * Always set to empty text in convert.
         */
        TextView m_list_personal_mydoc_ite_share_deadline;
        /**
         * Hidden on every bind and never shown by this adapter.
         */
        View m_list_personal_mydoc_ite_share_state_div;
        View m_list_personal_mydoc_ite_info;
    }

}
