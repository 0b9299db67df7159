package com.bravizo.lib.diyview.categoryrv;

/**
 * Links the category screen's two lists: called when the group at the top of the right list
 * changes (left == false), so the left list checks that group.
 */
public interface M_LinkageListener {
	void m_linkage(int leftCurrent, int leftLast, boolean left);
}
