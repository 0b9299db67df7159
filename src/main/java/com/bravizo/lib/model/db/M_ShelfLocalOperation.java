/*
 * Locally recorded bookshelf operation stored in t_shelf_local_operation. It holds online, target
 * and p ids, a name, the owning user, a timestamp, a behind flag, operation and data type codes,
 * and a state that starts at 0. m_toJson turns the operation fields into a JSONObject payload,
 * leaving out username and state.
 */
package com.bravizo.lib.model.db;

import com.bravizo.lib.application.M_AppContext;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架本地操作 
 */
@Table(name="t_shelf_local_operation")
public class M_ShelfLocalOperation extends M_EntityBase{
	@Column(column = "online_id")
	private String m_online_id;
	@Column(column = "target_id")
	private String m_target_id;
	@Column(column = "p_id")
	private String m_p_id;
	@Column(column = "name")
	private String m_name;
	/**
	 * The initializer runs on every construction, so M_AppContext must already hold a user
	 * whenever one of these objects is created; a later setM_username replaces the value.
	 */
	@Column(column = "username")
	private String m_username = M_AppContext.getM_user().getUsername();
	@Column(column = "timestamp")
	private String m_timestamp;
	/**
	 * Feeds sort_type in m_toJson: true maps to 2 and false to 1.
	 */
	@Column(column = "behind")
	private boolean m_behind;
	@Column(column = "o_type")
	private int m_o_type;
	@Column(column = "d_type")
	private int m_d_type;
	@Column(column = "state")
	private int m_state = 0;
	
	public int getM_o_type() {
		return m_o_type;
	}
	public void setM_o_type(int m_o_type) {
		this.m_o_type = m_o_type;
	}

	public String getM_p_id() {
		return m_p_id;
	}
	public void setM_p_id(String m_p_id) {
		this.m_p_id = m_p_id;
	}
	public String getM_online_id() {
		return m_online_id;
	}
	public void setM_online_id(String m_online_id) {
		this.m_online_id = m_online_id;
	}
	public String getM_target_id() {
		return m_target_id;
	}
	public void setM_target_id(String m_target_id) {
		this.m_target_id = m_target_id;
	}
	public String getM_timestamp() {
		return m_timestamp;
	}
	public void setM_timestamp(String m_timestamp) {
		this.m_timestamp = m_timestamp;
	}
	public boolean isM_behind() {
		return m_behind;
	}
	public void setM_behind(boolean m_behind) {
		this.m_behind = m_behind;
	}
	public String getM_username() {
		return m_username;
	}
	public void setM_username(String m_username) {
		this.m_username = m_username;
	}
	
	public int getM_d_type() {
		return m_d_type;
	}
	public void setM_d_type(int m_d_type) {
		this.m_d_type = m_d_type;
	}
	public String getM_name() {
		return m_name;
	}
	public void setM_name(String m_name) {
		this.m_name = m_name;
	}
	
	public int getM_state() {
		return m_state;
	}
	public void setM_state(int m_state) {
		this.m_state = m_state;
	}
	/**
	 * Builds the payload key by key, sending m_online_id under "id". When o_type is 6 it also adds
	 * parent_id with the target id: with o_type 6 and target "T", both target_id and parent_id are
	 * "T". Putting a null value with org.json removes that key, so null string fields are absent
	 * from the result. On JSONException the stack trace is printed and the partly filled object is
	 * still returned.
	 */
	public JSONObject m_toJson(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("o_type", m_o_type);
			jsonObject.put("d_type", m_d_type);
			jsonObject.put("p_id", m_p_id);
			jsonObject.put("id", m_online_id);
			jsonObject.put("target_id", m_target_id);
			if(this.getM_o_type()==6)
				jsonObject.put("parent_id",m_target_id);		
			jsonObject.put("timestamp", m_timestamp);
			if (m_behind) {
				jsonObject.put("sort_type", 2);
			} else {
				jsonObject.put("sort_type", 1);
			}
			jsonObject.put("name", m_name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
}
