/*
 * Owns a document's heading list and page list and renders both inside one p_struct element: all h
 * entries first, then all p entries, each list in its own order.
 */
package com.bravizo.lib.model.docSrc;

import java.util.ArrayList;
import java.util.List;

public class M_P_struct {
	List<M_H> m_hs = new ArrayList<M_H>();
	List<M_PP> m_ps = new ArrayList<M_PP>();

	public List<M_H> getHs() {
		return m_hs;
	}

	public void setHs(List<M_H> m_hs) {
		this.m_hs = m_hs;
	}

	public List<M_PP> getPs() {
		return m_ps;
	}

	public void setPs(List<M_PP> m_ps) {
		this.m_ps = m_ps;
	}

	public String toString() {
		String hs = "";
		String ps = "";
		for (M_H temp : m_hs) {
			hs += temp.toString();
		}
		for (M_PP temp : m_ps) {
			ps += temp.toString();
		}
		return "	<p_struct>\n" + hs + ps + "	</p_struct>\n";
	}
}
