/*
 * Ordered-list builder: each item's text starts after the line's first space, so "12. x" yields
 * "x" and a line with no space is dropped.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_BlockType;

public class M_OrderedListBuilder extends M_ListBuilder {

    public M_OrderedListBuilder(String content) {
        super(content, M_BlockType.ORDERED_LIST);
    }

    @Override
    public int computeCharIndex(String line) {
        return line.indexOf(" ");
    }
}
