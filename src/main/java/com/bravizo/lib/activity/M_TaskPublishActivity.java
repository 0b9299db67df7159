/*
 * Collects a task's title, description, score, head count, deadline and attachments, uploads each
 * attachment as soon as it is picked, and submits the task once every upload has finished. Files
 * picked in M_FileBrowerActivity come back through onActivityResult and join m_file_list with
 * m_state 0. m_uploadFiles then moves them through state 1 to state 2 or 3, and the adapter, which
 * holds the same list, redraws their progress. m_onConfirmClick checks the fields, restarts failed
 * uploads, and only when every file is in state 2 joins their ids and hands off to m_submit.
 * m_submit's callback clears m_is_uploading and closes the screen on result 1, and onDestroy
 * cancels uploads still in flight.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_DocTaskAttachmentViewAdapterRV;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.diyview.M_FullyLinearLayoutManager;
import com.bravizo.lib.model.M_FileToUpload;
import com.bravizo.lib.popup.M_WheelBottomDateBoardPopupWindow;
import com.bravizo.lib.util.M_BaseUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务：标题、描述、悬赏积分、名额、截止日期和最多5个附件。
 * 附件加入即上传（任务附件和投稿附件同在任务文件库，m_uploadWorkFile），全部上传完才能提交。
 * 发布成功返回 resultCode 1，带 task_id、money（元）、title，调用方随后打开支付页（724）。
 * extras: type "find"/"other"，可选 title、score（积分，阅读器找文档时带入）。
 */
public class M_TaskPublishActivity extends M_BaseActivity {

    protected TextView m_task_publish_head_title;
    protected EditText m_task_publish_title;
    protected EditText m_task_publish_content;
    protected TextView m_task_publish_content_count;
    protected EditText m_task_publish_score;
    protected EditText m_task_publish_people;
    protected TextView m_task_publish_deadline;
    protected RecyclerView m_task_publish_upload_file_list;
    protected M_DocTaskAttachmentViewAdapterRV m_adapter;
    /**
     * The adapter holds this same list, so every add or remove here is followed by setNewData or a
     * notify call to keep rows and positions in step.
     */
    protected List<M_FileToUpload> m_file_list = new ArrayList<>();
    /**
     * Picks the header text, the type given to M_FileBrowerActivity and the type sent with
     * publishTask.
     */
    protected String m_type;
    /** 截止日期，默认7天后 */
    protected Date m_dead_line;
    /**
     * Set from the moment a publish request is sent until either of its callbacks runs;
     * m_onConfirmClick returns at once while it is true, so repeated taps send one request.
     */
    protected boolean m_is_uploading = false;
    /**
     * Used both for the deadline label and for the dead_line field that is sent, so the shown and
     * submitted dates match.
     */
    protected SimpleDateFormat m_format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_publish);
        m_type = getIntent().getStringExtra("type");
        // A missing type falls back to "find", so later comparisons need no null check.
        if (m_type == null) m_type = "find";
        m_initView();
        m_task_publish_head_title.setText("find".equals(m_type) ? "悬赏找文档" : "发布任务");
        String title = getIntent().getStringExtra("title");
        if (title != null) m_task_publish_title.setText(title);
        int score = getIntent().getIntExtra("score", 0);
        // Only a positive score pre-fills the field; the default 0 leaves it empty.
        if (score > 0) m_task_publish_score.setText("" + score);
        // Now plus 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed as a long.
        m_setDeadLine(new Date(System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000));
    }

    protected void m_initView() {
        m_task_publish_head_title = findViewById(R.id.task_publish_head_title);
        m_task_publish_title = findViewById(R.id.task_publish_title);
        m_task_publish_content = findViewById(R.id.task_publish_content);
        m_task_publish_content_count = findViewById(R.id.task_publish_content_count);
        m_task_publish_score = findViewById(R.id.task_publish_score);
        m_task_publish_people = findViewById(R.id.task_publish_people);
        m_task_publish_deadline = findViewById(R.id.task_publish_deadline);
        m_task_publish_upload_file_list = findViewById(R.id.task_publish_upload_file_list);
        // All four buttons share m_onClick, which dispatches on the view id.
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
        m_task_publish_deadline.setOnClickListener(this::m_onClick);
        findViewById(R.id.task_publish_upload_file_btn).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_publish_confirm_btn).setOnClickListener(this::m_onClick);

        m_task_publish_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text over 500 characters is cut back to its first 500. setText fires this
                // listener again, and on that pass the length is 500, so the cut stops there and
                // the counter is refreshed.
                if (m_task_publish_content.length() > 500) {
                    m_task_publish_content.setText(m_task_publish_content.getText().toString().substring(0, 500));
                    m_toast("描述不能超过500字");
                }
                // For example "120/500".
                m_task_publish_content_count.setText(m_task_publish_content.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        m_adapter = new M_DocTaskAttachmentViewAdapterRV(this, m_file_list);
        // 点击附件删除
        m_adapter.setOnItemClickListener((adapter, view, position) -> m_deleteFile(m_file_list.get(position)));
        m_task_publish_upload_file_list.setAdapter(m_adapter);
        m_task_publish_upload_file_list.setLayoutManager(new M_FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        m_task_publish_upload_file_list.setNestedScrollingEnabled(false);
    }

    /**
     * m_onConfirmClick formats m_dead_line, not the label text, so the two must change together
     * here.
     */
    protected void m_setDeadLine(Date date) {
        m_dead_line = date;
        m_task_publish_deadline.setText(m_format.format(date));
    }

    public void m_onDeadLineClick(View view) {
        final M_WheelBottomDateBoardPopupWindow m_popupWindow = new M_WheelBottomDateBoardPopupWindow(this);
        // 截止日期不早于今天；边界在 setM_Date 时生效
        m_popupWindow.setM_start_time(System.currentTimeMillis());
        m_popupWindow.setM_Date(m_dead_line);
        m_popupWindow.setM_onHideClickListener(v -> m_removeHideView());
        // The date is read back only when finish is tapped; hiding the popup leaves m_dead_line as
        // it was.
        m_popupWindow.setM_onFinishClickListener(v -> m_setDeadLine(m_popupWindow.getM_Date()));
        m_showHideView();
        m_popupWindow.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void m_onAddFileClick(View view) {
        // The permission request comes first and does not open the browser, so the user taps again
        // after granting it.
        if (M_BaseUtil.m_isNeedRequestManageAllFilePermission()) {
            M_BaseUtil.m_requestManageAllFilePermission(this, "申请权限\n请开启管理所有文件权限，用于扫描本地文件选择后上传，请开启");
        } else if (m_file_list.size() >= 5) {
            m_toast("附件不能超过5个");
        } else {
            Intent intent = new Intent(this, M_FileBrowerActivity.class);
            intent.putExtra("type", "find".equals(m_type) ? 1 : 2);
            // Only the free slots may be picked; for example, with 2 files attached the browser
            // gets 3.
            intent.putExtra("need_file_num", 5 - m_file_list.size());
            startActivityForResult(intent, 733);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the browser gives no result of 1, so the list stays as it was.
        if (requestCode == 733 && resultCode == 1 && data != null) {
            List<String> file_list = data.getStringArrayListExtra("file_list");
            if (file_list == null) return;
            for (String path : file_list) {
                // A path already in the list is skipped without a toast, so a file picked twice is
                // added once.
                if (m_hasFile(path)) continue;
                // The cap is checked for each returned file, so every file beyond it shows its own
                // toast.
                if (m_file_list.size() >= 5) {
                    m_toast("附件不能超过5个");
                } else if (new File(path).length() > M_AppContext.MAX_FILE_SIZE) {
                    m_toast(path + "大于50M，无法上传");
                } else {
                    m_file_list.add(new M_FileToUpload(path));
                }
            }
            // Runs even when nothing was added. Only state-0 files are sent, so files that are
            // uploading or done are not sent again.
            m_uploadFiles();
        }
    }

    private boolean m_hasFile(String path) {
        for (M_FileToUpload m : m_file_list) {
            if (m.m_file_path.equals(path)) return true;
        }
        return false;
    }

    /**
     * m_state: 0 新加入, 1 上传中, 2 已上传（有 m_id）, 3 失败。只上传状态0的文件。
     */
    protected void m_uploadFiles() {
        m_adapter.setNewData(m_file_list);
        for (final M_FileToUpload m : m_file_list) {
            if (m.m_state != 0) continue;
            // Marked 1 before the request starts, so an m_uploadFiles call made while this one
            // runs skips the file.
            m.m_state = 1;
            // The Call is kept so that m_deleteFile and onDestroy can cancel this upload.
            m.m_call = M_Doc88Api.m_uploadWorkFile(m, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    M_ZLog.log(response);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without file_id makes getString throw, which also lands the file
                        // in state 3.
                        if (json.getInt("result") == 1) {
                            m.m_id = json.getString("file_id");
                            m.m_state = 2;
                        } else {
                            m.m_state = 3;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        m.m_state = 3;
                    }
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    m.m_state = 3;
                    m_adapter.notifyDataSetChanged();
                }

                @Override
                public void onLoading(long total, long current, boolean done) {
                    super.onLoading(total, current, done);
                    m.m_total = total;
                    m.m_current = current;
                    m_adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void m_deleteFile(final M_FileToUpload file) {
        M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(this);
        builder.setTitle("提示").setMessage("确定删除该附件吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A running upload is stopped before the file leaves the list.
                        if (file.m_call != null) file.m_call.cancel();
                        m_file_list.remove(file);
                        m_adapter.setNewData(m_file_list);
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Blank, non-numeric or out-of-int-range text gives 0, which both callers reject; " 30 " gives
     * 30 and "3a" gives 0.
     */
    private int m_getInt(EditText et) {
        try {
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void m_onConfirmClick(View view) {
        if (m_is_uploading) return;
        String title = m_task_publish_title.getText().toString().trim();
        if (title.length() == 0) {
            m_toast("任务标题不能为空");
            return;
        }
        int score = m_getInt(m_task_publish_score);
        if (score <= 0) {
            m_toast("请填写悬赏积分");
            return;
        }
        int people = m_getInt(m_task_publish_people);
        if (people <= 0) {
            m_toast("名额至少为1人");
            return;
        }
        boolean retry = false;
        // Failed files go back to state 0 and are restarted. They are then in state 1, so the loop
        // below returns with the wait toast, and the user confirms again once they finish.
        for (M_FileToUpload m : m_file_list) {
            if (m.m_state == 3) {
                m.m_state = 0;
                retry = true;
            }
        }
        if (retry) m_uploadFiles();
        StringBuilder file_ids = new StringBuilder();
        // Ids are joined in list order, for example "a,b"; with no attachments, file_ids is an
        // empty string.
        for (M_FileToUpload m : m_file_list) {
            if (m.m_state != 2) {
                m_toast("附件上传中，请稍候");
                return;
            }
            if (file_ids.length() > 0) file_ids.append(",");
            file_ids.append(m.m_id);
        }
        // 积分 = 元 × 100，例如 500 积分为 "5.00"
        String money = new BigDecimal(score).movePointLeft(2).toPlainString();
        m_is_uploading = true;
        m_showWaiting();
        // The title is trimmed, but the description is sent as typed.
        m_submit(title, m_task_publish_content.getText().toString(), money, "" + people,
                m_format.format(m_dead_line), file_ids.toString());
    }

    /**
     * A reply msg is toasted whatever the result. On any result other than 1 the form stays open
     * for another try, and m_is_uploading is already cleared.
     */
    protected void m_submit(final String title, String content, final String money, String people, String dead_line, String file_ids) {
        M_Doc88Api.m_publishTask(m_type, title, content, money, people, dead_line, file_ids, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                m_is_uploading = false;
                m_hideWaiting();
                try {
                    JSONObject jo = new JSONObject(s);
                    if (jo.has("msg")) m_toast(jo.getString("msg"));
                    if (jo.getInt("result") == 1) {
                        Intent data = new Intent();
                        data.putExtra("task_id", M_JsonUtil.m_getString(jo, "task_id"));
                        // Returns the yuan string built in m_onConfirmClick, not a value read from
                        // the reply.
                        data.putExtra("money", money);
                        data.putExtra("title", title);
                        setResult(1, data);
                        finish();
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or has no result field.
                    e.printStackTrace();
                    m_toast("发布失败，请重试");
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only files in state 1 still have a request running.
        for (M_FileToUpload m : m_file_list) {
            if (m.m_state == 1 && m.m_call != null) m.m_call.cancel();
        }
    }

    public void m_onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.task_publish_deadline) {
            m_onDeadLineClick(view);
        } else if (id == R.id.task_publish_upload_file_btn) {
            m_onAddFileClick(view);
        } else if (id == R.id.task_publish_confirm_btn) {
            m_onConfirmClick(view);
        }
    }
}
