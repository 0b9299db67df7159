/*
 * Public-field holder for one feed entry: its ids, texts, times and counts, nested lists of M_Zan,
 * M_Remsg and M_Imagepath, and one attached M_NewsDoc. The nested static classes are plain holders
 * too and need no outer instance. Lists and the nested object stay null until filled.
 */
package com.bravizo.lib.model;

import java.util.List;

public class M_News {

	public String m_ml_id;
	public String m_member_id;
	public String m_other_id;
	public String m_ml_title;
	public long m_ml_time;
	public int m_ml_type;
	public String m_info;
	public int m_ml_state;
	public String m_ml_target_id;
	public String m_ml_action;
	/**
	 * The counts are fields of their own, not derived from the sizes of m_zan and m_remsg, so they
	 * can differ from them.
	 */
	public int m_count_zan;
	public int m_count_remsg;
	public String m_real_id;
	public List<M_Zan> m_zan;
	public List<M_Remsg> m_remsg;

	/**
	 * Separate from m_ml_time; both are long and nothing here links them.
	 */
	public long m_time;
	public int m_sell_product_count;
	public int m_friend_member_type;
	public int m_if_zan;
	public String m_login_name;
	public String m_member_name;
	public String m_member_nick_name;
	public String m_friend_name;
	public String m_friend_nick_name;
	public String m_delete_if;
	public String m_id;
	public int m_member_type;
	public String m_content;
	public String m_file_ids;
	public String m_pngpath;
	public String m_member_face;
	public String m_true_name;
	public String m_member_fresh_block;
	public String m_friend_face;
	public String m_friend_true_name;
	public String m_friend_remark;
	public String m_member_remark;
	public String m_friend_fresh_block;
	public List<M_Imagepath> m_imagepath;
	public M_NewsDoc m_doc;
	public int m_state;

	/**
	 * Holds a picture path with its int width and height.
	 */
	public static class M_Imagepath{
		public String m_filepath;
		public int m_width;
		public int m_height;
	}
	public static class M_Remsg {
		public String m_message_id;
		public String m_message_content;
		public String m_member_id;
		public String m_true_name;
		public String m_nick_name;
		public String m_login_name;
		public long m_message_time;
		public String m_remark;
		public String m_face;
		public int m_member_type;
		public String m_send_member_id;
		public String m_member_name;
		public int m_message_state;
		public String m_product_id;
	}

	public static class M_NewsDoc {
		public String m_p_id;
		public String m_p_code;
		public String m_image;
		public String m_p_name;
	}

	public static class M_Zan {
		public String m_id;
		public String m_ml_id;
		public String m_member_id;
		public String m_nick_name;
		public String m_login_name;
		public String m_true_name;
		public String m_remark;
		/**
		 * This m_time is a String, unlike the long times in the outer class.
		 */
		public String m_time;
		public int m_member_type;
	}
}
