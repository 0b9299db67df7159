/*
 * Converts a JSON array of work submissions into M_Work objects, each with its submitter fields,
 * review state and attached files. Scalar fields are copied one key at a time through M_JsonUtil,
 * and the nested files array is walked in an inner loop and turned into M_Work.M_File entries.
 * Invalid text, or an element that is not an object, raises JSONException, and no partial list is
 * returned.
 */
package com.bravizo.lib.parser;

import android.util.Log;

import com.bravizo.lib.model.M_Work;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_WorkParser {

    public M_WorkParser() {
    }

    public static List<M_Work> m_getWorkList(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        final int LEN = jsonArray.length();
        // Logs the array size under the same ZCM_JSON tag as the task parser.
        Log.i("ZCM_JSON","Size:"+LEN);
        List<M_Work> list = new ArrayList<>();
        for (int i = 0; i < LEN; i++) {
            JSONObject jb = jsonArray.getJSONObject(i);
            M_Work info = new M_Work();
            info.m_work_id = M_JsonUtil.m_getString(jb, "work_id");
            info.m_task_id = M_JsonUtil.m_getString(jb, "task_id");
            info.m_member_id = M_JsonUtil.m_getString(jb, "member_id");
            info.m_price = M_JsonUtil.m_getString(jb, "price");
            info.m_real_price = M_JsonUtil.m_getString(jb, "real_price");
            info.m_time = M_JsonUtil.m_getString(jb, "time");
            info.m_file_ids = M_JsonUtil.m_getString(jb, "file_ids");
            info.m_description = M_JsonUtil.m_getString(jb, "description");
            info.m_reply = M_JsonUtil.m_getString(jb, "reply");
            info.m_reply_time = M_JsonUtil.m_getString(jb, "reply_time");
            info.m_state = M_JsonUtil.m_getInt(jb, "state");
            info.m_check_state = M_JsonUtil.m_getInt(jb, "check_state");
            info.m_check_time = M_JsonUtil.m_getString(jb, "check_time");
            info.m_change_state = M_JsonUtil.m_getInt(jb, "change_state");
            info.m_admin_time = M_JsonUtil.m_getString(jb, "admin_time");
            info.m_type = M_JsonUtil.m_getInt(jb, "type");
            info.m_nick_name = M_JsonUtil.m_getString(jb, "nick_name");
            info.m_login_name = M_JsonUtil.m_getString(jb, "login_name");
            info.m_true_name = M_JsonUtil.m_getString(jb, "true_name");
            info.m_remark = M_JsonUtil.m_getString(jb, "remark");
            info.m_member_type = M_JsonUtil.m_getInt(jb, "member_type");
            info.m_check_member = M_JsonUtil.m_getInt(jb, "check_member");
            info.m_face = M_JsonUtil.m_getString(jb, "face");
            info.m_short_nick_name = M_JsonUtil.m_getString(jb, "short_nick_name");
            // Each work gets its own new file list before the files check, so a work without a
            // files key ends up with an empty list of its own.
            info.m_files = new ArrayList<M_Work.M_File>();
            if(jb.has("files")){
                JSONArray fjs = jb.getJSONArray("files");
                // Uses j so the outer index i is left untouched; a files value that is JSON null
                // makes getJSONArray throw.
                for(int j=0; j<fjs.length();j++){
                    JSONObject fjb =  fjs.getJSONObject(j);
                    M_Work.M_File file = new M_Work.M_File();
                    file.m_id = M_JsonUtil.m_getString(fjb, "id");
                    file.m_filename  = M_JsonUtil.m_getString(fjb, "filename");
                    file.m_format  = M_JsonUtil.m_getString(fjb, "format");
                    file.m_p_id  = M_JsonUtil.m_getString(fjb, "p_id");
                    file.m_p_code  = M_JsonUtil.m_getString(fjb, "p_code");
                    // Work files also carry an int v_state, which the task parser does not read
                    // for its files.
                    file.m_v_state  = M_JsonUtil.m_getInt(fjb, "v_state");
                    info.m_files.add(file);
                }
            }
            list.add(info);
        }
        return list;
    }

}
