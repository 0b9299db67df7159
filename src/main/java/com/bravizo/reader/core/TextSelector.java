package com.bravizo.reader.core;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the words of the text lines that a selection box covers. On the first line only words right
 * of the box start count, on the last line only words left of its end; lines in between count
 * whole. onEndLine gets (first selected line, last selected line).
 */
public class TextSelector {
    private final M_TextWord[][] mText;
    private final RectF mSelectBox;

    public TextSelector(M_TextWord[][] text, RectF selectBox) {
        mText = text;
        mSelectBox = selectBox;
    }

    public void select(TextProcessor tp) {
        if (mText == null || mSelectBox == null)
            return;
        List<M_TextWord[]> lines = new ArrayList<M_TextWord[]>();
        for (M_TextWord[] line : mText) {
            if (line.length > 0 && line[0].bottom > mSelectBox.top && line[0].top < mSelectBox.bottom)
                lines.add(line);
        }
        for (int i = 0; i < lines.size(); i++) {
            M_TextWord[] line = lines.get(i);
            boolean firstLine = line[0].top < mSelectBox.top;
            boolean lastLine = line[0].bottom > mSelectBox.bottom;
            float start = Float.NEGATIVE_INFINITY;
            float end = Float.POSITIVE_INFINITY;
            if (firstLine && lastLine) {
                start = Math.min(mSelectBox.left, mSelectBox.right);
                end = Math.max(mSelectBox.left, mSelectBox.right);
            } else if (firstLine) {
                start = mSelectBox.left;
            } else if (lastLine) {
                end = mSelectBox.right;
            }
            tp.onStartLine();
            for (M_TextWord word : line) {
                if (word.right > start && word.left < end)
                    tp.onWord(word);
            }
            tp.onEndLine(i == 0, i == lines.size() - 1);
        }
    }
}
