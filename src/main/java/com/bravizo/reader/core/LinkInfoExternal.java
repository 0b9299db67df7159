/*
 * Carries a target address string beside the inherited link rectangle and dispatches itself to the
 * visitor's visitExternal.
 */
package com.bravizo.reader.core;

/**
 * A link to a web address.
 */
public class LinkInfoExternal extends LinkInfo {
    public final String url;

    public LinkInfoExternal(float l, float t, float r, float b, String u) {
        super(l, t, r, b);
        url = u;
    }

    @Override
    public void acceptVisitor(LinkInfoVisitor visitor) {
        visitor.visitExternal(this);
    }
}
