/*
 * Event with one public book id string, assigned directly by whoever creates it.
 */
package com.bravizo.lib.model.eventbus;

public class M_SelectBooklistDialogToMupdfActivity {
	public String m_book_id;
}
