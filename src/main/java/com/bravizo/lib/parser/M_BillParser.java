/*
 * Turns a JSON array of bill records into M_Bill objects, one for each element and in array order.
 * Each field is read by key through M_JsonUtil. The text must parse as an array whose elements are
 * objects, or JSONException is thrown.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_Bill;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_BillParser {

	public static List<M_Bill> m_getBills(String json)throws JSONException{
		JSONArray array=new JSONArray(json);
		JSONObject jobj;
		List<M_Bill> re=new ArrayList<M_Bill>();
		for(int i=0;i<array.length();i++){
			jobj=array.getJSONObject(i);
			M_Bill bill=new M_Bill();
			bill.m_id=M_JsonUtil.m_getString(jobj, "id");
			bill.m_member_id=M_JsonUtil.m_getString(jobj, "member_id");
			// type, changescore and score are read as ints; every other field is read as a string.
			bill.m_type=M_JsonUtil.m_getInt(jobj, "type");
			bill.m_changescore=M_JsonUtil.m_getInt(jobj, "changescore");
			bill.m_score=M_JsonUtil.m_getInt(jobj, "score");
			bill.m_time=M_JsonUtil.m_getString(jobj, "time");
			bill.m_action=M_JsonUtil.m_getString(jobj, "action");
			bill.m_targetid=M_JsonUtil.m_getString(jobj, "targetid");
			re.add(bill);
		}
		return re;
	}

}
