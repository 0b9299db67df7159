/*
 * Event object carrying one public p_code string, set by the constructor.
 */
package com.bravizo.lib.model.eventbus;

public class M_CancelCollect {
	public String m_p_code;

	public M_CancelCollect(String p_code) {
		this.m_p_code = p_code;
	}
}
