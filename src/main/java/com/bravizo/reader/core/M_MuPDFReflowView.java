/*
 * Renders one page as HTML text inside a WebView. setPage fetches the page's HTML from the core,
 * Base64-encodes it and loads it as data, and update reloads the same page the same way. Zooming
 * changes only the WebView's text zoom and the height reported when the parent measures without
 * limits, so the reader view's layout sizes the page from mParentSize times mScale. The selection,
 * link, search, high-quality patch and drawing methods do nothing, or return false or null.
 */
package com.bravizo.reader.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Base64;
import android.webkit.WebView;

import com.bravizo.lib.activity.M_BaseActivity;
import com.bravizo.lib.model.PaintSettingsBean;

/**
 * A page shown as reflowed text: the core's HTML of the page in a web view at the parent's width.
 * Zooming changes the text size; selection, annotation and drawing do not apply to it.
 */
public class M_MuPDFReflowView extends WebView implements M_MuPDFView {
    /**
     * Source of the page HTML; it is read on every setPage and update.
     */
    private final Doc88Core mCore;
    /**
     * Size reported when the parent measures with UNSPECIFIED, as the reader view does in its
     * first measuring pass.
     */
    private final Point mParentSize;
    private int mPage;
    /**
     * Kept so onMeasure can grow the unconstrained height with the zoom, since text zoom alone
     * does not change the measured size.
     */
    private float mScale = 1.0f;

    public M_MuPDFReflowView(Context c, Doc88Core core, Point parentSize) {
        super(c);
        mCore = core;
        mParentSize = parentSize;
    }

    @Override
    public void setPage(int page, PointF size) {
        // The size argument is ignored; the page takes the parent's width.
        mPage = page;
        // loadData is told the data is base64, so the raw bytes from the core are encoded first
        // instead of being passed as a string.
        String html = Base64.encodeToString(mCore.html(page), Base64.NO_PADDING);
        loadData(html, "text/html; charset=utf-8", "base64");
    }

    @Override
    public void setScale(float scale) {
        mScale = scale;
        // Text zoom is a percentage and the cast truncates: a scale of 1.5 gives 150, and 1.255
        // gives 125.
        getSettings().setTextZoom((int) (100 * scale));
        // Makes the parent measure again, so the new height from onMeasure takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the UNSPECIFIED mode falls back to the stored parent size; AT_MOST and EXACTLY take
        // the given size. Example: a 1080x1920 parent at scale 2 measures 1080x3840 when
        // unconstrained.
        int x = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mParentSize.x : MeasureSpec.getSize(widthMeasureSpec);
        int y = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (mParentSize.y * mScale) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(x, y);
    }

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public void blank(int page) {
        // The page number is kept so that getPage and update still refer to it while empty content
        // is shown.
        mPage = page;
        loadData("", "text/html", null);
    }

    @Override
    public Hit passClickEvent(float x, float y) {
        return Hit.Nothing;
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        return null;
    }

    @Override
    public void selectText(float x0, float y0, float x1, float y1) {
    }

    @Override
    public void deselectText() {
    }

    @Override
    public boolean copySelection() {
        return false;
    }

    @Override
    public boolean markupSelection(Annotation.Type type) {
        return false;
    }

    @Override
    public boolean shareSelection(String title, String file, String content, M_BaseActivity activity) {
        return false;
    }

    @Override
    public void deleteSelectedAnnotation() {
    }

    @Override
    public void deselectAnnotation() {
    }

    @Override
    public void setSearchBoxes(RectF[] searchBoxes) {
    }

    @Override
    public void setLinkHighlighting(boolean f) {
    }

    @Override
    public void setChangeReporter(Runnable reporter) {
    }

    @Override
    public void update() {
        // Reloads the page's HTML from the core; passing null is harmless because setPage ignores
        // the size.
        setPage(mPage, null);
    }

    @Override
    public void updateHq(boolean update) {
    }

    @Override
    public void removeHq() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void releaseBitmaps() {
    }

    @Override
    public void startDraw(float x, float y) {
    }

    @Override
    public void continueDraw(float x, float y) {
    }

    @Override
    public void cancelDraw() {
    }

    @Override
    public boolean saveDraw() {
        return false;
    }

    @Override
    public PointF[][] getPointDraw() {
        return null;
    }

    @Override
    public void setPaintStrockWidth(float strockWidth) {
    }

    @Override
    public void setPaintStrockType(String strockType) {
    }

    @Override
    public void setPaintStrockBean(PaintSettingsBean paintStrockBean) {
    }
}
