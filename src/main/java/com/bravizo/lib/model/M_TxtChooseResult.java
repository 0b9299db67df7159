/*
 * Holds a text selection: its content, start and end positions, and highlighted rectangles.
 */
package com.bravizo.lib.model;

import android.graphics.RectF;

public class M_TxtChooseResult {
	public String m_content;
	public int m_start_position;
	public int m_end_position;
	public RectF[] m_chooseAreas;
}
