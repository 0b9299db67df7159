/*
 * Event carrying one boolean check flag, supplied to the constructor and changeable afterwards
 * through its setter.
 */
package com.bravizo.lib.model.eventbus;

public class M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit {
	private boolean m_is_check;

	public M_PersonalMyDocAToPersonalMyDocPrivatePagerF_Edit(boolean m_is_check) {
		this.m_is_check = m_is_check;
	}

	public boolean isM_is_check() {
		return m_is_check;
	}

	public void setM_is_check(boolean m_is_check) {
		this.m_is_check = m_is_check;
	}

}
