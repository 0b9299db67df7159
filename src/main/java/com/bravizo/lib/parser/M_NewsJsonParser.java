/*
 * Converts a JSON array text of news items into M_News objects, each with nested replies, an
 * optional document, likes and images built by four helper parsers. m_getNewsList reads the scalar
 * fields by key through M_JsonUtil and passes the nested arrays or object, fetched with
 * M_JsonUtil.getJSONArray and getJSONObject, to the helpers. The list helpers return an empty list
 * when given null, while m_getNewsDoc returns null, so m_doc is the only nested field that can be
 * null. Items keep their array order.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_News;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_NewsJsonParser {
    public static List<M_News> m_getNewsList(String data) throws JSONException {

        JSONArray jsonArray = new JSONArray(data);
        List<M_News> newses = new ArrayList<M_News>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);

            M_News news = new M_News();
            news.m_ml_id = M_JsonUtil.m_getString(obj, "ml_id");
            news.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
            // The timestamp prefers "time" and falls back to "ml_time" only when that reads as 0;
            // e.g. "time" 0 and "ml_time" 1200 give 1200, while "time" 900 gives 900 whatever
            // "ml_time" holds.
            news.m_ml_time = M_JsonUtil.m_getLong(obj, "time");

            if (news.m_ml_time == 0) {
                news.m_ml_time = M_JsonUtil.m_getLong(obj, "ml_time");
            }

            news.m_other_id = M_JsonUtil.m_getString(obj, "other_id");
            news.m_ml_type = M_JsonUtil.m_getInt(obj, "ml_type");
            news.m_ml_action = M_JsonUtil.m_getString(obj, "ml_action");
            news.m_ml_state = M_JsonUtil.m_getInt(obj, "ml_state");
            news.m_ml_target_id = M_JsonUtil.m_getString(obj, "ml_target_id");
            news.m_member_name = M_JsonUtil.m_getString(obj, "member_name");
            news.m_member_nick_name = M_JsonUtil.m_getString(obj, "member_nick_name");
            news.m_member_face = M_JsonUtil.m_getString(obj, "member_face");
            news.m_member_type = M_JsonUtil.m_getInt(obj, "member_type");
            news.m_friend_name = M_JsonUtil.m_getString(obj, "friend_name");
            news.m_friend_face = M_JsonUtil.m_getString(obj, "friend_face");
            news.m_friend_nick_name = M_JsonUtil.m_getString(obj, "friend_nick_name");
            news.m_friend_member_type = M_JsonUtil.m_getInt(obj, "friend_member_type");
            news.m_true_name = M_JsonUtil.m_getString(obj, "true_name");
            news.m_friend_true_name = M_JsonUtil.m_getString(obj, "friend_true_name");
            news.m_info = M_JsonUtil.m_getString(obj, "info");
            news.m_sell_product_count = M_JsonUtil.m_getInt(obj, "sell_product_count");
            news.m_friend_remark = M_JsonUtil.m_getString(obj, "friend_remark");
            news.m_friend_fresh_block = M_JsonUtil.m_getString(obj, "friend_fresh_block");
            news.m_member_remark = M_JsonUtil.m_getString(obj, "member_remark");
            news.m_member_fresh_block = M_JsonUtil.m_getString(obj, "member_fresh_block");
            news.m_ml_title = M_JsonUtil.m_getString(obj, "ml_title");
            news.m_delete_if = M_JsonUtil.m_getString(obj, "delete_if");
            news.m_id = M_JsonUtil.m_getString(obj, "id");
            news.m_content = M_JsonUtil.m_getString(obj, "content");
            // m_time is read from "time" again with no fallback, so it can stay 0 even when
            // m_ml_time was filled from "ml_time".
            news.m_time = M_JsonUtil.m_getLong(obj, "time");
            news.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
            news.m_state = M_JsonUtil.m_getInt(obj, "state");
            news.m_count_remsg = M_JsonUtil.m_getInt(obj, "count_remsg");
            news.m_count_zan = M_JsonUtil.m_getInt(obj, "count_zan");
            // A JSONException thrown by any helper propagates out of m_getNewsList, so one
            // malformed nested element fails the whole list rather than this item only.
            news.m_remsg = m_getRemsgList(M_JsonUtil.getJSONArray(obj, "remsg"));
            news.m_doc = m_getNewsDoc(M_JsonUtil.getJSONObject(obj, "doc"));
            news.m_pngpath = M_JsonUtil.m_getString(obj, "pngpath");
            news.m_zan = m_getNewsZan(M_JsonUtil.getJSONArray(obj, "zan"));
            news.m_imagepath = m_getImagepath(M_JsonUtil.getJSONArray(obj, "imagepath"));
            // if_zan is read as an int beside the zan list; the two are filled independently from
            // separate keys.
            news.m_if_zan = M_JsonUtil.m_getInt(obj, "if_zan");
            news.m_file_ids = M_JsonUtil.m_getString(obj, "file_ids");

            newses.add(news);
        }

        return newses;
    }

    /**
     * Maps each reply object to an M_Remsg; message_time is read as a long and message_state and
     * member_type as ints, the rest as strings.
     */
    public static List<M_News.M_Remsg> m_getRemsgList(JSONArray value) throws JSONException {
        List<M_News.M_Remsg> remsgs = new ArrayList<M_News.M_Remsg>();

        // A null array gives an empty list, never null.
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                JSONObject obj = value.getJSONObject(i);
                M_News.M_Remsg remsg = new M_News.M_Remsg();
                remsg.m_message_id = M_JsonUtil.m_getString(obj, "message_id");
                remsg.m_member_name = M_JsonUtil.m_getString(obj, "member_name");
                remsg.m_send_member_id = M_JsonUtil.m_getString(obj, "send_member_id");
                remsg.m_message_content = M_JsonUtil.m_getString(obj, "message_content");
                remsg.m_product_id = M_JsonUtil.m_getString(obj, "product_id");
                remsg.m_message_time = M_JsonUtil.m_getLong(obj, "message_time");
                remsg.m_message_state = M_JsonUtil.m_getInt(obj, "message_state");
                remsg.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
                remsg.m_face = M_JsonUtil.m_getString(obj, "face");
                remsg.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
                remsg.m_nick_name = M_JsonUtil.m_getString(obj, "nick_name");
                remsg.m_member_type = M_JsonUtil.m_getInt(obj, "member_type");
                remsg.m_true_name = M_JsonUtil.m_getString(obj, "true_name");
                remsg.m_remark = M_JsonUtil.m_getString(obj, "remark");

                remsgs.add(remsg);
            }
        }

        return remsgs;
    }

    public static M_News.M_NewsDoc m_getNewsDoc(JSONObject value) throws JSONException {
        // Stays null when no doc object is given, so the caller's m_doc is null rather than an
        // empty M_NewsDoc.
        M_News.M_NewsDoc doc = null;

        if (value != null) {
            doc = new M_News.M_NewsDoc();
            doc.m_p_code = M_JsonUtil.m_getString(value, "p_code");
            doc.m_p_id = M_JsonUtil.m_getString(value, "p_id");
            doc.m_p_name = M_JsonUtil.m_getString(value, "p_name");
            doc.m_image = M_JsonUtil.m_getString(value, "image");
        }

        return doc;
    }

    /**
     * Each like record is copied into an M_Zan; unlike the news and reply times, its "time" is
     * kept as a string, and only member_type is an int.
     */
    public static List<M_News.M_Zan> m_getNewsZan(JSONArray value) throws JSONException {
        List<M_News.M_Zan> zans = new ArrayList<M_News.M_Zan>();

        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                JSONObject obj = value.getJSONObject(i);
                M_News.M_Zan zan = new M_News.M_Zan();
                zan.m_id = M_JsonUtil.m_getString(obj, "id");
                zan.m_member_id = M_JsonUtil.m_getString(obj, "member_id");
                zan.m_ml_id = M_JsonUtil.m_getString(obj, "ml_id");
                zan.m_time = M_JsonUtil.m_getString(obj, "time");
                zan.m_login_name = M_JsonUtil.m_getString(obj, "login_name");
                zan.m_nick_name = M_JsonUtil.m_getString(obj, "nick_name");
                zan.m_remark = M_JsonUtil.m_getString(obj, "remark");
                zan.m_member_type = M_JsonUtil.m_getInt(obj, "member_type");
                zan.m_true_name = M_JsonUtil.m_getString(obj, "true_name");

                zans.add(zan);
            }
        }

        return zans;
    }

    /**
     * Each image record gives a file path plus a width and height, with the JSON keys "pic_w" and
     * "pic_h" mapped to m_width and m_height.
     */
    public static List<M_News.M_Imagepath> m_getImagepath(JSONArray value) throws JSONException {
        List<M_News.M_Imagepath> imagepathes = new ArrayList<M_News.M_Imagepath>();

        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the parse of the whole news list.
                JSONObject obj = value.getJSONObject(i);
                M_News.M_Imagepath imagepath = new M_News.M_Imagepath();
                imagepath.m_filepath = M_JsonUtil.m_getString(obj, "filepath");
                imagepath.m_width = M_JsonUtil.m_getInt(obj, "pic_w");
                imagepath.m_height = M_JsonUtil.m_getInt(obj, "pic_h");

                imagepathes.add(imagepath);
            }
        }

        return imagepathes;
    }
}
