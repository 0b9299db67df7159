/*
 * Event carrying a message string and an int result, both fixed by the constructor and readable
 * only through getters.
 */
package com.bravizo.lib.model.eventbus;

public class M_SeachDocResultListViewAdapterToSearchActivity_Collection {
	private String m_message;
	private int m_result;

	public String getM_message() {
		return m_message;
	}

	public int getM_result() {
		return m_result;
	}

	public M_SeachDocResultListViewAdapterToSearchActivity_Collection(String message, int result) {
		this.m_message = message;
		this.m_result = result;
	}
}
