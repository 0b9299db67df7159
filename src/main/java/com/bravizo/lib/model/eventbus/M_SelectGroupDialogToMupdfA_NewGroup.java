/*
 * Event carrying a list of M_Lib; the constructor stores the given list reference, which replaces
 * the empty default list.
 */
package com.bravizo.lib.model.eventbus;

import com.bravizo.lib.model.db.M_Lib;

import java.util.ArrayList;
import java.util.List;

public class M_SelectGroupDialogToMupdfA_NewGroup {
	public List<M_Lib> m_groups = new ArrayList<M_Lib>();

	public M_SelectGroupDialogToMupdfA_NewGroup(List<M_Lib> groups) {
		this.m_groups = groups;
	}
}
