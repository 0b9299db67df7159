/*
 * Parses two kinds of JSON array text into lists: one into M_Message records and one into
 * M_MessageDetail records, each element mapped field by field through M_JsonUtil and kept in array
 * order. Both methods throw JSONException when the text is not a JSON array, and an empty array
 * gives an empty list.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_Message;
import com.bravizo.lib.model.M_MessageDetail;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_MessageJsonParser {
    public static List<M_Message> m_getMessageList(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);

        List<M_Message> messages = new ArrayList<M_Message>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            M_Message message = new M_Message();
            // The JSON key is "pm_id" while the field is m_pmid; the detail parser reads the same
            // key into the same-named field.
            message.m_pmid = M_JsonUtil.m_getString(obj, "pm_id");
            message.m_friend_id = M_JsonUtil.m_getString(obj, "friend_id");
            message.m_msgstate = M_JsonUtil.m_getInt(obj, "msgstate");
            message.m_read_state = M_JsonUtil.m_getInt(obj, "read_state");
            message.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
            message.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
            message.m_nick_name = M_JsonUtil.m_getString(obj, "nick_name");
            message.m_face = M_JsonUtil.m_getString(obj, "face");
            message.m_message = M_JsonUtil.m_getString(obj, "message");
            // md_time is read as a long here, whereas the friend parser keeps its time field as a
            // string.
            message.m_md_time = M_JsonUtil.m_getLong(obj, "md_time");
            message.m_remark = M_JsonUtil.m_getString(obj, "remark");
            message.m_is_friend = M_JsonUtil.m_getInt(obj, "is_friend");

            messages.add(message);
        }

        return messages;
    }

    /**
     * Unlike m_getMessageList, no read state, message state, remark or friendship flag is read for
     * details.
     */
    public static List<M_MessageDetail> m_getMessageDetailList(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);

        List<M_MessageDetail> details = new ArrayList<M_MessageDetail>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            M_MessageDetail detail = new M_MessageDetail();
            detail.m_md_id = M_JsonUtil.m_getString(obj, "md_id");
            detail.m_pmid = M_JsonUtil.m_getString(obj, "pm_id");
            detail.m_message = M_JsonUtil.m_getString(obj, "message");
            detail.m_md_time = M_JsonUtil.m_getLong(obj, "md_time");
            // Only the detail records carry "md_id" and "type"; type is read as an int.
            detail.m_type = M_JsonUtil.m_getInt(obj, "type");
            detail.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
            detail.m_friend_id = M_JsonUtil.m_getString(obj, "friend_id");
            detail.m_face = M_JsonUtil.m_getString(obj, "face");
            detail.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
            detail.m_nick_name = M_JsonUtil.m_getString(obj, "nick_name");

            details.add(detail);
        }

        return details;
    }
}
