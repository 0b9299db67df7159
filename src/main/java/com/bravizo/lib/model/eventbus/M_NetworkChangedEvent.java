/*
 * Event carrying one int state, fixed by the constructor because there is no setter.
 */
package com.bravizo.lib.model.eventbus;

public class M_NetworkChangedEvent {
	private int m_state;

	public int getM_state() {
		return m_state;
	}

	public M_NetworkChangedEvent(int state) {
		m_state = state;
	}
}
