/*
 * Event carrying one select-all flag that starts true and can be changed through its setter.
 */
package com.bravizo.lib.model.eventbus;

public class M_PersonalMyDocActivityToPersonalMyDocSharePagerF_SelectAll {
	private boolean m_is_selectAll=true;

	public boolean isM_is_selectAll() {
		return m_is_selectAll;
	}

	public void setM_is_selectAll(boolean m_is_selectAll) {
		this.m_is_selectAll = m_is_selectAll;
	}

}
