/*
 * Flat public-field record for a task and its attached files, with numeric flags and states held
 * as plain ints and money and times held as strings.
 */
package com.bravizo.lib.model;

import java.util.List;

public class M_Task {
	public String m_task_id;
	public String m_title;
	public String m_description;
	public String m_money;
	public int m_people_num;
	public String m_end_time;
	public int m_state;// 任务状态
	public String m_member_id;
	public int m_member_type;
	public int m_type;// 任务类型
	public String m_create_time;
	public int m_check_state;// 审核状态
	public List<M_File> m_files;// 任务文件
	public String m_dead_line;// 截至领取时间
	public String m_task_end_time;// 任务截至完成时间
	public String m_nick_name;
	public String m_login_name;
	public String m_face;
	public String m_remark;// 备注
	public int m_if_collect;// 是否收藏
	public int m_view_num;// 查看人数
	public int m_join_num;// 申领人数
	public int m_success_num;// 成功完成数
	public int m_edit;// 是否可编辑
	public String m_true_name;// 实名
	public String m_collect_time;// 收藏时间
	public int m_if_top;// 是否置顶
	public String m_service_money;// 服务费
	public int m_paid;// 是否已支付
	public int m_choice_state;// 入围状态
	
	/**
	 * File attached to a task; it has the same fields as M_Work.M_File except m_v_state, and the
	 * two types are separate and not interchangeable.
	 */
	public static class M_File {
		public String m_id;
		public String m_filename;
		public String m_format;
		public String m_p_id;
		public String m_p_code;
	}
}
