/*
 * Turns a JSON array of banner entries into M_DocBannerModel objects in array order. Each element
 * gives push, picture, url, task, special and book ids, a title and share text as strings. It
 * gives share and login as ints. All of these are read through M_JsonUtil.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_DocBannerModel;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_DocBannerModelParser
{

	public static List<M_DocBannerModel> m_getDocBannerModel(String json) throws JSONException
	{

		JSONArray array = new JSONArray(json);
		int num = array.length();
		List<M_DocBannerModel> docL = new ArrayList<M_DocBannerModel>();
		JSONObject jobj;
		for (int i = 0; i < num; i++)
		{

			jobj = array.getJSONObject(i);
			M_DocBannerModel doc = new M_DocBannerModel();
			doc.m_push = M_JsonUtil.m_getString(jobj, "push");
			doc.m_picture = M_JsonUtil.m_getString(jobj, "picture");
			doc.m_url = M_JsonUtil.m_getString(jobj, "url");
			doc.m_task_id = M_JsonUtil.m_getString(jobj, "task_id");
			// The JSON key is special_id, while the field it fills is m_spetial_id.
			doc.m_spetial_id = M_JsonUtil.m_getString(jobj, "special_id");
			doc.m_book_id = M_JsonUtil.m_getString(jobj, "book_id");
			doc.m_title = M_JsonUtil.m_getString(jobj, "title");
			doc.m_share_content = M_JsonUtil.m_getString(jobj, "share_content");
			doc.m_share_title = M_JsonUtil.m_getString(jobj, "share_title");

			// share and login are the only values read as ints; every other field is a string.
			doc.m_share = M_JsonUtil.m_getInt(jobj, "share");
			doc.m_login = M_JsonUtil.m_getInt(jobj, "login");
			docL.add(doc);
		}
		return docL;
	}

}
