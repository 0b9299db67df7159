/*
 * Holds the state of a text-to-speech pass: the spoken content, its span, per-paragraph end
 * positions and the areas it covers.
 */
package com.bravizo.lib.model;

import android.graphics.RectF;

import java.util.List;

public class M_TxtTTS {
	/**
	 * TTS的内容
	 */
	public String m_content;

	/**
	 * 每段的结束位置
	 */
	public List<Integer> m_paragraphEndPosition;

	/**
	 * TTS当前的覆盖区域
	 */
	public RectF[] m_ttsAreas;

	/**
	 * TTS的起始位置
	 */
	public int m_ttsStartPosition;

	/**
	 * TTS的结束位置
	 */
	public int m_ttsEndPosition;

}
