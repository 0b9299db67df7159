/*
 * Reads an already parsed JSON array into M_BooklistLabel objects, taking book_id, link_id,
 * label_id and title from each element. org.json getString throws JSONException on any missing
 * key, so one incomplete element fails the whole list.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_BooklistLabel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_BooklistLabelJsonParser {
	
	/**
	 * 解析书单标签
	 */
	public static List<M_BooklistLabel> m_getBooklistLabels(JSONArray array) throws JSONException{
		List<M_BooklistLabel> re=new ArrayList<M_BooklistLabel>();
		JSONObject jobj;
  		for(int i=0;i<array.length();i++){
			jobj=array.getJSONObject(i);
			M_BooklistLabel booklistLabel=new M_BooklistLabel();
			booklistLabel.m_book_id=jobj.getString("book_id");
			booklistLabel.m_link_id=jobj.getString("link_id");
			booklistLabel.m_label_id=jobj.getString("label_id");
			booklistLabel.m_title=jobj.getString("title");
			
			re.add(booklistLabel);
		}
		return re;
	}

}
