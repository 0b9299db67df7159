/*
 * Picks a name to show for a user JSON object: a non-empty remark first, then nick_name, replaced
 * by true_name for member types 3 and 4, then login_name; a null object gives "".
 */
package com.bravizo.lib.util;

import org.json.JSONException;
import org.json.JSONObject;

public class M_DisplayNameUitl {
	
	public static String m_getIndexDisplayName(JSONObject user_data) throws JSONException{
		if(user_data != null){
			String m_display_name = null;
			if(user_data.has("remark")){
				m_display_name = user_data.getString("remark");
			}
			if(m_display_name== null || m_display_name.length()==0){
				// getString and getInt throw JSONException when a key is missing, so nick_name and
				// member_type must be present whenever no remark is set.
				m_display_name = user_data.getString("nick_name");
				int m_member_type = user_data.getInt("member_type");
				if(m_member_type == 3) {
					m_display_name = user_data.getString("true_name");
				}else if(m_member_type == 4){
					m_display_name = user_data.getString("true_name");
				}
			}
			// login_name is used only when the earlier choice is null or empty.
			if(m_display_name== null || m_display_name.length()==0){
				m_display_name = user_data.getString("login_name");
			}
			return m_display_name;
		}
		return "";
		
	}
	
	/**
	 * A null object gives "", and a missing login_name throws JSONException.
	 */
	public static String m_getIndexLoginName(JSONObject user_data) throws JSONException{
		if(user_data != null){
			return user_data.getString("login_name");
		}
		return "";
		
	}
	
}
