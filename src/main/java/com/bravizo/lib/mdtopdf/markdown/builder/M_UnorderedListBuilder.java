/*
 * Unordered-list builder: like the ordered one, it drops everything up to and including each
 * line's first space.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_BlockType;

public class M_UnorderedListBuilder extends M_ListBuilder {

    public M_UnorderedListBuilder(String content) {
        super(content, M_BlockType.UNORDERED_LIST);
    }

    @Override
    public int computeCharIndex(String line) {
        return line.indexOf(" ");
    }

}
