/*
 * One method per link kind; a link's acceptVisitor calls the one matching its class.
 */
package com.bravizo.reader.core;

public abstract class LinkInfoVisitor {
    public abstract void visitInternal(LinkInfoInternal li);

    public abstract void visitExternal(LinkInfoExternal li);

    public abstract void visitRemote(LinkInfoRemote li);
}
