/*
 * Turns JSON text from the server into M_Task objects. m_getTaskList maps a JSON array of task
 * objects to a list, and m_getTask maps one task object and adds its nested attachment list. Every
 * field is copied key by key through M_JsonUtil's string and int readers, so a renamed server key
 * needs a change in both methods. The two methods read overlapping but different key sets, and
 * neither keeps any state between calls.
 */
package com.bravizo.lib.parser;

import android.util.Log;

import com.bravizo.lib.model.M_Task;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_TaskParser {

    /**
     * Nothing to set up; both parsers are static.
     */
    public M_TaskParser() {
    }

    /**
     * Throws JSONException when str is not a JSON array or an element is not an object; an empty
     * array gives an empty list. Unlike m_getTask it reads service_money but not time,
     * member_type, if_collect or files, so this parser never assigns m_files on the tasks it
     * returns.
     */
    public static List<M_Task> m_getTaskList(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        final int LEN = jsonArray.length();
        // Logs the element count under the ZCM_JSON tag before any element is parsed, so the count
        // appears even when a later element makes the parse fail.
        Log.i("ZCM_JSON","Size:"+LEN);
        List<M_Task> taks = new ArrayList<>();
        for (int i = 0; i < LEN; i++) {
            JSONObject jb = jsonArray.getJSONObject(i);
            M_Task task = new M_Task();
            task.m_task_id = M_JsonUtil.m_getString(jb, "task_id");
            task.m_member_id = M_JsonUtil.m_getString(jb, "member_id");
            task.m_title = M_JsonUtil.m_getString(jb, "title");
            task.m_create_time = M_JsonUtil.m_getString(jb, "create_time");
            task.m_end_time = M_JsonUtil.m_getString(jb, "end_time");
            task.m_task_end_time = M_JsonUtil.m_getString(jb, "task_end_time");
            task.m_description = M_JsonUtil.m_getString(jb, "description");
            task.m_money = M_JsonUtil.m_getString(jb, "money");
            task.m_service_money = M_JsonUtil.m_getString(jb, "service_money");
            task.m_people_num = M_JsonUtil.m_getInt(jb, "people_num");
            task.m_join_num = M_JsonUtil.m_getInt(jb, "join_num");
            task.m_view_num = M_JsonUtil.m_getInt(jb, "view_num");
            task.m_success_num = M_JsonUtil.m_getInt(jb, "success_num");
            task.m_choice_state = M_JsonUtil.m_getInt(jb, "choice_state");
            task.m_state = M_JsonUtil.m_getInt(jb, "state");
            task.m_paid = M_JsonUtil.m_getInt(jb, "paid");
            task.m_type = M_JsonUtil.m_getInt(jb, "type");
            task.m_if_top = M_JsonUtil.m_getInt(jb, "if_top");
            task.m_nick_name = M_JsonUtil.m_getString(jb, "nick_name");
            task.m_login_name = M_JsonUtil.m_getString(jb, "login_name");
            task.m_true_name = M_JsonUtil.m_getString(jb, "true_name");
            task.m_remark = M_JsonUtil.m_getString(jb, "remark");
            task.m_dead_line = M_JsonUtil.m_getString(jb, "dead_line");
            task.m_face = M_JsonUtil.m_getString(jb, "face");
            task.m_edit = M_JsonUtil.m_getInt(jb, "edit");
            task.m_check_state = M_JsonUtil.m_getInt(jb, "check_state");
            // Tasks are appended in array order, so list position i matches array index i.
            taks.add(task);
        }
        return taks;
    }

    /**
     * Parses a single task object and throws JSONException if str is not a JSON object. It reads
     * time into m_collect_time, plus member_type and if_collect, which the list parser skips, and
     * it does not read service_money.
     */
    public static M_Task m_getTask(String str) throws JSONException {
        JSONObject jb = new JSONObject(str);
        M_Task task = new M_Task();
        task.m_task_id = M_JsonUtil.m_getString(jb, "task_id");
        task.m_member_id = M_JsonUtil.m_getString(jb, "member_id");
        task.m_title = M_JsonUtil.m_getString(jb, "title");
        task.m_create_time = M_JsonUtil.m_getString(jb, "create_time");
        task.m_end_time = M_JsonUtil.m_getString(jb, "end_time");
        task.m_task_end_time = M_JsonUtil.m_getString(jb, "task_end_time");
        task.m_description = M_JsonUtil.m_getString(jb, "description");
        task.m_money = M_JsonUtil.m_getString(jb, "money");
        task.m_people_num = M_JsonUtil.m_getInt(jb, "people_num");
        task.m_join_num = M_JsonUtil.m_getInt(jb, "join_num");
        task.m_view_num = M_JsonUtil.m_getInt(jb, "view_num");
        task.m_success_num = M_JsonUtil.m_getInt(jb, "success_num");
        task.m_choice_state = M_JsonUtil.m_getInt(jb, "choice_state");
        task.m_state = M_JsonUtil.m_getInt(jb, "state");
        task.m_collect_time = M_JsonUtil.m_getString(jb, "time");
        task.m_check_state = M_JsonUtil.m_getInt(jb, "check_state");
        task.m_paid = M_JsonUtil.m_getInt(jb, "paid");
        task.m_type = M_JsonUtil.m_getInt(jb, "type");
        task.m_if_top = M_JsonUtil.m_getInt(jb, "if_top");
        task.m_nick_name = M_JsonUtil.m_getString(jb, "nick_name");
        task.m_login_name = M_JsonUtil.m_getString(jb, "login_name");
        task.m_true_name = M_JsonUtil.m_getString(jb, "true_name");
        task.m_remark = M_JsonUtil.m_getString(jb, "remark");
        task.m_member_type = M_JsonUtil.m_getInt(jb, "member_type");
        task.m_dead_line = M_JsonUtil.m_getString(jb, "dead_line");
        task.m_face = M_JsonUtil.m_getString(jb, "face");
        task.m_if_collect = M_JsonUtil.m_getInt(jb, "if_collect");
        task.m_edit = M_JsonUtil.m_getInt(jb, "edit");
        // m_files is always assigned a fresh list here, so without a files key the task ends up
        // with an empty list.
        task.m_files = new ArrayList<M_Task.M_File>();
        // A files key holding JSON null passes has() but makes getJSONArray throw JSONException,
        // which fails the whole parse.
        if(jb.has("files")){
            JSONArray fjs = jb.getJSONArray("files");
            for(int i=0; i<fjs.length();i++){
                JSONObject fjb =  fjs.getJSONObject(i);
                // Each attachment keeps id, filename, format, p_id and p_code as strings, in the
                // array's order.
                M_Task.M_File file = new M_Task.M_File();
                file.m_id = M_JsonUtil.m_getString(fjb, "id");
                file.m_filename  = M_JsonUtil.m_getString(fjb, "filename");
                file.m_format  = M_JsonUtil.m_getString(fjb, "format");
                file.m_p_id  = M_JsonUtil.m_getString(fjb, "p_id");
                file.m_p_code  = M_JsonUtil.m_getString(fjb, "p_code");
                task.m_files.add(file);
            }
        }
        return task;
    }

}
