package com.bravizo.lib.mdtopdf.markdown;

import java.util.Arrays;
import java.util.List;

/**
 * One markdown block: a paragraph, title (with its level), code, quote or list. Text blocks hold
 * value parts; quotes and lists hold one child block per line or item.
 */
public class M_Block {
    private M_BlockType type = M_BlockType.NONE;
    private List<M_ValuePart> valueParts;
    private int level;
    private List<M_Block> listData;

    public M_BlockType getType() {
        return type;
    }

    public void setType(M_BlockType type) {
        this.type = type;
    }

    public List<M_ValuePart> getValueParts() {
        return valueParts;
    }

    public void setValueParts(List<M_ValuePart> valueParts) {
        this.valueParts = valueParts;
    }

    public void setValueParts(M_ValuePart... valueParts) {
        this.valueParts = Arrays.asList(valueParts);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<M_Block> getListData() {
        return listData;
    }

    public void setListData(List<M_Block> listData) {
        this.listData = listData;
    }
}
