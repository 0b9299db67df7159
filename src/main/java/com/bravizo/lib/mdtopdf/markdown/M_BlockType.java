package com.bravizo.lib.mdtopdf.markdown;

/**
 * Kinds of markdown blocks, and the inline styles a value part can carry (BOLD_WORD, ITALIC_WORD,
 * CODE_WORD; HEADLINE for a title inside a list item).
 */
public enum M_BlockType {
    NONE, HEADLINE, CODE, QUOTE, ORDERED_LIST, UNORDERED_LIST, BOLD_WORD, ITALIC_WORD, CODE_WORD
}
