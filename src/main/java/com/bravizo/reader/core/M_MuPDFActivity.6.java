package com.bravizo.reader.core;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_NewsDocPublishActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_SelectBooklistDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.listener.M_OnDocAddToUploadClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_DocUpload;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.model.eventbus.M_SelectBooklistDialogToMupdfActivity;
import com.bravizo.lib.model.eventbus.M_SelectGroupDialogToMupdfA_NewGroup;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupLocalWindow;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupOnlineWindow;
import com.bravizo.lib.popup.M_ReaderMoreMenuPopupTaskWindow;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.popup.M_UploadDocControlMenuPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.util.List;

import okhttp3.Request;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {

    private M_DocSrcXML m_xml;
    public boolean m_isRuning;

    public String m_local_path;


    Dialog m_booklist_dialog;

    public boolean m_isPause;
    public boolean m_isUploading;
    public View m_uploading_image_btn;
    M_UploadDocControlMenuPopupWindow m_uploadDocControlMenuPopupWindow;
    public boolean m_is_my_selected;

    public void m_upload_to_doc88() {

        // A non-empty m_p_id means the document already has a server copy; it is re-uploaded only
        // when m_can_upload is set.
        if (m_p_id != null && m_p_id.length() != 0 && !m_can_upload) {
            m_toast("已上传");
            return;
        }
        // No network gives only a toast, so nothing is queued offline.
        if (M_BaseUtil.isNetworkAvailable()) {
            m_uploadDocument();
        } else {
            m_toast(this.getString(R.string.network_error));
        }
    }


    public void m_init_upload_popup() {
        m_uploadDocControlMenuPopupWindow = new M_UploadDocControlMenuPopupWindow(this);
        m_uploadDocControlMenuPopupWindow.setM_onHideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_removeHideView();
                // While an upload runs, the floating upload button is shown again once the control
                // menu hides, so the menu can be reopened.
                if (m_isUploading) {
                    m_uploading_image_btn.setVisibility(View.VISIBLE);
                }
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onContinueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue restarts through the same upload path, with its size and network
                // checks, then clears the pause flag.
                m_uploadDocument();
                m_isPause = false;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onPauseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause and stop calls are keyed by m_local_path, so that path must not change
                // while an upload runs.
                M_AppContext.getM_uds(getApplication(), service -> {
                    service.m_pauseUpload(m_local_path);
                });
                // After pausing, the button stays visible, unlike cancel, which hides it.
                m_uploading_image_btn.setVisibility(View.VISIBLE);
                m_isUploading = false;
                m_isPause = true;
            }
        });
        m_uploadDocControlMenuPopupWindow.setM_onCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M_AppContext.getM_uds(getApplication(), service -> {
                    service.m_stopUpload(m_local_path);
                });
                m_uploading_image_btn.setVisibility(View.GONE);
                m_isUploading = false;
                m_isPause = false;
            }
        });

        // The popup and its overlay are shown only while m_isRuning; the overlay from
        // m_showHideView is removed by the hide listener.
        if (m_isRuning) {
            m_showHideView();
            m_uploadDocControlMenuPopupWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.TOP,
                    0, 0);

        }
    }

    private String m_FilePath;
    private String m_fileName;
    private String m_format;


    private boolean m_is_private_doc = false;
    public String m_book_id;

    private int m_p_download = 0;
    private JSONObject m_doc_info;
    private boolean m_has_info;
    public String m_p_id;
    public String m_p_code;


    public boolean m_hasLocalDoc;
    public boolean m_hasOnlineDoc;
    public boolean m_is_task_work;


    private void m_uploadDocument() {
        // A null or empty m_local_path does nothing and gives no message.
        if (m_local_path != null && m_local_path.length() > 0) {
            File file = new File(m_local_path);
            // The limit is checked against the size on disk before any network prompt.
            if (file.length() > M_AppContext.MAX_FILE_SIZE) {
                M_Toast.showToast(this, file.getName() + "大于50M，无法上传", Toast.LENGTH_SHORT);
            } else {
                M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否上传？", "上传", "再想想", new M_BaseUtil.DoNetworkListener() {
                    @Override
                    public void todo() {
                        try {
                            // The library record is matched on both file path and current
                            // username, so a record owned by another user is never used here.
                            M_DocLib docLib = m_dbUtils.findFirst(Selector.from(M_DocLib.class)
                                    .where("file_path", "=", Uri.decode(Uri.encode(m_FilePath))).and("username", "=",
                                            M_AppContext.getM_user().getUsername()));
                            M_Doc doc = new M_Doc();
                            doc.setTitle(m_fileName);
                            String doc_format_str = m_format;
                            // For "ybs" files, the real format comes from the parsed XML when
                            // there is one; otherwise "ybs" itself is passed on.
                            if (m_format.equalsIgnoreCase("ybs")) {
                                if (m_xml != null) {
                                    doc_format_str = m_xml.getP_doc_format();
                                }
                            }
                            doc.setDocformat(m_getDocFormat(doc_format_str));
                            // The cover image is reused only when a matching library record
                            // exists.
                            if (docLib != null) {
                                doc.setImage(docLib.getImage());
                            }
                            MobclickAgent.onEvent(M_MuPDFActivity.this, "reader_detail_download_click");
                            final M_DocUpload docUpload = new M_DocUpload(doc);
                            docUpload.setUsername(M_AppContext.getM_user().getUsername());
                            docUpload.setM_file_path(m_local_path);
                            M_AppContext.getM_uds(getApplication(), service -> {
                                M_OnDocAddToUploadClickListener listener = new M_OnDocAddToUploadClickListener(docUpload, M_MuPDFActivity.this);
                                // The listener's click is called directly, with no view, so it
                                // prepares the document that getM_doc returns below.
                                listener.onClick(null);
                                // The button and m_isUploading change only when the service
                                // accepts the upload, but "开始上传" is shown either way.
                                if (service.m_upload(listener.getM_doc())) {
                                    m_uploading_image_btn.setVisibility(View.VISIBLE);
                                    m_isUploading = true;
                                }
                                m_toast("开始上传");
                            });
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void m_initMenu() {
        String nick_name = "";
        String face = "";
        // Without doc info, the name and face stay empty and the score fields keep their current
        // values.
        if (m_doc_info != null) {
            try {
                nick_name = M_JsonUtil.m_getString(m_doc_info, "nick_name");
                face = M_JsonUtil.m_getString(m_doc_info, "face");
                m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                // The scores are read only when p_download is 2. The VIP price is scaled by 100
                // and the cast drops any fraction, so "12.5" becomes 1250.
                if (m_p_download == 2) {
                    m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                    String vipPirce = M_JsonUtil.m_getString(m_doc_info, "vip_price");
                    m_doc_vip_score = (int) (Float.parseFloat(vipPirce) * 100);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This runs after parsing, so a default user always gets 99 whatever the server sent.
        if (M_AppContext.isDefaultUser()) {
            m_p_download = 99;
        }
        // Task work takes precedence over online documents, and online over local ones.
        if (m_is_task_work) {//作业
            final M_ReaderMoreMenuPopupTaskWindow taskWindow = new M_ReaderMoreMenuPopupTaskWindow(this, m_is_my_selected);
            taskWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
            boolean m_is_vip_html = sp.getBoolean("VIP_STATE", false);
            // In task mode, print is offered only with VIP_STATE. The online branch also allows it
            // when a local copy exists.
            if (m_is_vip_html) {
                taskWindow.m_initPrint(m_p_code);
            } else {
                taskWindow.m_hidePrint();
            }
            if (m_isRuning) {
                m_showHideView();
                taskWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                // Download actions are set up only for a window that was actually shown, and in
                // task mode only when m_is_my_selected.
                if (m_is_my_selected) {
                    m_initDownload(taskWindow.getContentView(), taskWindow);
                }
            }
        } else if (m_hasOnlineDoc == true) {//在线文档
            final M_ReaderMoreMenuPopupOnlineWindow onlineWindow = new M_ReaderMoreMenuPopupOnlineWindow(this, m_is_private_doc);
            onlineWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_removeHideView();
                }
            });
            onlineWindow.setM_canUpload(m_can_upload);
            onlineWindow.m_initBuy(nick_name, face, m_p_download, m_doc_score, m_has_info);
            onlineWindow.m_initCache(m_p_code);
            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
            boolean m_is_vip_html = sp.getBoolean("VIP_STATE", false);
            if (m_is_vip_html || m_hasLocalDoc) {
                onlineWindow.m_initPrint(m_p_code);
            } else {
                onlineWindow.m_hidePrint();
            }
            if (m_isRuning) {
                m_showHideView();
                onlineWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
                m_initDownload(onlineWindow.getContentView(), onlineWindow);
            }

        } else {//本地文档
            final M_ReaderMoreMenuPopupLocalWindow localWindow = new M_ReaderMoreMenuPopupLocalWindow(this);
            localWindow.setM_onHideClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    m_removeHideView();
                }
            });
            localWindow.m_setFormat(m_format);
            if (m_isRuning) {
                m_showHideView();
                localWindow.showAtLocation(((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0,
                        0);
            }

        }
    }

    /**
     * 切换横竖屏
     */
    public void m_changeScreen() {
        // Any orientation other than portrait switches back to portrait. Portrait goes to sensor
        // landscape, which allows either landscape direction.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            MobclickAgent.onEvent(this, "reader_change_screen_h_click");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MobclickAgent.onEvent(this, "reader_change_screen_v_click");
        }
    }

    /**
     * 添加到文辑
     */
    public void m_addToBooklistClick() {
        // Network is checked before login, so an offline default user sees the network error
        // rather than the login prompt.
        if (M_BaseUtil.isNetworkAvailable()) {
            if (M_AppContext.isDefaultUser()) {
                M_BaseUtil.m_show_login_alert(this, "您尚未登录\n登录后，可以添加文档到文辑");
            } else {
                M_SelectBooklistDialog.Builder builder = new M_SelectBooklistDialog.Builder(this);

                builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        // The dialog is kept in a field so this listener, set before create(), can
                        // dismiss it. Adding happens through the event handled by m_addToBooklist.
                        if (m_booklist_dialog != null) {
                            m_booklist_dialog.dismiss();
                        }
                    }
                });
                builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                m_booklist_dialog = builder.create();
                m_booklist_dialog.show();
            }
        } else {
            m_toast(this.getString(R.string.network_error));
        }
    }

    /**
     * 分享到doc88道客圈
     */
    public void m_shareToDoc88Circle() {
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder builder = new M_ToLoginConfirmDialog.Builder(this);
            builder.setMessage("您尚未登录\n登录后，可以继续分享文档到道客圈");
            builder.create().show();
        } else {
            MobclickAgent.onEvent(this, "share_doc88_circle_click");
            // With no parsed XML, sharing silently does nothing.
            if (m_xml != null) {
                Intent intent = new Intent(this, M_NewsDocPublishActivity.class);
                intent.putExtra("title", m_xml.getP_name());
                intent.putExtra("image", m_xml.getP_pic());
                intent.putExtra("p_id", m_xml.getP_id());
                this.startActivity(intent);
            }
        }
    }


    /**
     * ASYNC delivery runs this on a background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void m_addToBooklist(final M_SelectBooklistDialogToMupdfActivity event) {
        if (m_xml != null) {
            M_Doc88Api.m_addDocInBook(m_xml.getP_id(), event.m_book_id, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String responseInfo) {
                    try {
                        JSONObject json = new JSONObject(responseInfo);
                        // A "result" of 1 means success; any other value shows the server's "msg".
                        if (json.getInt("result") == 1) {
                            m_toast("添加成功", 0);
                        } else {
                            m_toast(json.getString("msg"), 0);
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only logged, with no toast.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m_toast("添加失败", 0);
                }
            });
        } else {
            m_toast("该文档无法添加到文辑");
        }
    }

    public List<M_Lib> m_groups;

    /**
     * Default delivery runs this on the posting thread; the group list is replaced before
     * m_showAdd uses it.
     */
    @Subscribe
    public void m_addToNewGroup(M_SelectGroupDialogToMupdfA_NewGroup event) {
        m_groups = event.m_groups;
        m_showAdd();

    }

    public DbUtils m_dbUtils;
    public boolean m_can_upload;

    public int m_doc_score;
    public int m_doc_vip_score;
}
