/*
 * Turns a JSON array text of friend records into a list of M_Friend objects, one per array element
 * in the same order, copying each field by key through M_JsonUtil.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_Friend;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_FriendParser {
    public static List<M_Friend> m_getFriendList(String data) throws JSONException {

        // The JSONArray constructor throws JSONException when the text is not a JSON array, so
        // malformed input fails before any friend is built; an empty array "[]" gives an empty
        // list.
        JSONArray jsonArray = new JSONArray(data);
        List<M_Friend> friends = new ArrayList<M_Friend>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);

            M_Friend friend = new M_Friend();
            friend.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
            friend.m_friend_id = M_JsonUtil.m_getString(obj, "friend_id");
            friend.m_mf_id = M_JsonUtil.m_getString(obj, "mf_id");
            friend.m_mf_time = M_JsonUtil.m_getString(obj, "mf_time");
            friend.m_remark = M_JsonUtil.m_getString(obj, "remark");
            friend.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
            friend.m_nick_name = M_JsonUtil.m_getString(obj, "nick_name");
            // Only member_type, sell_product_count and isfriend are read as ints; every other key,
            // including mf_time, is kept as a string.
            friend.m_member_type = M_JsonUtil.m_getInt(obj, "member_type");
            friend.m_face = M_JsonUtil.m_getString(obj, "face");
            friend.m_member_grade = M_JsonUtil.m_getString(obj, "member_grade");
            friend.m_gender = M_JsonUtil.m_getString(obj, "gender");
            friend.m_birthday = M_JsonUtil.m_getString(obj, "birthday");
            friend.m_info = M_JsonUtil.m_getString(obj, "info");
            friend.m_true_name = M_JsonUtil.m_getString(obj, "true_name");
            friend.m_sell_product_count = M_JsonUtil.m_getInt(obj, "sell_product_count");
            friend.m_isfriend = M_JsonUtil.m_getInt(obj, "isfriend");

            friends.add(friend);
        }

        return friends;
    }
}
