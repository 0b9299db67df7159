/*
 * Builds booklist categories from a JSON array. Each element gives an id, a name and a "books"
 * array, which m_getBooklists turns into M_Booklist items. Image paths are prefixed with
 * M_AppContext.getPngRoot(). m_getBooklists is also public and accepts a null array.
 */
package com.bravizo.lib.parser;

import com.bravizo.lib.application.M_AppContext;
import com.bravizo.lib.model.M_BooklistCategory;
import com.bravizo.lib.model.db.M_Booklist;
import com.bravizo.lib.util.M_JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_BooklistCategoryJsonParser {

	
	public static List<M_BooklistCategory> m_getBooklistCategories(String json)throws JSONException{
		
		 JSONArray array=new JSONArray(json);
		 List<M_BooklistCategory> re=new ArrayList<M_BooklistCategory>();
		 JSONObject jobj;
		 for(int i=0;i<array.length();i++){
			 
			 jobj=array.getJSONObject(i);
			 M_BooklistCategory booklistCategory=new M_BooklistCategory();
			 booklistCategory.m_category_id=M_JsonUtil.m_getString(jobj, "category_id");
			 booklistCategory.m_category_name=M_JsonUtil.m_getString(jobj, "category_name");
			 // The nested "books" array goes straight to m_getBooklists, so a category whose books
			 // are absent ends up with an empty list.
			 booklistCategory.m_booklists=m_getBooklists(M_JsonUtil.getJSONArray(jobj, "books"));
			 re.add(booklistCategory);
		 }
		return re;	 
	}
	
	public static List<M_Booklist> m_getBooklists(JSONArray array)throws JSONException{
		
		List<M_Booklist> re=new ArrayList<M_Booklist>();
		 JSONObject jobj;
		 // A null array gives an empty list instead of an exception.
		 if(array!=null){
			for(int i=0;i<array.length();i++){
					jobj=array.getJSONObject(i);
					M_Booklist booklist=new M_Booklist();
					booklist.setM_book_id(M_JsonUtil.m_getString(jobj, "book_id"));
					booklist.setM_title(M_JsonUtil.m_getString(jobj,"title"));
					// An empty top-level image falls back to the image inside the nested "doc"
					// object; either way the stored path is the png root plus that value, e.g.
					// root "r/" and "a.png" give "r/a.png".
					if(M_JsonUtil.m_getString(jobj, "image").length() == 0){
						booklist.setM_image(M_AppContext.getPngRoot()+M_JsonUtil.m_getString(M_JsonUtil.getJSONObject(jobj, "doc"), "image"));
						
					}
					else
					booklist.setM_image(M_AppContext.getPngRoot()+M_JsonUtil.m_getString(jobj, "image"));
					booklist.setM_create_time(M_JsonUtil.m_getString(jobj, "create_time"));
					booklist.setM_description(M_JsonUtil.m_getString(jobj, "description"));
					booklist.setM_nickname(M_JsonUtil.m_getString(jobj, "nick_name"));
					booklist.setM_user_face(M_JsonUtil.m_getString(jobj, "face"));
					booklist.setM_password(M_JsonUtil.m_getString(jobj, "password"));
					// Both docnum and doc_num feed the same setter; doc_num is read second, so its
					// value is the one that stays.
					booklist.setM_docnum(M_JsonUtil.m_getInt(jobj, "docnum"));
					booklist.selected_state=M_JsonUtil.m_getInt(jobj, "selected_state");
					booklist.setM_collect_count(M_JsonUtil.m_getInt(jobj, "collect_num"));
					booklist.setM_docnum(M_JsonUtil.m_getInt(jobj, "doc_num"));
					booklist.setM_member_id(M_JsonUtil.m_getString(jobj, "member_id"));
					re.add(booklist);	
			 }
		 }	
			return re;	 
	}
}
