/*
 * Declares what the reader view needs from each page child. setPage and blank choose the page, and
 * setScale zooms it. The selection, annotation, search-box and link methods act on taps and
 * selections, while update, updateHq, removeHq and the release methods manage what is rendered. A
 * stroke runs from startDraw through continueDraw to saveDraw or cancelDraw, using the paint
 * settings set beforehand.
 */
package com.bravizo.reader.core;

import android.graphics.PointF;
import android.graphics.RectF;

import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.model.PaintSettingsBean;

/**
 * What M_MuPDFReaderView and the reader screen ask of every child of the reader view: a document
 * page, a reflowed page or the reader's own last page.
 */
public interface M_MuPDFView {
    /**
     * The size may be null; the reflowed view passes null from its own update.
     */
    void setPage(int page, PointF size);

    void setScale(float scale);

    int getPage();

    void blank(int page);

    Hit passClickEvent(float x, float y);

    LinkInfo hitLink(float x, float y);

    void selectText(float x0, float y0, float x1, float y1);

    void deselectText();

    boolean copySelection();

    boolean markupSelection(Annotation.Type type);

    boolean shareSelection(String title, String file, String content, M_BaseActivity activity);

    void deleteSelectedAnnotation();

    void deselectAnnotation();

    void setSearchBoxes(RectF[] searchBoxes);

    void setLinkHighlighting(boolean f);

    void setChangeReporter(Runnable reporter);

    void update();

    void updateHq(boolean update);

    void removeHq();

    void releaseResources();

    void releaseBitmaps();

    void startDraw(float x, float y);

    void continueDraw(float x, float y);

    void cancelDraw();

    boolean saveDraw();

    PointF[][] getPointDraw();

    void setPaintStrockWidth(float strockWidth);

    void setPaintStrockType(String strockType);

    void setPaintStrockBean(PaintSettingsBean paintStrockBean);
}
