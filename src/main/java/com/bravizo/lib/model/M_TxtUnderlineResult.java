/*
 * An underline on text: its id, content, position range and covered rectangles.
 */
package com.bravizo.lib.model;

import android.graphics.RectF;

public class M_TxtUnderlineResult {
	public String m_content;
	public int m_underline_id;
	public int m_start_position;
	public int m_end_position;
	public RectF[] m_underlineAreas;
}
