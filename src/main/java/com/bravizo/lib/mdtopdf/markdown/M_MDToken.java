/*
 * Marker prefixes that M_MDAnalyzer tests with startsWith on trimmed lines.
 */
package com.bravizo.lib.mdtopdf.markdown;

/**
 * Markdown markers.
 */
public class M_MDToken {
    public static final String HEADLINE = "#";
    public static final String QUOTE = ">";
    public static final String CODE_BLOCK = "```";
}
