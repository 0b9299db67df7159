/*
 * Shared base for line-based blocks (ordered list, unordered list, quote). bulid splits the
 * content into lines, strips each line's marker at the position the subclass's computeCharIndex
 * reports, and turns what remains into one child block per item. Children carry the same block
 * type as the parent and are gathered into its list data. A leading run of HEADLINE markers inside
 * an item is removed and recorded as a HEADLINE type and level on every value part of that item.
 */
package com.bravizo.lib.mdtopdf.markdown.builder;

import com.bravizo.lib.mdtopdf.markdown.M_Block;
import com.bravizo.lib.mdtopdf.markdown.M_BlockType;
import com.bravizo.lib.mdtopdf.markdown.M_MDAnalyzer;
import com.bravizo.lib.mdtopdf.markdown.M_MDToken;
import com.bravizo.lib.mdtopdf.markdown.M_ValuePart;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public abstract class M_ListBuilder implements M_BlockBuilder {
    /**
     * Raw multi-line text of the whole block, read line by line in bulid.
     */
    private String content;

    /**
     * Type stamped on both the parent block and each child block.
     */
    private M_BlockType blockType;

    public M_ListBuilder(String content, M_BlockType blockType) {
        this.content = content;
        this.blockType = blockType;
    }

    @Override
    public M_Block bulid() {
        M_Block block = new M_Block();
        // BufferedReader over a StringReader splits the content on \n, \r or \r\n.
        BufferedReader bufferedReader = new BufferedReader(new StringReader(content));
        try {
            String line = bufferedReader.readLine();
            List<M_Block> childrens = new ArrayList<M_Block>();
            while (line != null) {
                // Trimming first keeps leading indentation from counting toward the marker index.
                line = line.trim();
                int index = computeCharIndex(line);
                // A line where computeCharIndex finds no marker (-1) is dropped, not joined to the
                // previous item.
                if (index < 0) {
                    line = bufferedReader.readLine();
                    continue;
                }
                // Skip one character past the index; e.g. for "1. item" the space is at 2, so the
                // text starts at 3 and gives "item".
                index += 1;
                line = line.substring(index).trim();
                // A marker with nothing after it yields no child block.
                if (line.equals("")) {
                    line = bufferedReader.readLine();
                    continue;
                }
                int t=0;
                if( line.startsWith(M_MDToken.HEADLINE)){
                    // t is the position of the last HEADLINE marker in the leading run of markers.
                    while (line.startsWith(M_MDToken.HEADLINE, t + 1)) {
                        t++;
                    }
                }
                // Only a run of two or more markers counts as a heading: two one-character markers
                // give t = 1, text from index 2 on is kept and the parts get level 1, the same
                // count-minus-one level M_HeaderBuilder uses; a single marker leaves t at 0 and
                // the line stays whole, marker included.
                if(t>0)
                {
                    line = line.substring(t+1).trim();
                }
                List<M_ValuePart> list = M_MDAnalyzer.analyzeTextLine(line);
                if(t>0)
                {
                    for(M_ValuePart part:list)
                    {
                        // The HEADLINE type and level go on each value part of the item, not on
                        // the child block itself.
                        part.addType(M_BlockType.HEADLINE);
                        part.setLevel(t);
                    }
                }
                M_Block childBlock = new M_Block();
                childBlock.setType(blockType);
                childBlock.setValueParts(list);
                childrens.add(childBlock);
                line = bufferedReader.readLine();
            }
            // Type and children are set only after the loop, so if reading fails midway the
            // returned block has neither.
            block.setType(blockType);
            block.setListData(childrens);

        } catch (IOException e) {
            // The error is printed and swallowed; bulid still returns the block.
            e.printStackTrace();
        } finally {
            try {
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return block;
    }

    /**
     * Returns the index of the line's marker, the text starts one character after it; -1 means the
     * line has no marker and is skipped.
     */
    public abstract int computeCharIndex(String line);

    @Override
    public boolean isRightType() {
        // Always false for these builders.
        return false;
    }

}
