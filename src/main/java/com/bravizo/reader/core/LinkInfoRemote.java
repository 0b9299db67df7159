/*
 * Carries only the link rectangle, with no target, and dispatches itself to visitRemote.
 */
package com.bravizo.reader.core;

/**
 * A link into another document.
 */
public class LinkInfoRemote extends LinkInfo {

    public LinkInfoRemote(float l, float t, float r, float b) {
        super(l, t, r, b);
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitRemote(this);
    }
}
