package com.bravizo.reader.core;

import android.graphics.RectF;

/**
 * An annotation on a page: its bounds in page units and its kind.
 */
public class Annotation extends RectF {
    public enum Type {
        HIGHLIGHT, UNDERLINE, STRIKEOUT, INK
    }

    public final Type type;

    public Annotation(float x0, float y0, float x1, float y1, Type _type) {
        super(x0, y0, x1, y1);
        type = _type;
    }
}
