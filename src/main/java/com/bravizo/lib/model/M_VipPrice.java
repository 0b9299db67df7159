/*
 * One VIP price option: id, numeric and display amount, keep time and per-month text.
 */
package com.bravizo.lib.model;

public class M_VipPrice {
	public int m_id;
	public String m_money_str;
    public String m_keep_time;
    public String m_per_month;
    public int m_money;
}
