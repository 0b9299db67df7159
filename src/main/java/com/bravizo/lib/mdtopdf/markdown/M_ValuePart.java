package com.bravizo.lib.mdtopdf.markdown;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of text with the inline styles that apply to it (none for plain text) and, for a title
 * inside a list item, its level.
 */
public class M_ValuePart {
    private final String value;
    private final List<M_BlockType> types = new ArrayList<M_BlockType>();
    private int level;

    public M_ValuePart(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public List<M_BlockType> getTypes() {
        return types;
    }

    public void addType(M_BlockType type) {
        if (!types.contains(type))
            types.add(type);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
