/*
 * Turns a JSON array of folder objects into M_Folder models, one per element in array order. Every
 * field is copied through M_JsonUtil: sort order, counts and the check flag as ints, the rest as
 * strings.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.model.M_Folder;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_FolderParser {

	/**
	 * 收藏夹列表解析
	 * 
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static List<M_Folder> m_getFolderList(String jsonStr)
			throws JSONException {
		// The response must be a bare array; a top-level object makes the JSONArray constructor
		// throw JSONException.
		JSONArray jsonFolders = new JSONArray(jsonStr);

		List<M_Folder> folderList = new ArrayList<M_Folder>();
		for (int i = 0; i < jsonFolders.length(); i++) {
			JSONObject jsonFolder = jsonFolders.getJSONObject(i);

			M_Folder folder = new M_Folder();
			folder.setM_mf_id(M_JsonUtil.m_getString(jsonFolder, "mf_id"));

			folder.setM_member_id(M_JsonUtil.m_getString(jsonFolder,
					"member_id"));
			folder.setM_mf_name(M_JsonUtil.m_getString(jsonFolder, "mf_name"));
			folder.setM_mf_info(M_JsonUtil.m_getString(jsonFolder, "mf_info"));
			folder.setM_mf_time(M_JsonUtil.m_getString(jsonFolder, "mf_time"));
			folder.setM_mf_sort(M_JsonUtil.m_getInt(jsonFolder, "mf_sort"));
			folder.setM_mf_state(M_JsonUtil.m_getString(jsonFolder, "mf_state"));
			folder.setM_mf_pic(M_JsonUtil.m_getString(jsonFolder, "mf_pic"));
			folder.setM_mf_doc_num(M_JsonUtil.m_getInt(jsonFolder, "mf_doc_num"));
			folder.setM_mf_collection_num(M_JsonUtil.m_getInt(jsonFolder,
					"mf_collection_num"));
			folder.setM_mf_check(M_JsonUtil.m_getInt(jsonFolder, "mf_check"));

			// doc_num is stored separately from mf_doc_num, and both are copied as given.
			folder.setM_doc_num(M_JsonUtil.m_getInt(jsonFolder, "doc_num"));

			folderList.add(folder);
		}
		return folderList;
	}
}
