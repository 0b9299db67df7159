/*
 * Turns one plain text line into a block of type NONE whose value parts come from
 * M_MDAnalyzer.analyzeTextLine.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_MDAnalyzer;

public class M_CommonTextBuilder implements M_BlockBuilder {
    private String content;

    public M_CommonTextBuilder(String content) {
        this.content = content;
    }

    @Override
    public M_Block bulid() {
        M_Block block = new M_Block();
        block.setType(M_BlockType.NONE);
       // Unlike the code builder, the text passes through the inline analyzer instead of being
       // kept as one raw part.
       block.setValueParts(M_MDAnalyzer.analyzeTextLine(content));
        return block;
    }

    @Override
    public boolean isRightType() {
        // Returns true whatever the content holds.
        return true;
    }

}
