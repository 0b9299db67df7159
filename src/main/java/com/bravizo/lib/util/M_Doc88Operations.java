/*
 * Toggles a document's collected state and keeps a collect button's look and click handler in step
 * with it. The public style methods each pick a drawable and call the private m_collectDoc or
 * m_cancelCollection. Those check the network, switch the button look at once, and then either
 * update the local library for the default user or call M_Doc88Api and confirm or revert when the
 * reply arrives. Each outcome goes through m_addLikeButtonCollectListener or
 * m_addLikeButtonCollectedListener, which set the look and install a click handler that runs the
 * opposite operation, so the button alternates. The document's m_is_added_to_lib flag is set to 1
 * or 0 to match the outcome, and confirmed server changes post an EventBus event.
 */
package com.bravizo.lib.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.listener.M_OnDocDeleteFromLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.eventbus.M_CancelCollect;
import com.bravizo.lib.model.eventbus.M_DoCollect;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏文档统一使用此工具
 */
public class M_Doc88Operations {
    //白色背景，蓝色按钮收藏事件
    public static void m_collectDoc_whiteTxtBlueBg(Context context, M_Doc m_doc, TextView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // The drawable passed is the look to show once collected; if the request fails, the text
        // style is switched back to bg_blue_btn.
        m_collectDoc(context, m_doc, m_btn_content, m_btn, R.drawable.bg_gray_btn, m_cb);
    }

    //白色背景，取消蓝色按钮收藏事件
    public static void m_cancelCollection_whiteTxtBlueBg(Context context, M_Doc m_doc, TextView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // bg_blue_btn is the uncollected text look; if cancelling fails, the button goes back to
        // bg_gray_btn.
        m_cancelCollection(context, m_doc, m_btn_content, m_btn, R.drawable.bg_blue_btn, m_cb);
    }

    //白色背景，取消图标收藏事件
    public static void m_cancelCollection_whiteBg(Context context, M_Doc m_doc, ImageView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // Passes the uncollected list icon; if cancelling fails, it is swapped back to
        // icon_list_doc_collected.
        m_cancelCollection(context, m_doc, m_btn_content, m_btn, R.mipmap.icon_list_doc_collect, m_cb);
    }
    //白色背景，图标收藏事件
    public static void m_collectDoc_whiteBg(Context context, M_Doc m_doc, ImageView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // icon_list_doc_collected is the list style's collected icon; any image id other than
        // icon_reader_collected is treated as list style when a failure is rolled back.
        m_collectDoc(context, m_doc, m_btn_content, m_btn, R.mipmap.icon_list_doc_collected, m_cb);
    }
    //黑色背景，取消图标收藏事件
    public static void m_cancelCollection_blankBg(Context context, M_Doc m_doc, ImageView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // icon_reader_collect marks the dark reader style; m_addLikeButtonCollectListener tests
        // for exactly this id to route the next click to m_collectDoc_blankBg.
        m_cancelCollection(context, m_doc, m_btn_content, m_btn, R.mipmap.icon_reader_collect, m_cb);
    }
    //黑色背景，图标收藏事件
    public static void m_collectDoc_blankBg(Context context, M_Doc m_doc, ImageView m_btn_content, View m_btn, M_Doc88OperationsCallback m_cb) {
        // The dark reader style is recognised later by this exact id, icon_reader_collected.
        m_collectDoc(context, m_doc, m_btn_content, m_btn, R.mipmap.icon_reader_collected, m_cb);
    }

    //收藏
    public static void m_collectDoc(Context context, M_Doc m_doc, M_Doc88OperationsCallback m_cb) {
        // With no views and toasts off, only the library, the flag and the callback change; the
        // null content view matches neither instanceof branch, so no view is touched. The
        // default-user success toast still appears, because it does not check m_is_show_toast.
        m_collectDoc(context, m_doc, null, null, false, -1, m_cb);
    }

    //收藏
    private static void m_collectDoc(Context m_ctx, final M_Doc m_doc, View m_btn_content, View m_btn, int m_bg_id, M_Doc88OperationsCallback m_cb) {
        // The style entry points always pass true, so server messages and failure toasts are
        // shown.
        m_collectDoc(m_ctx, m_doc, m_btn_content, m_btn, true, m_bg_id, m_cb);
    }

    //收藏
    private static void m_collectDoc(final Context m_ctx, final M_Doc m_doc, final View m_btn_content, final View m_btn, final boolean m_is_show_toast, final int m_bg_id, final M_Doc88OperationsCallback m_cb) {
        // When offline, only the network-error toast is shown: the button, the flag and the
        // callback are left untouched.
        if (M_BaseUtil.isNetworkAvailable()) {
            // The button switches to the collected look before anything is stored. A null content
            // view, or one that is neither an ImageView nor a TextView, is left as it is.
            if (m_btn_content instanceof ImageView) {
                ImageView m_img_btn_content = (ImageView) m_btn_content;
                m_img_btn_content.setImageResource(m_bg_id);
            } else if (m_btn_content instanceof TextView) {
                ((TextView) m_btn_content).setText(R.string.text_collected);
                m_btn_content.setBackground(ContextCompat.getDrawable(m_ctx, m_bg_id));
            }
            //友盟统计
            MobclickAgent.onEvent(m_ctx, "reader_collent_click");
            try {
                //如果是默认用户，收藏文档最多10篇
                if (M_AppContext.isDefaultUser()) {
                    // Counts the current username's M_Lib rows that have a non-empty p_id; for
                    // example, 12 rows of which 3 have an empty p_id give 9, which is under the
                    // cap, so collecting goes ahead.
                    List<M_Lib> m_online_libs = m_getOnLineLibs(M_AppContext.getDbUtils().findAll(Selector.from(M_Lib.class).where("username", "=", M_AppContext.getM_user().getUsername())));
                    if (m_online_libs.size() >= 10) {
                        // The login dialog is shown only when the context is an M_BaseActivity;
                        // the toast below is shown either way. The early return calls no callback
                        // and leaves the flag unchanged.
                        if (m_ctx instanceof M_BaseActivity) {
                            M_ToLoginConfirmDialog.Builder m_to_login_dialog = new M_ToLoginConfirmDialog.Builder((M_BaseActivity) m_ctx);
                            m_to_login_dialog.setMessage("收藏文档数量已封顶\n登录后，可以继续收藏文档");
                            m_to_login_dialog.create().show();
                        }
                        M_Toast.showToast(m_ctx, "收藏文档数量已封顶,登录后，可以继续收藏文档", Toast.LENGTH_SHORT);
                        return;
                    }
                }
            } catch (DbException e) {
                // If the count cannot be read, the error is only logged and collecting goes on as
                // if under the cap.
                e.printStackTrace();
            }
            //默认用户
            if (M_AppContext.isDefaultUser()) {
                // Stores the document in the local library by running the add-to-lib listener's
                // click handler directly with a null view.
                new M_OnDocAddToLibClickListener(m_doc, m_ctx).onClick(null);
                M_Toast.showToast(m_ctx, "收藏成功，请到我的文库查看");
                if (m_btn_content != null) {
                    // Guarded because m_addLikeButtonCollectedListener would call setText on a
                    // null content view.
                    m_addLikeButtonCollectedListener(m_ctx, m_doc, m_btn_content, m_btn, m_bg_id, m_cb);
                }
                if (m_cb != null) {
                    m_cb.m_onSuccess();
                }
                // The flag is set after the callback, so m_onSuccess still sees the previous value
                // on this path.
                m_doc.setM_is_added_to_lib(1);
            } else {
                // For logged-in users the button is already switched to the collected look before
                // the request returns. A reply with result other than 1 or a transport failure in
                // onFailure switches it back.
                M_Doc88Api.m_folder_addDoc(m_doc.getP_id(), new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        try {
                            JSONObject m_result = new JSONObject(responseInfo);
                            // Only a result of 1 counts as success; any other value shows the
                            // server's message and rolls back.
                            if (m_result.getInt("result") == 1) {
                                //收藏成功
                                if (m_is_show_toast) {
                                    M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(m_result, "message"));
                                }
                                if (m_btn_content != null) {
                                    m_addLikeButtonCollectedListener(m_ctx, m_doc, m_btn_content, m_btn, m_bg_id, m_cb);
                                }
                                if (m_cb != null) {
                                    m_cb.m_onSuccess();
                                }
                                m_doc.setM_is_added_to_lib(1);
                                // Only the server path posts M_DoCollect with the document's
                                // p_code; the default-user path posts nothing.
                                EventBus.getDefault().post(new M_DoCollect(m_doc.getP_code()));
                            } else {
                                //收藏失败
                                if (m_is_show_toast) {
                                    M_Toast.showToast(m_ctx, M_JsonUtil.m_getString(m_result, "message"));
                                }
                                if (m_btn_content != null) {
                                    // Maps the collected look back to the uncollected one:
                                    // icon_reader_collected becomes icon_reader_collect, any other
                                    // image id becomes icon_list_doc_collect, and a text button
                                    // gets bg_blue_btn.
                                    int bg_id = m_btn_content instanceof ImageView ? (m_bg_id == R.mipmap.icon_reader_collected ? R.mipmap.icon_reader_collect : R.mipmap.icon_list_doc_collect) : R.drawable.bg_blue_btn;
                                    m_addLikeButtonCollectListener(m_ctx, m_doc, m_btn_content, m_btn, bg_id, m_cb);
                                }
                                if (m_cb != null) {
                                    m_cb.m_onFailure();
                                }
                                m_doc.setM_is_added_to_lib(0);
                            }
                        } catch (JSONException e) {
                            // An unparsable reply or a missing result key is only logged: the
                            // button keeps the collected look, no callback runs, and the flag is
                            // unchanged.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        e.printStackTrace();
                        if (m_btn_content != null) {
                            // Same rollback mapping as for a rejected reply, applied when the
                            // request itself fails.
                            int bg_id = -1;
                            if (m_btn_content instanceof ImageView) {
                                if (m_bg_id == R.mipmap.icon_reader_collected) {
                                    bg_id = R.mipmap.icon_reader_collect;
                                } else {
                                    bg_id = R.mipmap.icon_list_doc_collect;
                                }
                            } else {
                                bg_id = R.drawable.bg_blue_btn;
                            }
                            m_addLikeButtonCollectListener(m_ctx, m_doc, m_btn_content, m_btn, bg_id, m_cb);
                        }
                        if (m_cb != null) {
                            m_cb.m_onFailure();
                        }
                        m_doc.setM_is_added_to_lib(0);
                        if (m_is_show_toast) {
                            M_Toast.showToast(m_ctx, "收藏失败，请检查网络");
                        }
                    }
                });
            }
        }else {
            // Only a toast is shown when offline; no callback runs.
            M_Toast.showToast(m_ctx, m_ctx.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }


    //取消收藏
    private static void m_cancelCollection(final Context m_ctx, final M_Doc m_doc, final View m_btn_content, final View m_btn, final int m_bg_id, final M_Doc88OperationsCallback m_cb) {
        // Unlike collecting, there is no null check here: a null content view reaches the TextView
        // branch and fails on setText, so callers must pass an ImageView or a TextView.
        if (M_BaseUtil.isNetworkAvailable()) {
            // The button switches to the uncollected look before the delete is confirmed; m_bg_id
            // is that uncollected drawable.
            if (m_btn_content instanceof ImageView) {
                ImageView m_img_btn_content = (ImageView) m_btn_content;
                m_img_btn_content.setImageResource(m_bg_id);
            } else {
                ((TextView) m_btn_content).setText(R.string.text_collect);
                m_btn_content.setBackground(ContextCompat.getDrawable(m_ctx, m_bg_id));
            }
            //默认用户
            if (M_AppContext.isDefaultUser()) {
                // Removes the document from the local library; no toast is shown on this
                // default-user path.
                new M_OnDocDeleteFromLibClickListener(m_doc, m_ctx).onClick(null);
                // Sets the same look again and installs a click handler that collects on the next
                // tap.
                m_addLikeButtonCollectListener(m_ctx, m_doc, m_btn_content, m_btn, m_bg_id, m_cb);
                if (m_cb != null) {
                    m_cb.m_onSuccess();
                }
                m_doc.setM_is_added_to_lib(0);
            } else {
                M_Doc88Api.m_delete_doc_from_folder(m_doc.getP_id(), new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String responseInfo) {
                        // The button is reset to the uncollected look and the toast is shown
                        // only after a result of 1. Otherwise the flag goes back to 1 and the
                        // button returns to the collected look.
                        try {
                            // A reply that cannot be parsed leaves the button in the uncollected
                            // look, runs no callback and leaves the flag unchanged.
                            JSONObject m_result = new JSONObject(responseInfo);
                            if (m_result.getInt("result") == 1) {
                                //取消收藏成功
                                m_addLikeButtonCollectListener(m_ctx, m_doc, m_btn_content, m_btn, m_bg_id, m_cb);
                                // The toast is shown whether or not the operation began from a
                                // style entry point.
                                M_Toast.showToast(m_ctx, "取消收藏", Toast.LENGTH_SHORT);
                                if (m_cb != null) {
                                    m_cb.m_onSuccess();
                                }
                                m_doc.setM_is_added_to_lib(0);
                                // M_CancelCollect carries the document's p_code.
                                EventBus.getDefault().post(new M_CancelCollect(m_doc.getP_code()));
                            } else {
                                // Reverse mapping: icon_reader_collect becomes
                                // icon_reader_collected, any other image id becomes
                                // icon_list_doc_collected, and a text button gets bg_gray_btn.
                                int bg_id = m_btn_content instanceof ImageView ? (m_bg_id == R.mipmap.icon_reader_collect ? R.mipmap.icon_reader_collected : R.mipmap.icon_list_doc_collected) : R.drawable.bg_gray_btn;
                                m_addLikeButtonCollectedListener(m_ctx, m_doc, m_btn_content, m_btn, bg_id, m_cb);
                                M_Toast.showToast(m_ctx, "取消收藏失败", Toast.LENGTH_SHORT);
                                if (m_cb != null) {
                                    m_cb.m_onFailure();
                                }
                                m_doc.setM_is_added_to_lib(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        // Same mapping as for a rejected reply, applied on a transport failure.
                        int bg_id = -1;
                        if (m_btn_content instanceof ImageView) {
                            if (m_bg_id == R.mipmap.icon_reader_collect) {
                                bg_id = R.mipmap.icon_reader_collected;
                            } else {
                                bg_id = R.mipmap.icon_list_doc_collected;
                            }
                        } else {
                            bg_id = R.drawable.bg_gray_btn;
                        }
                        m_addLikeButtonCollectedListener(m_ctx, m_doc, m_btn_content, m_btn, bg_id, m_cb);
                        M_Toast.showToast(m_ctx, "取消收藏失败", Toast.LENGTH_SHORT);
                        if (m_cb != null) {
                            m_cb.m_onFailure();
                        }
                        m_doc.setM_is_added_to_lib(1);
                    }
                });
            }
        } else {
            M_Toast.showToast(m_ctx, m_ctx.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        }
    }

    //为按钮增加收藏的监听器
    private static void m_addLikeButtonCollectListener(final Context m_ctx, final M_Doc m_doc, final View m_btn_content, final View m_btn, final int m_bg_id, final M_Doc88OperationsCallback m_cb) {
        // m_bg_id must be an uncollected drawable. It is applied here, and the click handler
        // compares it with icon_reader_collect, so any other image id sends the next click to the
        // list style.
        if (m_btn_content instanceof ImageView) {
            ImageView m_img_btn_content = (ImageView) m_btn_content;
            m_img_btn_content.setImageResource(m_bg_id);
        } else {
            ((TextView) m_btn_content).setText(R.string.text_collect);
            m_btn_content.setBackground(ContextCompat.getDrawable(m_ctx, m_bg_id));
        }
        // The handler goes on the outer button when there is one, otherwise on the content view. A
        // null m_btn is passed on, so later toggles keep using the content view.
        if (m_btn != null) {
            m_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_btn_content instanceof ImageView) {
                        if (m_bg_id == R.mipmap.icon_reader_collect) {
                            m_collectDoc_blankBg(m_ctx, m_doc, (ImageView) m_btn_content, m_btn, m_cb);
                        } else {
                            m_collectDoc_whiteBg(m_ctx, m_doc, (ImageView) m_btn_content, m_btn, m_cb);
                        }
                    } else {
                        m_collectDoc_whiteTxtBlueBg(m_ctx, m_doc, (TextView) m_btn_content, m_btn, m_cb);
                    }
                }
            });
        } else {
            m_btn_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_btn_content instanceof ImageView) {
                        if (m_bg_id == R.mipmap.icon_reader_collect) {
                            m_collectDoc_blankBg(m_ctx, m_doc, (ImageView) m_btn_content, null, m_cb);
                        } else {
                            m_collectDoc_whiteBg(m_ctx, m_doc, (ImageView) m_btn_content, null, m_cb);
                        }
                    } else {
                        m_collectDoc_whiteTxtBlueBg(m_ctx, m_doc, (TextView) m_btn_content, null, m_cb);
                    }
                }
            });
        }
    }

    //为按钮增加已收藏的监听器
    private static void m_addLikeButtonCollectedListener(final Context m_ctx, final M_Doc m_doc, final View m_btn_content, final View m_btn, final int m_bg_id, final M_Doc88OperationsCallback m_cb) {
        // Mirrors the method above: m_bg_id must be a collected drawable, and the installed
        // handler cancels the collection on the next tap.
        if (m_btn_content instanceof ImageView) {
            ImageView m_img_btn_content = (ImageView) m_btn_content;
            m_img_btn_content.setImageResource(m_bg_id);
        } else {
            ((TextView) m_btn_content).setText(R.string.text_collected);
            m_btn_content.setBackground(ContextCompat.getDrawable(m_ctx, m_bg_id));
        }
        if (m_btn != null) {
            m_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_btn_content instanceof ImageView) {
                        // Only icon_reader_collected selects the dark reader style; every other
                        // image id cancels in list style.
                        if (m_bg_id == R.mipmap.icon_reader_collected) {
                            m_cancelCollection_blankBg(m_ctx, m_doc, (ImageView) m_btn_content, m_btn, m_cb);
                        } else {
                            m_cancelCollection_whiteBg(m_ctx, m_doc, (ImageView) m_btn_content, m_btn, m_cb);
                        }
                    } else {
                        m_cancelCollection_whiteTxtBlueBg(m_ctx, m_doc, (TextView) m_btn_content, m_btn, m_cb);
                    }
                }
            });
        } else {
            // Without an outer button, the content view takes the click, and null is passed on so
            // the next toggle also uses it.
            m_btn_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_btn_content instanceof ImageView) {
                        if (m_bg_id == R.mipmap.icon_reader_collected) {
                            m_cancelCollection_blankBg(m_ctx, m_doc, (ImageView) m_btn_content, null, m_cb);
                        } else {
                            m_cancelCollection_whiteBg(m_ctx, m_doc, (ImageView) m_btn_content, null, m_cb);
                        }
                    } else {
                        m_cancelCollection_whiteTxtBlueBg(m_ctx, m_doc, (TextView) m_btn_content, null, m_cb);
                    }
                }
            });
        }
    }

    /**
     * m_onSuccess runs after a local change or a server result of 1. m_onFailure runs after a
     * rejected result or a transport failure. Neither runs when offline, at the default-user cap,
     * or when the reply cannot be parsed.
     */
    public interface M_Doc88OperationsCallback {
        void m_onSuccess();

        void m_onFailure();
    }

    //获取在线文档
    private static List<M_Lib> m_getOnLineLibs(final List<M_Lib> offlineLibs) {
        // Keeps the libraries whose p_id is non-null and non-empty; a null list gives an empty
        // result, so the count becomes 0.
        List<M_Lib> m_on_line_libs = new ArrayList<M_Lib>();
        if (offlineLibs != null) {
            for (M_Lib m_lib : offlineLibs) {
                if (m_lib.getM_p_id() != null && m_lib.getM_p_id().length() > 0) {
                    m_on_line_libs.add(m_lib);
                }
            }
        }
        return m_on_line_libs;
    }
}
