/*
 * Reuses the task publishing form to edit an existing task. After the parent builds the form, the
 * reward and headcount fields are disabled and the task is fetched by task_id to fill the fields.
 * Existing attachments go into the inherited m_file_list marked as uploaded, so their ids can be
 * sent on saving. Saving goes through the overridden m_submit, which calls the edit API instead of
 * publishing.
 */
package com.bravizo.lib.activity;

import android.os.Bundle;

import com.bravizo.lib.R;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.text.ParseException;
import java.util.Date;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑任务：与发布同一表单，先按 task_id 载入任务详情。悬赏积分和名额在发布时已定（已付款），这里只读；
 * 标题、描述、截止日期和附件可改。保存成功返回 resultCode 1。
 * extras: task_id, type "find"/"other"；请求码 732。
 */
public class M_TaskEditActivity extends M_TaskPublishActivity {

    private String m_task_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_task_id = getIntent().getStringExtra("task_id");
        // Runs after super.onCreate, which must already have created these views.
        m_task_publish_head_title.setText("编辑任务");
        m_task_publish_score.setEnabled(false);
        m_task_publish_people.setEnabled(false);
        m_loadTask();
    }

    private void m_loadTask() {
        m_showWaiting();
        M_Doc88Api.m_getTaskDetail(m_task_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                m_hideWaiting();
                try {
                    M_Task task = M_TaskParser.m_getTask(s);
                    // Task type 2 maps to "find"; every other value maps to "other".
                    m_type = task.m_type == 2 ? "find" : "other";
                    m_task_publish_title.setText(task.m_title);
                    m_task_publish_content.setText(task.m_description);
                    if (task.m_money != null && task.m_money.length() > 0) {
                        // Money is shown multiplied by 100 and rounded: "1.5" becomes 150 and
                        // "0.333" becomes 33.
                        m_task_publish_score.setText("" + Math.round(Float.parseFloat(task.m_money) * 100));
                    }
                    m_task_publish_people.setText("" + task.m_people_num);
                    try {
                        // A formatted dead_line is used first; otherwise end_time is read as
                        // seconds and turned into milliseconds. A bad value in either is only
                        // logged, and the deadline is left as it was.
                        if (task.m_dead_line.length() > 0) {
                            m_setDeadLine(m_format.parse(task.m_dead_line));
                        } else if (task.m_end_time.length() > 0) {
                            m_setDeadLine(new Date(Long.parseLong(task.m_end_time) * 1000));
                        }
                    } catch (ParseException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // 已有附件：已上传，保留其 id
                    m_file_list.clear();
                    for (M_Task.M_File f : task.m_files) {
                        // Each loaded attachment gets state 2 and keeps its server id, with the
                        // file name used as its path.
                        M_FileToUpload m = new M_FileToUpload(f.m_filename);
                        m.m_id = f.m_id;
                        m.m_state = 2;
                        m_file_list.add(m);
                    }
                    // setNewData hands the refilled list to the adapter.
                    m_adapter.setNewData(m_file_list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_toast("任务详情加载失败");
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_hideWaiting();
                m_toast(getResources().getString(R.string.network_error));
            }
        });
    }

    @Override
    protected void m_submit(String title, String content, String money, String people, String dead_line, String file_ids) {
        // money and people arrive from the form but are not sent, matching the disabled fields.
        M_Doc88Api.m_editTask(m_task_id, title, content, dead_line, file_ids, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                // m_is_uploading is cleared on both success and failure, so the form can be
                // submitted again.
                m_is_uploading = false;
                m_hideWaiting();
                try {
                    JSONObject jo = new JSONObject(s);
                    // Any server msg is shown, but only result 1 closes the screen with result
                    // code 1.
                    if (jo.has("msg")) m_toast(jo.getString("msg"));
                    if (jo.getInt("result") == 1) {
                        setResult(1);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    m_toast("保存失败，请重试");
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                m_is_uploading = false;
                m_hideWaiting();
                m_toast(getResources().getString(R.string.network_error));
            }
        });
    }
}
