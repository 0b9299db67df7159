/*
 * Flat public-field record of a work tied to a task by m_task_id, carrying member, check and reply
 * fields plus attached files both as a list and as m_file_ids.
 */
package com.bravizo.lib.model;

import java.util.List;

public class M_Work {
	public String m_work_id;
	public int m_type;
	public String m_description;
	public String m_price;
	public String m_real_price;
	public int m_change_state;
	public int m_state;
	public String m_task_id;
	public String m_remark;
	public String m_member_id;
	public int m_member_type;
	public int m_check_member; // 审核人
	public int m_check_state;
	public String m_nick_name;
	public String m_face;
	public String m_login_name;
	public String m_true_name;
	public String m_short_nick_name;
	public String m_admin_time;
	public String m_check_time;
	public List<M_File> m_files;
	public String m_file_ids;
	public String m_time;
	public String m_reply;
	public String m_reply_time;
	
	/**
	 * Like M_Task.M_File but with an extra int m_v_state.
	 */
	public static class M_File {
		public String m_id;
		public String m_format;
		public String m_p_id;
		public String m_p_code;
		public String m_filename;
		public int m_v_state;
	}
}
