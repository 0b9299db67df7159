/*
 * Binds the submitted works of one task to list_work_item rows and handles the task owner's review
 * of each pending work. getView fills in the author's face, name, time and description, plus up to
 * five attachment slots through m_setFileItem. It then picks either a state icon or the review
 * board from the work's m_state, m_is_my_task, m_task_state and the host activity's
 * m_surplus_count. The review toggles bind the confirm button through
 * m_setSuccessWorkClickListener or m_setWeedOutWorkClickListener, which call
 * M_Doc88Api.m_taskChoiceWork, write m_state on success and call notifyDataSetChanged to re-bind.
 * Tapping an attachment goes through m_to_read_file to the document reader or the image browser.
 */
package com.bravizo.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.activity.M_TaskDetailWorksActivity;
import com.bravizo.lib.api.M_Doc88Api;
import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.imagebrowser.view.ImageBrowseActivity;
import com.bravizo.lib.model.M_Work;
import com.bravizo.lib.util.M_FaceUtil;
import com.bravizo.lib.util.M_FormatIconUtil;
import com.bravizo.lib.util.M_Toast;
import com.bravizo.lib.util.M_ZLog;
import com.bravizo.lib.util.ok.M_RequestCallBack;
import com.bravizo.reader.core.M_MuPDFActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskWorkListAdapter extends BaseAdapter {
    /**
     * Used for inflating and starting activities, and cast to M_BaseActivity and
     * M_TaskDetailWorksActivity. getView always performs both casts, so a context that is not both
     * types makes it throw ClassCastException, which is not caught.
     */
    Context m_ctx;
    /**
     * Held by reference. getView indexes it directly, and the confirm callbacks change its
     * elements' m_state before calling notifyDataSetChanged.
     */
    List<M_Work> m_works;
    boolean m_active;
    /**
     * True when the viewer published the task. Both the review board and the download area of
     * selected works require it.
     */
    boolean m_is_my_task;
    /**
     * The review board can appear only when this is 1 or 3.
     */
    private int m_task_state;

    public M_TaskWorkListAdapter(Context ctx,List<M_Work> works,boolean active,boolean is_my_task,int task_state){
        m_ctx = ctx;
        m_works = works;
        m_active = active;
        m_is_my_task = is_my_task;
        m_task_state = task_state;
    }
    @Override
    public int getCount() {
        return m_works.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Caches a row's child views so recycled rows skip findViewById. Attachments use five fixed
     * slot groups, so a work's sixth and later files never get a slot.
     */
    class ViewHolder{
        ImageView m_work_ite_state;
        ImageView m_work_ite_face;
        TextView m_work_ite_face_text;
        TextView m_work_ite_nickname;
        TextView m_work_ite_date;
        TextView m_work_ite_content;

        /**
         * Each slot group holds a container, a clickable document area, a format icon, a file
         * name, an info text that this adapter does not set, and a download area.
         */
        LinearLayout m_work_ite_attachment_1;
        RelativeLayout m_work_ite_attachment_doc_1;
        ImageView m_work_ite_attachment_icon_1;
        TextView m_work_ite_attachment_title_1;
        TextView m_work_ite_attachment_info_1;
        LinearLayout m_work_ite_attachment_operation_area_1;
        TextView m_work_ite_attachment_download_1;

        LinearLayout m_work_ite_attachment_2;
        RelativeLayout m_work_ite_attachment_doc_2;
        ImageView m_work_ite_attachment_icon_2;
        TextView m_work_ite_attachment_title_2;
        TextView m_work_ite_attachment_info_2;
        LinearLayout m_work_ite_attachment_operation_area_2;
        TextView m_work_ite_attachment_download_2;

        LinearLayout m_work_ite_attachment_3;
        RelativeLayout m_work_ite_attachment_doc_3;
        ImageView m_work_ite_attachment_icon_3;
        TextView m_work_ite_attachment_title_3;
        TextView m_work_ite_attachment_info_3;
        LinearLayout m_work_ite_attachment_operation_area_3;
        TextView m_work_ite_attachment_download_3;

        LinearLayout m_work_ite_attachment_4;
        RelativeLayout m_work_ite_attachment_doc_4;
        ImageView m_work_ite_attachment_icon_4;
        TextView m_work_ite_attachment_title_4;
        TextView m_work_ite_attachment_info_4;
        LinearLayout m_work_ite_attachment_operation_area_4;
        TextView m_work_ite_attachment_download_4;

        LinearLayout m_work_ite_attachment_5;
        RelativeLayout m_work_ite_attachment_doc_5;
        ImageView m_work_ite_attachment_icon_5;
        TextView m_work_ite_attachment_title_5;
        TextView m_work_ite_attachment_info_5;
        LinearLayout m_work_ite_attachment_operation_area_5;
        TextView m_work_ite_attachment_download_5;

        /**
         * The review board holds the select and weed-out toggles, a reason input used only for
         * weed-out, and a confirm button that each toggle rebinds to its own request.
         */
        LinearLayout m_work_ite_check_board;
        TextView m_work_ite_check_success;
        TextView m_work_ite_check_weed_out;
        EditText m_work_ite_check_reason;
        TextView m_work_ite_check_confirm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listeners below can capture the work they act on.
        final M_Work m_work = m_works.get(position);
        ViewHolder holder;
        // Only a fresh row is inflated and searched. A recycled row brings back its holder through
        // the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout_ attributes on the row's root element are
            // not applied at inflation.
            convertView = inflater.inflate(R.layout.list_work_item, null);
            holder = new ViewHolder();
            holder.m_work_ite_face = (ImageView) convertView.findViewById(R.id.work_ite_face);
            holder.m_work_ite_face_text = (TextView) convertView.findViewById(R.id.work_ite_face_text);
            holder.m_work_ite_nickname = (TextView) convertView.findViewById(R.id.work_ite_nickname);
            holder.m_work_ite_date = (TextView) convertView.findViewById(R.id.work_ite_date);
            holder.m_work_ite_content = (TextView) convertView.findViewById(R.id.work_ite_content);
            holder.m_work_ite_attachment_1 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_1);
            holder.m_work_ite_attachment_doc_1 = (RelativeLayout) convertView.findViewById(R.id.work_ite_attachment_doc_1);
            holder.m_work_ite_attachment_icon_1 = (ImageView) convertView.findViewById(R.id.work_ite_attachment_icon_1);
            holder.m_work_ite_attachment_title_1 = (TextView) convertView.findViewById(R.id.work_ite_attachment_title_1);
            holder.m_work_ite_attachment_info_1 = (TextView) convertView.findViewById(R.id.work_ite_attachment_info_1);

            holder.m_work_ite_attachment_operation_area_1 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_operation_area_1);
            holder.m_work_ite_attachment_download_1 = (TextView) convertView.findViewById(R.id.work_ite_attachment_download_1);

            holder.m_work_ite_attachment_2 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_2);
            holder.m_work_ite_attachment_doc_2 = (RelativeLayout) convertView.findViewById(R.id.work_ite_attachment_doc_2);
            holder.m_work_ite_attachment_icon_2 = (ImageView) convertView.findViewById(R.id.work_ite_attachment_icon_2);
            holder.m_work_ite_attachment_title_2 = (TextView) convertView.findViewById(R.id.work_ite_attachment_title_2);
            holder.m_work_ite_attachment_info_2 = (TextView) convertView.findViewById(R.id.work_ite_attachment_info_2);

            holder.m_work_ite_attachment_operation_area_2 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_operation_area_2);
            holder.m_work_ite_attachment_download_2 = (TextView) convertView.findViewById(R.id.work_ite_attachment_download_2);

            holder.m_work_ite_attachment_3 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_3);
            holder.m_work_ite_attachment_doc_3 = (RelativeLayout) convertView.findViewById(R.id.work_ite_attachment_doc_3);
            holder.m_work_ite_attachment_icon_3 = (ImageView) convertView.findViewById(R.id.work_ite_attachment_icon_3);
            holder.m_work_ite_attachment_title_3 = (TextView) convertView.findViewById(R.id.work_ite_attachment_title_3);
            holder.m_work_ite_attachment_info_3 = (TextView) convertView.findViewById(R.id.work_ite_attachment_info_3);

            holder.m_work_ite_attachment_operation_area_3 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_operation_area_3);
            holder.m_work_ite_attachment_download_3 = (TextView) convertView.findViewById(R.id.work_ite_attachment_download_3);

            holder.m_work_ite_attachment_4 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_4);
            holder.m_work_ite_attachment_doc_4 = (RelativeLayout) convertView.findViewById(R.id.work_ite_attachment_doc_4);
            holder.m_work_ite_attachment_icon_4 = (ImageView) convertView.findViewById(R.id.work_ite_attachment_icon_4);
            holder.m_work_ite_attachment_title_4 = (TextView) convertView.findViewById(R.id.work_ite_attachment_title_4);
            holder.m_work_ite_attachment_info_4 = (TextView) convertView.findViewById(R.id.work_ite_attachment_info_4);

            holder.m_work_ite_attachment_operation_area_4 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_operation_area_4);
            holder.m_work_ite_attachment_download_4 = (TextView) convertView.findViewById(R.id.work_ite_attachment_download_4);

            holder.m_work_ite_attachment_5 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_5);
            holder.m_work_ite_attachment_doc_5 = (RelativeLayout) convertView.findViewById(R.id.work_ite_attachment_doc_5);
            holder.m_work_ite_attachment_icon_5 = (ImageView) convertView.findViewById(R.id.work_ite_attachment_icon_5);
            holder.m_work_ite_attachment_title_5 = (TextView) convertView.findViewById(R.id.work_ite_attachment_title_5);
            holder.m_work_ite_attachment_info_5 = (TextView) convertView.findViewById(R.id.work_ite_attachment_info_5);

            holder.m_work_ite_attachment_operation_area_5 = (LinearLayout) convertView.findViewById(R.id.work_ite_attachment_operation_area_5);
            holder.m_work_ite_attachment_download_5 = (TextView) convertView.findViewById(R.id.work_ite_attachment_download_5);
            //结果状态
            holder.m_work_ite_state = (ImageView) convertView.findViewById(R.id.work_ite_state);
            //审核区域
            holder.m_work_ite_check_board = (LinearLayout) convertView.findViewById(R.id.work_ite_check_board);
            holder.m_work_ite_check_success = (TextView) convertView.findViewById(R.id.work_ite_check_success);
            holder.m_work_ite_check_weed_out = (TextView) convertView.findViewById(R.id.work_ite_check_weed_out);
            holder.m_work_ite_check_reason = (EditText) convertView.findViewById(R.id.work_ite_check_reason);
            holder.m_work_ite_check_confirm = (TextView) convertView.findViewById(R.id.work_ite_check_confirm);
            // Stored so the else branch can reuse the lookups without searching the tree again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final alias of the holder, captured by the toggle listeners.
        final ViewHolder m_holder = holder;
        // Only JSONException, which m_getWorkDisplayName declares, is caught here. It is printed
        // and the row is returned bound only as far as it got.
        try {
            M_FaceUtil.m_setFace(m_ctx,m_work.m_face,m_getWorkDisplayName(m_work),m_work.m_member_id,holder.m_work_ite_face,holder.m_work_ite_face_text);
            // The face click handler needs the host cast to M_BaseActivity.
            M_FaceUtil.m_setFaceToIndexListener(holder.m_work_ite_face,(M_BaseActivity)m_ctx,m_work.m_member_id);
            holder.m_work_ite_nickname.setText(m_getWorkDisplayName(m_work));
            String m_time = m_work.m_time;
            // Formats month, day, hour and minute with Chinese date markers, using the device's
            // default time zone.
            SimpleDateFormat m_sd = new SimpleDateFormat("MM月dd日 HH:mm");
            // m_time holds seconds as a decimal string, so "90" becomes 90000 ms. A non-numeric or
            // null value throws out of getView, because only JSONException is caught.
            Date date = new Date(Long.parseLong(m_time.toString()) * 1000);
            String m_format = m_sd.format(date);
            holder.m_work_ite_date.setText(m_format);
            holder.m_work_ite_content.setText(m_work.m_description);
            // Each slot is shown only if the file list reaches it. With 2 files, slots 1 and 2
            // bind indices 0 and 1, and slots 3 to 5 are set GONE, which also hides slots left
            // visible by a recycled row.
            if(m_work.m_files.size()>0){
                holder.m_work_ite_attachment_1.setVisibility(View.VISIBLE);
                m_setFileItem(holder.m_work_ite_attachment_icon_1,holder.m_work_ite_attachment_title_1,holder.m_work_ite_attachment_doc_1,holder.m_work_ite_attachment_operation_area_1,holder.m_work_ite_attachment_download_1,m_work,0);
            }else{
                holder.m_work_ite_attachment_1.setVisibility(View.GONE);
            }
            if(m_work.m_files.size()>1){
                holder.m_work_ite_attachment_2.setVisibility(View.VISIBLE);
                m_setFileItem(holder.m_work_ite_attachment_icon_2,holder.m_work_ite_attachment_title_2,holder.m_work_ite_attachment_doc_2,holder.m_work_ite_attachment_operation_area_2,holder.m_work_ite_attachment_download_2,m_work,1);
            }else{
                holder.m_work_ite_attachment_2.setVisibility(View.GONE);
            }
            if(m_work.m_files.size()>2){
                holder.m_work_ite_attachment_3.setVisibility(View.VISIBLE);
                m_setFileItem(holder.m_work_ite_attachment_icon_3,holder.m_work_ite_attachment_title_3,holder.m_work_ite_attachment_doc_3,holder.m_work_ite_attachment_operation_area_3,holder.m_work_ite_attachment_download_3,m_work,2);
            }else{
                holder.m_work_ite_attachment_3.setVisibility(View.GONE);
            }
            if(m_work.m_files.size()>3){
                holder.m_work_ite_attachment_4.setVisibility(View.VISIBLE);
                m_setFileItem(holder.m_work_ite_attachment_icon_4,holder.m_work_ite_attachment_title_4,holder.m_work_ite_attachment_doc_4,holder.m_work_ite_attachment_operation_area_4,holder.m_work_ite_attachment_download_4,m_work,3);
            }else{
                holder.m_work_ite_attachment_4.setVisibility(View.GONE);
            }
            if(m_work.m_files.size()>4){
                holder.m_work_ite_attachment_5.setVisibility(View.VISIBLE);
                m_setFileItem(holder.m_work_ite_attachment_icon_5,holder.m_work_ite_attachment_title_5,holder.m_work_ite_attachment_doc_5,holder.m_work_ite_attachment_operation_area_5,holder.m_work_ite_attachment_download_5,m_work,4);
            }else{
                holder.m_work_ite_attachment_5.setVisibility(View.GONE);
            }
            //处理作品状态
            if(m_work.m_state==0){
                // Pending works carry no result icon. The board is made visible below only when
                // every ownership, task-state and remaining-pick condition holds.
                holder.m_work_ite_state.setVisibility(View.GONE);
                //先判断是不是自己发布的任务，是则可以显示审核区域
                if(m_is_my_task){
                    //任务状态为1或3时才显示审核区域
                    if(m_task_state==1 || m_task_state==3){
                        //剩余中标数量大于0时显示
                        if(((M_TaskDetailWorksActivity)m_ctx).m_surplus_count>0){
                            holder.m_work_ite_check_board.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Both toggles are reset to the outlined style, and reason and confirm are hidden,
                // so a recycled row starts with no choice made.
                holder.m_work_ite_check_success.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                holder.m_work_ite_check_success.setBackgroundResource(R.drawable.bg_blue_line);
                holder.m_work_ite_check_weed_out.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                holder.m_work_ite_check_weed_out.setBackgroundResource(R.drawable.bg_blue_line);
                holder.m_work_ite_check_reason.setVisibility(View.GONE);
                holder.m_work_ite_check_confirm.setVisibility(View.GONE);
                // Selecting a win hides the reason input and shows confirm. It fills this toggle
                // blue, reverts the other one, and rebinds confirm to the win request.
                holder.m_work_ite_check_success.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_holder.m_work_ite_check_reason.setVisibility(View.GONE);
                        m_holder.m_work_ite_check_confirm.setVisibility(View.VISIBLE);
                        m_holder.m_work_ite_check_success.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
                        m_holder.m_work_ite_check_success.setBackgroundResource(R.color.doc88_blue);
                        m_holder.m_work_ite_check_weed_out.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                        m_holder.m_work_ite_check_weed_out.setBackgroundResource(R.drawable.bg_blue_line);
                        m_setSuccessWorkClickListener(m_holder.m_work_ite_check_confirm,m_work);
                    }
                });
                // Choosing weed-out also shows the reason input. Confirm is rebound to the
                // weed-out request, which sends whatever text the input holds when it is tapped.
                holder.m_work_ite_check_weed_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_holder.m_work_ite_check_reason.setVisibility(View.VISIBLE);
                        m_holder.m_work_ite_check_confirm.setVisibility(View.VISIBLE);
                        m_holder.m_work_ite_check_success.setTextColor(ContextCompat.getColor(m_ctx, R.color.doc88_blue));
                        m_holder.m_work_ite_check_success.setBackgroundResource(R.drawable.bg_blue_line);
                        m_holder.m_work_ite_check_weed_out.setTextColor(ContextCompat.getColor(m_ctx, R.color.white));
                        m_holder.m_work_ite_check_weed_out.setBackgroundResource(R.color.doc88_blue);
                        m_setWeedOutWorkClickListener(m_holder.m_work_ite_check_confirm,m_holder.m_work_ite_check_reason,m_work);
                    }
                });
            }else if(m_work.m_state==1){
                holder.m_work_ite_state.setVisibility(View.VISIBLE);
                holder.m_work_ite_state.setImageResource(R.mipmap.icon_task_work_false);
                // A decided work never offers review again, even in a recycled row.
                holder.m_work_ite_check_board.setVisibility(View.GONE);
            }else if(m_work.m_state==2){
                holder.m_work_ite_state.setVisibility(View.VISIBLE);
                holder.m_work_ite_state.setImageResource(R.mipmap.icon_task_work_success);
                holder.m_work_ite_check_board.setVisibility(View.GONE);
            }else{
                holder.m_work_ite_state.setVisibility(View.GONE);
                holder.m_work_ite_check_board.setVisibility(View.GONE);
            }
            //剩余中标数量用完时隐藏审核区域
            if(((M_TaskDetailWorksActivity)m_ctx).m_surplus_count<=0){
                holder.m_work_ite_check_board.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    //确定中标
    private void m_setSuccessWorkClickListener(final TextView m_btn, final M_Work m_work){
        // Arms the button as the win confirmation. It is called again after every failure path, so
        // the button gets back its label and listener.
        m_btn.setVisibility(View.VISIBLE);
        m_btn.setText("确定中标");
        m_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent on every tap. The remaining count is decremented
                // before the request, and each failure path restores it, so a pick is held while
                // the request is pending. For example, with 1 left a tap sets 0, and a failure
                // sets it back to 1.
                MobclickAgent.onEvent(m_ctx,"task_detail_choose_ok_click");
                //剩余中标数量减一
                ((M_TaskDetailWorksActivity)m_ctx).m_surplus_count--;
                //移除点击监听 防止反复点击
                m_btn.setOnClickListener(null);
                //接口选稿操作，成功时 修改按钮文字，并将本地state状态设置为2。并且操作Notify 。
                M_Doc88Api.m_taskChoiceWork(m_work.m_work_id, "2", "", new M_RequestCallBack<String>() {
                    // A pick counts as done only if the response JSON has result equal to 1. A msg
                    // field, if present, is toasted whatever the result.
                    @Override
                    public void onSuccess(String info) {
                        M_ZLog.log(info);
                        try{
                            JSONObject m_json  = new JSONObject(info);
                            if(m_json.has("msg")){
                                M_Toast.showToast(m_ctx,m_json.getString("msg"),Toast.LENGTH_SHORT);
                            }
                            // Only on success is the local state set to 2, the label changed and
                            // the list re-bound. The re-bind replaces this row's board with the
                            // success icon.
                            if(m_json.has("result") && m_json.getInt("result") == 1){
                                m_btn.setText("已中标");
                                m_work.m_state = 2;
                                M_TaskWorkListAdapter.this.notifyDataSetChanged();
                            }else{
                                // Any other result rearms the button, and the next line returns
                                // the held pick.
                                m_setSuccessWorkClickListener(m_btn,m_work);
                                ((M_TaskDetailWorksActivity)m_ctx).m_surplus_count++;
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            // A body that does not parse is handled like a rejected result: the
                            // button is rearmed and the pick is returned.
                            m_setSuccessWorkClickListener(m_btn,m_work);
                            ((M_TaskDetailWorksActivity)m_ctx).m_surplus_count++;
                        }
                    }

                    @Override
                    public void onFailure(Exception error, Request request) {
                        // A failed request rearms the button so the owner can retry, and the count
                        // is restored below.
                        m_setSuccessWorkClickListener(m_btn,m_work);
                        //失败时归还剩余中标数量
                        ((M_TaskDetailWorksActivity)m_ctx).m_surplus_count++;
                    }
                });
            }
        });
    }
    //确定淘汰
    private void m_setWeedOutWorkClickListener(final TextView m_btn, final EditText m_input,final M_Work m_work){
        // Arms the button as the weed-out confirmation. Unlike the win path, it never touches
        // m_surplus_count, because weeding out uses no pick.
        m_btn.setVisibility(View.VISIBLE);
        m_btn.setText("确定淘汰");
        m_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event fires on each tap. The listener is cleared right after so
                // that repeated taps send only one request, and the reason may be empty.
                MobclickAgent.onEvent(m_ctx,"task_detail_choose_false_click");
                //移除点击监听 防止反复点击
                m_btn.setOnClickListener(null);
                //接口选稿操作，成功时 修改按钮文字，并将本地state状态设置为1。并且操作Notify 。
                M_Doc88Api.m_taskChoiceWork(m_work.m_work_id, "1", m_input.getText().toString(), new M_RequestCallBack<String>() {
                    @Override
                    public void onSuccess(String info) {
                        M_ZLog.log(info);
                        try{
                            JSONObject m_json  = new JSONObject(info);
                            if(m_json.has("msg")){
                                M_Toast.showToast(m_ctx,m_json.getString("msg"),Toast.LENGTH_SHORT);
                            }
                            // On result 1 the work is marked weeded out locally as state 1 and the
                            // list is re-bound, which shows the false icon and hides the board.
                            if(m_json.has("result") && m_json.getInt("result") == 1){
                                m_btn.setText("已淘汰");
                                m_work.m_state = 1;
                                M_TaskWorkListAdapter.this.notifyDataSetChanged();
                            }else{
                                // A rejected result rearms the button with the same input, so the
                                // typed reason is kept for a retry.
                                m_setWeedOutWorkClickListener(m_btn,m_input,m_work);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            // An unparsable response is handled like a rejection.
                            m_setWeedOutWorkClickListener(m_btn,m_input,m_work);
                        }
                    }

                    @Override
                    public void onFailure(Exception error, Request request) {
                        // On request failure the button is rearmed so the owner can try again.
                        m_setWeedOutWorkClickListener(m_btn,m_input,m_work);
                    }
                });
            }
        });
    }

    /**
     * Member types 3 and 4 show the real name, and other types show the nickname. If the chosen
     * name is null or empty, the login name is used: type 4 with an empty real name shows the
     * login name.
     */
    public String m_getWorkDisplayName(M_Work m_work) throws JSONException {
        String m_display_name = m_work.m_nick_name;
        int m_member_type = m_work.m_member_type;
        if(m_member_type==3){
            m_display_name = m_work.m_true_name;
        }else if(m_member_type==4){
            m_display_name = m_work.m_true_name;
        }
        if(m_display_name==null || m_display_name.length()==0){
            m_display_name = m_work.m_login_name;
        }
        return m_display_name;
    }

    /**
     * Binds one slot to m_files at m_file_index, and the caller has already checked that index
     * exists. Tapping the document area opens the file. The download area is shown only for a
     * selected (state 2) work in the viewer's own task, and the host activity sets up its download
     * button.
     */
    public void m_setFileItem(ImageView m_icon,TextView m_title,RelativeLayout m_doc,LinearLayout m_operation_area,TextView m_download,final M_Work m_work,final int m_file_index){
        // Final so the click listener's index lookup and this binding refer to the same file.
        final M_Work.M_File m_file = m_work.m_files.get(m_file_index);
        m_title.setText(m_file.m_filename);
        String m_format = m_file.m_format;
        M_FormatIconUtil.m_setFormatIconSquareM(m_ctx,m_icon,m_format);
        m_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_to_read_file(m_work,m_file_index);
            }
        });
        boolean member = M_AppContext.getM_user().getM_member_id().equals(m_work.m_member_id);
        boolean show = m_is_my_task && m_work.m_state==2;
        if(show){
            m_operation_area.setVisibility(View.VISIBLE);
            ((M_TaskDetailWorksActivity)m_ctx).m_initDownload(m_download,m_work,m_file_index);
        }else{
            m_operation_area.setVisibility(View.GONE);
        }

    }


    /**
     * Dispatches on the lowercased format suffix: pdf, txt and the Word, Excel and PowerPoint
     * formats open in the reader, jpg, jpeg, png and gif open in the image browser, and anything
     * else does nothing. The checks are independent, but no format matches two of them: "DOCX"
     * lowercases to "docx", which does not end with "doc", so it opens once.
     */
    public void m_to_read_file(M_Work m_work,int m_index){
        final M_Work.M_File m_file = m_work.m_files.get(m_index);
        String m_format = m_file.m_format;
        if(m_format.toLowerCase().endsWith("pdf")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("txt")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("jpg")){
            m_show_picture(m_file.m_id);
        }
        if(m_format.toLowerCase().endsWith("jpeg")){
            m_show_picture(m_file.m_id);
        }
        if(m_format.toLowerCase().endsWith("png")){
            m_show_picture(m_file.m_id);
        }
        if(m_format.toLowerCase().endsWith("doc")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("docx")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("xls")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("xlsx")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("ppt")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("pptx")){
            m_open_doc(m_work,m_index);
        }
        if(m_format.toLowerCase().endsWith("gif")){
            m_show_picture(m_file.m_id);
        }
    }


    //处理阅读文档
    public void m_open_doc(M_Work m_work,int m_file_index){
        // Opens the reader on the cached copy of one attachment, passing the ids and permission
        // flags it needs as extras.
        M_Work.M_File m_file = m_work.m_files.get(m_file_index);
        // The cache directory is keyed by the file's p_code under the app's save path. The reader
        // is given doc.ybs inside that directory as its data URI.
        String m_path = M_AppContext.getSavePath()+ File.separator + "doc88" + File.separator + "cache" + File.separator + m_file.m_p_code + File.separator;
        // True when the logged-in member submitted this work. It is sent as is_my_work.
        boolean member = M_AppContext.getM_user().getM_member_id().equals(m_work.m_member_id);
        // True for a selected work in the viewer's own task, the same test that shows the download
        // area. It is sent as is_my_selected.
        boolean state = m_is_my_task && m_work.m_state==2;
        Uri m_uri = Uri.parse(m_path + "doc.ybs");

        Intent m_in = new Intent(m_ctx, M_MuPDFActivity.class);
        m_in.setAction(Intent.ACTION_VIEW);
        m_in.setData(m_uri);
        m_in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The reader looks up these extras by exact key, so the keys must stay spelled as they are
        // here.
        m_in.putExtra("p_id", m_file.m_p_id);
        m_in.putExtra("p_code", m_file.m_p_code);
        m_in.putExtra("file_id", m_file.m_id);
        m_in.putExtra("work_id", m_work.m_work_id);
        m_in.putExtra("cound_share", false);
        // Marks the document as a task submission rather than an ordinary document.
        m_in.putExtra("is_task_work",true);
        m_in.putExtra("is_my_work",member);
        m_in.putExtra("is_my_selected",state);
        m_ctx.startActivity(m_in);
    }
    public void m_show_picture(String m_file_id){
        // Builds a single-image list opened at index 0. The URL is the server's file read endpoint
        // under the web root, with the file id in the query.
        ArrayList m_images = new ArrayList();
        String m_url = M_AppContext.getWebRoot() + "renwu/" + "file.php?act=read&id=" + m_file_id;
        m_images.add(m_url);
        ImageBrowseActivity.startActivity(m_ctx, m_images, 0);
    }

}
