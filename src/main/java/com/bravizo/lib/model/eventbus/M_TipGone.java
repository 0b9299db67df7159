/*
 * Process-wide singleton that holds tip-visibility state: a personal-message count mirrored into a
 * String-keyed map under PERSONAL_MESSAGE_GONE_TIP_COUNT, plus an all-gone flag. The constructor
 * seeds the map with the starting count of -1. The int setter writes both the field and the map
 * entry.
 */
package com.bravizo.lib.model.eventbus;

import java.util.HashMap;
import java.util.Map;

public class M_TipGone {
	public static final String PERSONAL_MESSAGE_GONE_TIP_COUNT = "PERSONAL_MESSAGE_GONE_TIP_COUNT";
	private static volatile M_TipGone m_instance;
	private Map<String, Integer> m_gone_tip_count_map = new HashMap<String, Integer>();
	private Integer m_personal_message_gone_tip_count = -1;
	private boolean m_all_tip_gone = false;// 全部消失标志

	private M_TipGone() {
		if (m_gone_tip_count_map == null)
			m_gone_tip_count_map = new HashMap<String, Integer>();
		m_gone_tip_count_map.put(PERSONAL_MESSAGE_GONE_TIP_COUNT, m_personal_message_gone_tip_count);
	}

	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads, and the second null check inside the lock stops two threads that both saw null from
	 * each creating an instance.
	 */
	public static M_TipGone m_getInstance() {
		if (m_instance == null) {
			synchronized (M_TipGone.class) {
				if (m_instance == null) {
					m_instance = new M_TipGone();
				}
			}
		}
		return m_instance;
	}

	public int getM_personal_message_gone_tip_count() {
		return m_personal_message_gone_tip_count;
	}

	public void setM_personal_message_gone_tip_count(int m_personal_message_gone_tip_count) {
		this.m_personal_message_gone_tip_count = m_personal_message_gone_tip_count;
		m_gone_tip_count_map.put(PERSONAL_MESSAGE_GONE_TIP_COUNT, m_personal_message_gone_tip_count);
	}

	public boolean isM_all_tip_gone() {
		return m_all_tip_gone;
	}

	public void setM_all_tip_gone(boolean m_all_tip_gone) {
		this.m_all_tip_gone = m_all_tip_gone;
	}

	public Map<String, Integer> getM_gone_tip_count_map() {
		return m_gone_tip_count_map;
	}

	public void setM_gone_tip_count_map(Map<String, Integer> m_gone_tip_count_map) {
		this.m_gone_tip_count_map = m_gone_tip_count_map;
	}

	public void setM_personal_message_gone_tip_count(Integer m_personal_message_gone_tip_count) {
		this.m_personal_message_gone_tip_count = m_personal_message_gone_tip_count;
	}
}
