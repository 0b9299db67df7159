package com.bravizo.reader.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_CommentActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.activity.M_VIPActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.listener.M_OnDocDeleteFromLibClickListener;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_Lib;
import com.bravizo.lib.model.docSrc.M_DocSrcXML;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_Doc88Operations;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;
import java.io.File;

import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document reader screen: decides share content for the last page, sends the source file, loads
 * document info and state, and toggles the collection button.
 */
public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    M_MuPDFPageAdapter m_adapter;
    private File m_cover_file;
    private String m_fileName;
    private RelativeLayout m_likeButton;
    private ImageView m_likeButtonImage;
    private String m_private_password;
    private String m_private_url;
    private M_DocSrcXML m_xml;
    private JSONObject m_doc_info = null;
    private JSONObject m_doc_state = null;
    public String m_p_id = null;
    public String m_p_code = null;
    public boolean m_isCoverGetting = false;
    public boolean m_isInfoGetting = false;
    public boolean m_isStateGetting = false;
    public boolean m_is_task_work = false;
    private boolean m_is_private_doc = false;
    public boolean m_hasOnlineDoc = false;
    public boolean m_hasLocalDoc = false;
    public boolean m_isReadOnLine = false;
    public String m_local_path = null;
    private boolean m_is_menu_opened = false;
    private int m_p_download = 0;
    public int m_doc_score = 0;
    public int m_doc_vip_score = 0;
    private String m_DownloadFilePath = null;
    private String m_FilePath;

    public void m_initLastPage(M_ReaderLastPage m_ReaderLastPage) {
        String str;
        String str2;
        String string2;
        m_is_menu_opened = true;
        // The private share link and password are used only when both are non-empty. They are
        // filled only after a private-share request succeeds, so until then even a private
        // document shares the public page link.
        boolean z = this.m_private_password != null && this.m_private_password.length() > 0 && this.m_private_url != null && this.m_private_url.length() > 0;
        if (z) {
            str2 = "《" + this.m_fileName + "》";
            string2 = "  小生有幸阅读了《" + this.m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + this.m_private_url;
            str = this.m_private_url;
        } else {
            str2 = "《" + this.m_fileName + "》";
            string2 = "小生有幸阅读了《" + this.m_fileName + "》。冥冥中领悟到了点什么，快来读读吧！" + M_AppContext.getWebRoot() + "/p-" + this.m_p_code + ".html";
            str = M_AppContext.getWebRoot() + "p-" + this.m_p_code + ".html";
        }
        // Until the cover download sets m_cover_file, the share card falls back to the launcher
        // icon.
        UMImage image = this.m_cover_file == null ? new UMImage(this, R.mipmap.ic_launcher) : new UMImage(this, this.m_cover_file);
        // Task mode takes precedence over sharing: the last page gets no share data at all, even
        // for a private document.
        if (this.m_is_task_work) {
            m_ReaderLastPage.m_init();
        } else if (z) {
            m_ReaderLastPage.m_init(str, string2, image, str2, this.m_private_password);
        } else {
            m_ReaderLastPage.m_init(str, string2, image, str2);
        }
    }

    public void m_transfer() {
        // Nothing happens while a click is already being handled or while file permission still
        // has to be requested.
        if (!M_AppContext.isClicking() && !m_isNeedRequestPermission("请勿关闭文件管理权限")) {
            if (m_hasLocalDoc) {
                // Fallback order for the file to send: the opened file unless it ends in ".ybs",
                // then the downloaded copy, then the local path. If none is usable, the user is
                // asked to reopen from the library.
                if (m_FilePath != null && !m_FilePath.endsWith(".ybs")) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file = new File(m_FilePath);
                    // The authority must equal the FileProvider authority declared in the manifest
                    // (package name + ".fileprovider"). getUriForFile throws
                    // IllegalArgumentException for a file outside the provider's configured paths.
                    Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("*/*");
                    intent.putExtra("android.intent.extra.STREAM", uriForFile);
                    startActivity(Intent.createChooser(intent, "发送源文件"));
                } else if (!TextUtils.isEmpty(this.m_DownloadFilePath)) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file2 = new File(this.m_DownloadFilePath);
                    Uri uriForFile2 = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file2);
                    Intent intent2 = new Intent("android.intent.action.SEND");
                    intent2.setType("*/*");
                    intent2.putExtra("android.intent.extra.STREAM", uriForFile2);
                    startActivity(Intent.createChooser(intent2, "发送源文件"));
                } else if (!TextUtils.isEmpty(this.m_local_path)) {
                    MobclickAgent.onEvent(this, "transfer_doc_click");
                    File file3 = new File(this.m_local_path);
                    Uri uriForFile3 = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", file3);
                    Intent intent3 = new Intent("android.intent.action.SEND");
                    intent3.setType("*/*");
                    intent3.putExtra("android.intent.extra.STREAM", uriForFile3);
                    startActivity(Intent.createChooser(intent3, "发送源文件"));
                } else {
                    m_toast("未找到文档文件，请从我的文库打开该文档");
                }
            } else {
                if (m_doc_info != null) {
                    try {
                        M_JsonUtil.m_getString(m_doc_info, "nick_name");
                        M_JsonUtil.m_getString(m_doc_info, "face");
                        m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                        // The two scores are read only when p_download is 2. Otherwise they keep
                        // whatever value they had before.
                        if (m_p_download == 2) {
                            m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                            // The price string is scaled to whole points and truncated by the int
                            // cast, e.g. "1.5" gives 150.
                            m_doc_vip_score = (int) (Float.parseFloat(M_JsonUtil.m_getString(m_doc_info, "vip_price")) * 100.0f);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // For the default user, p_download is forced to 99 whatever the server info said.
                if (M_AppContext.isDefaultUser()) {
                    m_p_download = 99;
                }
                m_onTransferClick();
            }
        }
    }

    private void m_initDocInfo() {
        // A missing or empty p_id is taken from the source XML before any request uses it.
        if (m_p_id == null || m_p_id.length() <= 0) {
            if (m_xml != null) {
                m_p_id = m_xml.getP_id();
            }
        }
        // Each m_is*Getting flag keeps one request of its kind in flight; a repeat call while it
        // is set skips that request. The cover flag is cleared on success and failure, and at once
        // when reading offline.
        if (!m_isCoverGetting) {
            m_isCoverGetting = true;
            if (m_isReadOnLine) {
                if (m_xml != null) {
                    // The cover is cached as pic.png in savePath/doc88/cache/<p_code>/.
                    M_AppContext.getOkHttpUtils().download(m_xml.getP_pic(), M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + m_p_code + File.separator, "pic.png", new M_RequestCallBack<File>() {

                        public void onSuccess(File response) {
                            m_cover_file = response;
                            m_isCoverGetting = false;
                        }

                        public void onFailure(Exception e, Request request) {
                            m_isCoverGetting = false;
                        }
                    });
                }
            } else {
                m_isCoverGetting = false;
            }
        }
        // The default user fetches only document info. Other users fetch state and info only when
        // an online copy exists. m_getMoney runs in every case.
        if (M_AppContext.isDefaultUser()) {
            if (!m_isInfoGetting) {
                m_isInfoGetting = true;
                M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {

                    public void onSuccess(String response) {
                        try {
                            m_doc_info = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        m_isInfoGetting = false;
                        // The last page may have been built before this response arrived, so its
                        // download and member sections are refreshed here.
                        m_initLastPageDownload();
                        m_initLastPageMember();
                    }

                    public void onFailure(Exception e, Request request) {
                        m_isInfoGetting = false;
                    }
                });
            }
        } else if (m_hasOnlineDoc) {
            if (!m_isStateGetting) {
                m_isStateGetting = true;
                M_Doc88Api.m_getDocState(m_p_id, m_p_code, new M_RequestCallBack<String>() {

                    public void onSuccess(final String response) {
                        try {
                            M_ZLog.log("m_getDocState" + response);
                            m_doc_state = new JSONObject(response);
                            String result = m_doc_state.optString("result");
                            String msg = m_doc_state.optString("msg");
                            M_ZLog.log("m_getDocState:result:" + result + "msg:" + msg);
                            // A result of "1" marks the document private and triggers a second
                            // request for its share URL and password. m_isStateGetting stays true
                            // until that second response is parsed.
                            if (result.equals("1")) {
                                m_is_private_doc = true;
                                M_Doc88Api.m_private_share(m_p_id, new M_RequestCallBack<String>() {

                                    public void onSuccess(String response) {
                                        try {
                                            JSONObject resultJson = new JSONObject(response);
                                            int result = M_JsonUtil.m_getInt(resultJson, "result");
                                            // On a non-1 result the server message is shown and
                                            // the private URL and password stay unset.
                                            if (result == 1) {
                                                m_private_url = M_JsonUtil.m_getString(resultJson, "url");
                                                m_private_password = M_JsonUtil.m_getString(resultJson, "pwd");
                                                M_ZLog.log("m_getDocState:" + "m_private_url:" + m_private_url);
                                            } else {
                                                m_toast(M_JsonUtil.m_getString(resultJson, "msg"), 0);
                                            }
                                            m_isStateGetting = false;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    public void onFailure(Exception e, Request request) {
                                        e.printStackTrace();
                                    }
                                });
                            } else {
                                m_is_private_doc = false;
                                m_isStateGetting = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    public void onFailure(Exception e, Request request) {
                        m_isStateGetting = false;
                    }
                });
            }
            if (!m_isInfoGetting) {
                m_isInfoGetting = true;
                M_Doc88Api.m_getDocInfo(m_p_id, m_p_code, new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            m_doc_info = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        m_isInfoGetting = false;
                        m_initLastPageDownload();
                        m_initLastPageMember();
                        // Only this branch refreshes the like button, because the non-default
                        // user's collection state comes from the "is_collect" field of this
                        // response.
                        m_initCollectState();
                    }

                    @Override
                    public void onFailure(Exception e, Request request) {
                        m_isInfoGetting = false;
                    }
                });
            }
        }
        m_getMoney();
    }


    /**
     * The default user's collection state comes from the local library table, matched by p_id and
     * username. Other users rely on server info, and nothing changes while m_doc_info is still
     * null.
     */
    private void m_initCollectState() {
        if (M_AppContext.isDefaultUser()) {
            try {
                if (m_xml != null) {
                    M_Lib m_Lib = (M_Lib) M_AppContext.getDbUtils().findFirst(Selector.from(M_Lib.class).where("p_id", "=", m_xml.getP_id()).and("username", "=", M_AppContext.getM_user().getUsername()));
                    if (m_Lib != null) {
                        m_addLikeButtonCollectedListener();
                    } else {
                        m_addLikeButtonCollectListener();
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (m_doc_info != null) {
                    if (M_JsonUtil.m_getInt(m_doc_info, "is_collect") == 1) {
                        m_addLikeButtonCollectedListener();
                    } else {
                        m_addLikeButtonCollectListener();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op until both the document info and the adapter's last page exist, so it is called again
     * once info arrives.
     */
    public void m_initLastPageMember() {
        String member_id;
        if (m_doc_info != null && m_adapter != null) {
            M_ReaderLastPage lastPage = m_adapter.getM_readerLastPage();
            if (lastPage != null) {
                try {
                    member_id = M_JsonUtil.m_getString(m_doc_info, "member_id");
                    lastPage.m_initMemberInfo(member_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only online documents show download options on the last page.
     */
    public void m_initLastPageDownload() {
        if (m_hasOnlineDoc && m_adapter != null) {
            M_ReaderLastPage lastPage = m_adapter.getM_readerLastPage();
            if (lastPage != null) {
                // Mode 0 is MODE_PRIVATE. With SHOW_VIP_ENTRANCE off, the VIP entry is hidden (8
                // is View.GONE) instead of wired to the VIP screen.
                SharedPreferences prefs = M_AppContext.getAppctx().getSharedPreferences("READER_SETTINGS", 0);
                boolean show_vip = prefs.getBoolean("SHOW_VIP_ENTRANCE", false);
                if (show_vip) {
                    lastPage.findViewById(R.id.reader_last_page_join_vip_txt).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MobclickAgent.onEvent(getApplicationContext(), "personal_vip_click");
                            startActivity(new Intent(M_MuPDFActivity.this, M_VIPActivity.class));
                        }
                    });
                } else {
                    lastPage.findViewById(R.id.reader_last_page_join_vip_txt).setVisibility(8);
                }
                if (m_doc_info != null) {
                    try {
                        // Same scaling as in m_transfer, but from a double, e.g. 2.5 gives 250
                        // points.
                        m_doc_vip_score = (int) (M_JsonUtil.m_getDouble(m_doc_info, "vip_price") * 100.0d);
                        // VIP members see the price in points; others see the VIP privilege label.
                        if (prefs.getBoolean("VIP_STATE", false)) {
                            ((TextView) lastPage.findViewById(R.id.reader_last_page_join_vip_txt)).setText(m_doc_vip_score + "积分");
                        } else {
                            ((TextView) lastPage.findViewById(R.id.reader_last_page_join_vip_txt)).setText("VIP特权");
                        }
                        m_p_download = M_JsonUtil.m_getInt(m_doc_info, "p_download");
                        m_doc_score = M_JsonUtil.m_getInt(m_doc_info, "p_download_score");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                lastPage.setM_is_task(m_is_task_work);
                // Tells the last page whether server info was loaded, since p_download and the
                // score may still be defaults.
                boolean z = m_doc_info != null;
                // Download mode 3 also needs the remaining page count from the XML.
                if (m_xml != null && m_p_download == 3) {
                    lastPage.m_initDownloadInfo(m_p_download, m_doc_score, z, m_xml.getP_remain_page_count());
                } else {
                    lastPage.m_initDownloadInfo(m_p_download, m_doc_score, z);
                }
                m_initDownload(lastPage);
            }
        }
    }


    public void m_onCommentClick() {
        // Comments need network. The screen opens with an empty JSON array and loads comments
        // itself.
        if (M_BaseUtil.isNetworkAvailable()) {
            MobclickAgent.onEvent(this, "reader_comment_click");
            Intent intent = new Intent(this, M_CommentActivity.class);
            intent.putExtra("comments", "[]");
            intent.putExtra("product_id", m_p_id);
            intent.putExtra("type", "2");
            intent.putExtra("p_code", m_p_code);
            startActivity(intent);
            return;
        }
        m_toast(getResources().getString(R.string.network_error), 0);
    }

    /**
     * Shows the collected icon and makes the next click cancel the collection. Without both views
     * this does nothing.
     */
    private void m_addLikeButtonCollectedListener() {
        if (m_likeButtonImage != null && m_likeButton != null) {
            m_likeButtonImage.setImageResource(R.mipmap.icon_reader_collected);
            m_likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The document is rebuilt from the XML on every click, so m_xml must be set by
                    // the time the button is pressed.
                    M_Doc doc = new M_Doc();
                    doc.setTitle(m_xml.getP_name());
                    doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                    doc.setP_code(m_xml.getP_code());
                    doc.setP_id(m_xml.getP_id());
                    doc.setImage(m_xml.getP_pic());
                    M_Doc88Operations.m_cancelCollection_blankBg(M_MuPDFActivity.this,doc,m_likeButtonImage,m_likeButton,null);
                }
            });
        }
    }

    /**
     * The default user's collection is removed locally at once. Other users remove it on the
     * server first, and the local copy and button change only if that call succeeds.
     */
    private void m_cancelCollection() {
        if (M_BaseUtil.isNetworkAvailable()) {
            if (M_AppContext.isDefaultUser()) {
                M_Doc m_doc = new M_Doc();
                m_doc.setTitle(m_xml.getP_name());
                m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                m_doc.setP_code(m_xml.getP_code());
                m_doc.setP_id(m_xml.getP_id());
                m_doc.setImage(m_xml.getP_pic());
                // The delete listener is invoked directly with no view, only for its deletion
                // effect.
                new M_OnDocDeleteFromLibClickListener(m_doc, this).onClick(null);
                m_addLikeButtonCollectListener();
                m_toast("取消收藏");
            } else {
                M_Doc88Api.m_delete_doc_from_folder(m_xml.getP_id(), new M_RequestCallBack<String>() {

                    public void onSuccess(String response) {
                        M_Doc m_doc = new M_Doc();
                        m_doc.setTitle(m_xml.getP_name());
                        m_doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                        m_doc.setP_code(m_xml.getP_code());
                        m_doc.setP_id(m_xml.getP_id());
                        m_doc.setImage(m_xml.getP_pic());
                        new M_OnDocDeleteFromLibClickListener(m_doc, M_MuPDFActivity.this).onClick(null);
                        m_addLikeButtonCollectListener();
                        m_toast("取消收藏");
                    }

                    public void onFailure(Exception e, Request request) {
                        m_toast("取消收藏失败", 0);
                    }
                });
            }
        } else {
            m_toast(getResources().getString(R.string.network_error), 0);
        }
    }

    /**
     * Shows the uncollected icon and makes the next click collect the document.
     */
    private void m_addLikeButtonCollectListener() {
        if (m_likeButtonImage != null && m_likeButton != null) {
            m_likeButtonImage.setImageResource(R.mipmap.icon_reader_collect);
            m_likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    M_Doc doc = new M_Doc();
                    doc.setTitle(m_xml.getP_name());
                    doc.setDocformat(m_getDocFormat(m_xml.getP_doc_format()));
                    doc.setP_code(m_xml.getP_code());
                    doc.setP_id(m_xml.getP_id());
                    doc.setImage(m_xml.getP_pic());
                    M_Doc88Operations.m_collectDoc_blankBg(M_MuPDFActivity.this,doc,m_likeButtonImage,m_likeButton,null);
                }
            });
        }
    }
}
