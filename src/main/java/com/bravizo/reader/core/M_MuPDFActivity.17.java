package com.bravizo.reader.core;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_EditDocActivity;
import com.bravizo.lib.activity.M_ReaderBaseActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.model.db.M_DocLib;
import com.bravizo.lib.model.db.M_ReadingLog;
import com.bravizo.lib.popup.M_TxtTTsSettingsPopupWindow;
import com.bravizo.lib.util.M_SrcFileOperation;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import okhttp3.Request;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MuPDFActivity extends M_ReaderBaseActivity implements M_FilePicker.FilePickerSupport, M_SrcFileOperation.SrcCallback, M_TxtTTsSettingsPopupWindow.OnTxtTtsSettingChangeListener {
    public static boolean m_need_search;
    /**
     * Static, so every instance shares it. It holds -1 until an online search hit picks a page,
     * and it is reset to -1 at the start of every online search step.
     */
    public static int m_displayPage = -1;

    private M_MuPDFReaderView mDocView;
    public String m_p_id;
    public String m_p_code;
    public boolean m_isPrinting;
    public DbUtils m_dbUtils;
    AlertDialog.Builder mAlertBuilder;
    private M_SearchTask mSearchTask;
    M_ReadingLog readingLog;
    public boolean m_isUploading;
    public boolean m_can_upload;
    public View m_uploading_image_btn;
    public boolean m_hasLocalDoc;
    public String m_local_path;
    public boolean m_isReadOnLine;


    private String m_DownloadFilePath;

    /**
     * Dispatches on the broadcast action string. Actions it does not list are ignored.
     */
    public class M_MyReaderActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravizo.lib.UPDATE_ACTION".equals(intent.getAction())) {
                intent.getIntExtra("success", 0);
            } else if ("com.bravizo.lib.UPDATE_PAGE_HQ".equals(intent.getAction())) {
                if (mDocView != null) {
                    mDocView.m_updateNextAnPreviousHQ();
                }
            } else if ("com.bravizo.lib.READ_SEARCH_ONLINE".equals(intent.getAction())) {
                if (m_isReadOnLine) {
                    // The reset comes first, so a step that finds no hit leaves -1 rather than the
                    // page from the previous step.
                    m_displayPage = -1;
                    final int increment = intent.getIntExtra("increment", 1);
                    final int displayPage = intent.getIntExtra("displayPage", 1);
                    final String text = intent.getStringExtra("text");
                    M_ZLog.log("从网络获取关键词位置");
                    // The raw response is cached per search text, so repeating the same term skips
                    // the network call.
                    if (M_AppContext.m_search_json_map != null && M_AppContext.m_search_json_map.get(text) != null) {
                        M_ZLog.log("get from catch");
                        try {
                            JSONObject jo = new JSONObject(M_AppContext.m_search_json_map.get(text));
                            // A response without a "result" key does nothing: no page jump and no
                            // alert.
                            if (jo.has("result")) {
                                JSONArray ja = jo.getJSONArray("result");
                                // A positive increment searches forward and a negative one
                                // backward. An increment of 0 matches neither and ends in the
                                // not-found alert.
                                if (increment > 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject c1 = ja.getJSONObject(i);
                                        int p = c1.getInt("p");
                                        // The value is discarded, but getInt still throws
                                        // JSONException when "n" is missing, which sends the whole
                                        // step to the alert in the catch block.
                                        c1.getInt("n");
                                        // The "p" value is shifted down by one before it is used
                                        // as the view index, so p=5 opens index 4.
                                        p = p - 1;
                                        // The comparison is strict, so hits on the current page
                                        // are skipped. With displayPage 4, the first entry in
                                        // array order with index 5 or more is chosen.
                                        if (p > displayPage) {
                                            // The flag and the page are set before the view moves,
                                            // because both are static and read outside this
                                            // method.
                                            m_need_search = true;
                                            m_displayPage = p;
                                            mDocView.setDisplayedViewIndex(p);
                                            // Returning here skips the alert, which is shown only
                                            // when no entry lies beyond displayPage in the chosen
                                            // direction.
                                            return;
                                        }
                                    }
                                } else if (increment < 0) {
                                    // Walks the array from the end, taking the last entry in array
                                    // order whose index is below displayPage.
                                    for (int i = ja.length() - 1; i >= 0; i--) {
                                        JSONObject c1 = ja.getJSONObject(i);
                                        int p = c1.getInt("p");
                                        c1.getInt("n");
                                        p = p - 1;
                                        if (p < displayPage) {
                                            m_need_search = true;
                                            m_displayPage = p;
                                            mDocView.setDisplayedViewIndex(p);
                                            return;
                                        }
                                    }
                                }
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                                // The message depends on M_SearchTaskResult.get(): null gives
                                // text_not_found, anything else gives
                                // no_further_occurrences_found.
                                mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                AlertDialog alert = mAlertBuilder.create();
                                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                        getString(R.string.dismiss),
                                        (DialogInterface.OnClickListener) null);
                                alert.show();
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                            }
                        } catch (JSONException e) {
                            if (mSearchTask != null)
                                mSearchTask.m_hideBusyIndicaton();
                            mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                            AlertDialog alert = mAlertBuilder.create();
                            alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                    getString(R.string.dismiss),
                                    (DialogInterface.OnClickListener) null);
                            alert.show();
                            if (mSearchTask != null)
                                mSearchTask.m_hideBusyIndicaton();
                        }
                    } else {
                        // The network is used only when the term is not cached.
                        M_Doc88Api.m_read_search(m_p_code, text, new M_RequestCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                M_ZLog.log("搜索结果为：" + result);
                                // The response is cached before parsing, so an unparseable reply
                                // is also cached and keeps failing without a new request.
                                M_AppContext.m_search_json_map.put(text, result);//缓存下来
                                try {
                                    JSONObject jo = new JSONObject(result);
                                    if (jo.has("result")) {
                                        JSONArray ja = jo.getJSONArray("result");
                                        if (increment > 0) {
                                            for (int i = 0; i < ja.length(); i++) {
                                                JSONObject c1 = ja.getJSONObject(i);
                                                int p = c1.getInt("p");
                                                c1.getInt("n");
                                                p = p - 1;
                                                if (p > displayPage) {
                                                    m_need_search = true;
                                                    m_displayPage = p;
                                                    mDocView.setDisplayedViewIndex(p);
                                                    return;
                                                }
                                            }
                                        } else if (increment < 0) {
                                            for (int i = ja.length() - 1; i >= 0; i--) {
                                                JSONObject c1 = ja.getJSONObject(i);
                                                int p = c1.getInt("p");
                                                c1.getInt("n");
                                                p = p - 1;
                                                if (p < displayPage) {
                                                    m_need_search = true;
                                                    m_displayPage = p;
                                                    mDocView.setDisplayedViewIndex(p);
                                                    return;
                                                }
                                            }
                                        }
                                        if (mSearchTask != null)
                                            mSearchTask.m_hideBusyIndicaton();
                                        mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                        AlertDialog alert = mAlertBuilder.create();
                                        alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                                getString(R.string.dismiss),
                                                (DialogInterface.OnClickListener) null);
                                        alert.show();
                                        if (mSearchTask != null)
                                            mSearchTask.m_hideBusyIndicaton();
                                    }
                                } catch (JSONException e) {
                                    if (mSearchTask != null)
                                        mSearchTask.m_hideBusyIndicaton();
                                    mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                    AlertDialog alert = mAlertBuilder.create();
                                    alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                            getString(R.string.dismiss),
                                            (DialogInterface.OnClickListener) null);
                                    alert.show();
                                    if (mSearchTask != null)
                                        mSearchTask.m_hideBusyIndicaton();
                                }
                            }

                            @Override
                            public void onFailure(Exception error, Request request) {
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                                mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                                AlertDialog alert = mAlertBuilder.create();
                                alert.setButton(AlertDialog.BUTTON_POSITIVE,
                                        getString(R.string.dismiss),
                                        (DialogInterface.OnClickListener) null);
                                alert.show();
                                if (mSearchTask != null)
                                    mSearchTask.m_hideBusyIndicaton();
                            }
                        });
                    }
                } else {
                    // When not reading online, no lookup is made and the alert is shown directly.
                    mAlertBuilder.setMessage(M_SearchTaskResult.get() == null ? R.string.text_not_found : R.string.no_further_occurrences_found);
                    AlertDialog alert = mAlertBuilder.create();
                    alert.setButton(AlertDialog.BUTTON_POSITIVE,
                            getString(R.string.dismiss),
                            (DialogInterface.OnClickListener) null);
                    alert.show();
                    if (mSearchTask != null)
                        mSearchTask.m_hideBusyIndicaton();
                }
            }else if ("com.bravizo.lib.AFTER_READ_SEARCH_ONLINE".equals(intent.getAction())) {
                search(1);
				if (mSearchTask != null)
                    mSearchTask.m_hideBusyIndicaton();
            } else if ("com.bravizo.lib.DOWNLOAD_DOC_FINISH".equals(intent.getAction())) {
                String p_code = intent.getStringExtra("p_code");
                // Only a download of the open document is handled. An empty m_p_code ignores every
                // broadcast.
                if (!TextUtils.isEmpty(m_p_code) && m_p_code.equals(p_code)) {
                    String file_path = intent.getStringExtra("file_path");
                    // m_DownloadFilePath keeps its old value when the extra is absent, but
                    // m_local_path below is set even to null.
                    if(file_path != null) {
                        m_DownloadFilePath = file_path;
                    }

                    //显示本地文件
                    m_hasLocalDoc = true;
                    m_local_path = file_path;
                    try {
                        // The DocLib row is matched by both p_code and the current user, so other
                        // users' rows are left unchanged.
                        M_DocLib docLib = m_dbUtils.findFirst(
                                Selector.from(M_DocLib.class)
                                        .where("p_code", "=", m_p_code)
                                        .and("username", "=", M_AppContext.getM_user().getUsername()
                                        ));
                        if(docLib != null) {
                            docLib.setM_file_path(m_local_path);
                            M_AppContext.getDbUtils().saveOrUpdate(docLib);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    m_transfer();
                }
            }  else if ("com.bravizo.lib.CACHE_DOC_FINISH".equals(intent.getAction())) {
                String p_code = intent.getStringExtra("p_code");
                if(m_p_code != null && m_p_code.equals(p_code)) {
                    // Printing waits for the cache to finish. The flag is cleared before printing,
                    // so a repeated broadcast does not print twice.
                    if(m_isPrinting) {
                        m_isPrinting = false;
                        m_printTheDocument();
                    }
                }
            } else if("com.bravizo.lib.UPLOAD_DOC_FINISH".equals(intent.getAction())) {
                String file_path = intent.getStringExtra("file_path");
                // The broadcast is accepted when its path matches the open local file, or whenever
                // m_can_upload is set, whatever the path.
                if((file_path != null &&  file_path.equals(m_local_path)) || m_can_upload) {
                    m_isUploading = false;
                    // The old code is kept only to decide below whether the reading log is reset.
                    // Both fields are then replaced from the broadcast and may become null.
                    String last_p_code = m_p_code;
                    m_p_code = intent.getStringExtra("p_code");
                    m_p_id = intent.getStringExtra("p_id");
                    // The offer to make the document public appears only when the broadcast
                    // carried both a code and an id.
                    if(m_p_code != null && m_p_code.length() > 0 && m_p_id != null && m_p_id.length() > 0) {
                        if(m_uploading_image_btn != null) {
                            m_uploading_image_btn.setVisibility(View.GONE);
                        }
                        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(M_MuPDFActivity.this);
                        builder.setTitle("提示").setMessage("文档上传成功，是否设置为公开文档？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // m_p_id and m_p_code are read at click time, so a later broadcast
                                // before the click changes what is edited.
                                Intent intent = new Intent(context, M_EditDocActivity.class);
                                intent.putExtra("p_id", m_p_id);
                                intent.putExtra("p_code", m_p_code);
                                startActivityForResult(intent, 1);
                                dialog.dismiss();
                            }
                        }).setPositiveButtonColor(R.color.doc88_blue).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButtonColor(R.color.doc88_gray_99);
                        builder.create().show();

                    }
                    if(last_p_code != null) {
                        try {
                            if (readingLog == null) {
                                // This lookup runs after m_p_code was replaced, so it matches the
                                // uploaded code, not last_p_code. An already loaded readingLog is
                                // reused without a lookup.
                                readingLog = m_dbUtils.findFirst(Selector.from(M_ReadingLog.class).where("username", "=", M_AppContext.getM_user().getUsername()).and("p_code", "=", m_p_code));
                            }
                            if (m_dbUtils != null) {
                                m_dbUtils.delete(readingLog);
                            }
                            initReadingLog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } else if("com.bravizo.lib.UPLOAD_DOC_STOP".equals(intent.getAction())) {
                m_toast("暂停上传");
            } else if("com.bravizo.lib.UPLOAD_DOC_CANCEL".equals(intent.getAction())) {
                m_toast("取消上传");
            }
        }
    }

    enum AcceptMode {Highlight, Underline, StrikeOut, Ink, CopyText, SQUARE, CIRCLE, INDICATE_LINE, LINE}

    public interface M_MarkSelector {
        public void m_hideFragmentNow();
    }

}
