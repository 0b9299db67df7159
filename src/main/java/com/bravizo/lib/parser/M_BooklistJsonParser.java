/*
 * Holds two parsers that turn JSON arrays into M_Booklist lists. m_getBooklists reads fields
 * through M_JsonUtil, builds the image path from getPngRoot and copies the doc_path array into an
 * image list. m_getTopBooklists reads only id, title, image and description with org.json's own
 * getters.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_BooklistJsonParser {

	public static List<M_Booklist> m_getBooklists(String json) throws JSONException {

		JSONArray array = new JSONArray(json);
		List<M_Booklist> re = new ArrayList<M_Booklist>();
		JSONObject jobj;
		for (int i = 0; i < array.length(); i++) {

			jobj = array.getJSONObject(i);
			M_Booklist booklist = new M_Booklist();
			booklist.setM_book_id(M_JsonUtil.m_getString(jobj, "book_id"));
			booklist.setM_title(M_JsonUtil.m_getString(jobj, "title"));
			// An empty image falls back to doc.image, and the chosen path is prefixed with the png
			// root.
			if (M_JsonUtil.m_getString(jobj, "image").length() == 0) {
				booklist.setM_image(M_AppContext.getPngRoot() + M_JsonUtil.m_getString(M_JsonUtil.getJSONObject(jobj, "doc"), "image"));

			} else
				booklist.setM_image(M_AppContext.getPngRoot() + M_JsonUtil.m_getString(jobj, "image"));
			booklist.setM_create_time(M_JsonUtil.m_getString(jobj, "create_time"));
			booklist.setM_description(M_JsonUtil.m_getString(jobj, "description"));
			booklist.setM_nickname(M_JsonUtil.m_getString(jobj, "nick_name"));
			booklist.setM_user_face(M_JsonUtil.m_getString(jobj, "face"));
			booklist.setM_password(M_JsonUtil.m_getString(jobj, "password"));
			booklist.setM_docnum(M_JsonUtil.m_getInt(jobj, "docnum"));
			booklist.selected_state = M_JsonUtil.m_getInt(jobj, "selected_state");
			booklist.setM_collect_count(M_JsonUtil.m_getInt(jobj, "collect_num"));
			booklist.setM_member_id(M_JsonUtil.m_getString(jobj, "member_id"));

			JSONArray imgArray = M_JsonUtil.getJSONArray(jobj, "doc_path");
			// When there is no doc_path array, setM_images is not called here.
			if (imgArray != null) {
				ArrayList<String> images = new ArrayList<String>();
				for (int t = 0; t < imgArray.length(); t++) {
					images.add(imgArray.optString(t));
				}
				booklist.setM_images(images);
			}
			re.add(booklist);
		}
		return re;
	}
	
	public static List<M_Booklist> m_getTopBooklists(String json) throws JSONException {

		JSONArray array = new JSONArray(json);
		List<M_Booklist> re = new ArrayList<M_Booklist>();
		JSONObject jobj;
		for (int i = 0; i < array.length(); i++) {

			jobj = array.getJSONObject(i);
			M_Booklist booklist = new M_Booklist();
			// org.json getString throws JSONException when book_id or title is missing, which ends
			// the whole parse; image and description are optional and are checked with has first.
			booklist.setM_book_id(jobj.getString("book_id"));
			booklist.setM_title(jobj.getString("title"));
			if (jobj.has("image")) {
				// The image is stored as given here, without the png root prefix used in
				// m_getBooklists.
				booklist.setM_image(jobj.getString("image"));
			}
			if (jobj.has("description")) {
				booklist.setM_description(jobj.getString("description"));
			}
			re.add(booklist);
		}
		return re;
	}
}
