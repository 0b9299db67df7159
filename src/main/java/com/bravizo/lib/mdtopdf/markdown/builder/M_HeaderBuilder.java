package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_MDAnalyzer;
import com.bravizo.lib.mdtopdf.markdown.M_MDToken;
import com.bravizo.lib.mdtopdf.markdown.M_ValuePart;

import java.util.List;

/**
 * 标题
 */
public class M_HeaderBuilder implements M_BlockBuilder {
    private String content;

    public M_HeaderBuilder(String content) {
        this.content = content;
    }

    @Override
    public M_Block bulid() {
        // This reassigns content, so isRightType called after bulid sees the stripped text.
        content= content.trim();
        // Level counts from 0 like the underlined titles: one less than the number of leading
        // HEADLINE markers, so "# a" gives 0 and "### a" gives 2. With no marker the text stays
        // whole and the level is -1.
        int index = 0;
        int level = 0;
        while (content.startsWith(M_MDToken.HEADLINE, index)) {
            index += M_MDToken.HEADLINE.length();
            level++;
        }
        content = content.substring(index).trim();
        return bulid(level - 1);
    }

    /**
     * The level is stored exactly as passed. Nothing is stripped here, so content must already be
     * the title text.
     */
    public M_Block bulid(int level) {
        M_Block block = new M_Block();
        List<M_ValuePart> list = M_MDAnalyzer.analyzeTextLine(content);
        block.setType(M_BlockType.HEADLINE);
        block.setValueParts(list);
        block.setLevel(level);
        return block;
    }

    @Override
    public boolean isRightType() {
        // Only the start of the untrimmed content is checked, so leading spaces make this false.
        return content.startsWith(M_MDToken.HEADLINE);
    }

    /**
     * 根据下一行判断是否是正确的标题行,1，2级
     */
    public static int isRightType(String c) {
        // Checks the line under a title. All '-' (spaces allowed) gives 2, all '=' gives 1,
        // anything else or a mix gives 0.
        if (!c.startsWith("-") && !c.startsWith("=")) {
            return 0;
        } else if (c.replaceAll("-", "").trim().length() == 0) {
            return 2;
        } else if (c.replaceAll("=", "").trim().length() == 0) {
            return 1;
        } else {
            return 0;
        }
    }

}
