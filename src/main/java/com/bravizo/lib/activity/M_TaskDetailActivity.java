/*
 * Shows the detail screen for one task. It reads a task id from the launching intent, fetches that
 * task and up to five of its submitted works from the server, and fills fixed header, attachment
 * and submitter views. A list of recommended tasks loads once into a RecyclerView. onCreate binds
 * the views and starts the recommendation request, and onResume fetches the detail and works again
 * each time the screen returns to the front, so changes made in child screens show up. The parsed
 * M_Task is shared state: the share, publish, works-list and delete actions read it. The bottom
 * bar chosen from its state, choice_state, check_state and edit fields decides which of those
 * actions the user can reach.
 */
package com.bravizo.lib.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravizo.lib.R;
import com.bravizo.lib.adapter.M_TaskListAdapter;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.dialog.M_ToLoginConfirmDialog;
import com.bravizo.lib.imagebrowser.view.ImageBrowseActivity;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.model.M_Work;
import com.bravizo.lib.parser.M_TaskParser;
import com.bravizo.lib.parser.M_WorkParser;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.manager.M_MyLinearLayoutManager;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskDetailActivity extends M_BaseActivity {
    /**
     * 任务ID
     */
    private String m_task_id;
    /**
     * Set to true only after a detail response has parsed into m_task, and m_shareTask refuses to
     * share until then. No shown code sets it back to false, so once one load succeeds, later
     * reloads keep sharing enabled.
     */
    boolean m_isDetailLoading = false;

    /**
     * 任务相关参数
     */
    M_Task m_task;
    /**
     * This avatar view and m_task_detail_text are both handed to M_FaceUtil.m_setFace, which fills
     * them from the task's face value, display name and member id.
     */
    private ImageView m_task_detail_face;
    private TextView m_task_detail_text;
    private TextView m_task_detail_username;
    private TextView m_task_detail_date;
    private TextView m_task_detail_title;
    /**
     * Made visible only when the task's m_paid is 1, and hidden for any other value.
     */
    private LinearLayout m_task_detail_tag;
    private LinearLayout m_task_detail_tag_2;
    /**
     * Shows "1人独享" for exactly one person and "N人共享" for more, for example "3人共享" when
     * m_people_num is 3. It is empty for zero or a negative count.
     */
    private TextView m_task_detail_tip;
    private TextView m_task_detail_total_price;
    private TextView m_task_detail_view_count;
    private TextView m_task_detail_join_count;
    /**
     * Shows m_people_num minus m_success_num with no clamping. For example, 5 and 2 give "剩余名额：3".
     */
    private TextView m_task_detail_surplus_count;
    private TextView m_task_detail_deadline;
    private TextView m_task_detail_content;
    private TextView m_task_detail_join_info_count;

    /**
     * The first of five fixed attachment slots. A detail render hides all five first and then
     * shows one for each of file indexes 0 to 4, so a task never displays more than five files.
     */
    private RelativeLayout m_task_detail_attachment_1;
    private ImageView m_task_detail_attachment_icon_1;
    private TextView m_task_detail_attachment_title_1;
    private TextView m_task_detail_attachment_info_1;

    private RelativeLayout m_task_detail_attachment_2;
    private ImageView m_task_detail_attachment_icon_2;
    private TextView m_task_detail_attachment_title_2;
    private TextView m_task_detail_attachment_info_2;

    private RelativeLayout m_task_detail_attachment_3;
    private ImageView m_task_detail_attachment_icon_3;
    private TextView m_task_detail_attachment_title_3;
    private TextView m_task_detail_attachment_info_3;

    private RelativeLayout m_task_detail_attachment_4;
    private ImageView m_task_detail_attachment_icon_4;
    private TextView m_task_detail_attachment_title_4;
    private TextView m_task_detail_attachment_info_4;

    private RelativeLayout m_task_detail_attachment_5;
    private ImageView m_task_detail_attachment_icon_5;
    private TextView m_task_detail_attachment_title_5;
    private TextView m_task_detail_attachment_info_5;

    /**
     * The first of five fixed submitter slots, filled by m_load_work from the first five works.
     * That method only makes slots visible and does not hide any.
     */
    private RelativeLayout m_task_detail_join_face_1;
    private ImageView m_task_detail_join_face_icon_1;
    private TextView m_task_detail_join_face_text_1;

    private RelativeLayout m_task_detail_join_face_2;
    private ImageView m_task_detail_join_face_icon_2;
    private TextView m_task_detail_join_face_text_2;

    private RelativeLayout m_task_detail_join_face_3;
    private ImageView m_task_detail_join_face_icon_3;
    private TextView m_task_detail_join_face_text_3;

    private RelativeLayout m_task_detail_join_face_4;
    private ImageView m_task_detail_join_face_icon_4;
    private TextView m_task_detail_join_face_text_4;

    private RelativeLayout m_task_detail_join_face_5;
    private ImageView m_task_detail_join_face_icon_5;
    private TextView m_task_detail_join_face_text_5;

    /**
     * Recommended tasks appear here, driven by m_taskAdapter, which is built on
     * m_recommend_task_list.
     */
    private RecyclerView m_task_detail_suggest_list;
    private M_TaskListAdapter m_taskAdapter;

    /**
     * Becomes "find" when the loaded task's m_type is 2 and "other" otherwise. It is passed as the
     * "type" extra to the publish and edit screens and stays null until a detail response parses.
     */
    private String m_type;
    /**
     * Guards m_load_recomment_task against overlapping requests. It is cleared on success, on a
     * parse error and on failure.
     */
    public boolean m_isLoading = false;
    /**
     * The bar shown to other viewers. Of all states, only task state 1 shows it.
     */
    private LinearLayout m_task_detail_to_publish_other_bottom;
    /**
     * The bar shown through m_showMyBottom, which needs both choice_state 1 and the edit flag set
     * to 1.
     */
    private LinearLayout m_task_detail_to_publish_my_bottom;
    /**
     * Follow and followed are two buttons that swap visibility. Only one of them should be
     * visible, based on m_if_collect or the last follow or unfollow result.
     */
    private View m_task_detail_to_publish_follow;
    private View m_task_detail_to_publish_followed;
    /**
     * The adapter was built on this list. Parsed recommendations are appended to it, and no shown
     * code clears it.
     */
    private List<M_Task> m_recommend_task_list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        m_initView();
        m_init_RVAdapter();
        m_init_RV();
        m_load_recomment_task();
    }

    /**
     * Binds every field to its layout id and routes eight click sources to m_onClick. Every other
     * method that touches these fields assumes this has already run.
     */
    private void m_initView() {
        /**
         * 文字
         */
        m_task_detail_face = findViewById(R.id.task_detail_face);
        m_task_detail_text = findViewById(R.id.task_detail_text);
        m_task_detail_username = findViewById(R.id.task_detail_username);
        m_task_detail_date = findViewById(R.id.task_detail_date);
        m_task_detail_title = findViewById(R.id.task_detail_title);
        m_task_detail_tag = findViewById(R.id.task_detail_tag);
        m_task_detail_tag_2 = findViewById(R.id.task_detail_tag2);
        m_task_detail_tip = findViewById(R.id.task_detail_tip);
        m_task_detail_total_price = findViewById(R.id.task_detail_total_price);
        m_task_detail_view_count = findViewById(R.id.task_detail_view_count);
        m_task_detail_join_count = findViewById(R.id.task_detail_join_count);
        m_task_detail_surplus_count = findViewById(R.id.task_detail_surplus_count);
        m_task_detail_deadline = findViewById(R.id.task_detail_deadline);
        m_task_detail_content = findViewById(R.id.task_detail_content);
        m_task_detail_join_info_count = findViewById(R.id.task_detail_join_info_count);

        /**
         * 资料
         */
        m_task_detail_attachment_1 = findViewById(R.id.task_detail_attachment_1);
        m_task_detail_attachment_icon_1 = findViewById(R.id.task_detail_attachment_icon_1);
        m_task_detail_attachment_title_1 = findViewById(R.id.task_detail_attachment_title_1);
        m_task_detail_attachment_info_1 = findViewById(R.id.task_detail_attachment_info_1);

        m_task_detail_attachment_2 = findViewById(R.id.task_detail_attachment_2);
        m_task_detail_attachment_icon_2 = findViewById(R.id.task_detail_attachment_icon_2);
        m_task_detail_attachment_title_2 = findViewById(R.id.task_detail_attachment_title_2);
        m_task_detail_attachment_info_2 = findViewById(R.id.task_detail_attachment_info_2);


        m_task_detail_attachment_3 = findViewById(R.id.task_detail_attachment_3);
        m_task_detail_attachment_icon_3 = findViewById(R.id.task_detail_attachment_icon_3);
        m_task_detail_attachment_title_3 = findViewById(R.id.task_detail_attachment_title_3);
        m_task_detail_attachment_info_3 = findViewById(R.id.task_detail_attachment_info_3);


        m_task_detail_attachment_4 = findViewById(R.id.task_detail_attachment_4);
        m_task_detail_attachment_icon_4 = findViewById(R.id.task_detail_attachment_icon_4);
        m_task_detail_attachment_title_4 = findViewById(R.id.task_detail_attachment_title_4);
        m_task_detail_attachment_info_4 = findViewById(R.id.task_detail_attachment_info_4);

        m_task_detail_attachment_5 = findViewById(R.id.task_detail_attachment_5);
        m_task_detail_attachment_icon_5 = findViewById(R.id.task_detail_attachment_icon_5);
        m_task_detail_attachment_title_5 = findViewById(R.id.task_detail_attachment_title_5);
        m_task_detail_attachment_info_5 = findViewById(R.id.task_detail_attachment_info_5);

        /**
         * 投稿详情
         */
        m_task_detail_join_face_1 = findViewById(R.id.task_detail_join_face_1);
        m_task_detail_join_face_icon_1 = findViewById(R.id.task_detail_join_face_icon_1);
        m_task_detail_join_face_text_1 = findViewById(R.id.task_detail_join_face_text_1);

        m_task_detail_join_face_2 = findViewById(R.id.task_detail_join_face_2);
        m_task_detail_join_face_icon_2 = findViewById(R.id.task_detail_join_face_icon_2);
        m_task_detail_join_face_text_2 = findViewById(R.id.task_detail_join_face_text_2);

        m_task_detail_join_face_3 = findViewById(R.id.task_detail_join_face_3);
        m_task_detail_join_face_icon_3 = findViewById(R.id.task_detail_join_face_icon_3);
        m_task_detail_join_face_text_3 = findViewById(R.id.task_detail_join_face_text_3);

        m_task_detail_join_face_4 = findViewById(R.id.task_detail_join_face_4);
        m_task_detail_join_face_icon_4 = findViewById(R.id.task_detail_join_face_icon_4);
        m_task_detail_join_face_text_4 = findViewById(R.id.task_detail_join_face_text_4);

        m_task_detail_join_face_5 = findViewById(R.id.task_detail_join_face_5);
        m_task_detail_join_face_icon_5 = findViewById(R.id.task_detail_join_face_icon_5);
        m_task_detail_join_face_text_5 = findViewById(R.id.task_detail_join_face_text_5);


        m_task_detail_suggest_list = findViewById(R.id.task_detail_suggest_list);
        m_task_detail_to_publish_other_bottom = findViewById(R.id.task_detail_to_publish_other_bottom);
        m_task_detail_to_publish_my_bottom = findViewById(R.id.task_detail_to_publish_my_bottom);

        m_task_detail_to_publish_follow = findViewById(R.id.task_detail_to_publish_follow);
        m_task_detail_to_publish_followed = findViewById(R.id.task_detail_to_publish_followed);


        // Each listener points at the single dispatcher m_onClick, which chooses the action by the
        // clicked view's id.
        findViewById(R.id.task_detail_join_info).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_to_publish_work).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_to_publish_follow).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_to_publish_followed).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_to_publish_close).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_share).setOnClickListener(this::m_onClick);
        findViewById(R.id.task_detail_to_publish_edit).setOnClickListener(this::m_onClick);
        findViewById(R.id.back).setOnClickListener(this::m_onClick);
    }

    private void m_init_RVAdapter() {
        m_taskAdapter = new M_TaskListAdapter(this, m_recommend_task_list);
        // A tap opens another instance of this screen for the tapped recommended task, with
        // request code 777. The position indexes m_recommend_task_list directly, which matches
        // what the adapter shows because setNewData is always given that same list.
        m_taskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(M_TaskDetailActivity.this, M_TaskDetailActivity.class);
                intent.putExtra("task_id", m_recommend_task_list.get(position).m_task_id);
                M_TaskDetailActivity.this.startActivityForResult(intent, 777);
            }
        });
    }

    private void m_init_RV() {
        m_task_detail_suggest_list.setAdapter(m_taskAdapter);
        // A vertical, non-reversed linear layout, so recommended tasks stack top to bottom.
        M_MyLinearLayoutManager linearLayoutManager = new M_MyLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        m_task_detail_suggest_list.setLayoutManager(linearLayoutManager);
    }

    private void m_load_recomment_task() {
        // The request starts only if none is in flight. Parsed tasks are appended to the shared
        // list. An empty page calls loadMoreEnd; otherwise m_showTasks gives the list to the
        // adapter. A JSONException is only printed.
        if (!m_isLoading) {
            m_isLoading = true;
            M_Doc88Api.m_getRecommentTaskList(new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    M_ZLog.log(s);
                    try {
                        List<M_Task> m_tasks = M_TaskParser.m_getTaskList(s);
                        for (int i = 0; i < m_tasks.size(); i++) {
                            m_recommend_task_list.add(m_tasks.get(i));
                        }
                        if (m_tasks.size() == 0) {
                            m_taskAdapter.loadMoreEnd();
                        } else {
                            m_showTasks();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reset sits after the try and catch, so a parse error does not leave the
                    // flag stuck at true and block later loads.
                    m_isLoading = false;
                }

                @Override
                public void onFailure(Exception e, Request request) {
                    // On failure the in-flight flag is cleared, the adapter is told the load
                    // failed, and any waiting indicator is hidden.
                    m_toast(M_TaskDetailActivity.this.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
                    M_TaskDetailActivity.this.m_isLoading = false;
                    m_taskAdapter.loadMoreFail();
                    m_hideWaiting();
                }
            });
        }
    }

    private void m_showTasks() {
        // Hands the adapter the same list object it was built on, which refreshes what it shows.
        if (m_taskAdapter != null) {
            m_taskAdapter.setNewData(m_recommend_task_list);
        }
    }

    private void m_showMyBottom() {
        // The edit flag is a second gate on top of the caller's choice_state check. With m_edit
        // other than 1, both bars are hidden, even when the caller asked for this one.
        if (m_task.m_edit == 1) {
            m_task_detail_to_publish_other_bottom.setVisibility(View.GONE);
            m_task_detail_to_publish_my_bottom.setVisibility(View.VISIBLE);
        } else {
            m_showNoneBottom();
        }
    }

    private void m_showOtherBottom() {
        m_task_detail_to_publish_other_bottom.setVisibility(View.VISIBLE);
        m_task_detail_to_publish_my_bottom.setVisibility(View.GONE);
    }

    private void m_showNoneBottom() {
        m_task_detail_to_publish_other_bottom.setVisibility(View.GONE);
        m_task_detail_to_publish_my_bottom.setVisibility(View.GONE);
    }

    public void m_init_detail() {
        // The task id is read from the intent again on every call. m_load_work, which runs right
        // after this in onResume, relies on the field being set here before the request goes out.
        m_task_id = getIntent().getStringExtra("task_id");

        // A waiting indicator covers the load and is hidden on both success and failure.
        m_showWaiting();
        M_Doc88Api.m_getTaskDetail(m_task_id, new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    m_task = M_TaskParser.m_getTask(s);
                    // The flag is set as soon as parsing succeeds, before any view is filled. From
                    // then on, sharing can read m_task.
                    m_isDetailLoading = true;
                    if (m_task.m_type == 2) {
                        m_type = "find";
                    } else {
                        m_type = "other";
                    }
                    M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_task.m_face, m_getTaskDisplayName(m_task), m_task.m_member_id, m_task_detail_face, m_task_detail_text);
                    // Attaches a click listener to the avatar keyed by the task's member id.
                    M_FaceUtil.m_setFaceToIndexListener(m_task_detail_face, M_TaskDetailActivity.this, m_task.m_member_id);

                    m_task_detail_username.setText(m_getTaskDisplayName(m_task));
                    try {
                        // The server value is in seconds, so it is multiplied by 1000 to get the
                        // milliseconds Date expects. Only month and day are shown, in the device's
                        // default time zone. A null or non-numeric value throws
                        // NumberFormatException, which is caught, and the previous date text
                        // stays.
                        String m_create_time = m_task.m_create_time;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
                        String create_time = simpleDateFormat.format(new Date(Long.parseLong(m_create_time) * 1000));
                        m_task_detail_date.setText(create_time);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    m_task_detail_title.setText(m_task.m_title);
                    // Copied to a field so that m_toWorks can pass it to the works-list screen.
                    m_choice_state = m_task.m_choice_state;
                    if (m_task.m_paid == 1) {
                        m_task_detail_tag.setVisibility(View.VISIBLE);
                    } else {
                        m_task_detail_tag.setVisibility(View.GONE);
                    }
                    if (m_task.m_people_num == 1) {
                        m_task_detail_tip.setText("1人独享");
                    } else if (m_task.m_people_num > 1) {
                        m_task_detail_tip.setText(m_task.m_people_num + "人共享");
                    } else {
                        m_task_detail_tip.setText("");
                    }

                    // The follow state from the server sets which of the two follow buttons is
                    // visible on every reload.
                    if (m_task.m_if_collect == 1) {
                        m_task_detail_to_publish_follow.setVisibility(View.GONE);
                        m_task_detail_to_publish_followed.setVisibility(View.VISIBLE);
                    } else {
                        m_task_detail_to_publish_follow.setVisibility(View.VISIBLE);
                        m_task_detail_to_publish_followed.setVisibility(View.GONE);
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("###0.00");
                    if (m_task.m_money == null || m_task.m_money.length() == 0) {
                        m_task.m_money = "0";
                    }
                    Float m_money = Float.parseFloat(m_task.m_money);
                    // The money field holds a decimal amount and is shown as points by multiplying
                    // by 100 and rounding to the nearest int, so "1.5" shows as
                    // 150 and "0" shows as 0. A null or empty value was already replaced with "0"
                    // above. Any other value must parse as a float.
                    m_task_detail_total_price.setText(Math.round(m_money * 100) + "积分");
                    m_task_detail_view_count.setText("浏览：" + m_task.m_view_num);
                    m_task_detail_join_count.setText("参与：" + m_task.m_join_num);
                    // Computed the same way as the surplus extra in m_toWorks. For example, 10
                    // people and 4 successes show 6.
                    m_task_detail_surplus_count.setText("剩余名额：" + (m_task.m_people_num - m_task.m_success_num));
                    m_task_detail_deadline.setText(m_task.m_dead_line);
                    m_task_detail_join_info_count.setText(m_task.m_join_num + "人投稿");
                    m_task_detail_content.setText(m_task.m_description);

                    // Chooses the bottom bar from the task state. State 0 shows nothing when
                    // check_state is 2. State 1 shows the other-viewer bar unless choice_state is
                    // 1. All remaining states, including unknown ones, show m_showMyBottom when
                    // choice_state is 1 and nothing otherwise.
                    switch (m_task.m_state) {
                        case 0:
                            if (m_task.m_check_state == 2) {
                                m_showNoneBottom();
                                break;
                            } else if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        // State 1 is the only state in which a viewer whose choice_state is not 1
                        // gets the publish and follow bar.
                        case 1:
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showOtherBottom();
                            }
                            break;
                        case 2:
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        case 3:
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        case 4:
                            if (m_task.m_people_num > 1) {
                                int temp_1 = m_task.m_people_num;
                                int temp_2 = m_task.m_success_num;
                            }
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        case 5:
                            if (m_task.m_people_num > 1) {
                                int temp_2 = m_task.m_success_num;
                            }
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        case 6:
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                        default:
                            if (m_task.m_choice_state == 1) {
                                m_showMyBottom();
                            } else {
                                m_showNoneBottom();
                            }
                            break;
                    }
                    // All five slots are hidden first so that a reload with fewer files does not
                    // leave stale slots on screen. For example, a task with 3 files then shows
                    // slots 1 to 3, and slots 4 and 5 stay hidden.
                    m_task_detail_attachment_1.setVisibility(View.GONE);
                    m_task_detail_attachment_2.setVisibility(View.GONE);
                    m_task_detail_attachment_3.setVisibility(View.GONE);
                    m_task_detail_attachment_4.setVisibility(View.GONE);
                    m_task_detail_attachment_5.setVisibility(View.GONE);
                    // m_files must be non-null here. Each threshold shows the slot for the file at
                    // index threshold, so size 5 or more fills every slot.
                    if (m_task.m_files.size() > 0) {
                        m_task_detail_attachment_1.setVisibility(View.VISIBLE);
                        m_setFileItem(m_task_detail_attachment_icon_1, m_task_detail_attachment_title_1, m_task_detail_attachment_1, m_task.m_files.get(0));
                    }
                    if (m_task.m_files.size() > 1) {
                        m_task_detail_attachment_2.setVisibility(View.VISIBLE);
                        m_setFileItem(m_task_detail_attachment_icon_2, m_task_detail_attachment_title_2, m_task_detail_attachment_2, m_task.m_files.get(1));
                    }
                    if (m_task.m_files.size() > 2) {
                        m_task_detail_attachment_3.setVisibility(View.VISIBLE);
                        m_setFileItem(m_task_detail_attachment_icon_3, m_task_detail_attachment_title_3, m_task_detail_attachment_3, m_task.m_files.get(2));
                    }
                    if (m_task.m_files.size() > 3) {
                        m_task_detail_attachment_4.setVisibility(View.VISIBLE);
                        m_setFileItem(m_task_detail_attachment_icon_4, m_task_detail_attachment_title_4, m_task_detail_attachment_4, m_task.m_files.get(3));
                    }
                    if (m_task.m_files.size() > 4) {
                        m_task_detail_attachment_5.setVisibility(View.VISIBLE);
                        m_setFileItem(m_task_detail_attachment_icon_5, m_task_detail_attachment_title_5, m_task_detail_attachment_5, m_task.m_files.get(4));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the catch so that the waiting indicator is hidden even when parsing
                // fails.
                m_hideWaiting();
            }

            @Override
            public void onFailure(Exception e, Request request) {
                // On failure only the indicator is hidden. The views keep whatever they showed
                // before.
                m_hideWaiting();
            }
        });
    }

    /**
     * Fills one attachment slot with the file name and a square format icon. Its click opens the
     * file through m_to_read_file. Rebinding on a reload replaces the container's listener, so the
     * click always opens the file from the latest response.
     */
    public void m_setFileItem(ImageView icon, TextView title, RelativeLayout container, M_Task.M_File m_file) {
        title.setText(m_file.m_filename);
        M_FormatIconUtil.m_setFormatIconSquareM(M_TaskDetailActivity.this, icon, m_file.m_format);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                M_TaskDetailActivity.this.m_to_read_file(m_file);
            }
        });
    }

    /**
     * The format is matched by its lower-cased ending, so it must be non-null. pdf, txt, doc,
     * docx, xls, xlsx, ppt and pptx open in the document reader. jpg, jpeg, png and gif open in
     * the image browser. No listed suffix is the ending of another, so at most one branch runs,
     * and an unlisted format does nothing.
     */
    public void m_to_read_file(M_Task.M_File m_file) {
        String format = m_file.m_format;
        if (format.toLowerCase().endsWith("pdf")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("txt")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("jpg")) {
            m_show_picture(m_file.m_id);
        }
        if (format.toLowerCase().endsWith("jpeg")) {
            m_show_picture(m_file.m_id);
        }
        if (format.toLowerCase().endsWith("png")) {
            m_show_picture(m_file.m_id);
        }
        if (format.toLowerCase().endsWith("doc")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("docx")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("xls")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("xlsx")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("ppt")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("pptx")) {
            m_open_doc(m_file.m_p_code, m_file.m_p_id, m_file.m_id);
        }
        if (format.toLowerCase().endsWith("gif")) {
            m_show_picture(m_file.m_id);
        }
    }

    /**
     * Builds a per-document cache folder under the app save path, named by p_code, and points at a
     * fixed file name inside it. Uri.parse on this plain path gives a Uri with no scheme. The
     * reader is started as a new task with ACTION_VIEW, with the ids and a disabled share flag as
     * extras. For example, p_code "abc" yields a path ending in "cache/abc/doc.ybs".
     */
    public void m_open_doc(String p_code, String p_id, String file_id) {
        String path = M_AppContext.getSavePath() + File.separator + "doc88" + File.separator + "cache" + File.separator + p_code + File.separator;
        String local_uri = path + "doc.ybs";
        Uri uri = Uri.parse(local_uri);
        Intent launch = new Intent(M_TaskDetailActivity.this, M_MuPDFActivity.class);
        launch.setAction(Intent.ACTION_VIEW);
        launch.setData(uri);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("p_id", p_id);
        launch.putExtra("p_code", p_code);
        launch.putExtra("file_id", file_id);
        launch.putExtra("cound_share", false);
        startActivity(launch);
        M_ZLog.log("读取doc88文档，p_code：" + p_code);
    }

    /**
     * Builds a one-item list holding a read URL for the file id under the web root and opens the
     * image browser at index 0.
     */
    public void m_show_picture(String file_id) {
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(M_AppContext.getWebRoot() + "renwu/file.php?act=read&id=" + file_id);
        ImageBrowseActivity.startActivity(M_TaskDetailActivity.this, imageList, 0);
    }

    /**
     * The name starts as the nickname. Member types 3 and 4 switch to the true name instead. If
     * the result is null or empty, the login name is used. For example, type 3 with an empty true
     * name shows the login name even when a nickname exists.
     */
    public String m_getTaskDisplayName(M_Task task) throws JSONException {
        String name = task.m_nick_name;
        int m_member_type = task.m_member_type;
        if (m_member_type == 3) {
            name = task.m_true_name;
        } else if (m_member_type == 4) {
            name = task.m_true_name;
        }
        if (name == null || name.length() == 0) {
            name = task.m_login_name;
        }
        return name;
    }

    /**
     * Uses the same name rules as m_getTaskDisplayName, applied to a submitted work. It labels
     * each submitter slot.
     */
    public String m_getWorkDisplayName(M_Work work) throws JSONException {
        String name = work.m_nick_name;
        int m_member_type = work.m_member_type;
        if (m_member_type == 3) {
            name = work.m_true_name;
        } else if (m_member_type == 4) {
            name = work.m_true_name;
        }
        if (name == null || name.length() == 0) {
            name = work.m_login_name;
        }
        return name;
    }

    /**
     * Stays 0 until a detail response parses and is then copied from the task on every reload.
     * m_toWorks forwards it as "choice_state".
     */
    public int m_choice_state = 0;

    public void m_goBack(View view) {
        // Closes this screen without setting a result.
        finish();
    }

    public void m_load_work() {
        // Requests works for the current m_task_id with the argument "1" and fills submitter slots
        // in index order, up to five. For example, 2 works reveal slots 1 and 2 only. A success
        // does not hide the waiting indicator; m_init_detail does that.
        M_Doc88Api.m_getTaskDetailWork(m_task_id, "1", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    List<M_Work> m_works = M_WorkParser.m_getWorkList(s);
                    if (m_works.size() > 0) {
                        m_task_detail_join_face_1.setVisibility(View.VISIBLE);
                        M_Work m_work_1 = m_works.get(0);
                        M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_work_1.m_face, m_getWorkDisplayName(m_work_1), m_work_1.m_member_id, m_task_detail_join_face_icon_1, m_task_detail_join_face_text_1);
                    }
                    if (m_works.size() > 1) {
                        m_task_detail_join_face_2.setVisibility(View.VISIBLE);
                        M_Work m_work_2 = m_works.get(1);
                        M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_work_2.m_face, m_getWorkDisplayName(m_work_2), m_work_2.m_member_id, m_task_detail_join_face_icon_2, m_task_detail_join_face_text_2);
                    }
                    if (m_works.size() > 2) {
                        m_task_detail_join_face_3.setVisibility(View.VISIBLE);
                        M_Work m_work_3 = m_works.get(2);
                        M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_work_3.m_face, m_getWorkDisplayName(m_work_3), m_work_3.m_member_id, m_task_detail_join_face_icon_3, m_task_detail_join_face_text_3);
                    }
                    if (m_works.size() > 3) {
                        m_task_detail_join_face_4.setVisibility(View.VISIBLE);
                        M_Work m_work_4 = m_works.get(3);
                        M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_work_4.m_face, m_getWorkDisplayName(m_work_4), m_work_4.m_member_id, m_task_detail_join_face_icon_4, m_task_detail_join_face_text_4);
                    }
                    if (m_works.size() > 4) {
                        m_task_detail_join_face_5.setVisibility(View.VISIBLE);
                        M_Work m_work_5 = m_works.get(4);
                        M_FaceUtil.m_setFace(M_TaskDetailActivity.this, m_work_5.m_face, m_getWorkDisplayName(m_work_5), m_work_5.m_member_id, m_task_detail_join_face_icon_5, m_task_detail_join_face_text_5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e, Request request) {
                // A failure hides the indicator and shows the network-error toast. The submitter
                // slots keep their earlier state.
                m_hideWaiting();
                M_Toast.showToast(M_TaskDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
            }
        });
    }


    public void m_toWorks(View view) {
        // The analytics event is sent even when the task has not loaded yet. Navigation only
        // happens once m_task is set.
        MobclickAgent.onEvent(M_TaskDetailActivity.this, "task_detail_work_list_click");
        if (m_task != null) {
            Intent intent = new Intent(M_TaskDetailActivity.this, M_TaskDetailWorksActivity.class);
            intent.putExtra("task_id", m_task_id);
            intent.putExtra("join_num", m_task.m_join_num);
            // The surplus count uses the same subtraction as the on-screen remaining count, so
            // both screens agree.
            intent.putExtra("surplus_count", m_task.m_people_num - m_task.m_success_num);
            intent.putExtra("choice_state", m_choice_state);
            intent.putExtra("task_state", m_task.m_state);
            intent.putExtra("task_member_id", m_task.m_member_id);
            startActivity(intent);
        }
    }

    public void m_toPublishWorks(View view) {
        // Guests get a login prompt instead. Signed-in users reach the publish screen only after
        // m_task has loaded, with request code 725 and the current m_type.
        MobclickAgent.onEvent(M_TaskDetailActivity.this, "task_detail_join_work_click");
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder mBuilder = new M_ToLoginConfirmDialog.Builder(M_TaskDetailActivity.this);
            mBuilder.setMessage("您尚未登录\n登录后，可以继续投稿");

            mBuilder.create().show();
        } else {
            if (m_task != null) {
                Intent intent = new Intent(M_TaskDetailActivity.this, M_WorkPublishActivity.class);
                intent.putExtra("task_id", m_task_id);
                intent.putExtra("type", m_type);
                startActivityForResult(intent, 725);
            }
        }
    }

    public void m_toFollowTask(View view) {
        MobclickAgent.onEvent(this, "task_detail_follow_click");
        // Guests get a login prompt. Otherwise an "add" follow request is sent, and only a
        // "result" of 1 swaps the follow button for the followed one; any other value shows a
        // failure toast.
        if (M_AppContext.isDefaultUser()) {
            M_ToLoginConfirmDialog.Builder mBuilder = new M_ToLoginConfirmDialog.Builder(M_TaskDetailActivity.this);
            mBuilder.setMessage("您尚未登录\n登录后，可以继续关注任务");

            mBuilder.create().show();
        } else {
            String action = "add";
            M_Doc88Api.m_followTask(m_task_id, action, new M_RequestCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    M_ZLog.log(s);
                    try {
                        JSONObject result = new JSONObject(s);
                        int rs = M_JsonUtil.m_getInt(result, "result");
                        if (rs == 1) {
                            m_toast("关注成功");
                            m_task_detail_to_publish_follow.setVisibility(View.GONE);
                            m_task_detail_to_publish_followed.setVisibility(View.VISIBLE);
                        } else {
                            m_toast("关注失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e, Request request) {
                    M_Toast.showToast(M_TaskDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                    m_hideWaiting();
                }
            });
        }
    }

    public void m_toFollowedTask(View view) {
        // Sends a "del" follow request without a login check. On "result" 1 the follow button
        // comes back. Other results only show a failure toast.
        MobclickAgent.onEvent(this, "task_detail_cancel_follow_click");
        M_Doc88Api.m_followTask(m_task_id, "del", new M_RequestCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                M_ZLog.log(s);
                try {
                    JSONObject result = new JSONObject(s);
                    int rs = M_JsonUtil.m_getInt(result, "result");
                    if (rs == 1) {
                        m_toast("取消关注成功");
                        m_task_detail_to_publish_follow.setVisibility(View.VISIBLE);
                        m_task_detail_to_publish_followed.setVisibility(View.GONE);
                    } else {
                        m_toast("取消关注失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e, Request request) {
                M_Toast.showToast(M_TaskDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                m_hideWaiting();
            }
        });
    }

    public void m_onCloseClick(View view) {
        // Asks for confirmation before deleting. The positive button sends the cancel request with
        // m_task's id, so m_task must already be loaded. The dialog closes right after the request
        // is sent, without waiting for the response.
        M_ConfirmDialog.Builder mBuilder = new M_ConfirmDialog.Builder(M_TaskDetailActivity.this);
        mBuilder.setTitle("提示").setMessage("确定删除该任务吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        M_Doc88Api.m_cancel_task(
                                m_task.m_task_id,
                                new M_RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        try {
                                            JSONObject obj = new JSONObject(s);
                                            // getInt throws JSONException when "result" is missing
                                            // or not numeric. That exception is caught and
                                            // printed, so neither toast appears.
                                            int ret = obj.getInt("result");
                                            if (ret == 1) {
                                                M_Toast.showToast(M_TaskDetailActivity.this,
                                                        "任务删除成功",
                                                        Toast.LENGTH_SHORT);
                                                // Result code 726 lets the opener know the task was
                                                // deleted before this screen closes.
                                                setResult(726);
                                                finish();
                                            } else {
                                                M_Toast.showToast(M_TaskDetailActivity.this, "任务删除失败",
                                                        Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception e, Request request) {
                                        M_Toast.showToast(M_TaskDetailActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
                                        m_hideWaiting();
                                    }
                                });
                        dialog.dismiss();
                    }
                }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        mBuilder.create().show();
    }

    public void m_shareTask(View view) {
        MobclickAgent.onEvent(M_TaskDetailActivity.this, "task_detail_share_click");
        // Shares only after the detail has parsed. The link is the task URL prefix followed by the
        // task id and ".html", with the default logo as the image and the join count passed along.
        // Before that, a loading toast is shown instead.
        if (m_isDetailLoading) {
            M_ShareUitls.m_share(m_task.m_title, m_task.m_description, new UMImage(M_TaskDetailActivity.this, R.mipmap.icon_default_logo), M_AppContext.m_taskUrl + m_task.m_task_id + ".html"
                    , M_TaskDetailActivity.this, "task", m_task.m_join_num);
        } else {
            m_toast("任务详情加载中");
        }
    }

    public void m_onEditClick(View view) {
        // Opens the editor with request code 732. The screen picks up any edits because onResume
        // fetches the detail again when it returns.
        Intent intent = new Intent(this, M_TaskEditActivity.class);
        intent.putExtra("task_id", m_task_id);
        intent.putExtra("type", m_type);
        startActivityForResult(intent, 732);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_init_detail();
        m_load_work();
    }

    public void m_onClick(View view) {
        // Routes a click by view id to the matching action. An id not listed here does nothing.
        int id = view.getId();
        if (id == R.id.task_detail_join_info) {
            m_toWorks(view);
        } else if (id == R.id.task_detail_to_publish_work) {
            m_toPublishWorks(view);
        } else if (id == R.id.task_detail_to_publish_follow) {
            m_toFollowTask(view);
        } else if (id == R.id.task_detail_to_publish_followed) {
            m_toFollowedTask(view);
        } else if (id == R.id.task_detail_to_publish_close) {
            m_onCloseClick(view);
        } else if (id == R.id.task_detail_share) {
            m_shareTask(view);
        } else if (id == R.id.task_detail_to_publish_edit) {
            m_onEditClick(view);
        } else if (id == R.id.back) {
            m_goBack(view);
        }
    }
}
