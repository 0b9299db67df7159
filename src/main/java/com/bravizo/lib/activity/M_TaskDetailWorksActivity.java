/*
 * Shows the paged list of works submitted to one task and lets the user download a work's files.
 * Task details arrive as intent extras, and several of them set flags that are fixed into the list
 * adapter when it is first built. Pages are requested through M_Doc88Api, starting at page 1 and
 * then each time the list reaches its bottom; m_curpage, m_isGetting and m_isEnd stop overlapping
 * requests and stop requests after an empty page. A download runs from the click listener set by
 * m_initDownload. It checks network and login, then skips files the background download service
 * already holds. Otherwise it fetches a download URL and passes it to m_downloadDocument, which
 * adds the document to the library and the download queue.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_TaskWorkListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.diyview.M_MyListView;
import com.bravizo.lib.listener.M_OnBorderListener;
import com.bravizo.lib.listener.M_OnDocAddToDownloadClickListener;
import com.bravizo.lib.listener.M_OnDocAddToLibClickListener;
import com.bravizo.lib.model.M_Work;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.model.db.M_DocDownload;
import com.bravizo.lib.parser.M_WorkParser;
import com.bravizo.lib.service.M_BgDownloadDocService;
import com.bravizo.lib.span.M_NoLineClickSpan;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskDetailWorksActivity extends M_BaseActivity {
    private M_TaskWorkListAdapter m_adapter;
    /**
     * Only read when the adapter is built, where it must equal 1 for selection to be offered.
     */
    public int m_choice_state;
    public boolean m_is_my_task;
    /**
     * Used only for the "(n)" count label; loading pages never updates it.
     */
    private int m_join_num;
    private TextView m_task_detail_works_count;
    private LinearLayout m_task_detail_works_count_layout;
    private M_MyListView m_task_detail_works_list;
    private String m_task_id;
    public String m_task_member_id;
    public int m_task_state;
    /**
     * The same list object is handed to the adapter, so pages appended here show up after
     * notifyDataSetChanged without a new adapter.
     */
    List<M_Work> m_work_list = new ArrayList();
    /**
     * Next page to request. It advances after every parsed response, including an empty one.
     */
    private int m_curpage = 1;
    /**
     * Combined with m_choice_state when the adapter is built; the default 0 turns selection off.
     */
    public int m_surplus_count = 0;
    /**
     * Set once a page comes back empty; after that only m_reload lets requests run again.
     */
    private boolean m_isEnd = false;
    /**
     * True while a page request is in flight, so repeated bottom events do not send duplicate
     * requests.
     */
    private boolean m_isGetting = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail_works);
        // Views must be bound before the extras are applied, because the count label is set a few
        // lines below.
        m_initView();
        this.m_task_id = getIntent().getStringExtra("task_id");
        this.m_join_num = getIntent().getIntExtra("join_num", 0);
        this.m_choice_state = getIntent().getIntExtra("choice_state", 0);
        this.m_task_state = getIntent().getIntExtra("task_state", 0);
        this.m_task_member_id = getIntent().getStringExtra("task_member_id");
        this.m_surplus_count = getIntent().getIntExtra("surplus_count", 0);
        this.m_is_my_task = M_AppContext.getM_user().getM_member_id().equals(this.m_task_member_id);
        this.m_task_detail_works_count.setText("(" + this.m_join_num + ")");
        // Reaching the bottom asks for the next page; reaching the top does nothing.
        this.m_task_detail_works_list.m_setOnBorderListener(new M_OnBorderListener() {
            public void m_onTop() {
            }

            public void m_onBottom() {
                M_TaskDetailWorksActivity.this.m_load_work();
            }
        });
        m_load_work();
    }

    private void m_initView() {
        this.m_task_detail_works_list = (M_MyListView) findViewById(R.id.task_detail_works_list);
        this.m_task_detail_works_count = (TextView) findViewById(R.id.task_detail_works_count);
        this.m_task_detail_works_count_layout = (LinearLayout) findViewById(R.id.task_detail_works_count_layout);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
    }

    public void m_goBack(View view) {
        finish();
    }

    /**
     * Does nothing while a request is pending or after the end was reached. Both callbacks clear
     * m_isGetting so the next bottom event can load again.
     */
    public void m_load_work() {
        if (!this.m_isGetting && !this.m_isEnd) {
            this.m_isGetting = true;
            M_Doc88Api.m_getTaskDetailWork(this.m_task_id, "" + this.m_curpage, new M_RequestCallBack<String>() {
                public void onSuccess(String data) {
                    M_ZLog.log(data);
                    try {
                        List<M_Work> works = M_WorkParser.m_getWorkList(data);
                        for (M_Work temp_work : works) {
                            M_TaskDetailWorksActivity.this.m_work_list.add(temp_work);
                        }
                        // This checks the whole accumulated list, not the new page, so the
                        // placeholder appears only when no work has been loaded at all.
                        if (M_TaskDetailWorksActivity.this.m_work_list.size() == 0) {
                            M_TaskDetailWorksActivity.this.m_task_detail_works_count_layout.setVisibility(View.GONE);
                            M_TaskDetailWorksActivity.this.m_show_placeholder_no_data_view();
                        } else {
                            M_TaskDetailWorksActivity.this.m_task_detail_works_count_layout.setVisibility(View.VISIBLE);
                            M_TaskDetailWorksActivity.this.m_setWorkView();
                        }
                        // Example: if page 3 returns no items, m_isEnd becomes true and m_curpage
                        // moves to 4, but no request for page 4 is sent unless m_reload is called.
                        if (works.size() == 0) {
                            M_TaskDetailWorksActivity.this.m_isEnd = true;
                        }
                        M_TaskDetailWorksActivity.this.m_curpage++;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    M_TaskDetailWorksActivity.this.m_isGetting = false;
                }

                // A failed request leaves m_curpage as it was, so scrolling to the bottom again
                // retries that page.
                public void onFailure(Exception e, Request request) {
                    M_Toast.showToast(M_TaskDetailWorksActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                    M_TaskDetailWorksActivity.this.m_isGetting = false;
                }
            });
        }
    }

    /**
     * Clears both guards but keeps m_curpage and m_work_list. Loading therefore resumes at the
     * next page instead of starting over, and it can start even while an earlier request is still
     * pending.
     */
    public void m_reload() {
        this.m_isEnd = false;
        this.m_isGetting = false;
        m_load_work();
    }

    /**
     * Builds the adapter on the first non-empty result and only refreshes it after that. Its flags
     * are read once here, so later changes to the task fields do not reach it.
     */
    private void m_setWorkView() {
        M_TaskWorkListAdapter m_taskWorkListAdapter = this.m_adapter;
        if (m_taskWorkListAdapter == null) {
            // The selection flag is true only when choice_state is 1 and some count remains.
            // Example: choice_state 1 with surplus 2 gives true; choice_state 1 with surplus 0
            // gives false.
            M_TaskWorkListAdapter m_taskWorkListAdapter2 = new M_TaskWorkListAdapter(this, this.m_work_list, this.m_choice_state == 1 && this.m_surplus_count > 0, this.m_is_my_task, this.m_task_state);
            this.m_adapter = m_taskWorkListAdapter2;
            this.m_task_detail_works_list.setAdapter(m_taskWorkListAdapter2);
            return;
        }
        m_taskWorkListAdapter.notifyDataSetChanged();
    }

    public void m_show_placeholder_no_data_view() {
        M_NoLineClickSpan clickableSpan = new M_NoLineClickSpan() {
            public void onClick(View widget) {
                super.onClick(widget);
                M_TaskDetailWorksActivity.this.finish();
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("还木有人投稿呢，赶快 投稿 赚积分吧～");
        // Offsets 11 to 13 cover the second "投稿" in the text above; they must be updated if the
        // text changes. Tapping the span closes this screen.
        spannableStringBuilder.setSpan(clickableSpan, 11, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        super.m_show_placeholder_no_data_view(spannableStringBuilder, R.mipmap.icon_place_holder_no_work);
    }

    /**
     * Wires a download button to file i of the given work; i must be a valid index into
     * finalWork.m_files when the button is clicked.
     */
    public void m_initDownload(TextView download, final M_Work finalWork, final int i) {
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!M_BaseUtil.isNetworkAvailable()) {
                    M_TaskDetailWorksActivity m_taskDetailWorksActivity = M_TaskDetailWorksActivity.this;
                    m_taskDetailWorksActivity.m_toast(m_taskDetailWorksActivity.getString(R.string.network_error));
                } else if (M_AppContext.isDefaultUser()) {
                    M_BaseUtil.m_show_login_alert(M_TaskDetailWorksActivity.this, "您尚未登录\n登录后，可以下载文档到本地");
                } else {
                    // The file is read at click time, not when the listener is set up.
                    final M_Work.M_File file = finalWork.m_files.get(i);
                    // The download service is delivered through a callback, so the
                    // already-downloaded check happens once the service is ready.
                    M_AppContext.getM_dds(M_TaskDetailWorksActivity.this.getApplication(), new M_BgDownloadDocService.M_DdsInitFinishListener() {
                        public void m_onInitDds(M_BgDownloadDocService dds) {
                            // Files are tracked by p_code in both the finished map and the running
                            // map. A hit in either one shows the already-downloaded toast and
                            // sends no request.
                            if (dds.getM_finishedDoc().get(file.m_p_code) == null && dds.getM_downloadRuns().get(file.m_p_code) == null) {
                                M_Doc88Api.m_getDownload(file.m_p_code, file.m_id, finalWork.m_work_id, new M_RequestCallBack<String>() {
                                    public void onSuccess(String data) {
                                        try {
                                            JSONObject json = new JSONObject(data);
                                            // Any result other than 1 is ignored without feedback,
                                            // while a request failure in onFailure shows a toast.
                                            if (json.getInt("result") == 1) {
                                                // Network is checked again because the response can
                                                // arrive after connectivity has changed.
                                                if (M_BaseUtil.isNetworkAvailable()) {
                                                    M_Work.M_File finalFile1 = finalWork.m_files.get(i);
                                                    String title = finalFile1.m_filename;
                                                    String docformat = finalFile1.m_format;
                                                    String pcode = finalFile1.m_p_code;
                                                    String pid = finalFile1.m_p_id;
                                                    // No cover image is available from a work file, so
                                                    // an empty string is passed.
                                                    String image = "";
                                                    M_TaskDetailWorksActivity.this.m_downloadDocument(title, docformat, pcode, pid, image, finalWork.m_work_id, finalWork.m_files.get(i).m_id, json);
                                                } else {
                                                    M_TaskDetailWorksActivity.this.m_toast(M_TaskDetailWorksActivity.this.getString(R.string.network_error));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    public void onFailure(Exception e, Request request) {
                                        M_TaskDetailWorksActivity.this.m_toast(M_TaskDetailWorksActivity.this.getString(R.string.network_error));
                                    }
                                });
                                return;
                            }
                            M_TaskDetailWorksActivity.this.m_toast("该文档已下载，请到 下载管理 查看");
                        }
                    });
                }
            }
        });
    }

    private void m_downloadDocument(final String docName, final String docExt, final String docPCode, final String docId, final String cover, final String m_work_id, final String m_file_id, final JSONObject m_json) {
        M_BaseUtil.m_checkNetworkAndDo(this, "当前为移动网络，是否下载？", "下载", "再想想", new M_BaseUtil.DoNetworkListener() {
            public void todo() {
                M_Doc doc = new M_Doc();
                doc.setTitle(docName);
                doc.setDocformat(docExt);
                doc.setP_code(docPCode);
                doc.setP_id(docId);
                doc.setImage(cover);
                // The document is added to the library before the download record is built; the
                // listener is triggered directly with no view.
                new M_OnDocAddToLibClickListener(doc, M_TaskDetailWorksActivity.this.getBaseContext()).onClick(null);
                MobclickAgent.onEvent(M_TaskDetailWorksActivity.this.getBaseContext(), "reader_detail_download_click");
                M_Toast.showToast(M_TaskDetailWorksActivity.this.getBaseContext(), "开始下载", Toast.LENGTH_SHORT);
                M_DocDownload ddoc = new M_DocDownload(doc);
                try {
                    // If reading "data" throws, the username line after it is skipped too, but the
                    // work and file ids below are still set.
                    ddoc.setM_download_url(M_JsonUtil.m_getString(m_json, "data"));
                    ddoc.setUsername(M_AppContext.getM_user().getUsername());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                ddoc.setM_work_id(m_work_id);
                ddoc.setM_file_id(m_file_id);
                final M_OnDocAddToDownloadClickListener mListener = new M_OnDocAddToDownloadClickListener(ddoc, M_TaskDetailWorksActivity.this.getBaseContext());
                mListener.onClick(null);
                // The record queued with the service is the one the add-to-download listener
                // returns. It is given the URL from ddoc first so the service has something to
                // fetch.
                final M_DocDownload doc1 = mListener.getM_doc();
                doc1.setM_download_url(ddoc.getM_download_url());
                M_AppContext.getM_dds(M_TaskDetailWorksActivity.this.getApplication(), new M_BgDownloadDocService.M_DdsInitFinishListener() {
                    public void m_onInitDds(M_BgDownloadDocService dds) {
                        dds.m_addToDownloadList(doc1);
                    }
                });
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles the back button registered in m_initView; other view ids are ignored.
     */
    public void m_onClick(View v) {
        if (v.getId() == R.id.back) {
            m_goBack(v);
        }
    }
}
