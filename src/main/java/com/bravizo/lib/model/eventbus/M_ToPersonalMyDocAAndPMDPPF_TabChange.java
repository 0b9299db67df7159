/*
 * Event carrying one onPause flag, true by default and changeable through its setter.
 */
package com.bravizo.lib.model.eventbus;

public class M_ToPersonalMyDocAAndPMDPPF_TabChange {
	private boolean m_is_onPause = true;

	public boolean isM_is_onPause() {
		return m_is_onPause;
	}

	public void setM_is_onPause(boolean m_is_onPause) {
		this.m_is_onPause = m_is_onPause;
	}

}
