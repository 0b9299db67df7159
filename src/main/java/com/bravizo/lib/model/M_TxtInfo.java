/*
 * Bundles the page list and the index list of a text document.
 */
package com.bravizo.lib.model;

import com.bravizo.lib.model.db.M_TxtIndex;
import com.bravizo.lib.model.db.M_TxtPage;

import java.util.List;

public class M_TxtInfo {
	public List<M_TxtPage> m_txtPages;
	public List<M_TxtIndex> m_txtIndices;
}
