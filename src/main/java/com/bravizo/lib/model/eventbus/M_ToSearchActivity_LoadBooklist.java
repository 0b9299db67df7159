/*
 * Event pairing a public M_Booklist reference with an int position, both set by the constructor.
 */
package com.bravizo.lib.model.eventbus;

import com.bravizo.lib.model.db.M_Booklist;

public class M_ToSearchActivity_LoadBooklist {
	public M_Booklist m_booklist;
	public int m_position;

	public M_ToSearchActivity_LoadBooklist(M_Booklist booklist, int position) {
		this.m_booklist = booklist;
		this.m_position = position;
	}
}
