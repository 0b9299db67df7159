/*
 * Quote builder: each line's text starts one character past where the first QUOTE token begins,
 * and lines without that token are dropped.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_MDToken;

public class M_QuoteBuilder extends M_ListBuilder {

    public M_QuoteBuilder(String content) {
        super(content, M_BlockType.QUOTE);
    }

    @Override
    public int computeCharIndex(String line) {
        return line.indexOf(M_MDToken.QUOTE);
    }

}
