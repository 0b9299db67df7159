package com.bravizo.reader.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_LoginMainActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.activity.M_TaskPublishActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_DocDownloadDialog;
import com.bravizo.lib.fragment.M_MyLibraryFragment;
import com.bravizo.lib.listener.M_OnDocAddToDownloadClickListener;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reader screen that adds the download and purchase flow on top of the base reader. Every path
 * checks network state first and ends in one of three outcomes: a download, a login or
 * task-publish screen, or the purchase dialog.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    /**
     * Balance, used only as (int)(m_my_money * 100) when compared with m_doc_score, so 3.5 becomes
     * 350 and 0.129 becomes 12 because the cast truncates. A value of -1 means it has not been
     * loaded yet.
     */
    public float m_my_money;
    /**
     * A value of -1 means it has not been loaded yet, and more_menu_downloadNew2 refuses to open
     * the dialog while it is -1.
     */
    public int m_doc_score;
    /**
     * Also uses -1 for "not loaded". The dialog receives -1 in this slot when the document is not
     * a VIP document.
     */
    public int m_doc_vip_score;
    /**
     * When true, the dialog is marked non-downloadable and its positive button always opens the
     * task-publish screen instead of buying.
     */
    public boolean m_is_task_work;
    private static Handler m_Handler;

    private JSONObject m_doc_info;

    public String m_p_code;
    public String m_file_id;
    public String m_work_id;

    private void more_menu_downloadNew(PopupWindow popup,JSONObject m_response){
        if(M_BaseUtil.isNetworkAvailable()){
            if(this.m_local_path != null && this.m_local_path.length() > 0){
                m_toast("已下载");
            }else if(this.m_downloading){
                M_Toast.showToast(M_MuPDFActivity.this,"下载中",0);
            }else{
                m_downloadDocument(m_response);
                popup.dismiss();
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }

    private void more_menu_downloadNew2(PopupWindow popup){
        if(M_BaseUtil.isNetworkAvailable()){
            // All four values must have arrived before the dialog can show correct prices. A null
            // m_doc_info or any -1 sentinel means the loads are still pending, so the user is
            // asked to wait.
            if(this.m_doc_info == null || this.m_doc_score == -1 || this.m_doc_vip_score == -1 || this.m_my_money == -1){
                m_toast("请稍后，正在努力加载相关信息");
            }else{
                    MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                    M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                    String nick_name = "";
                    try {
                        nick_name = M_JsonUtil.m_getString(this.m_doc_info,"nick_name");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String doc_format,title,page_count;
                    // Without parsed XML, the dialog still opens, but with empty title, format and
                    // page-count strings.
                    if(this.m_xml != null) {
                        doc_format = this.m_xml.getP_doc_format();
                        title = this.m_xml.getP_name();
                        page_count = "" + this.m_xml.getP_pagecount();
                    }else{
                        doc_format = "";
                        title = "";
                        page_count = "";
                    }
                    // 判断是否VIP文档
                    try {
                        // Only a readable if_vip_doc equal to 1 passes the VIP price. A missing or
                        // unreadable flag falls through to the catch below and is treated as
                        // non-VIP (-1).
                        if(M_JsonUtil.m_getInt(this.m_doc_info,"if_vip_doc") == 1) {
                            builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        }else{
                            builder.m_init(m_doc_score + "", -1, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        }
                    } catch (JSONException e) {
                        builder.m_init(m_doc_score + "", -1, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                        e.printStackTrace();
                    }
                    // Task-work documents are always shown as non-downloadable. Otherwise
                    // p_download == 0 decides. If that field cannot be read, the builder's own
                    // default stands.
                    if(this.m_is_task_work){
                        builder.setM_cantDownload(this.m_is_task_work);
                    }else {
                        try {
                            builder.setM_cantDownload(M_JsonUtil.m_getInt(this.m_doc_info, "p_download") == 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final String finalM_title = title;
                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                            // Goes to task publishing, with request code 723, when the score
                            // exceeds the balance in hundredths and the READER_CAN_RECHARGE
                            // setting is absent or false, or when this is task work. Example:
                            // score 500, balance 4.2 (420), no recharge setting, so the
                            // task-publish screen opens. With the setting true, the purchase path
                            // runs instead.
                            if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                it.putExtra("type", "find");
                                it.putExtra("title", finalM_title);
                                it.putExtra("score", m_doc_score);
                                M_MuPDFActivity.this.startActivityForResult(it, 723);
                            } else {
                                // The purchase from this dialog is tied to the more-menu popup
                                // view, not the last-page view.
                                m_onBuyClick(m_popup_layout);
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Any orientation other than portrait, including undefined, lays the dialog
                    // out horizontally.
                    if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        builder.setM_isHorizontalMode(false);
                    }else{
                        builder.setM_isHorizontalMode(true);
                    }
                    builder.create().show();
                    // The popup closes only after the dialog is shown. Both early-exit branches
                    // above leave it open.
                    popup.dismiss();
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }
    /**
     * Used as the anchor for m_onBuyClick and, on result 2, to reset the more-menu download label.
     * It must be set before those paths run.
     */
    View m_popup_layout;
    /**
     * Set to true once a download is queued. It keeps the download entry points from starting a
     * second one while it is true.
     */
    public boolean m_downloading = false;
    /**
     * A one-shot request: when set, the next successful result-1 response starts the download at
     * once, then the flag is cleared.
     */
    public boolean m_is_buy_click = false;

    /**
     * Binds the last-page download button according to the server's download state. If the network
     * is down on entry, the button only ever reports the network error until this method runs
     * again.
     */
    public void m_initDownload(final View m_last_page){
        if(M_BaseUtil.isNetworkAvailable()){
            // The default (not logged-in) user gets no server query. The button opens login with
            // request code 777 instead.
            if (M_AppContext.isDefaultUser()) {
                m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(M_MuPDFActivity.this,M_LoginMainActivity.class);
                        M_MuPDFActivity.this.startActivityForResult(intent,777);
                    }
                });
            } else {
                M_Doc88Api.m_getDownload(m_p_code, m_file_id,m_work_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onFailure(Exception e, Request repeat) {
                    }

                    @Override
                    public void onSuccess(String m_response) {
                        M_ZLog.log(m_p_code + "m_response=" + m_response);
                        try {
                            final JSONObject m_json = new JSONObject(m_response);
                            if(m_last_page != null) {
                                // Result 1 means the file can be fetched with the "data" URL from
                                // this response. Result 2 means an order is under review. Any
                                // other value leads to the purchase dialog.
                                if (m_json.getInt("result") == 1) {
                                    // download click
                                    if(m_is_buy_click){
                                        // Cleared before downloading, so a later refresh of this
                                        // state does not start the download a second time.
                                        m_is_buy_click = false;
                                        m_downloadDocument(m_json);
                                    }
                                    // The listener captures this response's m_json. A later click
                                    // reuses the URL from this response and does not query the
                                    // server again.
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
                                            if (M_BaseUtil.isNetworkAvailable()) {
                                                // A non-empty m_local_path counts as already
                                                // downloaded, and this check comes before the
                                                // in-progress check.
                                                if (m_local_path != null && m_local_path.length() > 0) {
                                                    m_toast("已下载");
                                                } else if (m_downloading) {
                                                    M_Toast.showToast(M_MuPDFActivity.this, "下载中", 0);
                                                } else {
                                                    m_downloadDocument(m_json);
                                                }
                                            } else {
                                                m_toast(getString(R.string.network_error));
                                            }
                                        }
                                    });
                                } else if ((m_json.getInt("result") == 2)) {
                                    ((TextView)m_popup_layout.findViewById(R.id.popup_reader_more_menu_download_text)).setText("下载");
                                    // While review is pending, the button only reports that state.
                                    // No dialog or download is offered.
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (M_BaseUtil.isNetworkAvailable())
                                                M_Toast.showToast(M_MuPDFActivity.this, "订单审核中，请稍候再试", 0);
                                            else
                                                m_toast(getString(R.string.network_error));
                                        }
                                    });
                                } else {
                                    m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MobclickAgent.onEvent(getBaseContext(), "download_doc_src_click");
                                            if (M_BaseUtil.isNetworkAvailable()) {
                                                MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                                                M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                                                String nick_name = "";
                                                try {
                                                    nick_name = M_JsonUtil.m_getString(M_MuPDFActivity.this.m_doc_info,"nick_name");
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                String doc_format,title,page_count;
                                                if(M_MuPDFActivity.this.m_xml != null) {
                                                    doc_format = M_MuPDFActivity.this.m_xml.getP_doc_format();
                                                    title = M_MuPDFActivity.this.m_xml.getP_name();
                                                    page_count = "" + M_MuPDFActivity.this.m_xml.getP_pagecount();
                                                }else{
                                                    doc_format = "";
                                                    title = "";
                                                    page_count = "";
                                                }
                                                // Unlike more_menu_downloadNew2, this passes
                                                // m_doc_vip_score whatever the VIP flag is. It opens
                                                // without waiting for the -1 sentinels to be
                                                // replaced.
                                                builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                                                if(M_MuPDFActivity.this.m_is_task_work){
                                                    builder.setM_cantDownload(M_MuPDFActivity.this.m_is_task_work);
                                                }else {
                                                    try {
                                                        builder.setM_cantDownload(M_JsonUtil.m_getInt(M_MuPDFActivity.this.m_doc_info, "p_download") == 0);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                final String finalM_title = title;
                                                builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                                                        if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                                            Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                                            it.putExtra("type", "find");
                                                            it.putExtra("title", finalM_title);
                                                            it.putExtra("score", m_doc_score);
                                                            M_MuPDFActivity.this.startActivityForResult(it, 723);
                                                        } else {
                                                            // The purchase started from the last page is tied to
                                                            // m_last_page, not the popup layout.
                                                            m_onBuyClick(m_last_page);
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                    builder.setM_isHorizontalMode(false);
                                                }else{
                                                    builder.setM_isHorizontalMode(true);
                                                }
                                                builder.create().show();
                                            } else {
                                                m_toast(getString(R.string.network_error));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            m_last_page.findViewById(R.id.reader_last_page_download_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_toast(getString(R.string.network_error));
                }
            });
        }
    }
    /**
     * Same server query and three-way result as m_initDownload, but it acts on the response
     * immediately instead of binding a button. A not-logged-in user goes to login (777).
     */
    public void m_onTransferClick(){
        if(M_BaseUtil.isNetworkAvailable()){
            if (M_AppContext.isDefaultUser()) {
                Intent intent = new Intent(M_MuPDFActivity.this,M_LoginMainActivity.class);
                M_MuPDFActivity.this.startActivityForResult(intent,777);
            } else {
                M_Doc88Api.m_getDownload(m_p_code, m_file_id,m_work_id, new M_RequestCallBack<String>() {
                    @Override
                    public void onFailure(Exception e, Request repeat) {
                    }

                    @Override
                    public void onSuccess(String m_response) {
                        M_ZLog.log(m_p_code + "m_response=" + m_response);
                        try {
                            final JSONObject m_json = new JSONObject(m_response);
                            if (m_json.getInt("result") == 1) {
                                // Network state is checked again because it may have changed while
                                // the request was in flight.
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    if (m_local_path != null && m_local_path.length() > 0) {
                                        m_toast("已下载");
                                    } else if (m_downloading) {
                                        M_Toast.showToast(M_MuPDFActivity.this, "下载中", 0);
                                    } else {
                                        m_downloadDocument(m_json);
                                    }
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            } else if ((m_json.getInt("result") == 2)) {
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    M_Toast.showToast(M_MuPDFActivity.this, "订单审核中，请稍候再试", 0);
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            } else {
                                if (M_BaseUtil.isNetworkAvailable()) {
                                    MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_buy_click");
                                    M_DocDownloadDialog.Builder builder = new M_DocDownloadDialog.Builder(M_MuPDFActivity.this);
                                    String nick_name = "";
                                    try {
                                        nick_name = M_JsonUtil.m_getString(M_MuPDFActivity.this.m_doc_info,"nick_name");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    String doc_format,title,page_count;
                                    if(M_MuPDFActivity.this.m_xml != null) {
                                        doc_format = M_MuPDFActivity.this.m_xml.getP_doc_format();
                                        title = M_MuPDFActivity.this.m_xml.getP_name();
                                        page_count = "" + M_MuPDFActivity.this.m_xml.getP_pagecount();
                                    }else{
                                        doc_format = "";
                                        title = "";
                                        page_count = "";
                                    }
                                    builder.m_init(m_doc_score + "", m_doc_vip_score, (int) (m_my_money * 100) + "", title, doc_format, page_count, nick_name);
                                    if(M_MuPDFActivity.this.m_is_task_work){
                                        builder.setM_cantDownload(M_MuPDFActivity.this.m_is_task_work);
                                    }else {
                                        try {
                                            builder.setM_cantDownload(M_JsonUtil.m_getInt(M_MuPDFActivity.this.m_doc_info, "p_download") == 0);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    final String finalM_title = title;
                                    builder.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedPreferences sp = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS",Context.MODE_PRIVATE);
                                            if ((M_MuPDFActivity.this.m_doc_score > (int) (M_MuPDFActivity.this.m_my_money * 100) && (!sp.getBoolean("READER_CAN_RECHARGE",false))) || M_MuPDFActivity.this.m_is_task_work) {
                                                Intent it = new Intent(M_MuPDFActivity.this, M_TaskPublishActivity.class);
                                                it.putExtra("type", "find");
                                                it.putExtra("title", finalM_title);
                                                it.putExtra("score", m_doc_score);
                                                M_MuPDFActivity.this.startActivityForResult(it, 723);
                                            } else {
                                                m_onBuyClick(m_popup_layout);
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    if(M_MuPDFActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                        builder.setM_isHorizontalMode(false);
                                    }else{
                                        builder.setM_isHorizontalMode(true);
                                    }
                                    builder.create().show();
                                } else {
                                    m_toast(getString(R.string.network_error));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }else{
            m_toast(getString(R.string.network_error));
        }
    }

    private M_DocSrcXML m_xml;

    /**
     * Runs only after the mobile-network confirmation has passed. m_xml must be non-null by then,
     * because its getters are called without a check.
     */
    private void m_downloadDocument(final JSONObject m_json){
        M_BaseUtil.m_checkNetworkAndDo(this,"当前为移动网络，是否下载？","下载","再想想",new M_BaseUtil.DoNetworkListener() {

            @Override
            public void todo() {
                final M_Doc m_doc = new M_Doc();
                m_doc.setTitle(m_xml.getP_name());
                m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                m_doc.setP_code(m_xml.getP_code());
                m_doc.setP_id(m_xml.getP_id());
                m_doc.setImage(m_xml.getP_pic());
                (new M_OnDocAddToLibClickListener(m_doc,M_MuPDFActivity.this)).onClick(null);
                MobclickAgent.onEvent(M_MuPDFActivity.this,"reader_detail_download_click");
                // Set before queuing, so a quick second tap sees the download as in progress.
                m_downloading = true;
                M_Toast.showToast(M_MuPDFActivity.this, "开始下载", 0);
                // The library fragment is messaged only when its handler exists.
                if(M_MyLibraryFragment.getInstance().m_Handler != null)
                    M_MyLibraryFragment.getInstance().m_Handler.sendEmptyMessage(4);
                M_DocDownload m_download = new M_DocDownload(m_doc);
                try {
                    // The download URL is the "data" string of the result-1 response. If reading
                    // it throws, the username is not set either, because both calls share this try
                    // block.
                    m_download.setM_download_url(M_JsonUtil.m_getString(m_json,"data"));
                    m_download.setUsername(M_AppContext.getM_user().getUsername());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                M_OnDocAddToDownloadClickListener listener = new M_OnDocAddToDownloadClickListener(m_download,M_MuPDFActivity.this);
                listener.onClick(null);
                final M_DocDownload finalM_doc = listener.getM_doc();
                // The URL is set on the record the listener returns, because that record is the
                // one added to the download list below.
                finalM_doc.setM_download_url(m_download.getM_download_url());
                M_AppContext.getM_dds(M_MuPDFActivity.this.getApplication(), m_ds -> m_ds.m_addToDownloadList(finalM_doc));
            }
        });
    }

    /**
     * Non-null and non-empty means the document already exists locally. Every download entry point
     * then answers "已下载" instead of downloading.
     */
    public String m_local_path;
}
