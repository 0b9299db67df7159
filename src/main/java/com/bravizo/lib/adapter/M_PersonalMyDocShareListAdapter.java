/*
 * Binds each shared-document entry to a row of a list layout, and turns a long press on a row into
 * a three-item menu whose actions call the server and then update the list. Rows work in two
 * modes: in choose mode a tap toggles the document in a selection list shared with the caller, and
 * every bind repaints the hosting activity's select-all and delete controls; otherwise a tap goes
 * to a document click listener. A cover-mode preference, read at construction, decides between a
 * Picasso thumbnail and a format icon. Results of the private and delete calls are passed on to
 * the private and share fragments through their static getInstance accessors.
 */
package com.bravizo.lib.adapter;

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
import com.bravizo.lib.fragment.M_PersonalMyDocPrivateFragment;
import com.bravizo.lib.fragment.M_PersonalMyDocShareFragment;
import com.bravizo.lib.listener.M_OnDocClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 个人中心-我的文档-列表adapter
 */
public class M_PersonalMyDocShareListAdapter extends BaseQuickAdapter<M_Doc, BaseViewHolder> {

    /**
     * Menu labels; the same constants are the case labels of the long-press switch, so changing
     * one changes both the menu text and which branch matches it.
     */
    private static final String M_PRIVATE = "设为私有";
    private static final String M_EDIT = "编辑";
    private static final String M_DELETE = "删除";
    /**
     * Cast to M_PersonalMyDocActivity in choose mode and to M_BaseActivity for edit, so a context
     * of any other kind throws ClassCastException when those paths run.
     */
    Context m_ctx;

    /**
     * The same list object handed to the base adapter, so removing from it here removes the row
     * the adapter shows; its size is also compared with the selection size to pick the select-all
     * label.
     */
    private List<M_Doc> m_docs;
    /**
     * Handed back to the share fragment after a delete so it knows which classification the
     * removed document belonged to.
     */
    private String m_classify_id;

    /**
     * Read on every bind, so after changing it the caller must refresh the list before rows switch
     * between check box and normal click.
     */
    private boolean m_is_choose_mode = false;
    /**
     * Owned by the caller and changed here in place; contains and remove rely on M_Doc equality to
     * find the tapped document.
     */
    private List<M_Doc> m_selected_docs;
    /**
     * When true, rows show a format icon instead of the remote thumbnail; loaded from preferences
     * by initCoverMode.
     */
    private boolean m_cover_mode = false;


    /**
     * Reads the cover-mode preference once here; later preference changes take effect only after
     * initCoverMode is called again.
     */
    public M_PersonalMyDocShareListAdapter(Context context, List<M_Doc> docs, List<M_Doc> selected_docs, String classify_id) {
        super(R.layout.list_personal_my_doc_ite_21, docs);
        m_ctx = context;
        m_docs = docs;
        m_selected_docs = selected_docs;
        this.m_classify_id = classify_id;
        initCoverMode();
    }


    public boolean isM_is_choose_mode() {
        return m_is_choose_mode;
    }

    public void setM_is_choose_mode(boolean m_is_choose_mode) {
        this.m_is_choose_mode = m_is_choose_mode;
    }


    /**
     * Created fresh on each bind rather than stored on the row view, so every bind repeats all the
     * findViewById lookups below.
     */
    class ViewHolder {
        ImageView m_list_personal_mydoc_ite_image, m_list_personal_mydoc_ite_image_bg, m_list_personal_mydoc_ite_check;
        TextView m_list_personal_mydoc_ite_title, m_list_personal_mydoc_ite_date, m_list_personal_mydoc_ite_count,
                m_list_personal_mydoc_ite_share_deadline, m_list_personal_mydoc_ite_share_score,m_list_personal_mydoc_ite_share_state;

    }


    @Override
    protected void convert(BaseViewHolder holder, final M_Doc m_doc) {
        // Rebuilt per bind and captured by the long-press listener; it always ends up holding the
        // same three labels in the same order.
        final List<String> m_dialog_show_items = new ArrayList<>();
        View view = holder.getConvertView();
        ViewHolder vh = new ViewHolder();
        vh.m_list_personal_mydoc_ite_check = (ImageView) view.findViewById(R.id.list_personal_mydoc_ite_check);
        vh.m_list_personal_mydoc_ite_image = (ImageView) view.findViewById(R.id.list_personal_mydoc_ite_image);
        vh.m_list_personal_mydoc_ite_image_bg = (ImageView) view.findViewById(R.id.list_personal_mydoc_ite_image_bg);
        vh.m_list_personal_mydoc_ite_title = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_title);
        vh.m_list_personal_mydoc_ite_date = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_date);
        vh.m_list_personal_mydoc_ite_count = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_count);
        vh.m_list_personal_mydoc_ite_share_deadline = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_share_deadline);
        vh.m_list_personal_mydoc_ite_share_score = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_share_score);
        vh.m_list_personal_mydoc_ite_share_state = (TextView) view.findViewById(R.id.list_personal_mydoc_ite_share_state);

        // Choose mode replaces the row's click listener with a selection toggle and shows the
        // check box.
        if (m_is_choose_mode) {
            vh.m_list_personal_mydoc_ite_check.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggle: a selected document is removed, an unselected one added;
                    // notifyDataSetChanged then rebinds every row so check images and the
                    // activity's buttons are recomputed from the new selection.
                    if (m_selected_docs.contains(m_doc)) {
                        m_selected_docs.remove(m_doc);
                    } else {
                        m_selected_docs.add(m_doc);
                    }
                    notifyDataSetChanged();
                }
            });
            // 勾选操作
            if (m_selected_docs.contains(m_doc)) {
                vh.m_list_personal_mydoc_ite_check.setImageResource(R.mipmap.icon_check_box_checked);
            } else {
                vh.m_list_personal_mydoc_ite_check.setImageResource(R.mipmap.icon_check_box);
            }
            // An empty selection grays the select-all and delete controls and disables delete;
            // this runs on every bound row, so the last bind leaves the activity's controls in
            // line with the selection.
            if (m_selected_docs.size() == 0) {
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setText("全选");
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_66));
                ((M_PersonalMyDocActivity) m_ctx).m_select_all.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_dd));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_66));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_dd));
                ((M_PersonalMyDocActivity) m_ctx).m_delete.setEnabled(false);
                ((M_PersonalMyDocActivity) m_ctx).m_div.setBackgroundColor(ContextCompat.getColor(m_ctx, R.color.doc88_gray_aa));
            } else {
                // Example: with 5 documents listed and 5 selected the button offers to deselect
                // all; with 3 of 5 selected it offers select all.
                if (m_docs.size() == m_selected_docs.size()) {
                    ((M_PersonalMyDocActivity) m_ctx).m_select_all.setText("取消全选");
                } else {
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
            // Normal mode hides the check box and restores document opening on tap, overwriting
            // the toggle listener a recycled row may still carry.
            vh.m_list_personal_mydoc_ite_check.setVisibility(View.GONE);
            view.setOnClickListener(new M_OnDocClickListener(m_doc, m_ctx));
        }
        // The thumbnail path needs cover mode off and a non-empty image value; a null or empty
        // image falls to the format icon even with cover mode off.
        if (!m_cover_mode && m_doc.getImage() != null && m_doc.getImage().length() > 0) {
            vh.m_list_personal_mydoc_ite_image.setVisibility(View.VISIBLE);
            // Any value beginning with "http" (which also covers "https") is loaded as is; others
            // are relative, e.g. "a/b.png" is loaded from M_AppContext.getPngRoot() + "a/b.png".
            if (m_doc.getImage().startsWith("https") || m_doc.getImage().startsWith("http")) {
                Picasso.with(m_ctx).load(m_doc.getImage()).into(vh.m_list_personal_mydoc_ite_image);
            } else {
                Picasso.with(m_ctx).load(M_AppContext.getPngRoot() + m_doc.getImage()).into(vh.m_list_personal_mydoc_ite_image);
            }
            // findViewById returns null when the layout has no view with that id, so the
            // background is only toggled when the view exists.
            if (vh.m_list_personal_mydoc_ite_image_bg != null)
                vh.m_list_personal_mydoc_ite_image_bg.setVisibility(View.VISIBLE);
        } else {
            // Without a thumbnail the image view gets an icon chosen from the document format.
            M_FormatIconUtil.m_setFormatIconRect(m_ctx, vh.m_list_personal_mydoc_ite_image, m_doc.getDocformat());
            if (vh.m_list_personal_mydoc_ite_image_bg != null)
                vh.m_list_personal_mydoc_ite_image_bg.setVisibility(View.GONE);
        }
        vh.m_list_personal_mydoc_ite_title.setText(m_doc.getTitle());
        // getDate must not be null here, or the bind throws NullPointerException.
        vh.m_list_personal_mydoc_ite_date.setText(M_DateUtils.getyyyyMMdd(m_doc.getDate().getTime()));
        vh.m_list_personal_mydoc_ite_count.setText("浏览人数：" + m_doc.getM_view_count() + "");
        // Cleared on every bind so a recycled row never keeps text from an earlier document.
        vh.m_list_personal_mydoc_ite_share_deadline.setText("");
        vh.m_list_personal_mydoc_ite_share_score.setText(m_doc.getScore() + "积分");
        // State mapping: 1, 2 and 7 show the in-progress label, 4 the success label, and any other
        // value, including unknown ones, the failure label.
        switch (m_doc.getM_doc_state()) {
            case (1):
            case (2):
                vh.m_list_personal_mydoc_ite_share_state.setText("分享中");
                break;
            case (4):
                vh.m_list_personal_mydoc_ite_share_state.setText("分享成功");
                break;
            case (7):
                vh.m_list_personal_mydoc_ite_share_state.setText("分享中");
                break;
            default:
                vh.m_list_personal_mydoc_ite_share_state.setText("分享失败");
                break;
        }

        m_dialog_show_items.add(M_PRIVATE);
        m_dialog_show_items.add(M_EDIT);
        m_dialog_show_items.add(M_DELETE);
        // Returning true consumes the long press so the row's tap listener does not also fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                M_MenuDialog.Builder builder = new M_MenuDialog.Builder(m_ctx);
                // The loop variable is final so each menu item's listener keeps its own label for
                // the switch below.
                for (final String m_dialog_show_item : m_dialog_show_items) {
                    builder.addMenuItem(new M_MenuDialog.M_MenuItem(m_dialog_show_item, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A switch on a String compares with equals, so matching depends on
                            // the item text equalling one of the label constants.
                            switch (m_dialog_show_item) {
                                case M_PRIVATE:
                                    M_ZLog.log(M_PRIVATE);
                                    // The menu is dismissed and a confirmation shown; the server
                                    // call happens only if the user confirms.
                                    M_ConfirmDialog.Builder confirm_builder = new M_ConfirmDialog.Builder(m_ctx);
                                    confirm_builder
                                            .setTitle("提示")
                                            .setMessage("确定将该文档设为私有吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The analytics event is recorded when the user
                                                    // confirms, before the request's outcome is known.
                                                    MobclickAgent.onEvent(m_ctx, "personal_my_doc_set_private_click");
                                                    M_Doc88Api.m_editDocToPrivate(m_doc.getP_id(), m_doc.getTitle(), new M_RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            try {
                                                                JSONObject resObj = new JSONObject(result);
                                                                String message = "设置成功";
                                                                // A result field of 1 removes the document from this
                                                                // list; any other value keeps it and swaps in the
                                                                // failure message.
                                                                if (resObj.getInt("result") == 1) {
                                                                    m_docs.remove(m_doc);
                                                                } else {
                                                                    message = "设置失败";
                                                                }
                                                                M_Toast.showToast(m_ctx, message, Toast.LENGTH_SHORT);
                                                                notifyDataSetChanged();
                                                                // The private fragment is updated with -1 on both
                                                                // the success and the failure branch.
                                                                M_PersonalMyDocPrivateFragment.getInstance().m_updateDocData(m_doc, -1);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Exception error, Request request) {
                                                            // On a network failure only a toast is shown; the
                                                            // list and fragments are left as they were.
                                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                    // The confirmation closes as soon as the request
                                                    // starts; the callback runs later and shows the
                                                    // outcome as a toast.
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // The menu closes before the confirmation opens so the two
                                    // dialogs are not stacked.
                                    dialog.dismiss();
                                    confirm_builder.create().show();
                                    break;
                                case M_DELETE:
                                    M_ZLog.log(M_DELETE);
                                    M_ConfirmDialog.Builder confirm_builder2 = new M_ConfirmDialog.Builder(m_ctx);
                                    confirm_builder2
                                            .setTitle("提示")
                                            .setMessage("确定删除该文档吗？")
                                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    M_Doc88Api.m_deleteDoc(m_doc.getP_id(), new M_RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(String result) {
                                                            // The toast text comes from the server's message
                                                            // field; if parsing fails it falls back to the
                                                            // delete-failed label.
                                                            String message = "";
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(result);
                                                                message = jsonObject.getString("message");
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                message = "删除失败";
                                                            }
                                                            M_Toast.showToast(m_ctx, message, Toast.LENGTH_SHORT);
                                                            // After the toast the document is removed and the
                                                            // share fragment told, whatever the message said;
                                                            // this callback itself does not call
                                                            // notifyDataSetChanged.
                                                            m_docs.remove(m_doc);
                                                            M_PersonalMyDocShareFragment.getInstance().m_updateDocData(m_doc, m_classify_id);
                                                        }

                                                        @Override
                                                        public void onFailure(Exception error, Request request) {
                                                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.dismiss();
                                    confirm_builder2.create().show();
                                    break;
                                case M_EDIT:
                                    M_ZLog.log(M_EDIT);
                                    // Editing opens the share-edit screen with the document's
                                    // code, id, title and score; description and pcid are sent as
                                    // empty strings.
                                    Intent intent = new Intent(m_ctx, M_PersonalMyDocToShareActivity.class);
                                    intent.putExtra("p_code", m_doc.getP_code());
                                    intent.putExtra("p_id", m_doc.getP_id());
                                    intent.putExtra("title", m_doc.getTitle());
                                    intent.putExtra("description", "");
                                    intent.putExtra("p_price", m_doc.getScore());
                                    intent.putExtra("pcid", "");
                                    ((M_BaseActivity) m_ctx).startActivityForResult(intent, 730);
                                    dialog.dismiss();
                                    break;
                                default:
                            }
                            // Runs after every branch, so the menu is closed whichever item was
                            // picked, even when the branch already dismissed it.
                            dialog.dismiss();
                        }
                    }));
                }
                builder.create().show();
                // The item list was filled when the row was bound, so the menu always offers all
                // three actions.
                return true;
            }
        });
    }


    /**
     * Reads COVER_MODE from the private READER_SETTINGS preferences, defaulting to false; after
     * calling this again the list must be refreshed for rows to redraw.
     */
    public void initCoverMode() {
        m_cover_mode = m_ctx.getSharedPreferences("READER_SETTINGS", Context.MODE_PRIVATE).getBoolean("COVER_MODE", false);
    }


}
