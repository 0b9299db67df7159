/*
 * Parses category lists from JSON arrays. m_getCategory reads flat entries keyed pc_id and name
 * with org.json getters, which throw on a missing key. m_getAllCategory reads pc_id and pc_name
 * through M_JsonUtil and builds one level of children from each element's "second" array. Both log
 * the element count under the tag ZCM_JSON.
 */
package com.bravizo.lib.parser;

import android.util.Log;

import com.bravizo.lib.model.M_Category;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_CategoryParser {

	public static List<M_Category> m_getCategory(String josn)
			throws JSONException {
		JSONArray array = new JSONArray(josn);
		int num = array.length();
		Log.i("ZCM_JSON", "Size:" + num);
		List<M_Category> cL = new ArrayList<M_Category>();
		JSONObject jobj;
		for (int i = 0; i < num; i++) {

			jobj = array.getJSONObject(i);
			M_Category category = new M_Category();
			// The name comes from "name" here but from "pc_name" in m_getAllCategory.
			category.m_id = jobj.getString("pc_id");
			category.m_name = jobj.getString("name");
			cL.add(category);
		}
		return cL;
	}

	public static List<M_Category> m_getAllCategory(String josn)
			throws JSONException {
		JSONArray array = new JSONArray(josn);
		int num = array.length();
		Log.i("ZCM_JSON", "Size:" + num);
		List<M_Category> cL = new ArrayList<M_Category>();
		JSONObject jobj;
		for (int i = 0; i < num; i++) {

			jobj = array.getJSONObject(i);
			M_Category category = new M_Category();
			category.m_id = M_JsonUtil.m_getString(jobj, "pc_id");
			category.m_name = M_JsonUtil.m_getString(jobj, "pc_name");
			JSONArray second = M_JsonUtil.getJSONArray(jobj, "second");
			// Each parent gets its own child list; the children get no m_categories of their own
			// here.
			List<M_Category> caList = new ArrayList<M_Category>();
			for (int j = 0; j < second.length(); j++) {
				// jobj is reused for the child, but the parent's fields were already copied, so
				// they keep their values.
				jobj = second.getJSONObject(j);
				M_Category aCategory = new M_Category();
				aCategory.m_id = M_JsonUtil.m_getString(jobj, "pc_id");
				aCategory.m_name = M_JsonUtil.m_getString(jobj, "pc_name");
				caList.add(aCategory);
			}
			category.m_categories = caList;
			cL.add(category);
		}
		return cL;
	}

}
