/*
 * Parses sections from a JSON array, each holding a title, "more" link details and a list of M_Doc
 * documents. m_getSpecialParts reads section fields through M_JsonUtil and hands each section's
 * "docs" array to m_getDocList, which reads most keys with JSONObject.getString directly, so a
 * missing required key throws JSONException and ends the whole parse. Each document is stamped
 * with the current user's name and its image path prefixed with the PNG root.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_SpecialPart;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_SpecialDetailParser {
	public static List<M_SpecialPart> m_getSpecialParts(JSONArray array) throws JSONException {
		List<M_SpecialPart> parts = new ArrayList<M_SpecialPart>();

		int len = array.length();
		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			M_SpecialPart part = new M_SpecialPart();
			part.m_title = M_JsonUtil.m_getString(obj, "title");
			part.m_more_type = M_JsonUtil.m_getString(obj, "more_type");
			part.m_more_url = M_JsonUtil.m_getString(obj, "more_url");
			part.m_more_booklist_id = M_JsonUtil.m_getString(obj, "more_booklist_id");
			part.m_docs = m_getDocList(M_JsonUtil.getJSONArray(obj, "docs"));

			parts.add(part);
		}

		return parts;
	}

	public static List<M_Doc> m_getDocList(JSONArray array) throws JSONException {
		int len = array.length();
		M_ZLog.i("ZCM_JSON", "Size:" + len);
		List<M_Doc> docs = new ArrayList<M_Doc>();

		for (int i = 0; i < len; i++) {
			JSONObject obj = array.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setImage(M_AppContext.getPngRoot() + obj.getString("pngpath"));
			doc.setTitle(obj.getString("p_name"));
			// The page count is parsed only when the text is non-empty and is not the literal
			// "null"; otherwise setPagecount is not called.
			if (obj.getString("p_pagecount").length() > 0 && !obj.getString("p_pagecount").equals("null")) {
				doc.setPagecount(Integer.parseInt(obj.getString("p_pagecount")));
			}
			doc.setP_code(obj.getString("p_code"));
			doc.setP_id(obj.getString("p_id"));
			doc.setDocformat(obj.getString("p_doc_format"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			doc.setNickName(obj.getString("nick_name"));
			// upload time is given in seconds
			doc.setDate(new Date(M_JsonUtil.m_getLong(obj, "p_upload_time") * 1000));
			// View and download counts are optional and stored as strings; when a key is absent
			// its setter is skipped.
			if (obj.has("p_view_num")) {
				doc.setM_view_count(obj.getString("p_view_num"));
			}
			// Math.round rather than a plain cast matters: 0.29 * 100 is 28.999999999999996 in
			// double, which a cast would cut to 28 but rounding makes 29.
			if (obj.has("p_price")) {
				// Price is scaled to hundredths and rounded, so 1.5 becomes 150.
				doc.setScore((int) Math.round(obj.getDouble("p_price") * 100));
			}
			if (obj.has("p_download_num")) {
				doc.setM_download_count(obj.getString("p_download_num"));
			}

			docs.add(doc);
		}

		return docs;
	}
}
