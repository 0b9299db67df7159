/*
 * Wraps a code section's raw text, unparsed, into a single block of type CODE.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_ValuePart;

public class M_CodeBuilder implements M_BlockBuilder {
    private String content;

    public M_CodeBuilder(String content) {
        this.content = content;
    }

    @Override
    public M_Block bulid() {
        M_Block block = new M_Block();
        block.setType(M_BlockType.CODE);
        // The text goes in as one value part with no inline analysis, so any Markdown markers
        // inside it stay literal.
        block.setValueParts(new M_ValuePart(content));
        return block;
    }

    @Override
    public boolean isRightType() {
        // Always false; the content is never inspected.
        return false;
    }
}
