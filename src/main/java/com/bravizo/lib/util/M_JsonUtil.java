/*
 * Reads fields from an org.json JSONObject with fallbacks: a null object or an absent key returns
 * "", 0 or null instead of throwing. Several getters also treat an empty-string value as absent. A
 * present value of the wrong type still throws JSONException, except in getJSONArray.
 */
package com.bravizo.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class M_JsonUtil {
	public static String m_getString(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	"";
		if(json.has(name) == true)
			return	json.getString(name);
		return	"";
	}
	
	public static int m_getInt(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	0;
		if(json.has(name) == true) {
			// getString renders the value as text, so {"n":""} gives 0 here rather than a parse
			// failure from getInt, while {"n":"12"} reaches getInt and gives 12.
			if(json.getString(name).length() == 0)
				return	0;
			return	json.getInt(name);
		}
		return	0;
	}
	public static double m_getDouble(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	0.0;
		if(json.has(name) == true) {
			if(json.getString(name).length() == 0)
				return	0;
			return	json.getDouble(name);
		}
		return	0;
	}
	
	public static long m_getLong(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	0;
		// This getter has no empty-string check, so any present value goes straight to getLong.
		if(json.has(name) == true)
			return	json.getLong(name);
		return	0;
	}
	
	public static Object getObject(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	null;
		// Returns the raw stored value, which may be of any JSON type.
		if(json.has(name) == true)
			return	json.get(name);
		return	null;
	}
	
	public static JSONArray getJSONArray(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	null;
		if(json.has(name) == true) {
			if(json.getString(name).length() == 0)
				return	null;
			try {
				return json.getJSONArray(name);
			}catch (JSONException e) {
				return new JSONArray();
			}
		}
		return	null;
	}
	
	public static JSONObject getJSONObject(JSONObject json, String name) throws JSONException {
		if(json == null)
			return	null;
		if(json.has(name) == true) {
			if(json.getString(name).length() == 0)
				return	null;
			return	json.getJSONObject(name);
		}			
		return	null;
	}
}
