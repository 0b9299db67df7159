/*
 * A laid-out text line: content, position range, and paragraph and chapter start flags.
 */
package com.bravizo.lib.model;

public class M_TxtLine {
	public String m_content;
	public int m_start_position;
	public int m_end_position;
	public boolean m_isParagraphStart;
	public boolean m_isChapterStart;

	public M_TxtLine() {
	}

	public M_TxtLine(int start, int end) {
		m_start_position = start;
		m_end_position = end;
	}

	/**
	 * Resets the line for reuse, setting m_isChapterStart to true while every other field goes
	 * back to its default.
	 */
	public void clean() {
		m_content = null;
		m_isParagraphStart = false;
		m_isChapterStart = true;
		m_start_position = 0;
		m_end_position = 0;
	}
}
