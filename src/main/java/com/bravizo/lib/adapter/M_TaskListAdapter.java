/*
 * Binds task entries to list rows: avatar and nickname, and a title that gets a colored tag when
 * the task is pinned. Each row also shows a paid badge, creation date, view, join and
 * remaining-slot counts, the reward in points and the deadline text. The row layout id comes from
 * the app-wide context, so whichever layout is set there must contain every view id that convert
 * fills. The adapter keeps its own reference to the task list alongside the base adapter's data.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravizo.lib.R;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.util.M_FaceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class M_TaskListAdapter extends BaseQuickAdapter<M_Task, BaseViewHolder> {

    Context m_ctx;
    List<M_Task> m_tasks;

    public M_TaskListAdapter(Context ctx, List<M_Task> tasks) {
        super(M_AppContext.m_list_task_ite_layout_id, tasks);

        m_ctx = ctx;
        m_tasks = tasks;
    }

    @Override
    protected void convert(BaseViewHolder helper, M_Task item) {
        M_FaceUtil.m_setFace(m_ctx,
                item.m_face,
                item.m_nick_name,
                item.m_member_id,
                (ImageView) helper.getView(R.id.task_ite_face),
                (TextView) helper.getView(R.id.task_ite_face_text)
        );

        helper.setText(R.id.task_ite_nickname,item.m_nick_name);


        // Only the exact value 1 pins. The span covers characters 0 to 4, exactly the
        // four-character tag, so the title after it keeps its normal color.
        if(item.m_if_top == 1){
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("[置顶]");
            ssb.append(item.m_title);
            ssb.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(m_ctx, R.color.doc88_blue)
                    )
                    ,0,4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.task_ite_title, ssb);
        }else{
            helper.setText(R.id.task_ite_title, item.m_title);
        }

        // Any value other than 1 hides the paid badge.
        if(item.m_paid == 1){
            helper.setVisible(R.id.task_ite_is_paid,true);
        }else{
            helper.setVisible(R.id.task_ite_is_paid,false);
        }
        // m_create_time holds seconds since the epoch as text, and multiplying by 1000 gives the
        // milliseconds Date expects. A non-numeric value makes parseLong throw and the bind fail.
        // The date is formatted in the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        helper.setText(R.id.task_ite_create_date,simpleDateFormat.format(new Date(Long.parseLong(item.m_create_time) * 1000)));

        helper.setText(R.id.task_ite_view_count,"浏览:" + item.m_view_num);
        helper.setText(R.id.task_ite_join_count,"参与:"+item.m_join_num);
        // Remaining slots are total minus successful: 10 people and 7 successes show 3. The figure
        // goes negative if successes exceed the total.
        helper.setText(R.id.task_ite_surplus_count,"剩余名额:"+(item.m_people_num-item.m_success_num));
        // Money is shown as points, times 100 and rounded, as float can't hold most cents: "0.53" shows 53.
        // parseFloat throws on null or non-numeric text.
        Float f = Float.parseFloat(item.m_money);
        helper.setText(R.id.task_ite_score,Math.round(f * 100)+"积分");

        helper.setText(R.id.task_ite_end_line,item.m_dead_line);

    }

    public void m_setTaskLists(List<M_Task> task_lists){
        // Keeps this field and hands the list to the base adapter, which shows it.
        m_tasks = task_lists;
        setNewData(task_lists);
    }
}
