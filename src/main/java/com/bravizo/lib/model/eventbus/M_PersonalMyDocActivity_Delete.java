/*
 * Event carrying one delete flag, true by default, with a setter.
 */
package com.bravizo.lib.model.eventbus;

public class M_PersonalMyDocActivity_Delete {
	private boolean m_is_delete=true;

	public boolean isM_is_delete() {
		return m_is_delete;
	}

	public void setM_is_delete(boolean m_is_delete) {
		this.m_is_delete = m_is_delete;
	}

}
