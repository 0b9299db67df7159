/*
 * Public-field holder for a friend's profile: ids, face, names, remark, birthday, info, gender,
 * grade, m_isfriend, member type, m_mf_time and m_sell_product_count.
 */
package com.bravizo.lib.model;

public class M_Friend {
    public String m_friend_id;
    public String m_member_id;
    public String m_face;
    public String m_remark;
    public String m_true_name;
    public String m_birthday;
    public String m_info;
    public String m_gender;
    public String m_login_name;
    public String m_nick_name;
    public String m_mf_id;
    public String m_member_grade;
    public int m_isfriend;
    public int m_member_type;
    public String m_mf_time;
    public int m_sell_product_count;
}
