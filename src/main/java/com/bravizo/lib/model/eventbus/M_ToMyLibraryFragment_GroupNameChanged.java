/*
 * Event pairing an M_Lib with an int position, both set by the constructor and replaceable through
 * setters. The M_Lib is held by reference, so later changes to that object show through the event.
 */
package com.bravizo.lib.model.eventbus;

import com.bravizo.lib.model.db.M_Lib;

public class M_ToMyLibraryFragment_GroupNameChanged {
	private M_Lib m_lib;
	private int m_position;

	public M_ToMyLibraryFragment_GroupNameChanged(M_Lib m_lib, int m_position) {
		this.m_lib = m_lib;
		this.m_position = m_position;
	}

	public M_Lib getM_lib() {
		return m_lib;
	}

	public void setM_lib(M_Lib m_lib) {
		this.m_lib = m_lib;
	}

	public int getM_position() {
		return m_position;
	}

	public void setM_position(int m_position) {
		this.m_position = m_position;
	}

}
