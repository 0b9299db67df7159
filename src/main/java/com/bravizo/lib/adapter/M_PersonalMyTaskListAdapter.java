/*
 * Binds tasks into list rows in one of two modes fixed at construction: followed tasks, showing
 * the publisher's avatar with submit-work and unfollow buttons, or the user's published tasks,
 * showing delete and share buttons. getView applies the mode's buttons and listeners first, then
 * fills date, counts, score and deadline, and lets the edit flag and the task state switch decide
 * last, so later steps override earlier visibility settings. Unfollow and delete call the server
 * and, on a result of 1, remove the task from the shared list and refresh the rows. Edit, pay and
 * share cast the context to M_BaseActivity.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TaskEditActivity;
import com.bravizo.lib.activity.M_TaskPayInfoActivity;
import com.bravizo.lib.activity.M_WorkPublishActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.dialog.M_ConfirmDialog;
import com.bravizo.lib.fragment.M_PersonalMyTaskCollectFragment;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.util.M_DateUtils;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ShareUitls;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are recycled through ViewHolder tags, so every bind resets visibility and re-attaches
 * listeners for the task at that position.
 */
public class M_PersonalMyTaskListAdapter extends BaseAdapter {
    Context m_ctx;
    /**
     * Held by reference, not copied, so removals after unfollow or delete also shrink the caller's
     * list; a null list yields zero rows in getCount, though getItem and getView index it without
     * a null check.
     */
    List<M_Task> m_tasks;
    /**
     * Not changed after construction; true selects followed-task rows, and the two-argument
     * constructor leaves it false for published-task rows.
     */
    boolean m_is_collect = false;

    public M_PersonalMyTaskListAdapter(Context m_ctx, List<M_Task> m_tasks) {
        this.m_ctx = m_ctx;
        this.m_tasks = m_tasks;
    }

    public M_PersonalMyTaskListAdapter(Context m_ctx, List<M_Task> m_tasks, boolean is_collect) {
        this.m_ctx = m_ctx;
        this.m_tasks = m_tasks;
        this.m_is_collect = is_collect;
    }

    @Override
    public int getCount() {
        return m_tasks != null ? m_tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return m_tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id points to a different task once an earlier row
        // is removed.
        return position;
    }

    //我关注的：显示交稿、取消关注和发布者头像；我发布的：显示删除、分享、编辑；再按任务状态设置状态文字和按钮
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Captured as final so each click listener below acts on the task bound at this moment,
        // not on whatever a recycled row shows later.
        final M_Task task = m_tasks.get(position);
        ViewHolder vh = null;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's layout parameters are not applied;
            // the holder then caches every child lookup for reuse.
            convertView = ((LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_personal_my_task_item, null);
            vh = new ViewHolder();
            vh.m_task_ite_face = (ImageView) convertView.findViewById(R.id.task_ite_face);
            vh.m_task_ite_face_text = (TextView) convertView.findViewById(R.id.task_ite_face_text);
            vh.m_task_ite_top = (TextView) convertView.findViewById(R.id.task_ite_top);
            vh.m_task_ite_title = (TextView) convertView.findViewById(R.id.task_ite_title);
            vh.m_task_ite_create_date = (TextView) convertView.findViewById(R.id.task_ite_create_date);
            vh.m_task_ite_view_count = (TextView) convertView.findViewById(R.id.task_ite_view_count);
            vh.m_task_ite_join_count = (TextView) convertView.findViewById(R.id.task_ite_join_count);
            vh.m_task_ite_surplus_count = (TextView) convertView.findViewById(R.id.task_ite_surplus_count);
            vh.m_task_ite_score = (TextView) convertView.findViewById(R.id.task_ite_score);
            vh.m_task_ite_end_line = (TextView) convertView.findViewById(R.id.task_ite_end_line);
            vh.m_task_ite_is_paid = convertView.findViewById(R.id.task_ite_is_paid);
            vh.m_task_ite_close = (TextView) convertView.findViewById(R.id.task_ite_close);
            vh.m_task_ite_share = (TextView) convertView.findViewById(R.id.task_ite_share);
            vh.m_task_ite_pay = (TextView) convertView.findViewById(R.id.task_ite_pay);
            vh.m_task_ite_state = (TextView) convertView.findViewById(R.id.task_ite_state);
            vh.m_task_ite_to_upload_work = (TextView) convertView.findViewById(R.id.task_ite_to_upload_work);
            vh.m_task_ite_to_cancel_follow = (TextView) convertView.findViewById(R.id.task_ite_to_cancel_follow);
            vh.m_task_ite_edit = (TextView) convertView.findViewById(R.id.task_ite_edit);
            vh.m_task_ite_postpone = (TextView) convertView.findViewById(R.id.task_ite_postpone);
            // The tag is how the else branch recovers the holder when a row is recycled.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches so a recycled row never keeps the flag of the task it
        // showed before.
        if (task.m_if_top == 1) {
            vh.m_task_ite_top.setVisibility(View.VISIBLE);
        } else {
            vh.m_task_ite_top.setVisibility(View.GONE);
        }

        if (task.m_paid == 1) {
            vh.m_task_ite_is_paid.setVisibility(View.VISIBLE);
        } else {
            vh.m_task_ite_is_paid.setVisibility(View.GONE);
        }

        if (m_is_collect) {
            vh.m_task_ite_to_upload_work.setVisibility(View.VISIBLE);
            vh.m_task_ite_to_cancel_follow.setVisibility(View.VISIBLE);
            vh.m_task_ite_face.setVisibility(View.VISIBLE);

            M_FaceUtil.m_setFace(m_ctx, task.m_face, task.m_nick_name, task.m_member_id, vh.m_task_ite_face, vh.m_task_ite_face_text);
            vh.m_task_ite_to_upload_work.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (task != null) {
                        Intent intent = new Intent(m_ctx, M_WorkPublishActivity.class);
                        // The work publishing screen receives the task id and the task's type as
                        // extras.
                        intent.putExtra("task_id", task.m_task_id);
                        intent.putExtra("type", task.m_type);
                        m_ctx.startActivity(intent);
                    }
                }
            });

            vh.m_task_ite_to_cancel_follow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The "del" action asks the server to drop the follow; only a result of 1
                    // counts as success, any other value shows a failure toast and leaves the row
                    // in place.
                    M_Doc88Api.m_followTask(task.m_task_id, "del", new M_RequestCallBack<String>() {

                        @Override
                        public void onSuccess(String json) {
                            M_ZLog.log(json);
                            try {
                                JSONObject res = new JSONObject(json);
                                int result = M_JsonUtil.m_getInt(res, "result");
                                if (result == 1) {
                                    M_Toast.showToast(m_ctx, "取消关注成功", Toast.LENGTH_SHORT);
                                    // Removing from the shared list and notifying drops the row at
                                    // once; the collect fragment's singleton is then asked to
                                    // reload its tasks.
                                    m_tasks.remove(task);
                                    notifyDataSetChanged();
                                    M_PersonalMyTaskCollectFragment.getInstance().m_reloadTask();
                                } else {
                                    M_Toast.showToast(m_ctx, "取消关注失败", Toast.LENGTH_SHORT);
                                }

                            } catch (JSONException e) {
                                // A body that is not valid JSON is only printed; no toast is
                                // shown.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Exception e, Request request) {
                            M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                        }
                    });
                }
            });
            // Owner-only buttons are hidden in follow mode, but the later edit-flag and state
            // steps can still show edit and share.
            vh.m_task_ite_close.setVisibility(View.GONE);
            vh.m_task_ite_share.setVisibility(View.GONE);
            vh.m_task_ite_pay.setVisibility(View.GONE);
            vh.m_task_ite_edit.setVisibility(View.GONE);

        } else {//不是我收藏的
            vh.m_task_ite_close.setVisibility(View.VISIBLE);
            vh.m_task_ite_share.setVisibility(View.VISIBLE);
            vh.m_task_ite_pay.setVisibility(View.VISIBLE);
            vh.m_task_ite_edit.setVisibility(View.VISIBLE);
            vh.m_task_ite_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(m_ctx, "personal_my_task_created_delete_click");
                    M_ConfirmDialog.Builder builder = new M_ConfirmDialog.Builder(m_ctx);
                    builder.setTitle("提示");
                    // Nothing is sent until the user confirms with the positive button; the
                    // negative button only dismisses.
                    builder.setMessage("确定删除该任务吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            M_Doc88Api.m_cancel_task(task.m_task_id, new M_RequestCallBack<String>() {
                                @Override
                                public void onSuccess(String json) {
                                    try {
                                        JSONObject obj = new JSONObject(json);
                                        // getInt throws JSONException when result is missing,
                                        // which lands in the catch below rather than showing the
                                        // failure toast.
                                        if (obj.getInt("result") == 1) {
                                            M_Toast.showToast(m_ctx, "任务删除成功", Toast.LENGTH_SHORT);
                                            m_tasks.remove(task);
                                            notifyDataSetChanged();
                                        } else {
                                            M_Toast.showToast(m_ctx, "任务删除失败", Toast.LENGTH_SHORT);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e, Request request) {
                                    M_Toast.showToast(m_ctx, R.string.network_error, Toast.LENGTH_SHORT);
                                }
                            });
                            // The dialog closes right after the request is sent, without waiting
                            // for the response.
                            dialog.dismiss();
                        }
                    }).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
            vh.m_task_ite_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(m_ctx, "personal_my_task_created_share_click");
                    // Shares the title and description with the default logo and a link built as
                    // the task URL base, then the task id, then ".html"; the cast requires the
                    // context to be an M_BaseActivity.
                    M_ShareUitls.m_share(task.m_title, task.m_description, new UMImage(m_ctx, R.mipmap.icon_default_logo),
                            M_AppContext.m_taskUrl + task.m_task_id + ".html", (M_BaseActivity) m_ctx, "task", task.m_join_num);//分享
                }
            });

            vh.m_task_ite_face.setVisibility(View.GONE);
            vh.m_task_ite_face_text.setText("");
            vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
            vh.m_task_ite_to_cancel_follow.setVisibility(View.GONE);
        }

        vh.m_task_ite_title.setText(task.m_title);

        SimpleDateFormat fomat = new SimpleDateFormat("MM-dd");
        // m_create_time holds seconds as a string, so it is parsed and multiplied by 1000 for
        // Date's milliseconds, then shown as month-day; a non-numeric value makes parseLong throw.
        vh.m_task_ite_create_date.setText(fomat.format(new Date(Long.parseLong(task.m_create_time) * 1000)));

        vh.m_task_ite_view_count.setText("浏览:" + task.m_view_num);
        vh.m_task_ite_join_count.setText("参与:" + task.m_join_num);
        // Remaining slots are total people minus successful ones, e.g. 5 and 2 give 3.
        vh.m_task_ite_surplus_count.setText("剩余名额:" + (task.m_people_num - task.m_success_num));
        Float fs = Float.parseFloat(task.m_money);
        // m_money is parsed as a float and multiplied by 100, the cast truncating any fraction,
        // e.g. "12.5" becomes 1250积分.
        int score = (int) (fs * 100);
        vh.m_task_ite_score.setText(score + "积分");
        // A non-empty m_dead_line is shown as given; otherwise m_end_time, in seconds, is scaled
        // to milliseconds and formatted as a date. m_dead_line must not be null since equals is
        // called on it.
        if (!task.m_dead_line.equals(""))
            vh.m_task_ite_end_line.setText(task.m_dead_line);
        else
            vh.m_task_ite_end_line.setText(M_DateUtils.getyyyyMMdd(Long.parseLong(task.m_end_time) * 1000));

        // Pay is hidden here for every row and made visible again only by the awaiting-payment
        // state below, overriding the earlier owner-mode setting.
        vh.m_task_ite_pay.setVisibility(View.GONE);

        //编辑
        vh.m_task_ite_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(m_ctx, "personal_my_task_created_edit_click");
                Intent intent = new Intent(m_ctx, M_TaskEditActivity.class);
                intent.putExtra("task_id", task.m_task_id);
                // Type 2 is sent as "find" and any other type as "other"; the result returns to
                // the hosting activity under request code 732.
                if (task.m_type == 2)
                    intent.putExtra("type", "find");
                else
                    intent.putExtra("type", "other");
                ((M_BaseActivity) m_ctx).startActivityForResult(intent, 732);
            }
        });

        // The task's own edit flag decides last, overriding the visibility set by either mode
        // branch.
        if (task.m_edit == 1)
            vh.m_task_ite_edit.setVisibility(View.VISIBLE);
        else
            vh.m_task_ite_edit.setVisibility(View.GONE);

        //state	0待付款  1投稿中 2交回执单 3选稿中 4交易完成 5交易失败 6任务冻结
        switch (task.m_state) {
            case 0:
                // In state 0 a check state of 2 marks a failed review, so submit, pay and share
                // are all hidden.
                if (task.m_check_state == 2) {
                    vh.m_task_ite_state.setText("审核失败");
                    vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                    vh.m_task_ite_pay.setVisibility(View.GONE);
                    vh.m_task_ite_share.setVisibility(View.GONE);
                } else {
                    vh.m_task_ite_state.setText("待付款");
                    vh.m_task_ite_pay.setVisibility(View.VISIBLE);
                    vh.m_task_ite_pay.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(m_ctx, "personal_my_task_created_pay_click");

                            Intent intent = new Intent(m_ctx, M_TaskPayInfoActivity.class);
                            intent.putExtra("task_id", task.m_task_id);
                            // The amount passed on is task money plus service fee added as floats,
                            // e.g. "10" and "0.5" give "10.5".
                            Float a = Float.parseFloat(task.m_money);
                            Float b = Float.parseFloat(task.m_service_money);
                            intent.putExtra("money", "" + (a + b));
                            intent.putExtra("title", task.m_title);
                            ((M_BaseActivity) m_ctx).startActivityForResult(intent, 724);
                        }
                    });
                    // Share is shown here whichever mode the adapter is in.
                    vh.m_task_ite_share.setVisibility(View.VISIBLE);
                    if (m_is_collect) {
                        vh.m_task_ite_to_upload_work.setVisibility(View.VISIBLE);
                    } else {
                        vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                    }
                }
                break;
            // Only state 1 and the awaiting-payment case of state 0 leave the submit button
            // visible, and only in follow mode.
            case 1:
                vh.m_task_ite_state.setText("投稿中");
                if (m_is_collect) {
                    vh.m_task_ite_to_upload_work.setVisibility(View.VISIBLE);
                } else {
                    vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                }
                break;
            case 2:
                vh.m_task_ite_state.setText("交回执单");
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
            case 3:
                vh.m_task_ite_state.setText("选稿中");
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
            case 4:
                // A multi-person task not fully filled shows its count, e.g. 2 of 5 succeeded
                // gives "完成2/5"; a single-person or fully filled task shows the plain completed
                // text.
                if (task.m_people_num > 1 && task.m_success_num < task.m_people_num) {
                    vh.m_task_ite_state.setText("完成" + task.m_success_num + "/" + task.m_people_num);
                } else
                    vh.m_task_ite_state.setText("交易完成");
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
            case 5:
                // A failed multi-person task with at least one success also shows its count, e.g.
                // 1 of 3 gives "完成1/3"; otherwise the plain failure text is shown.
                if (task.m_people_num > 1 && task.m_success_num > 0) {
                    vh.m_task_ite_state.setText("完成" + task.m_success_num + "/" + task.m_people_num);
                } else {
                    vh.m_task_ite_state.setText("交易失败");
                }
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
            case 6:
                vh.m_task_ite_state.setText("任务冻结");
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
            // Any state outside 0 to 6 is shown as a failed publication.
            default:
                vh.m_task_ite_state.setText("任务发布失败");
                vh.m_task_ite_to_upload_work.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Holds the child views looked up once per inflated row; m_task_ite_is_paid is a plain View
     * because only its visibility is changed.
     */
    class ViewHolder {
        ImageView m_task_ite_face;
        TextView m_task_ite_face_text;
        TextView m_task_ite_title;
        TextView m_task_ite_top;
        TextView m_task_ite_create_date;   //创建时间
        TextView m_task_ite_view_count; //浏览量
        TextView m_task_ite_join_count;//参与人数
        TextView m_task_ite_surplus_count; //剩余名额
        TextView m_task_ite_score;        //赠送积分
        View m_task_ite_is_paid;
        TextView m_task_ite_end_line;     //截稿日期
        TextView m_task_ite_close;        //关闭
        TextView m_task_ite_share;        //分享
        TextView m_task_ite_edit;         //编辑
        TextView m_task_ite_pay;          //付款
        TextView m_task_ite_to_upload_work;//交稿
        TextView m_task_ite_to_cancel_follow;//取消关注
        TextView m_task_ite_postpone;      //延期
        TextView m_task_ite_state;
    }
}
