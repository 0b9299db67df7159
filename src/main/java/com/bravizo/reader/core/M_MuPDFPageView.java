/*
 * Adds the core-backed pieces to the base page view. Draw and update tasks use a core Cookie that
 * doCancel aborts and doCleanup destroys, and links and text come from the core for the current
 * page number. Annotation edits (markup from the selected text, deleting the selected annotation,
 * saving ink) run on background tasks that capture the page number at call time. They then reload
 * the annotation list and run the change reporter, or update this page when none is set. Taps are
 * turned into page units with docScale before they are tested against annotations and links.
 */
package com.bravizo.reader.core;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bravizo.lib.activity.M_BaseActivity;

import java.util.ArrayList;

/**
 * A document page of the reader. It renders through the core, reads the page text, links and
 * annotations from it, and turns the selection or a finished stroke into annotations on the page.
 */
public class M_MuPDFPageView extends M_PageView implements M_MuPDFView {
    private final M_FilePicker.FilePickerSupport mFilePickerSupport;
    private final Doc88Core mCore;
    /**
     * Annotations of the shown page in page units, filled later by loadAnnotations; null until
     * then, so a tap before loading hits nothing.
     */
    private Annotation[] mAnnotations;
    /**
     * Index into mAnnotations of the tapped annotation, or -1 for none; deleteSelectedAnnotation
     * passes it to the core as the annotation's index.
     */
    private int mSelectedAnnotationIndex = -1;
    private Runnable mChangeReporter;
    /** Set by the adapter once the page has been given its content, cleared when the view is reused. */
    public boolean isShow;

    public M_MuPDFPageView(Context c, M_FilePicker.FilePickerSupport filePickerSupport, Doc88Core core,
                           Point parentSize, Bitmap sharedHqBm) {
        super(c, parentSize, sharedHqBm);
        mFilePickerSupport = filePickerSupport;
        mCore = core;
    }

    @Override
    public void setPage(int page, PointF size) {
        // Cleared before the base call so the old page's annotations can't be hit while the new
        // ones load.
        mAnnotations = null;
        mSelectedAnnotationIndex = -1;
        super.setPage(page, size);
        loadAnnotations();
    }

    /** Pages are zoomed by the reader view itself. */
    @Override
    public void setScale(float scale) {
    }

    private float docScale() {
        // View pixels per page unit: the source scale times how far the view is stretched from its
        // base size. E.g. mSourceScale 2, width 1200 and mSize.x 800 give 3, so a tap 300px right
        // of the view's left edge is at x 100 in page units.
        return mSourceScale * (float) getWidth() / (float) mSize.x;
    }

    @Override
    public Hit passClickEvent(float x, float y) {
        float scale = docScale();
        // The tap is made relative to this view's left and top within its parent, then divided by
        // the scale.
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;
        if (mAnnotations != null) {
            for (int i = 0; i < mAnnotations.length; i++) {
                // The first annotation containing the point wins, in the order the core returned
                // them.
                if (mAnnotations[i].contains(docRelX, docRelY)) {
                    mSelectedAnnotationIndex = i;
                    setItemSelectBox(mAnnotations[i]);
                    return Hit.Annotation;
                }
            }
        }
        // A tap outside every annotation clears any selection.
        mSelectedAnnotationIndex = -1;
        setItemSelectBox(null);
        return Hit.Nothing;
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        // Links are fetched from the core on first use and reused after that.
        if (mLinks == null)
            mLinks = getLinkInfo();
        float scale = docScale();
        float docRelX = (x - getLeft()) / scale;
        float docRelY = (y - getTop()) / scale;
        for (LinkInfo l : mLinks) {
            if (l.rect.contains(docRelX, docRelY))
                return l;
        }
        return null;
    }

    /** The selected text, one line per text line. */
    private String selectedText() {
        final StringBuilder text = new StringBuilder();
        processSelectedText(new TextProcessor() {
            StringBuilder line;

            @Override
            public void onStartLine() {
                line = new StringBuilder();
            }

            @Override
            public void onWord(M_TextWord word) {
                line.append(word.w);
            }

            @Override
            public void onEndLine(boolean first, boolean last) {
                // A newline goes only between lines, never before the first, and each line is
                // trimmed.
                if (text.length() > 0)
                    text.append('\n');
                text.append(line.toString().trim());
            }
        });
        return text.toString();
    }

    @Override
    public boolean copySelection() {
        String text = selectedText();
        if (text.length() == 0)
            return false;
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        deselectText();
        return true;
    }

    /** Shares the selected text, followed by the document title and the app's share text. */
    @Override
    public boolean shareSelection(String title, String file, String content, M_BaseActivity activity) {
        String text = selectedText();
        if (text.length() == 0)
            return false;
        StringBuilder body = new StringBuilder(text);
        // The title is added in quotation marks on its own line, and the file string on another;
        // each is added only when non-empty.
        if (title != null && title.length() > 0)
            body.append("\n——《").append(title).append("》");
        if (file != null && file.length() > 0)
            body.append('\n').append(file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(intent, title));
        deselectText();
        return true;
    }

    @Override
    public boolean markupSelection(final Annotation.Type type) {
        final ArrayList<PointF> quadPoints = new ArrayList<PointF>();
        processSelectedText(new TextProcessor() {
            RectF rect;

            @Override
            public void onStartLine() {
                rect = new RectF();
            }

            @Override
            public void onWord(M_TextWord word) {
                // The union of a line's word boxes gives one rectangle per text line.
                rect.union(word);
            }

            @Override
            public void onEndLine(boolean first, boolean last) {
                if (!rect.isEmpty()) {
                    // Four points per line in page units: bottom-left, bottom-right, top-right,
                    // top-left. A line with no word area adds none.
                    quadPoints.add(new PointF(rect.left, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.bottom));
                    quadPoints.add(new PointF(rect.right, rect.top));
                    quadPoints.add(new PointF(rect.left, rect.top));
                }
            }
        });
        // Nothing is marked up when the selection covers no words.
        if (quadPoints.size() == 0)
            return false;
        addMarkup(quadPoints.toArray(new PointF[quadPoints.size()]), type);
        deselectText();
        return true;
    }

    @Override
    protected void addMarkup(final PointF[] quadPoints, final Annotation.Type type) {
        // The page number is captured now, so the annotation goes to this page even if the view is
        // reused for another page before the task runs.
        final int page = mPageNumber;
        new M_AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mCore.addMarkupAnnotation(page, quadPoints, type);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onAnnotationsChanged();
            }
        }.execute();
    }

    @Override
    public void deleteSelectedAnnotation() {
        if (mSelectedAnnotationIndex == -1)
            return;
        final int page = mPageNumber;
        // The index is captured before deselectAnnotation below resets it to -1.
        final int index = mSelectedAnnotationIndex;
        new M_AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mCore.deleteAnnotation(page, index);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onAnnotationsChanged();
            }
        }.execute();
        deselectAnnotation();
    }

    @Override
    public void deselectAnnotation() {
        mSelectedAnnotationIndex = -1;
        setItemSelectBox(null);
    }

    /** The strokes drawn so far become an ink annotation. */
    @Override
    public boolean saveDraw() {
        final PointF[][] path = getDraw();
        // Without strokes there is nothing to save.
        if (path == null)
            return false;
        final int page = mPageNumber;
        new M_AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mCore.addInkAnnotation(page, path);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onAnnotationsChanged();
            }
        }.execute();
        // The strokes are cleared at once; the ink annotation appears after the background task
        // reloads the annotations.
        cancelDraw();
        return true;
    }

    @Override
    public PointF[][] getPointDraw() {
        return getDraw();
    }

    @Override
    public void setPaintStrockWidth(float strockWidth) {
        // Writes the base view's INK_THICKNESS, which the stroke drawing uses.
        INK_THICKNESS = strockWidth;
    }

    @Override
    public void setChangeReporter(Runnable reporter) {
        mChangeReporter = reporter;
    }

    /** The page changed in the core: reload its annotations and redraw (all pages via the reporter). */
    private void onAnnotationsChanged() {
        loadAnnotations();
        // With a reporter every page can be refreshed; without one only this page redraws.
        if (mChangeReporter != null)
            mChangeReporter.run();
        else
            update();
    }

    private void loadAnnotations() {
        final int page = mPageNumber;
        new M_AsyncTask<Void, Void, Annotation[]>() {
            @Override
            protected Annotation[] doInBackground(Void... params) {
                return mCore.getAnnoations(page);
            }

            @Override
            protected void onPostExecute(Annotation[] result) {
                // A result for a page the view no longer shows is dropped.
                if (page == mPageNumber)
                    mAnnotations = result;
            }
        }.execute();
    }

    @Override
    protected M_CancellableTaskDefinition<Void, Void> getDrawPageTask(final Bitmap bm, final int sizeX, final int sizeY,
                                                                      final int patchX, final int patchY,
                                                                      final int patchWidth, final int patchHeight) {
        final int page = mPageNumber;
        return new M_CancellableTaskDefinition<Void, Void>() {
            // Each render task owns its own cookie: doCancel aborts the render in progress through
            // it, and doCleanup frees it.
            private final Doc88Core.Cookie cookie = mCore.new Cookie();

            @Override
            public Void doInBackground(Void... params) {
                mCore.drawPage(bm, page, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight, cookie);
                return null;
            }

            @Override
            public void doCancel() {
                cookie.abort();
            }

            @Override
            public void doCleanup() {
                cookie.destroy();
            }
        };
    }

    @Override
    protected M_CancellableTaskDefinition<Void, Void> getUpdatePageTask(final Bitmap bm, final int sizeX, final int sizeY,
                                                                        final int patchX, final int patchY,
                                                                        final int patchWidth, final int patchHeight) {
        final int page = mPageNumber;
        return new M_CancellableTaskDefinition<Void, Void>() {
            private final Doc88Core.Cookie cookie = mCore.new Cookie();

            @Override
            public Void doInBackground(Void... params) {
                // Same cookie lifecycle as the draw task, with the core's updatePage in place of
                // drawPage.
                mCore.updatePage(bm, page, sizeX, sizeY, patchX, patchY, patchWidth, patchHeight, cookie);
                return null;
            }

            @Override
            public void doCancel() {
                cookie.abort();
            }

            @Override
            public void doCleanup() {
                cookie.destroy();
            }
        };
    }

    @Override
    protected LinkInfo[] getLinkInfo() {
        // Reads the links of the page number current at call time.
        return mCore.getPageLinks(mPageNumber);
    }

    @Override
    protected M_TextWord[][] getText() {
        return mCore.textLines(mPageNumber);
    }
}
