/*
 * Turns markdown into a list of M_Block values built by the builder classes, and turns one line of
 * text into styled M_ValuePart runs. analyze reads every line first, then walks them with one
 * index, choosing a block kind from the trimmed current line and, for underlined titles and
 * paragraph ends, from the next line. Each branch consumes its own lines and advances the index
 * past them. analyzeTextLine is static and stateless.
 */
package com.bravizo.lib.mdtopdf.markdown;

import com.bravizo.lib.mdtopdf.markdown.builder.M_CodeBuilder;
import com.bravizo.lib.mdtopdf.markdown.builder.M_CommonTextBuilder;
import com.bravizo.lib.mdtopdf.markdown.builder.M_HeaderBuilder;
import com.bravizo.lib.mdtopdf.markdown.builder.M_OrderedListBuilder;
import com.bravizo.lib.mdtopdf.markdown.builder.M_QuoteBuilder;
import com.bravizo.lib.mdtopdf.markdown.builder.M_UnorderedListBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits markdown text into blocks (fenced code, "#" titles, titles underlined with = or -,
 * quotes, ordered and unordered lists, paragraphs) and a line of text into styled parts
 * (`code`, ***bold italic***, **bold**, __bold__, *italic*, _italic_; links and images keep their
 * text).
 */
public class M_MDAnalyzer {
    /**
     * Matches digits followed by "." or ")" and whitespace, such as "1. a" or "2) b"; "1.a" is not
     * a list item.
     */
    private static final Pattern ORDERED = Pattern.compile("^\\d+[.)]\\s+.*");
    private static final Pattern UNORDERED = Pattern.compile("^[-*+]\\s+.*");
    /**
     * Matches three or more of -, * or _ with optional spaces, such as "---" or "* * *". It is
     * tested before the list patterns, so "- - -" is skipped as a rule instead of becoming a list
     * item.
     */
    private static final Pattern RULE = Pattern.compile("^([-*_]\\s*){3,}$");
    /**
     * Alternatives are tried left to right at each position, so *** is tried before ** and **
     * before *. "***x***" becomes one bold italic part, not italic around "**x". The lookarounds
     * stop underscores inside words, as in snake_case, from starting italic or bold.
     */
    private static final Pattern INLINE = Pattern.compile(
            "`([^`]+)`|\\*\\*\\*(.+?)\\*\\*\\*|\\*\\*(.+?)\\*\\*|(?<!\\w)__(.+?)__(?!\\w)|\\*(.+?)\\*|(?<!\\w)_(.+?)_(?!\\w)|!?\\[([^\\]]*)\\]\\([^)]*\\)");

    public static List<M_Block> analyze(BufferedReader reader) {
        // All lines are buffered so the loop can look one line ahead for title underlines.
        List<String> lines = new ArrayList<String>();
        try {
            String line;
            while ((line = reader.readLine()) != null)
                lines.add(line);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read markdown text", e);
        }
        List<M_Block> blocks = new ArrayList<M_Block>();
        int i = 0;
        int n = lines.size();
        while (i < n) {
            String t = lines.get(i).trim();
            // Blank lines and rules produce no block.
            if (t.length() == 0 || RULE.matcher(t).matches()) {
                i++;
            } else if (t.startsWith(M_MDToken.CODE_BLOCK)) {
                StringBuilder code = new StringBuilder();
                i++;
                // Code lines are appended untrimmed, keeping indentation. The i++ after the loop
                // skips the closing fence; with no closing fence the code runs to the end of the
                // input.
                while (i < n && !lines.get(i).trim().startsWith(M_MDToken.CODE_BLOCK))
                    code.append(lines.get(i++)).append('\n');
                i++;
                blocks.add(new M_CodeBuilder(code.toString()).bulid());
            } else if (t.startsWith(M_MDToken.HEADLINE)) {
                blocks.add(new M_HeaderBuilder(t).bulid());
                i++;
            } else if (t.startsWith(M_MDToken.QUOTE)) {
                StringBuilder quote = new StringBuilder();
                // Consecutive quote lines are gathered trimmed, with their ">" markers still on
                // them, for M_QuoteBuilder.
                while (i < n && lines.get(i).trim().startsWith(M_MDToken.QUOTE))
                    quote.append(lines.get(i++).trim()).append('\n');
                blocks.add(new M_QuoteBuilder(quote.toString()).bulid());
            } else if (ORDERED.matcher(t).matches()) {
                StringBuilder items = new StringBuilder();
                // A list block ends at the first line that is not an item of the same kind.
                while (i < n && ORDERED.matcher(lines.get(i).trim()).matches())
                    items.append(lines.get(i++).trim()).append('\n');
                blocks.add(new M_OrderedListBuilder(items.toString()).bulid());
            } else if (UNORDERED.matcher(t).matches()) {
                StringBuilder items = new StringBuilder();
                while (i < n && UNORDERED.matcher(lines.get(i).trim()).matches())
                    items.append(lines.get(i++).trim()).append('\n');
                blocks.add(new M_UnorderedListBuilder(items.toString()).bulid());
            } else if (i + 1 < n && M_HeaderBuilder.isRightType(lines.get(i + 1).trim()) > 0) {
                // A line underlined with = is a first-level title, with - a second-level one.
                blocks.add(new M_HeaderBuilder(t).bulid(M_HeaderBuilder.isRightType(lines.get(i + 1).trim()) - 1));
                // Skips both the title line and its underline.
                i += 2;
            } else {
                StringBuilder para = new StringBuilder(t);
                i++;
                // A paragraph ends at a blank line or at a line that starts another block kind.
                while (i < n && isParagraphLine(lines.get(i).trim())) {
                    // For "Intro", "Title", "===", the loop stops before "Title", so the next pass
                    // makes it an underlined title instead of joining it to "Intro".
                    if (i + 1 < n && M_HeaderBuilder.isRightType(lines.get(i + 1).trim()) > 0)
                        break;
                    para.append('\n').append(lines.get(i++).trim());
                }
                blocks.add(new M_CommonTextBuilder(para.toString()).bulid());
            }
        }
        return blocks;
    }

    /**
     * True only for a non-empty line that no other branch of analyze would claim.
     */
    private static boolean isParagraphLine(String t) {
        return t.length() > 0 && !t.startsWith(M_MDToken.CODE_BLOCK) && !t.startsWith(M_MDToken.HEADLINE)
                && !t.startsWith(M_MDToken.QUOTE) && !ORDERED.matcher(t).matches()
                && !UNORDERED.matcher(t).matches() && !RULE.matcher(t).matches();
    }

    /**
     * For "see **this** now" the parts are "see ", "this" with BOLD_WORD, and " now". An empty
     * line gives an empty list. Styles inside a matched span are not parsed again.
     */
    public static List<M_ValuePart> analyzeTextLine(String line) {
        List<M_ValuePart> parts = new ArrayList<M_ValuePart>();
        Matcher m = INLINE.matcher(line);
        int last = 0;
        while (m.find()) {
            // Plain text between two matches becomes an unstyled part.
            if (m.start() > last)
                parts.add(new M_ValuePart(line.substring(last, m.start())));
            M_ValuePart part;
            if (m.group(1) != null) {
                part = new M_ValuePart(m.group(1));
                part.addType(M_BlockType.CODE_WORD);
            } else if (m.group(2) != null) {
                part = new M_ValuePart(m.group(2));
                part.addType(M_BlockType.BOLD_WORD);
                part.addType(M_BlockType.ITALIC_WORD);
            } else if (m.group(3) != null || m.group(4) != null) {
                part = new M_ValuePart(m.group(3) != null ? m.group(3) : m.group(4));
                part.addType(M_BlockType.BOLD_WORD);
            } else if (m.group(5) != null || m.group(6) != null) {
                part = new M_ValuePart(m.group(5) != null ? m.group(5) : m.group(6));
                part.addType(M_BlockType.ITALIC_WORD);
            } else {
                // Group 7 is a link or image: only the bracket text is kept, as a plain part, and
                // the URL is dropped.
                part = new M_ValuePart(m.group(7));
            }
            parts.add(part);
            last = m.end();
        }
        // Text after the last match becomes a final plain part.
        if (last < line.length())
            parts.add(new M_ValuePart(line.substring(last)));
        return parts;
    }
}
