package com.bravizo.reader.core;

import android.graphics.RectF;

/**
 * A link area on a page in page units. Each kind hands itself to the matching visitor method.
 */
public abstract class LinkInfo {
    public final RectF rect;

    public LinkInfo(float l, float t, float r, float b) {
        rect = new RectF(l, t, r, b);
    }

    public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
