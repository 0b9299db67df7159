package com.bravizo.reader.core;

import android.graphics.RectF;

/**
 * One word of page text with its bounds in page units. w holds the word as read aloud, with the
 * space that follows it.
 */
public class M_TextWord extends RectF {
    public String w;

    public M_TextWord(String word, float l, float t, float r, float b) {
        super(l, t, r, b);
        w = word;
    }
}
