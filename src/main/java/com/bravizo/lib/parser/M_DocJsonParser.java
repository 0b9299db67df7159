/*
 * Turns server JSON responses into M_Doc lists and a few related models, with one static method
 * per response shape. Each document-list method walks a JSON array in order and builds one M_Doc
 * per element, so the returned list keeps the array's length and order. The methods differ in
 * three ways: where the array sits (under a "doc" key, as the top-level value, or passed in
 * already parsed), which keys they read, and whether they read through M_JsonUtil or call org.json
 * getters directly, which throw JSONException when a key is absent. Many of them stamp each
 * document with the current user's name from M_AppContext, and convert second-based timestamps to
 * Date. The class holds no fields, so calls share no state.
 */
package com.bravizo.lib.parser;

import android.util.Log;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_NodocInfo;
import com.bravizo.lib.model.M_NodocItem;
import com.bravizo.lib.model.M_NodocJournalExtend;
import com.bravizo.lib.model.M_SuggestDocs;
import com.bravizo.lib.model.db.M_Doc;
import com.bravizo.lib.util.M_JsonUtil;
import com.bravizo.lib.util.M_ZLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_DocJsonParser {

	/**
	 * 解析获取分类下的文档列表
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException 
	 */
	public static List<M_Doc> m_getCategoryDocList(String jsonStr) throws JSONException {
		// Logs the whole raw response, then expects a root object whose "doc" key holds an array.
		// A missing key or a non-array value makes getJSONArray throw JSONException, so the caller
		// gets no partial list.
		Log.i("ZCM_JSON", jsonStr);
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonDocs = jsonObject.getJSONArray("doc");

		int length = jsonDocs.length();

		Log.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setMemberId(M_JsonUtil.m_getString(jsonDoc, "member_id"));
			doc.setNickName(M_JsonUtil.m_getString(jsonDoc, "nick_name"));
			doc.setOwner(M_JsonUtil.m_getString(jsonDoc, "login_name"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));
			// The page count is set only when the text is non-empty and not the literal "null",
			// like the lists below. Otherwise it keeps M_Doc's default.
			String pagecount = M_JsonUtil.m_getString(jsonDoc, "p_pagecount");
			if (pagecount.length() > 0 && !pagecount.equals("null")) {
				// Integer.parseInt rejects text such as "12.0" or "abc" with
				// NumberFormatException, which is not a JSONException and so is not covered by the
				// declared throws clause.
				doc.setPagecount(Integer.parseInt(pagecount));
			}
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));

			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));

			// 上传到服务器的时间
			long uploadTime = M_JsonUtil.m_getLong(jsonDoc, "p_upload_time");
			// The server time is in seconds and Date takes milliseconds, so a value of 1500
			// becomes 1,500,000 ms after the epoch.
			Date date = new Date(uploadTime * 1000L);
			doc.setDate(date);

			/**
			 * 判断文档是否已经收藏到了文档库
			 */
			int is_collect = M_JsonUtil.m_getInt(jsonDoc, "is_collect");
			// The collect flag is stored as the raw int from the response; no mapping to a boolean
			// happens here.
			doc.setM_is_added_to_lib(is_collect);

			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析获取文档列表，通过关键字搜索文档
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getDocList(String jsonStr) throws JSONException {
		// Uses the same envelope as m_getCategoryDocList, a "doc" array under the root object, but
		// reads different element keys: title, pagecount and docformat instead of the p_-prefixed
		// names.
		M_ZLog.i("ZCM_JSON", jsonStr);
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonDocs = jsonObject.getJSONArray("doc");
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "title"));
			if (M_JsonUtil.m_getString(jsonDoc, "pagecount").length() > 0
					&& !M_JsonUtil.m_getString(jsonDoc, "pagecount").equals(
							"null")) {
				// The guard inspects pagecount as a string, but the value stored is read again
				// through m_getInt, so the string check only decides whether the setter runs at
				// all.
				doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "pagecount"));
			}

			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "docformat"));
			// The user name comes from M_AppContext when parsing runs, not from the response, so
			// every document in the list gets the same name.
			doc.setUsername(M_AppContext.getM_user().getUsername());
			
			doc.setM_is_private_share(M_JsonUtil.m_getInt(jsonDoc,"is_private_share"));
			
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析获取文档列表，获取我发布的文档
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getMyDocList(String jsonStr)
			throws JSONException {
		// Reads the same p_-prefixed keys as the category list, and adds review states, a price
		// and a view count.
		M_ZLog.i("ZCM_JSON", jsonStr);
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonDocs = jsonObject.getJSONArray("doc");
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			if (M_JsonUtil.m_getString(jsonDoc, "p_pagecount").length() > 0
					&& !M_JsonUtil.m_getString(jsonDoc, "p_pagecount").equals(
							"null")) {
				doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			}

			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			doc.setM_is_private_share(M_JsonUtil.m_getInt(jsonDoc,
					"is_private_share"));

			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));

			// 文档审核状态。
			doc.setM_doc_state(M_JsonUtil.m_getInt(jsonDoc, "doc_state"));
			// Two separate state ints are kept, doc_state and p_check_state, and both are copied
			// unchanged.
			doc.setM_p_check_state(M_JsonUtil.m_getInt(jsonDoc, "p_check_state"));

			// 设置文档积分
			double p_price = M_JsonUtil.m_getDouble(jsonDoc, "p_download_price");
			// The value is rounded to the nearest cent. 2.5 gives 250, and 0.29 * 100, just under
			// 29 as a double, gives 29.
			int p_i_price = (int) Math.round(p_price * 100);
			// The score therefore holds hundredths of the download price.
			doc.setScore(p_i_price);

			// 上传到服务器的时间
			long uploadTime = M_JsonUtil.m_getLong(jsonDoc, "p_upload_time");
			Date date = new Date(uploadTime * 1000L);
			doc.setDate(date);

			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析获取文档列表，获取我发布的文档
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getMyDocListTest(String jsonStr)
			throws JSONException {

		// Here the response is a bare JSON array rather than an object with a "doc" key, and
		// neither the raw text nor an upload date is recorded. The remaining field mapping matches
		// m_getMyDocList.
		JSONArray jsonDocs = new JSONArray(jsonStr);
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			if (M_JsonUtil.m_getString(jsonDoc, "p_pagecount").length() > 0
					&& !M_JsonUtil.m_getString(jsonDoc, "p_pagecount").equals(
							"null")) {
				doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			}

			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			doc.setM_is_private_share(M_JsonUtil.m_getInt(jsonDoc,
					"is_private_share"));

			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));

			// 文档审核状态。
			doc.setM_doc_state(M_JsonUtil.m_getInt(jsonDoc, "doc_state"));
			doc.setM_p_check_state(M_JsonUtil.m_getInt(jsonDoc, "p_check_state"));

			// 设置文档积分
			double p_price = M_JsonUtil.m_getDouble(jsonDoc, "p_download_price");
			// Uses the same cent rounding as m_getMyDocList: 1.999 * 100 rounds to 200.
			int p_i_price = (int) Math.round(p_price * 100);
			doc.setScore(p_i_price);

			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析获取首页个人文档
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getPersonalIndexDocList(String jsonStr)
			throws JSONException {
		// Reads pngpath, p_name, p_pagecount, p_code, p_id and p_doc_format with org.json
		// getString, so each must be present or the whole parse throws JSONException. Only
		// p_view_num goes through M_JsonUtil.
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONArray jsonDocs = jsonObject.getJSONArray("doc");
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			// The image is the png root from M_AppContext with the relative pngpath appended
			// directly; no separator is inserted here.
			doc.setImage(M_AppContext.getPngRoot()
					+ jsonDoc.getString("pngpath"));
			doc.setTitle(jsonDoc.getString("p_name"));
			if (jsonDoc.getString("p_pagecount").length() > 0
					&& !jsonDoc.getString("p_pagecount").equals("null")) {
				doc.setPagecount(Integer.parseInt(jsonDoc
						.getString("p_pagecount")));
			}

			doc.setP_code(jsonDoc.getString("p_code"));
			doc.setP_id(jsonDoc.getString("p_id"));
			doc.setDocformat(jsonDoc.getString("p_doc_format"));
			// 文章点击次数
			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析获取书单的文章
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getBooklistDocList(String jsonStr)
			throws JSONException {
		// The booklist response is a bare array. Required keys are read with getString, while view
		// count, price and download count are read only when has() finds them, so absent ones
		// leave M_Doc's defaults.
		JSONArray jsonDocs = new JSONArray(jsonStr);
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setImage(M_AppContext.getPngRoot()
					+ jsonDoc.getString("pngpath"));
			doc.setTitle(jsonDoc.getString("p_name"));
			if (jsonDoc.getString("p_pagecount").length() > 0
					&& !jsonDoc.getString("p_pagecount").equals("null")) {
				doc.setPagecount(Integer.parseInt(jsonDoc
						.getString("p_pagecount")));
			}

			doc.setP_code(jsonDoc.getString("p_code"));
			doc.setP_id(jsonDoc.getString("p_id"));
			doc.setDocformat(jsonDoc.getString("p_doc_format"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			// nick_name is read with getString, so a booklist entry without it aborts the whole
			// parse.
			doc.setNickName(jsonDoc.getString("nick_name"));

			long uploadTime = M_JsonUtil.m_getLong(jsonDoc, "p_upload_time");
			Date date = new Date(uploadTime * 1000L);
			doc.setDate(date);

			if (jsonDoc.has("p_view_num")) {
				doc.setM_view_count(jsonDoc.getString("p_view_num"));
			}

			if (jsonDoc.has("p_price")) {
				// The price is scaled by 100 and rounded, the same way p_download_price is
				// scaled in m_getMyDocList.
				int iScore = (int) Math.round(jsonDoc.getDouble("p_price") * 100);
				doc.setScore(iScore);
			}

			if (jsonDoc.has("p_download_num")) {
				doc.setM_download_count(jsonDoc.getString("p_download_num"));
			}

			docList.add(doc);
		}
		return docList;
	}

	public static List<M_SuggestDocs> m_getSuggestDocsList(String jsonStr)
			throws JSONException {
		// Each element is one category with its own nested "doc" array. That array is passed to
		// the JSONArray overload of m_getDocList, so the result is a list of categories, each
		// carrying its parsed documents.
		JSONArray jsonSuggestDocs = new JSONArray(jsonStr);
		List<M_SuggestDocs> suggestDocsList = new ArrayList<M_SuggestDocs>();
		for (int i = 0; i < jsonSuggestDocs.length(); i++) {
			M_SuggestDocs suggestDocs = new M_SuggestDocs();
			JSONObject jsonSuggectDoc = jsonSuggestDocs.getJSONObject(i);
			suggestDocs.setM_category_id(jsonSuggectDoc.getString("id"));
			suggestDocs.setM_title(jsonSuggectDoc.getString("category_t"));
			suggestDocs.setM_icon(jsonSuggectDoc.getString("category_p"));
			suggestDocs.setM_docs(m_getDocList(jsonSuggectDoc
					.getJSONArray("doc")));
			suggestDocsList.add(suggestDocs);
		}
		return suggestDocsList;
	}

	/**
	 * Parses an array that has already been extracted. Unlike the String overload, it sets the
	 * page count from m_getInt without the empty or "null" check, and it also reads the face
	 * field.
	 */
	public static List<M_Doc> m_getDocList(JSONArray jsonDocs)
			throws JSONException {
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setMemberId(M_JsonUtil.m_getString(jsonDoc, "member_id"));
			doc.setNickName(M_JsonUtil.m_getString(jsonDoc, "nick_name"));
			doc.setOwner(M_JsonUtil.m_getString(jsonDoc, "login_name"));
			doc.setFace(M_JsonUtil.m_getString(jsonDoc, "face"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));
			doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析搜索首页获取文档列表
	 * 
	 * @param jsonDocs
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getHomeDocList(JSONArray jsonDocs)
			throws JSONException {
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setMemberId(M_JsonUtil.m_getString(jsonDoc, "member_id"));
			doc.setNickName(M_JsonUtil.m_getString(jsonDoc, "nick_name"));
			doc.setOwner(M_JsonUtil.m_getString(jsonDoc, "login_name"));
			doc.setFace(M_JsonUtil.m_getString(jsonDoc, "face"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			// The home list builds its image from img_path under the png root, whereas other lists
			// use image or pngpath.
			String img_path = M_AppContext.getPngRoot()
					+ M_JsonUtil.m_getString(jsonDoc, "img_path");
			doc.setImage(img_path);
			doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setUsername(M_AppContext.getM_user().getUsername());
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 解析浏览足迹文档列表
	 * 
	 * @param jsonDocs
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getFootprintDoc(JSONArray jsonDocs)
			throws JSONException {

		// Reads two timestamps: time, the browsing moment, goes to the main date, and
		// p_upload_time goes to a separate upload-time field.
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setMemberId(M_JsonUtil.m_getString(jsonDoc, "member_id"));
			doc.setNickName(M_JsonUtil.m_getString(jsonDoc, "nick_name"));
			doc.setOwner(M_JsonUtil.m_getString(jsonDoc, "login_name"));
			doc.setFace(M_JsonUtil.m_getString(jsonDoc, "face"));
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));

			doc.setM_view_count(M_JsonUtil.m_getString(jsonDoc, "p_view_num"));

			// 浏览的时间
			long timeLong = M_JsonUtil.m_getLong(jsonDoc, "time");
			// timeLong is a long, so timeLong * 1000 is computed in long arithmetic; 60 becomes
			// 60,000 ms.
			Date date = new Date(timeLong * 1000);
			doc.setDate(date);

			// 文章上传时间
			long uploadLong = M_JsonUtil.m_getLong(jsonDoc, "p_upload_time");
			Date uploadDate = new Date(uploadLong * 1000);
			doc.setM_p_upload_time(uploadDate);

			// 判断文档是否已经收藏了
			doc.setM_is_collect(M_JsonUtil.m_getInt(jsonDoc, "is_collect"));

			doc.setUsername(M_AppContext.getM_user().getUsername());
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * 首页最新文档
	 * 
	 * @param jsonDocs
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getIndexRecentDoc(JSONArray jsonDocs)
			throws JSONException {
		// The date here comes from the time key, not from p_upload_time as in the category list.
		int length = jsonDocs.length();
		M_ZLog.i("ZCM_JSON", "Size:" + length);

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDataList = jsonDocs.getJSONObject(i);
			M_Doc dataList = new M_Doc();
			dataList.setMemberId(M_JsonUtil.m_getString(jsonDataList,
					"member_id"));
			dataList.setNickName(M_JsonUtil.m_getString(jsonDataList,
					"nick_name"));
			dataList.setOwner(M_JsonUtil.m_getString(jsonDataList, "login_name"));
			dataList.setP_id(M_JsonUtil.m_getString(jsonDataList, "p_id"));
			dataList.setTitle(M_JsonUtil.m_getString(jsonDataList, "p_name"));
			String imagePath = M_JsonUtil.m_getString(jsonDataList, "pngpath");
			imagePath = M_AppContext.getPngRoot() + imagePath;
			dataList.setImage(imagePath);
			dataList.setPagecount(M_JsonUtil.m_getInt(jsonDataList,
					"p_pagecount"));
			dataList.setDocformat(M_JsonUtil.m_getString(jsonDataList,
					"p_doc_format"));
			dataList.setP_code(M_JsonUtil.m_getString(jsonDataList, "p_code"));

			dataList.setM_view_count(M_JsonUtil.m_getString(jsonDataList,
					"p_view_num"));

			// 判断上传的时间
			long uploadTimeLong = M_JsonUtil.m_getLong(jsonDataList, "time");
			Date uploadDate = new Date(uploadTimeLong * 1000);
			dataList.setDate(uploadDate);

			dataList.setUsername(M_AppContext.getM_user().getUsername());

			docList.add(dataList);
		}
		return docList;
	}

	/**
	 * wap浏览记录
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Doc> m_getWapHistoryList(String jsonStr)
			throws JSONException {
		// Parses a bare array of history entries without logging, and sets only the basic fields
		// plus the user name.
		JSONArray jsonDocs = new JSONArray(jsonStr);
		int length = jsonDocs.length();

		List<M_Doc> docList = new ArrayList<M_Doc>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonDoc = jsonDocs.getJSONObject(i);
			M_Doc doc = new M_Doc();
			doc.setP_id(M_JsonUtil.m_getString(jsonDoc, "p_id"));
			doc.setTitle(M_JsonUtil.m_getString(jsonDoc, "p_name"));
			doc.setPagecount(M_JsonUtil.m_getInt(jsonDoc, "p_pagecount"));
			doc.setP_code(M_JsonUtil.m_getString(jsonDoc, "p_code"));
			doc.setDocformat(M_JsonUtil.m_getString(jsonDoc, "p_doc_format"));
			doc.setImage(M_JsonUtil.m_getString(jsonDoc, "image"));

			doc.setUsername(M_AppContext.getM_user().getUsername());
			docList.add(doc);
		}
		return docList;
	}

	public static M_NodocInfo m_getNoDocInfo(JSONObject jsonObject)
			throws JSONException {
		M_NodocInfo info = new M_NodocInfo();
		info.setTitle(M_JsonUtil.m_getString(jsonObject, "title"));
		info.setPage(M_JsonUtil.m_getString(jsonObject, "page"));
		info.setFormat(M_JsonUtil.m_getString(jsonObject, "format"));
		info.setTime(M_JsonUtil.m_getString(jsonObject, "time"));
		// info must be an array or getJSONArray throws. The title, page, format and time header
		// fields above are kept as strings.
		JSONArray jsonInfo = jsonObject.getJSONArray("info");
		int length = jsonInfo.length();
		List<M_NodocItem> itemList = new ArrayList<M_NodocItem>();
		for (int i = 0; i < length; i++) {
			JSONObject jsonItem = jsonInfo.getJSONObject(i);
			M_NodocItem item = new M_NodocItem();
			item.setTitle(M_JsonUtil.m_getString(jsonItem, "key"));
			item.setContent(M_JsonUtil.m_getString(jsonItem, "value"));
			// Drops any entry whose key or value is null or empty, so {"key":"pages","value":""}
			// never reaches the list and the result can be shorter than the array.
			if(item.getTitle() == null || item.getTitle().equals("") ||item.getContent() == null || item.getContent().equals("")){
				continue;
			}
			itemList.add(item);
		}
		info.setInfo(itemList);
		return info;
	}
	
	/**
	 * Maps every element to one journal item with creator, p_code, source and title, with no
	 * filtering, so the items keep the array's size and order.
	 */
	public static M_NodocJournalExtend m_getJournalExtend(JSONArray jsonArray)throws JSONException{
		M_NodocJournalExtend extend = new M_NodocJournalExtend();
		int length = jsonArray.length();
		List<M_NodocJournalExtend.M_JournalExtendItem> items = new ArrayList<M_NodocJournalExtend.M_JournalExtendItem>();
		for(int i = 0;i<length;i++){
			JSONObject jsonItem = jsonArray.getJSONObject(i);
			M_NodocJournalExtend.M_JournalExtendItem item = new M_NodocJournalExtend.M_JournalExtendItem();
			item.setCreator(M_JsonUtil.m_getString(jsonItem, "creator"));
			item.setP_code(M_JsonUtil.m_getString(jsonItem, "p_code"));
			item.setSource(M_JsonUtil.m_getString(jsonItem, "source"));
			item.setTitle(M_JsonUtil.m_getString(jsonItem, "title"));
			items.add(item);
		}
		extend.setItems(items);
		return extend;
	}
}
