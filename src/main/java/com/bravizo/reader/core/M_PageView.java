/*
 * Displays one document page as a layered Android view group: a whole-page bitmap rendered at
 * minimum zoom, a sharper patch bitmap covering the visible part when zoomed, and a transparent
 * overlay view that paints search hits, links, the text selection, stored postils and the stroke
 * currently being drawn. Subclasses supply the page rendering, text and link extraction as
 * cancellable background tasks, which setPage, updateHq and update start and reinit cancels when
 * the view is reused for another page. Overlay geometry is stored in page units and multiplied at
 * draw time by one factor derived from mSourceScale and the current width. Touch input arrives in
 * parent coordinates through selectText, startDraw and continueDraw and is converted back to page
 * units before it is stored.
 */
package com.bravizo.reader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bravizo.lib.R;
import com.bravizo.lib.diyview.M_Doc88TextProgressBar;
import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.model.db.PostilDbDetail;
import com.bravizo.lib.util.M_ScreenUtils;
import com.bravizo.lib.util.M_ZLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class M_PageView extends ViewGroup {
    /**
     * Fill colours used by the overlay; HIGHLIGHT_COLOR also paints the live text selection and
     * the selected postil, whose alpha is then overridden with 153.
     */
    private static final int HIGHLIGHT_COLOR = 0x802572AC;
    private static final int LINK_COLOR = 0x80AC7225;
    private static final int INK_COLOR = 0xFFFF0000;
    private static final int BOX_COLOR = 0xFF4444FF;
    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
    /**
     * Milliseconds passed to Handler.postDelayed for the runnable posted when setPage's render
     * task creates a busy indicator.
     */
    private static final int PROGRESS_DIALOG_DELAY = 200;
    public static float INK_THICKNESS = 10.0f;
    protected final Context mContext;
    /**
     * Page currently shown; reinit resets it to 0, and blank or setPage then store the real number
     * that getPage returns.
     */
    protected int mPageNumber;
    protected Point mSize;   // Size of page at minimum zoom
    /**
     * Factor from page units to view pixels at minimum zoom. setPageSize fits the parent width
     * only, setPage fits both parent dimensions, and the overlay multiplies it by
     * getWidth()/mSize.x so drawings follow the current zoom.
     */
    protected float mSourceScale;

    private ImageView mEntire; // Image rendered at minimum zoom
    /**
     * Target of the whole-page render; it is sized in setPageSize and may be larger than mSize,
     * because an existing bitmap is only replaced when it is too small or recycled.
     */
    private Bitmap mEntireBm;
    /**
     * Maps mEntireBm, rendered at mSize, onto the current view size; onLayout sets its scale on
     * every layout pass.
     */
    private Matrix mEntireMat;
    /**
     * Loads the page text once per page: selectText starts it only while it is null, and it stays
     * non-null until reinit cancels and clears it, so text is not fetched twice.
     */
    private M_AsyncTask<Void, Void, M_TextWord[][]> mGetText;
    private M_AsyncTask<Void, Void, LinkInfo[]> mGetLinkInfo;
    private M_CancellableAsyncTask<Void, Void> mDrawEntire;

    private Point mPatchViewSize; // View size on the basis of which the patch was created
    /**
     * Patch rectangle in this view's own coordinates, stored together with mPatchViewSize only
     * when a patch render completes; null means no patch is on screen.
     */
    private Rect mPatchArea;
    private OpaqueImageView mPatch;
    private Bitmap mPatchBm;
    /**
     * Previous patch bitmap, kept alive while its replacement renders so the patch view still has
     * a valid image, and recycled in the patch task's onPostExecute.
     */
    private Bitmap mOldPatchBm;
    private M_CancellableAsyncTask<Void, Void> mDrawPatch;
    /**
     * Search hits in page units; the overlay paints them only while mIsBlank is false.
     */
    private RectF mSearchBoxes[];
    protected LinkInfo mLinks[];
    /**
     * Selection rectangle in page units with top at or above bottom, set by selectText;
     * processSelectedText hands it with mText to TextSelector.
     */
    private RectF mSelectBox;
    private RectF mItemSelectBox;
    /**
     * Per-line selection rectangles rebuilt by m_getSelectAreas and returned by reference, so a
     * later call, deselectText or reinit empties what a caller still holds.
     */
    private List<RectF> mSelectAreas = new ArrayList<RectF>();
    /**
     * Strokes being drawn: each inner list holds one stroke's points in page units, begun by
     * startDraw and extended by continueDraw. While non-null, the overlay hides the plain text
     * selection and shows the tool preview instead.
     */
    protected ArrayList<ArrayList<PointF>> mDrawing;
    /**
     * Transparent overlay child created once in setPage; every setter that changes overlay state
     * invalidates it if it exists, which is how changes reach the screen.
     */
    private View mSearchView;
    /**
     * True from reinit until setPage runs; while set, search hits and links are not painted.
     */
    public boolean mIsBlank;
    private boolean mHighlightLinks;
    private M_Doc88TextProgressBar mBusyIndicator;
    private final Handler mHandler = new Handler();

    private M_TextWord[][] mText;
    /**
     * Tool whose live stroke the overlay previews. It is compared with lowercase text-markup names
     * and uppercase shape names, and any other value draws nothing for mDrawing.
     */
    public String DRAWING_TYPE = "";
    /**
     * Colour string, opacity in percent and stroke width for the live stroke; it must be set
     * before the overlay draws a stroke of a handled type, since those branches read it without a
     * null check.
     */
    private PaintSettingsBean paintSettingsBean = null;
    /**
     * Stored postils painted by the overlay; setPostilBoxes replaces the list object itself, while
     * add, remove and reinit change it in place.
     */
    private List<PostilDbDetail> _postilDbDetails = new ArrayList<PostilDbDetail>();
    private PostilDbDetail m_postilSelected;
    /**
     * Fraction of a rectangle's height by which most overlay rectangles are shifted vertically.
     * With the initial value the shift is zero; a rate of -0.5 would draw a band spanning 100 to
     * 120 at 90 to 110 instead.
     */
    private float mDyRate = -0.0f;

    /**
     * Parent viewport size; it sizes the busy indicator, bounds the patch area in updateHq and
     * serves as the fallback for mSize.
     */
    private Point mParentSize;
    public M_Doc88TextProgressBar getmBusyIndicator() {
        return mBusyIndicator;
    }

    public void hideProgressBar() {
        if(mBusyIndicator != null) {
            mBusyIndicator.setVisibility(INVISIBLE);
        }
    }

    public void showProgressBar() {
        if(mBusyIndicator != null) {
            mBusyIndicator.setVisibility(VISIBLE);
        }
    }

    /**
     * Reports hidden both when no indicator exists and when one exists but is not VISIBLE.
     */
    public boolean m_isProgressBarHide() {
        return mBusyIndicator == null || mBusyIndicator.getVisibility() != VISIBLE;
    }

    /**
     * sharedHqBm becomes the initial patch bitmap. updateHq moves it into mOldPatchBm and
     * allocates a new one, and the patch task then recycles it, so whoever shares it across views
     * must expect it to be recycled.
     */
    public M_PageView(Context c, Point parentSize, Bitmap sharedHqBm) {
        super(c);
        mContext = c;
        mParentSize = parentSize;
        setBackgroundColor(BACKGROUND_COLOR);
        mPatchBm = sharedHqBm;
        mEntireMat = new Matrix();
    }

    /**
     * Sizes mSize and the whole-page bitmap for a page of pageSize units; setPage renders into
     * mEntireBm, so that bitmap should already exist when setPage starts its task.
     */
    public void setPageSize(PointF pageSize) {
        // Calculate scaled page size to fit the parent width
        mSourceScale = mParentSize.x/pageSize.x;
        // Example: parent width 1080 and a 612 by 792 page give mSourceScale 1.765 and mSize 1080
        // by 1397, truncated to whole pixels.
        mSize = new Point((int)(pageSize.x*mSourceScale), (int)(pageSize.y*mSourceScale));

        Point screenSize = M_ScreenUtils.getScreenSize(mContext);
        int w = screenSize.x;
        int h = screenSize.y;

        if (pageSize != null) {
            // Calculate scaled page size with best fit to screen
            float scale = Math.min(w / pageSize.x, h / pageSize.y);
            w = (int) (pageSize.x * scale);
            h = (int) (pageSize.y * scale);
            if (w <= 0) {
                w = 1;
            }
            if (h <= 0) {
                h = 1;
            }
            if (w != 0) {
                // Raises the reader-wide zoom limit for narrow pages: if screen width over bitmap
                // width is 2.5 and MAX_SCALE is lower, it becomes 3.5, so such a page can still be
                // zoomed past full screen width.
                if (((float) screenSize.x / (float) w) > M_ReaderView.MAX_SCALE) {
                    M_ReaderView.MAX_SCALE = ((float) screenSize.x / (float) w) + 1;
                }
            }
            try {
                // A bitmap at least as large in both dimensions is reused as is; only a missing,
                // recycled or too-small one is replaced.
                if (mEntireBm == null) {
                    mEntireBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                } else {
                    if (mEntireBm.isRecycled() || mEntireBm.getWidth() < w || mEntireBm.getHeight() < h) {
                        mEntireBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    }
                }

            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the previous mEntireBm, possibly null, stays in place.
                e.printStackTrace();
            }
        } else {
            try {
                mEntireBm = Bitmap.createBitmap(mParentSize.x, mParentSize.y, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps in a new patch bitmap and recycles the previous one unless it is already recycled;
     * callers must not draw with the old bitmap after this returns.
     */
    public void setHqBm(Bitmap bitmap) {
        Bitmap oldHqBm = this.mPatchBm;
        this.mPatchBm = bitmap;

        if (oldHqBm != null && !oldHqBm.isRecycled()) {
            oldHqBm.recycle();
        }
    }

    public Bitmap getHqBm() {
        return mPatchBm;
    }

    /**
     * Returns the view to an empty state for reuse: stops the render, link and text tasks, clears
     * the images in the child views and drops all page-specific overlay state. Bitmaps and the
     * busy indicator survive; releaseBitmaps and releaseResources remove those on top of this.
     */
    private void reinit() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancelAndWait();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        if (mGetLinkInfo != null) {
            mGetLinkInfo.cancel(true);
            mGetLinkInfo = null;
        }

        if (mGetText != null) {
            mGetText.cancel(true);
            mGetText = null;
        }

        mIsBlank = true;
        // The page number is reset here, and blank stores the new one right after calling this.
        mPageNumber = 0;

        // Falls back to the parent size so onMeasure and onLayout have a size to use before
        // setPage computes the real one.
        if (mSize == null) {
            mSize = mParentSize;
        }

        if (mEntire != null) {
            mEntire.setImageBitmap(null);
            mEntire.invalidate();
        }

        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }

        // With the patch geometry cleared, the next updateHq sees a changed area and performs a
        // complete redraw.
        mPatchViewSize = null;
        mPatchArea = null;

        mSearchBoxes = null;
        // Cleared in place, which also empties a list a caller handed to setPostilBoxes.
        if (_postilDbDetails != null) {
            _postilDbDetails.clear();
        }
        m_postilSelected = null;
        mLinks = null;
        mSelectBox = null;
        if (mSelectAreas != null) {
            mSelectAreas.clear();
        }
        mText = null;
        mItemSelectBox = null;
    }

    /**
     * Clears page state and also removes the busy indicator child; the bitmaps are kept for reuse.
     */
    public void releaseResources() {
        reinit();

        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
    }

    /**
     * reinit runs first so the render tasks are cancelled before the bitmaps they write into are
     * recycled; afterwards mEntireBm is null, so the next setPageSize allocates a fresh one.
     */
    public void releaseBitmaps() {
        reinit();

        // recycle bitmaps before releasing them
        if (mEntireBm != null && !mEntireBm.isRecycled()) {
            mEntireBm.recycle();
        }
        mEntireBm = null;

        if (mPatchBm != null && !mPatchBm.isRecycled()) {
            mPatchBm.recycle();
        }
        mPatchBm = null;

        if (mOldPatchBm != null && !mOldPatchBm.isRecycled()) {
            mOldPatchBm.recycle();
        }
        mOldPatchBm = null;
    }

    /**
     * Shows an empty white page for page while its content is prepared; the busy indicator is
     * added hidden, and showProgressBar can reveal it.
     */
    public void blank(int page) {
        reinit();
        mPageNumber = page;

        if (mBusyIndicator == null) {
            mBusyIndicator = new M_Doc88TextProgressBar(mContext);
            mBusyIndicator.setIndeterminate(true);
            addView(mBusyIndicator);
            mBusyIndicator.setVisibility(INVISIBLE);
        }

        setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Starts rendering page at a size that fits the parent in both dimensions and creates the
     * image and overlay children on first use. Only the whole-page task is cancelled here; a patch
     * task still running is left alone.
     */
    public void setPage(int page, PointF pageSize) {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancelAndWait();
            mDrawEntire = null;
        }

        // Cleared before the overlay is invalidated, so search hits and links become drawable
        // again.
        mIsBlank = false;

        // Highlights may be missing because mIsBlank is
        // true
        if (mSearchView != null) {
            mSearchView.invalidate();
        }

        // Render the page in the background
        mPageNumber = page;
        if (mEntire == null) {
            mEntire = new OpaqueImageView(mContext);
            mEntire.setScaleType(ImageView.ScaleType.MATRIX);
            // Index 0 keeps the whole-page image underneath the patch and the overlay, which are
            // added after it.
            addView(mEntire, 0);
        }

        // Calculate scaled page size with fit to screen
        mSourceScale = Math.min(mParentSize.x/pageSize.x, mParentSize.y/pageSize.y);
        mSize = new Point((int)(pageSize.x*mSourceScale), (int)(pageSize.y*mSourceScale));

        mEntire.setImageBitmap(null);
        mEntire.invalidate();

        // Renders the full page at mSize, with offset 0,0 and patch size equal to mSize, into
        // mEntireBm; the image view shows it only once the task finishes.
        mDrawEntire = new M_CancellableAsyncTask<Void, Void>(getDrawPageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y)) {

            @Override
            public void onPreExecute() {
                setBackgroundColor(BACKGROUND_COLOR);
                mEntire.setImageBitmap(null);
                mEntire.invalidate();

                // onPostExecute below removes and nulls the indicator, so each render creates a
                // new one, added hidden; the delayed runnable sets it hidden again after
                // PROGRESS_DIALOG_DELAY.
                if (mBusyIndicator == null) {
                    mBusyIndicator = new M_Doc88TextProgressBar(mContext);
                    mBusyIndicator.setIndeterminate(true);
                    addView(mBusyIndicator);
                    mBusyIndicator.setVisibility(INVISIBLE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBusyIndicator != null) {
                                mBusyIndicator.setVisibility(INVISIBLE);
                            }
                        }
                    }, PROGRESS_DIALOG_DELAY);
                }
            }

            @Override
            public void onPostExecute(Void result) {
                // After the page bitmap is attached the background turns transparent, as the image
                // now covers the view.
                removeView(mBusyIndicator);
                mBusyIndicator = null;
                mEntire.setImageBitmap(mEntireBm);
                mEntire.invalidate();
                setBackgroundColor(Color.TRANSPARENT);
            }
        };

        mDrawEntire.execute();

        if (mSearchView == null) {
            // Created once and reused for later pages. It draws its layers in this order, each
            // over the previous: search hits, links, the text selection, stored postils, the item
            // box and finally the live stroke.
            mSearchView = new View(mContext) {
                @Override
                protected void onDraw(final Canvas canvas) {
                    super.onDraw(canvas);
                    // Work out current total scale factor
                    // from source to view
                    final float scale = mSourceScale*(float)getWidth()/(float)mSize.x;
                    // One paint serves several layers; colour, alpha and style set by one layer
                    // carry into the next unless that layer sets them again.
                    final Paint paint = new Paint();

                    if (!mIsBlank && mSearchBoxes != null) {
                        paint.setColor(HIGHLIGHT_COLOR);
                        for (RectF rect : mSearchBoxes) {
                            canvas.drawRect(rect.left*scale, (rect.top +  (rect.bottom-rect.top)*mDyRate)*scale,
                                    rect.right*scale, (rect.bottom + (rect.bottom-rect.top)*mDyRate)*scale, paint);
                        }
                    }

                    if (!mIsBlank && mLinks != null && mHighlightLinks) {
                        paint.setColor(LINK_COLOR);
                        for (LinkInfo link : mLinks) {
                            canvas.drawRect(link.rect.left*scale, (link.rect.top + (link.rect.bottom-link.rect.top)*mDyRate)*scale,
                                    link.rect.right*scale, (link.rect.bottom + (link.rect.bottom-link.rect.top)*mDyRate)*scale, paint);
                        }
                    }

                    // Hidden while a stroke is in progress, because the text-markup tools reuse
                    // processSelectedText to paint their own preview in the last layer.
                    if (mSelectBox != null && mText != null && mDrawing == null) {
                        processSelectedText(new TextProcessor() {
                            RectF rect;
                            boolean m_isFirstLine = true;

                            @Override
                            public void onStartLine() {
                                rect = new RectF();
                            }

                            @Override
                            public void onWord(M_TextWord word) {
                                rect.union(word);
                            }

                            @Override
                            public void onEndLine(boolean isFirstLine,boolean isLastLine) {
                                // Lines whose union stayed empty draw nothing; others get a
                                // translucent band and, on the first and last line, a handle.
                                if (!rect.isEmpty()) {
                                    int daokeColor = ContextCompat.getColor(getContext(), R.color.daoke_color);
                                    paint.setColor(HIGHLIGHT_COLOR);
                                    canvas.drawRect(rect.left * scale, (rect.top + (rect.bottom - rect.top) * mDyRate) * scale,
                                            rect.right * scale, (rect.bottom + (rect.bottom - rect.top) * mDyRate) * scale, paint);
                                    // Handle size follows the line height: for a 20-unit line dlta
                                    // is 2, so a bar 2 units wide sits just left of the first line
                                    // and a circle of radius 12 view pixels is centred 1 unit
                                    // further left at its top edge.
                                    if(isFirstLine) {
                                        paint.setColor(daokeColor);
                                        float dlta = (rect.bottom - rect.top)/10;
                                        canvas.drawCircle((rect.left-dlta/2) * scale, (rect.top + (rect.bottom-rect.top)*mDyRate)*scale,12,paint);
                                        canvas.drawRect((rect.left - dlta) * scale, (rect.top + (rect.bottom - rect.top) * mDyRate) * scale,
                                                (rect.left) * scale, (rect.bottom + (rect.bottom - rect.top) * mDyRate) * scale, paint);
                                    }
                                    // The end handle mirrors the start one on the right of the
                                    // last line, with its circle at the bottom edge of that line.
                                    if(isLastLine){
                                        paint.setColor(daokeColor);
                                        float dlta = (rect.bottom - rect.top)/10;
                                        canvas.drawCircle((rect.right+dlta/2) * scale, (rect.bottom)*scale,12,paint);
                                        canvas.drawRect((rect.right) * scale, (rect.top + (rect.bottom - rect.top) * mDyRate) * scale,
                                                (rect.right + dlta) * scale, (rect.bottom + (rect.bottom - rect.top) * mDyRate) * scale, paint);
                                    }
                                }
                            }
                        });
                    }


                    // Each stored postil is drawn from its areas in page units in a style chosen
                    // by its type; a type not listed draws nothing, and a colour string
                    // Color.parseColor cannot read throws IllegalArgumentException out of onDraw.
                    if (_postilDbDetails != null && _postilDbDetails.size() > 0) {
                        for (PostilDbDetail postil : _postilDbDetails) {
                            // The selected postil is matched by database id and drawn as a plain
                            // highlight of its areas, not in its own style.
                            if (m_postilSelected != null && postil.getDb_id().equals(m_postilSelected.getDb_id())) {
                                paint.setColor(HIGHLIGHT_COLOR);
                                // 0.6 times 255 gives alpha 153 for the selected postil's areas.
                                paint.setAlpha((int)(Float.parseFloat("0.6")*255));
                                for (RectF rect : postil.getM_areas()) {
                                    canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, paint);
                                }
                            } else {
                                paint.setColor(Color.parseColor(postil.getM_color()));
                                // The shared paint reads opacity as a percentage, like the
                                // per-type paints. Among the cases below it is used only for the
                                // single-point dot in "shapePencil".
                                paint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                // The areas copied to an array; several cases below iterate this
                                // copy.
                                RectF[] rects = new RectF[postil.getM_areas().size()];
                                rects = postil.getM_areas().toArray(rects);
                                switch (postil.getM_type()){
                                    // Opacity in percent maps to alpha by 2.55: 40 gives 102, 100
                                    // gives 255; each type builds its own paint with that value.
                                    case "highlight":
                                        Paint highlightPaint = new Paint();
                                        highlightPaint.setColor(Color.parseColor(postil.getM_color()));
                                        highlightPaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());
                                        for (RectF rect : rects) {
                                            canvas.drawRect(rect.left * scale, (rect.top + (rect.bottom - rect.top) * mDyRate) * scale,
                                                    rect.right * scale, (rect.bottom + (rect.bottom - rect.top) * mDyRate) * scale, highlightPaint);
                                        }
                                        break;
                                    // A line along the bottom edge of each area; the stroke width
                                    // is the stored value and is not multiplied by the zoom scale.
                                    case "underline":
                                        RectF[] underlineRects = new RectF[postil.getM_areas().size()];
                                        underlineRects = postil.getM_areas().toArray(underlineRects);
                                        Paint underlinePaint = new Paint();
                                        underlinePaint.setStrokeWidth(postil.getSw());
                                        underlinePaint.setColor(Color.parseColor(postil.getM_color()));
                                        underlinePaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity())*2.55).intValue());
                                        for (RectF rect : underlineRects) {
                                            canvas.drawLine(rect.left*scale, rect.bottom*scale, rect.right*scale, rect.bottom*scale, underlinePaint);
                                        }
                                        break;
                                    case "strikeout":
                                        RectF[] strikeoutRects = new RectF[postil.getM_areas().size()];
                                        strikeoutRects = postil.getM_areas().toArray(strikeoutRects);
                                        Paint strikeoutPaint = new Paint();
                                        strikeoutPaint.setStrokeWidth(postil.getSw());
                                        strikeoutPaint.setColor(Color.parseColor(postil.getM_color()));
                                        strikeoutPaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());
                                        for(RectF recft:strikeoutRects){
                                            canvas.drawLine(recft.left*scale, recft.bottom*scale, recft.right*scale, recft.bottom*scale, strikeoutPaint);
                                        }
                                        break;

                                    // Draws each area's bottom edge as a wave of alternating
                                    // quadratic curves.
                                    case "squiggly":
                                        RectF[] squigglyRects = new RectF[postil.getM_areas().size()];
                                        squigglyRects = postil.getM_areas().toArray(squigglyRects);
                                        Paint pa = new Paint();
                                        pa.setStrokeWidth(postil.getSw());
                                        pa.setColor(Color.parseColor(postil.getM_color()));
                                        pa.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());
                                        pa.setStyle(Paint.Style.STROKE);

                                        Path q5;
                                        for(RectF rect:squigglyRects) {
                                            q5 = new Path();
                                            float q5_length = rect.right - rect.left;
                                            // Example: stroke width 2, area 300 units wide, screen
                                            // 1080 wide: (400 - 28) * 300 / 1080 = 103 segments of
                                            // 300 / 103 = 2.91 units. If the count truncates to 0
                                            // the loop below never runs and an empty path is
                                            // drawn.
                                            int num = (int)((400-postil.getSw()*14) * q5_length / M_ScreenUtils.getScreenSize(mContext).x);
                                            float q5_partSize = q5_length /num;
                                            for (int i = 0; i < num; i++) {
                                                q5.moveTo((rect.left + i * q5_partSize) * scale, rect.bottom * scale);
                                                // Each segment curves from one point on the baseline
                                                // to the next, with the control point half a segment
                                                // along and one segment length off the baseline:
                                                // below it for even i, above for odd i, which makes
                                                // the wave.
                                                q5.quadTo((rect.left + i * q5_partSize + q5_partSize / 2.0f) * scale,
                                                        (float) ((rect.bottom + Math.pow(-1, i) * q5_partSize) * scale),
                                                        (rect.left + (i + 1) * q5_partSize) * scale,
                                                        rect.bottom * scale);
                                            }
                                            canvas.drawPath(q5, pa);
                                        }
                                        pa.setStyle(Paint.Style.FILL);
                                        break;
                                    // drawArc over 360 degrees with a stroke paint outlines the
                                    // oval inscribed in each area.
                                    case "circle":
                                        Paint circlePaint = new Paint();
                                        circlePaint.setStyle(Paint.Style.STROKE);
                                        circlePaint.setAntiAlias(true);
                                        circlePaint.setColor(Color.parseColor(postil.getM_color()));
                                        circlePaint.setStrokeWidth(postil.getSw());
                                        circlePaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                        for (RectF rect : rects) {
                                            Float x = rect.left * scale;
                                            Float y = rect.top * scale;
                                            Float x1 = rect.right * scale;
                                            Float y1 = rect.bottom * scale;
                                            RectF rectF = new RectF(x, y, x1, y1);
                                            canvas.drawArc(rectF, 0, 360, true, circlePaint);
                                        }
                                        break;

                                    // Outlines each area with a stroke paint in the stored width.
                                    case "square":
                                        Paint squarePaint = new Paint();
                                        squarePaint.setStyle(Paint.Style.STROKE);
                                        squarePaint.setAntiAlias(true);
                                        squarePaint.setStrokeWidth(postil.getSw());
                                        squarePaint.setColor(Color.parseColor(postil.getM_color()));
                                        squarePaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                        for (RectF rect : rects) {
                                            canvas.drawRect(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, squarePaint);
                                        }
                                        break;

                                    // Here the areas act as a point list: each area's left and top
                                    // give one point of a freehand stroke.
                                    case "shapePencil":
                                        Path q0 = new Path();
                                        Paint paint0 = new Paint();
                                        paint0.setAntiAlias(true);  //设置抗锯齿
                                        paint0.setDither(true);     //防抖动
                                        paint0.setStrokeJoin(Paint.Join.ROUND);
                                        paint0.setStrokeCap(Paint.Cap.ROUND);
                                        paint0.setStyle(Paint.Style.FILL);
                                        paint0.setStrokeWidth(postil.getSw());
                                        paint0.setColor(Color.parseColor(postil.getM_color()));
                                        paint0.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                        ArrayList<ArrayList<RectF>> list = (ArrayList<ArrayList<RectF>>) new ArrayList().clone();
                                        list.add(postil.getM_areas());
                                        for (ArrayList<RectF> rect0s : list) {
                                            // Smooths the stroke by curving through midpoints:
                                            // points (0,0), (10,0), (10,10) give moveTo (0,0),
                                            // quadTo via (0,0) to (5,0), quadTo via (10,0) to
                                            // (10,5), then lineTo (10,10), before scaling.
                                            if(rect0s.size() >= 2) {
                                                Iterator<RectF> iterator = rect0s.iterator();
                                                RectF rect0s0 = iterator.next();

                                                float previousX = rect0s0.left * scale;
                                                float previousY = rect0s0.top * scale;
                                                q0.moveTo(previousX,previousY);
                                                while (iterator.hasNext()) {
                                                    RectF rect0 = iterator.next();
                                                    float x1 = rect0.left * scale;
                                                    float y1 = rect0.top * scale;
                                                    float x2 = (x1 + previousX) / 2;
                                                    float y2 = (y1 + previousY) / 2;
                                                    q0.quadTo(previousX, previousY, x2, y2);
                                                    previousX = x1;
                                                    previousY = y1;
                                                }
                                                q0.lineTo(previousX, previousY);
                                            }else{
                                                RectF rect0 = rect0s.get(0);
                                                canvas.drawCircle(rect0.left*scale, rect0.top*scale, scale*4/2, paint);
                                            }
                                        }

                                        // All segments were gathered into one path and are stroked
                                        // in a single drawPath call.
                                        paint0.setStyle(Paint.Style.STROKE);
                                        canvas.drawPath(q0, paint0);
                                        break;

                                    // Each area holds the two end points in left/top and
                                    // right/bottom, so the line can run in any direction.
                                    case "line":
                                        Paint linePaint = new Paint();
                                        linePaint.setStyle(Paint.Style.STROKE);
                                        linePaint.setAntiAlias(true);
                                        linePaint.setColor(Color.parseColor(postil.getM_color()));
                                        linePaint.setStrokeWidth(postil.getSw());
                                        linePaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                        for (RectF rect : rects) {
                                            canvas.drawLine(rect.left * scale, rect.top * scale, rect.right * scale, rect.bottom * scale, linePaint);
                                        }
                                        break;

                                    // Draws an arrow from each area's left/top to its
                                    // right/bottom; the coordinates are truncated to int because
                                    // indicateLine takes integers.
                                    case "indicate_line":
                                        Paint indicateLinePaint = new Paint();
                                        indicateLinePaint.setStyle(Paint.Style.STROKE);
                                        indicateLinePaint.setAntiAlias(true);
                                        indicateLinePaint.setColor(Color.parseColor(postil.getM_color()));
                                        indicateLinePaint.setStrokeWidth(postil.getSw());
                                        indicateLinePaint.setAlpha(Double.valueOf(Float.parseFloat(postil.getM_opacity()) * 2.55).intValue());

                                        for (RectF rect : rects) {
                                            Float x = rect.left * scale;
                                            Float y = rect.top * scale;
                                            Float x1 = rect.right * scale;
                                            Float y1 = rect.bottom * scale;
                                           indicateLine(indicateLinePaint, canvas, x.intValue(), y.intValue(), x1.intValue(), y1.intValue(), Color.parseColor(postil.getM_color()),(int) postil.getSw());
                                        }
                                        break;

                                }
                            }
                        }
                    }

                    // Switches the shared paint to STROKE so the item box is an outline; every
                    // later layer builds its own paint.
                    if (mItemSelectBox != null) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setColor(BOX_COLOR);
                        canvas.drawRect(mItemSelectBox.left * scale, (mItemSelectBox.top + (mItemSelectBox.bottom-mItemSelectBox.top)*mDyRate) * scale,
                                mItemSelectBox.right * scale, (mItemSelectBox.bottom + (mItemSelectBox.bottom-mItemSelectBox.top)*mDyRate) * scale, paint);
                    }

                    if (mDrawing != null) {
                        // These four tools preview over the words under the current selection, so
                        // they depend on mText and mSelectBox from selectText.
                        if ("highlight".equals(DRAWING_TYPE) || "underline".equals(DRAWING_TYPE) ||
                                "strikeout".equals(DRAWING_TYPE) || "squiggly".equals(DRAWING_TYPE)) {
                            processSelectedText(new TextProcessor() {
                                RectF rect;
                                boolean m_isFirstLine = true;

                                @Override
                                public void onStartLine() {
                                    rect = new RectF();
                                }

                                @Override
                                public void onWord(M_TextWord word) {
                                    rect.union(word);
                                }

                                @Override
                                public void onEndLine(boolean isFirstLine, boolean isLastLine) {
                                    // A band per selected line, shifted by mDyRate like the plain
                                    // selection, in the colour and percent opacity from
                                    // paintSettingsBean.
                                    if ("highlight".equals(DRAWING_TYPE)) {
                                        Paint highlightPaint = new Paint();
                                        highlightPaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                                        highlightPaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                                        canvas.drawRect(rect.left * scale, (rect.top + (rect.bottom - rect.top) * mDyRate) * scale,
                                                rect.right * scale, (rect.bottom + (rect.bottom - rect.top) * mDyRate) * scale, highlightPaint);
                                    } else if ("strikeout".equals(DRAWING_TYPE)) {
                                        Paint strikeoutPaint = new Paint();
                                        strikeoutPaint.setStrokeWidth(paintSettingsBean.getSw());
                                        strikeoutPaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                                        strikeoutPaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());

                                        canvas.drawLine(rect.left * scale, (rect.top + (rect.bottom - rect.top) / 2) * scale,
                                                rect.right * scale, (rect.top + (rect.bottom - rect.top) / 2) * scale, strikeoutPaint);
                                    } else if ("underline".equals(DRAWING_TYPE)) {
                                        Paint underlinePaint = new Paint();
                                        underlinePaint.setStrokeWidth(paintSettingsBean.getSw());
                                        underlinePaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                                        underlinePaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());

                                        // The underline preview sits on the bottom edge of each
                                        // selected line.
                                        canvas.drawLine(rect.left * scale, rect.bottom * scale, rect.right * scale, rect.bottom * scale, underlinePaint);
                                    } else if ("squiggly".equals(DRAWING_TYPE)) {
                                        Paint pa = new Paint();
                                        pa.setStrokeWidth(paintSettingsBean.getSw());
                                        pa.setColor(Color.parseColor(paintSettingsBean.getColor()));
                                        pa.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                                        pa.setStyle(Paint.Style.STROKE);

                                        Point screenS = M_ScreenUtils.getScreenSize(mContext);
                                        Path q5;
                                        q5 = new Path();
                                        float q5_length = rect.right - rect.left;
                                        // Same segment count as stored squiggles, so a preview
                                        // matches how the saved postil is later drawn.
                                        int num = (int) ((400 - paintSettingsBean.getSw() * 14) * q5_length / screenS.x);
                                        float q5_partSize = q5_length / num;
                                        for (int i = 0; i < num; i++) {
                                            q5.moveTo((rect.left + i * q5_partSize) * scale, rect.bottom * scale);
                                            q5.quadTo((rect.left + i * q5_partSize + q5_partSize / 2.0f) * scale,
                                                    (float) ((rect.bottom + Math.pow(-1, i) * q5_partSize) * scale),
                                                    (rect.left + (i + 1) * q5_partSize) * scale,
                                                    rect.bottom * scale);
                                        }
                                        canvas.drawPath(q5, pa);
                                        pa.setStyle(Paint.Style.FILL);
                                    }
                                }
                            });
                        } else if ("SQUARE".equals(DRAWING_TYPE)) {
                            // Each stroke becomes a rectangle outline with its first and last
                            // points as opposite corners.
                            Paint squarePaint = new Paint();
                            squarePaint.setStyle(Paint.Style.STROKE);
                            squarePaint.setAntiAlias(true);
                            squarePaint.setColor(INK_COLOR);
                            squarePaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                            squarePaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                            squarePaint.setStrokeWidth(paintSettingsBean.getSw());

                            for(ArrayList<PointF> points: mDrawing){
                                Float x = points.get(0).x * scale;
                                Float y = points.get(0).y * scale;
                                Float x1 = points.get(points.size()-1).x * scale;
                                Float y1 = points.get(points.size()-1).y * scale;
                                canvas.drawRect(x, y, x1, y1, squarePaint);
                            }

                        } else if ("CIRCLE".equals(DRAWING_TYPE)) {
                            // Unlike SQUARE, the oval is fitted to the bounding box of every point
                            // in the stroke, found with Collections.min and max over the x and y
                            // lists.
                            Paint circlePaint = new Paint();
                            circlePaint.setStyle(Paint.Style.STROKE);
                            circlePaint.setAntiAlias(true);
                            circlePaint.setColor(INK_COLOR);
                            circlePaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                            circlePaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                            circlePaint.setStrokeWidth(paintSettingsBean.getSw());

                            for(ArrayList<PointF> points: mDrawing){
                                ArrayList<Float> fx = new ArrayList<Float>();
                                ArrayList<Float> fy = new ArrayList<Float>();
                                for(PointF pointF:points){
                                    fx.add(pointF.x);
                                    fy.add(pointF.y);
                                }
                                Float x = Collections.min(fx);
                                Float x1 = Collections.max(fx);
                                Float y = Collections.min(fy);
                                Float y1 = Collections.max(fy);
                                RectF rectF = new RectF(x * scale, y * scale, x1 * scale, y1 * scale);
                                canvas.drawArc(rectF,0, 360, true, circlePaint);
                            }

                        } else if ("INDICATE_LINE".equals(DRAWING_TYPE)) {
                            // Each stroke becomes an arrow from its first point to its last, drawn
                            // by indicateLine.
                            Paint indicateLinePaint = new Paint();
                            indicateLinePaint.setStyle(Paint.Style.STROKE);
                            indicateLinePaint.setAntiAlias(true);
                            indicateLinePaint.setColor(INK_COLOR);
                            indicateLinePaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                            indicateLinePaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                            indicateLinePaint.setStrokeWidth(paintSettingsBean.getSw());

                            for(ArrayList<PointF> points: mDrawing){
                                Float x = points.get(0).x * scale;
                                Float y = points.get(0).y* scale;
                                Float x1 = points.get(points.size()-1).x * scale;
                                Float y1 =points.get(points.size()-1).y * scale;
                                indicateLine(indicateLinePaint, canvas, x.intValue(), y.intValue(), x1.intValue(), y1.intValue(), INK_COLOR,1);
                            }

                        } else if ("LINE".equals(DRAWING_TYPE)) {
                            // Each stroke becomes a straight line from its first point to its
                            // last; the points between are ignored.
                            Paint linePaint = new Paint();
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setAntiAlias(true);
                            linePaint.setColor(INK_COLOR);
                            linePaint.setColor(Color.parseColor(paintSettingsBean.getColor()));
                            linePaint.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                            linePaint.setStrokeWidth(paintSettingsBean.getSw());

                            for(ArrayList<PointF> points: mDrawing){
                                Float x = points.get(0).x * scale;
                                Float y = points.get(0).y* scale;
                                Float x1 = points.get(points.size()-1).x * scale;
                                Float y1 =points.get(points.size()-1).y * scale;
                                canvas.drawLine(x, y, x1, y1, linePaint);
                            }

                        }else if ("PAINT".equals(DRAWING_TYPE)) {
                            // Freehand ink, smoothed through midpoints as in the stored
                            // "shapePencil" case; a stroke with a single point is drawn as a dot
                            // of radius scale * 2.
                            Paint paint0 = new Paint();
                            paint0.setStyle(Paint.Style.STROKE);
                            paint0.setAntiAlias(true);
                            paint0.setColor(INK_COLOR);
                            paint0.setColor(Color.parseColor(paintSettingsBean.getColor()));
                            paint0.setAlpha(Double.valueOf(paintSettingsBean.getO() * 2.55).intValue());
                            paint0.setStrokeWidth(paintSettingsBean.getSw());

                            Path q0 = new Path();
                            for (ArrayList<PointF> rect0s : mDrawing) {
                                if(rect0s.size() >= 2) {
                                    Iterator<PointF> iterator = rect0s.iterator();
                                    PointF rect0s0 = iterator.next();

                                    float previousX = rect0s0.x * scale;
                                    float previousY = rect0s0.y * scale;
                                    q0.moveTo(previousX,previousY);
                                    while (iterator.hasNext()) {
                                        PointF rect0 = iterator.next();
                                        float x1 = rect0.x * scale;
                                        float y1 = rect0.y * scale;
                                        float x2 = (x1 + previousX) / 2;
                                        float y2 = (y1 + previousY) / 2;
                                        q0.quadTo(previousX, previousY, x2, y2);
                                        previousX = x1;
                                        previousY = y1;
                                    }
                                    q0.lineTo(previousX, previousY);
                                }else{
                                    PointF rect0 = rect0s.get(0);
                                    canvas.drawCircle(rect0.x*scale, rect0.y*scale, scale*4/2, paint0);
                                }
                            }

                            paint0.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(q0, paint0);
                        }
                    }
                }
            };
            // Added after the whole-page image; updateHq brings it to the front when it adds the
            // patch later, so the overlay stays on top.
            addView(mSearchView);
        }

        // Triggers onLayout, which lays out the children and rescales mEntireMat to the new mSize.
        requestLayout();
    }


    /**
     * Selects the live-stroke preview; the overlay reads it on its next draw, so a redraw is
     * needed for a change to show while a stroke exists.
     */
    public void setPaintStrockType(String strockType) {
        DRAWING_TYPE = strockType;
    }

    public void setPaintStrockBean(PaintSettingsBean paintSettingsBean) {
        this.paintSettingsBean = paintSettingsBean;
    }


    /**
     * Stores the array itself and repaints; null removes all search hits.
     */
    public void setSearchBoxes(RectF searchBoxes[]) {
        mSearchBoxes = searchBoxes;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * Keeps the caller's list object: later addPostilBoxes, m_removePostilSelected and reinit
     * change that same list.
     */
    public void setPostilBoxes(List<PostilDbDetail> rects) {
        _postilDbDetails = rects;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * Appends to the current list, which therefore must be non-null and modifiable.
     */
    public void addPostilBoxes(PostilDbDetail detail) {
        _postilDbDetails.add(detail);
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * The selected postil is painted as a plain highlight, matched by database id rather than by
     * object identity.
     */
    public void setM_postilSelected(PostilDbDetail m_postilSelected) {
        this.m_postilSelected = m_postilSelected;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * List.remove drops the first entry equal to the selected postil; the selection field itself
     * stays set until deselectText or reinit.
     */
    public void m_removePostilSelected() {
        if (m_postilSelected != null) {
            _postilDbDetails.remove(m_postilSelected);
            if (mSearchView != null) {
                mSearchView.invalidate();
            }
        }
    }

    public List<PostilDbDetail> getM_postilDetails() {
        return _postilDbDetails;
    }

    public PostilDbDetail getM_postilSelected() {
        return m_postilSelected;
    }

    /**
     * Links are painted only while this flag is set, the view is not blank and mLinks is present.
     */
    public void setLinkHighlighting(boolean f) {
         mHighlightLinks = f;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * Clears the text selection, the selected postil and the cached line areas together, then
     * repaints.
     */
    public void deselectText() {
        mSelectBox = null;
        m_postilSelected = null;
        mSelectAreas.clear();
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * Coordinates are relative to the parent, in view pixels; a value of -1 in any of them means
     * no position and is ignored.
     */
    public void selectText(float x0, float y0, float x1, float y1) {
        if (x0 == -1 || y0 == -1 || x1 == -1 || y1 == -1) {
            return;
        }
        M_ZLog.log("selectText x0:"+x0+" y0:"+y0+" x1:"+x1+" y1:"+y1);
        // Converts to page units: with getLeft -200, getTop 100 and scale 2, a touch at (300, 500)
        // maps to ((300 + 200) / 2, (500 - 100) / 2) = (250, 200).
        final float scale = mSourceScale*(float)getWidth()/(float)mSize.x;
        float docRelX0 = (x0 - getLeft())/scale;
        float docRelY0 = (y0 - getTop())/scale;
        float docRelX1 = (x1 - getLeft())/scale;
        float docRelY1 = (y1 - getTop())/scale;
        M_ZLog.log("selectText docRelX0:"+docRelX0+" docRelY0:"+docRelY0+" docRelX1:"+docRelX1+" docRelY1:"+docRelY1+" x0:"+x0+" y0:"+y0);
        // Points are ordered by y only, so top is never below bottom; x keeps the order of the two
        // end points, matching text selection that runs from start to end.
        if (docRelY0<=docRelY1) {
            mSelectBox = new RectF(docRelX0, docRelY0, docRelX1, docRelY1);
        } else {
            mSelectBox = new RectF(docRelX1, docRelY1, docRelX0, docRelY0);
        }

        if (mSearchView != null) {
            mSearchView.invalidate();
        }

        // The text is fetched at most once per page; later calls only move the selection box.
        if (mGetText == null) {
            mGetText = new M_AsyncTask<Void, Void, M_TextWord[][]>() {
                @Override
                protected M_TextWord[][] doInBackground(Void... params) {
                    return getText();
                }

                @Override
                protected void onPostExecute(M_TextWord[][] result) {
                    // The overlay redraws when the text arrives, so a selection made before that
                    // appears only now.
                    mText = result;
                    if (mSearchView != null) {
                        mSearchView.invalidate();
                    }
                }
            };

            mGetText.execute();
        }
    }



    /**
     * Begins a new stroke at the touch point, converted from parent coordinates to page units with
     * the same scale the overlay draws with.
     */
    public void startDraw(float x, float y) {
        // Work out current total scale factor
        // from source to view
        final float scale = mSourceScale*(float)getWidth()/(float)mSize.x;
        float docRelX = (x - getLeft())/scale;
        float docRelY = (y - getTop())/scale;

        if (mDrawing == null) {
            mDrawing = new ArrayList<ArrayList<PointF>>();
        }

        ArrayList<PointF> points = new ArrayList<PointF>();
        points.add(new PointF(docRelX, docRelY));
        mDrawing.add(points);

        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }
    /**
     * Appends a point to the latest stroke; without a stroke started by startDraw the point is
     * dropped.
     */
    public void continueDraw(float x, float y) {
        // Work out current total scale factor
        // from source to view
        final float scale = mSourceScale*(float)getWidth()/(float)mSize.x;
        float docRelX = (x - getLeft())/scale;
        float docRelY = (y - getTop())/scale;

        if (mDrawing != null && mDrawing.size() > 0) {
            mDrawing.get(mDrawing.size() - 1).add(new PointF(docRelX, docRelY));

            if (mSearchView != null) {
                mSearchView.invalidate();
            }
        }
    }
    /**
     * Dropping mDrawing discards every stroke and lets the plain text selection draw again.
     */
    public void cancelDraw() {
        mDrawing = null;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * Copies the strokes into arrays, one per stroke in drawing order, with points in page units;
     * null when nothing has been drawn.
     */
    protected PointF[][] getDraw() {
        if (mDrawing == null) {
            return null;
        }

        PointF[][] path = new PointF[mDrawing.size()][];

        for (int i = 0; i < mDrawing.size(); i++) {
            ArrayList<PointF> arc = mDrawing.get(i);
            path[i] = arc.toArray(new PointF[arc.size()]);
        }

        return path;
    }

    /**
     * Requires mText and mSelectBox to be set by selectText; the overlay checks both before
     * calling this.
     */
    protected void processSelectedText(TextProcessor tp) {
        new TextSelector(mText, mSelectBox).select(tp);
    }

    /**
     * Outlined in BOX_COLOR by the overlay, in page units; null removes it.
     */
    public void setItemSelectBox(RectF rect) {
        mItemSelectBox = rect;
        if (mSearchView != null) {
            mSearchView.invalidate();
        }
    }

    /**
     * An UNSPECIFIED parent gets the page size at minimum zoom; any other mode takes the size the
     * parent offers as is.
     */
    @Override
    protected void onMeasure(int parentWidth, int parentHeight) {
        int x, y;
        switch(View.MeasureSpec.getMode(parentWidth)) {
        case View.MeasureSpec.UNSPECIFIED:
            if (mSize == null) {
                mSize = mParentSize;
            }
            x = mSize.x;
            break;
        default:
            x = View.MeasureSpec.getSize(parentWidth);
        }
        switch(View.MeasureSpec.getMode(parentHeight)) {
        case View.MeasureSpec.UNSPECIFIED:
            if (mSize == null) {
                mSize = mParentSize;
            }
            y = mSize.y;
            break;
        default:
            y = View.MeasureSpec.getSize(parentHeight);
        }

        setMeasuredDimension(x, y);

        if (mBusyIndicator != null) {
            // The indicator is limited to half the smaller parent dimension: 1080 by 1920 gives
            // 540. OR-ing AT_MOST with limit forms the same spec as MeasureSpec.makeMeasureSpec,
            // since the mode occupies the top bits.
            int limit = Math.min(mParentSize.x, mParentSize.y)/2;
            mBusyIndicator.measure(View.MeasureSpec.AT_MOST | limit,
                    View.MeasureSpec.AT_MOST | limit);
        }
    }

    /**
     * Stretches the whole-page image to the current size, keeps a patch only while the size still
     * matches the one it was rendered for, and centres the busy indicator.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right-left;
        int h = bottom-top;
        if (mEntire != null) {
            // Example: mSize 1080 by 1397 laid out at 2160 by 2794 gives scale 2 on both axes.
            mEntireMat.setScale(w/(float)mSize.x, h/(float)mSize.y);
            mEntire.setImageMatrix(mEntireMat);
            mEntire.invalidate();
            mEntire.layout(0, 0, w, h);
        }
        if (mSearchView != null) {
            mSearchView.layout(0, 0, w, h);
        }

        // A changed view size means the zoom moved since the patch was rendered, so its image and
        // geometry are dropped until the next updateHq.
        if (mPatchViewSize != null) {
            if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
                // Zoomed since patch was created
                mPatchViewSize = null;
                mPatchArea  = null;
                if (mPatch != null) {
                    mPatch.setImageBitmap(null);
                    mPatch.invalidate();
                }
            } else {
                // Same size as when rendered, so the patch is put back at its stored area.
                mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
            }
        }

        if (mBusyIndicator != null) {
            int bw = mBusyIndicator.getMeasuredWidth();
            int bh = mBusyIndicator.getMeasuredHeight();

            mBusyIndicator.layout((w-bw)/2, (h-bh)/2, (w+bw)/2, (h+bh)/2);
        }
    }

    /**
     * Renders a sharp patch for the part of this view that is visible in the parent, or clears the
     * patch when the page is not zoomed. update set means the page content changed, which forces a
     * render even when the area is unchanged.
     */
    public void updateHq(boolean update) {
        Rect viewArea = new Rect(getLeft(),getTop(),getRight(),getBottom());

        // If either dimension equals the unzoomed size the page counts as not zoomed, and the
        // whole-page image alone is shown.
        if(viewArea.width() == mSize.x || viewArea.height() == mSize.y)
        {
            // If the viewArea's size matches the unzoomed size, there is no need for an hq patch
            if (mPatch != null) {
                mPatch.setImageBitmap(null);
                mPatch.invalidate();
            }
        } else {
            final Point patchViewSize = new Point(viewArea.width(), viewArea.height());
            // Example: view at (-500, -200) sized 2160 by 2794 inside a 1080 by 1920 parent
            // intersects to (0, 0, 1080, 1920), which the offset below turns into (500, 200, 1580,
            // 2120) in view coordinates.
            final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

            // Intersect and test that there is an intersection
            if (!patchArea.intersect(viewArea))
                return;

            // Offset patch area to be relative to the view top left
            patchArea.offset(-viewArea.left, -viewArea.top);

            // Point and Rect equality compare values, and a null mPatchArea after reinit or
            // removeHq never matches.
            boolean area_unchanged = patchArea.equals(mPatchArea) && patchViewSize.equals(mPatchViewSize);

            // If being asked for the same area as last time and not because of an update then nothing to do
            if (area_unchanged && !update)
                return;

            // Only the case of the same area with update set uses the incremental task; a changed
            // area always needs a full render.
            boolean completeRedraw = !(area_unchanged && update);

            // Stop the drawing of previous patch if still going
            if (mDrawPatch != null) {
                // The running render is cancelled before its target bitmap is replaced below.
                mDrawPatch.cancelAndWait();
                mDrawPatch = null;
            }

            // Create and add the image view if not already done
            if (mPatch == null) {
                mPatch = new OpaqueImageView(mContext);
                mPatch.setScaleType(ImageView.ScaleType.MATRIX);
                addView(mPatch);
                if (mSearchView != null) {
                    // Keeps the overlay above the newly added patch view.
                    mSearchView.bringToFront();
                }
            }

            M_CancellableTaskDefinition<Void, Void> task;
            // A new bitmap the size of the patch area is allocated on every render; the previous
            // one is kept in mOldPatchBm because the patch view may still be displaying it.
            if (mPatchBm != null) {
                mOldPatchBm = mPatchBm;
                mPatchBm = Bitmap.createBitmap(patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);
            } else {
                mPatchBm = Bitmap.createBitmap(patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);
            }

            if (completeRedraw) {
                try {
                    // The task receives the full view size and the patch offset, so it draws only
                    // the patch area of the zoomed page into the patch-sized bitmap.
                    task = getDrawPageTask(mPatchBm, patchViewSize.x, patchViewSize.y,
                    patchArea.left, patchArea.top,
                    patchArea.width(), patchArea.height());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return;
                }

            } else {
                task = getUpdatePageTask(mPatchBm, patchViewSize.x, patchViewSize.y,
                        patchArea.left, patchArea.top,
                        patchArea.width(), patchArea.height());
            }

            // The patch geometry is stored only on completion, so onLayout and the next updateHq
            // compare against what is actually on screen.
            mDrawPatch = new M_CancellableAsyncTask<Void, Void>(task) {
                @Override
                public void onPostExecute(Void result) {

                    mPatchViewSize = patchViewSize;
                    mPatchArea = patchArea;
                    mPatch.m_needHQ = true;
                    mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
                    mPatch.setImageBitmap(mPatchBm);
                    mPatch.invalidate();
                    // The bitmap replaced in updateHq is recycled once the new patch bitmap is
                    // shown in its place.
                    if (mOldPatchBm != null && mOldPatchBm != mPatchBm && !mOldPatchBm.isRecycled()) {
                        mOldPatchBm.recycle();
                    }
                    mOldPatchBm = null;
                }
            };

            mDrawPatch.execute();
        }
    }

    /**
     * Re-renders the page after its content changed: both render tasks are cancelled, the whole
     * page is redrawn with the update task, and updateHq(true) refreshes the patch. The old image
     * stays visible until the new one is attached.
     */
    public void update() {
        // Cancel pending render task
        if (mDrawEntire != null) {
            mDrawEntire.cancelAndWait();
            mDrawEntire = null;
        }

        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        mDrawEntire = new M_CancellableAsyncTask<Void, Void>(getUpdatePageTask(mEntireBm, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y)) {
            @Override
            public void onPostExecute(Void result) {
                mEntire.setImageBitmap(mEntireBm);
                mEntire.invalidate();
            }
        };

        mDrawEntire.execute();

        updateHq(true);
    }

    /**
     * Stops and discards the patch; with its geometry cleared, the next updateHq performs a
     * complete redraw.
     */
    public void removeHq() {
        // Stop the drawing of the patch if still going
        if (mDrawPatch != null) {
            mDrawPatch.cancelAndWait();
            mDrawPatch = null;
        }

        // And get rid of it
        mPatchViewSize = null;
        mPatchArea = null;
        if (mPatch != null) {
            mPatch.setImageBitmap(null);
            mPatch.invalidate();
        }
    }

    public int getPage() {
        return mPageNumber;
    }

    /*保存区域与原有区域重合的处理*/
    public List<RectF> m_getSelectAreas() {
        // Collects one rectangle per selected line in page units, sorted from top to bottom and
        // reduced to at most one rectangle per line band.
        mSelectAreas.clear();
        processSelectedText(new TextProcessor() {
            RectF rect;
            @Override
            public void onStartLine() {
                rect = new RectF();
            }

            @Override
            public void onWord(M_TextWord word) {
                rect.union(word);
            }

            @Override
            public void onEndLine(boolean isFirstLine, boolean isLastLine) {
                if (!rect.isEmpty()) {
                    mSelectAreas.add(rect);
                }
            }
        });

        // Sorts by top only; Collections.sort is stable, so rectangles with equal tops keep the
        // order the selector produced.
        Collections.sort(mSelectAreas, new Comparator<RectF>() {
            @Override
            public int compare(RectF o1, RectF o2) {
                if (o1.top > o2.top) {
                    return 1;
                } else if (o1.top == o2.top) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // Each rectangle is compared only with the last one kept. Exact duplicates are skipped,
        // and a different top or bottom starts a new entry.
        List<RectF> rectFS = new ArrayList<RectF>();
        for(RectF rect:mSelectAreas){
            if(!rectFS.contains(rect)) {
                if(rectFS.size() > 0){
                    RectF f = rectFS.get(rectFS.size()-1);
                    // On the same band a rectangle replaces the last kept one only if it covers it
                    // horizontally: after (10,0,50,20), the rect (5,0,60,20) replaces it, while
                    // (60,0,90,20) is not kept.
                    if(rect.top == f.top && rect.bottom == f.bottom) {
                        if(rect.left <= f.left && rect.right >= f.right) {
                            rectFS.remove(f);
                            rectFS.add(rect);
                        }
                    }else{
                        rectFS.add(rect);
                    }
                }else{
                    rectFS.add(rect);
                }
            }
        }
        mSelectAreas.clear();
        mSelectAreas.addAll(rectFS);

        // Returns the field itself, not a copy.
        return mSelectAreas;
    }
    //方向键属性
    int x3 = 0,
            y3 = 0,
            x4 = 0,
            y4 = 0,
            x23 = 0,
            y23 = 0,
            x24 = 0,
            y24 = 0;
    //指示线
    public void indicateLine(Paint paint, Canvas canvas, int x1, int y1, int x2, int y2, int color,int strokeWidth) {
        // Draws an arrow from (x1,y1) to (x2,y2) as two filled triangles: a head at the end point
        // and a shaft tapering to the start point. The caller's paint is left in FILL style.
        paint.setStyle(Paint.Style.FILL);
        int rectangle1x = x1;
        int rectangle1y = y1;
        int rectangle2x = x2;
        int rectangle2y = y2;

        //计算线段的长度
        int x0 = Math.abs(rectangle2x - rectangle1x) * Math.abs(rectangle2x - rectangle1x);
        int y0 = Math.abs(rectangle2y - rectangle1y) * Math.abs(rectangle2y - rectangle1y);
        // Example: from (0,0) to (150,0) the length is 150; the divisions below are integer, so
        // 152 would also give a head depth of 30.
        int length = (int) Math.sqrt(x0 + y0);
        //方向键宽度
        double len = length/5;
        //方向键高度
        double wid = length/15;
        // The eight fields hold the last wing points computed and are reset on every call.
        x3 = 0;
        y3 = 0;
        x4 = 0;
        y4 = 0;
        x23 = 0;
        y23 = 0;
        x24 = 0;
        y24 = 0;

        //方向键第一个翼
        double angle;
        // Rotating the direction by atan(wid/len) and scaling it to the hypotenuse gives a point
        // len back along the line and wid to one side. For length 150: len 30, wid 10, so the head
        // wings sit at (120, -10) and (120, 10).
        angle = Math.atan(wid / len);
        double z = Math.sqrt(wid * wid + len * len);
        double[] v1 = rotateVec(rectangle2x - rectangle1x, rectangle2y - rectangle1y, angle, true, z);
        angle = -angle;
        //方向键第二个翼
        double[] v2 = rotateVec(rectangle2x - rectangle1x, rectangle2y - rectangle1y, angle, true, z);

        // The shaft uses a shallower base: len 25 and wid 5 for length 150, giving points (125,
        // -5) and (125, 5).
        len = length/6;
        wid = length/30;

        //方向键第一个翼
        double angle1;
        angle1 = Math.atan(wid / len);
        double z1 = Math.sqrt(wid * wid + len * len);
        double[] v11 = rotateVec(rectangle2x - rectangle1x, rectangle2y - rectangle1y, angle1, true, z1);
        angle = -angle1;
        //方向键第二个翼
        double[] v12 = rotateVec(rectangle2x - rectangle1x, rectangle2y - rectangle1y, angle, true, z1);
        //减号前面是原始坐标减去翼的坐标
        double arrowWing1XD = rectangle2x - v1[0];
        // Each wing point is the end point minus its rotated vector, so the wings lie behind the
        // tip.
        double arrowWing1YD = rectangle2y - v1[1];
        double arrowWing2XD = rectangle2x - v2[0];
        double arrowWing2YD = rectangle2y - v2[1];
        double arrowWing3XD = rectangle2x - v11[0];
        double arrowWing3YD = rectangle2y - v11[1];
        double arrowWing4XD = rectangle2x - v12[0];
        double arrowWing4YD = rectangle2y - v12[1];
        x3 = new Double(arrowWing1XD).intValue();
        y3 = new Double(arrowWing1YD).intValue();
        x4 = new Double(arrowWing2XD).intValue();
        y4 = new Double(arrowWing2YD).intValue();
        x23 = new Double(arrowWing3XD).intValue();
        y23 = new Double(arrowWing3YD).intValue();
        x24 = new Double(arrowWing4XD).intValue();
        y24 = new Double(arrowWing4YD).intValue();
        // Head triangle: tip at the end point, base across the two outer wings, 20 units wide in
        // the example.
        Path path = new Path();
        path.moveTo(rectangle2x,rectangle2y);
        path.lineTo(x3,y3);
        path.lineTo(x4,y4);
        path.close();
        canvas.drawPath(path,paint);

        // Shaft triangle: apex at the start point, base across the inner wings, 10 units wide in
        // the example, hidden behind the head near the tip.
        Path path1 = new Path();
        path1.moveTo(rectangle1x,rectangle1y);
        path1.lineTo(x23,y23);
        path1.lineTo(x24,y24);
        path1.close();
        canvas.drawPath(path1,paint);
    }

    /**
     * Rotates (px, py) by ang radians with the standard rotation formulas and, when isChLen is
     * set, rescales the result to length newLen.
     */
    public double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen) {
        double rotated[] = new double[2];
        // 矢量旋转函数，参数分别是 x分量、y分量、旋转角、是否改变大小、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            rotated[0] = vx;
            rotated[1] = vy;
        }
        return rotated;
    }

    private void drawTrangle(Canvas c, Paint p, float frontX, float frontY,
                             float endX, float endY, int height, int wide) {
        float dx = endX - frontX;
        float dy = endY - frontY;

        try {
            // 得到长度
            float length = (float) Math.sqrt((dx * dx + dy * dy));

            float heightRatio = height / length;

            // 后面的高到三角形尖点的距离
            float xM = endX - heightRatio * dx;
            float yM = endY - heightRatio * dy;

            Path lpath = new Path();
            lpath.moveTo(endX, endY); // 此点为多边形的起点

            // 底边两端相对于 M 点的偏移
            float wideRatio = wide / length;
            float sin2 = dy * wideRatio;
            float cos2 = wideRatio * dx;

            lpath.lineTo(xM + sin2, yM - cos2);
            lpath.lineTo(xM - sin2, yM + cos2);
            lpath.close();
            c.drawPath(lpath, p);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected abstract void addMarkup(PointF[] quadPoints, Annotation.Type type);

    /**
     * Returns a task that renders into bm the region of size patchWidth by patchHeight at offset
     * (patchX, patchY) of the page drawn at sizeX by sizeY; the whole-page render passes offset
     * 0,0 and mSize for both sizes.
     */
    protected abstract M_CancellableTaskDefinition<Void, Void> getDrawPageTask(
            Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
            int patchHeight);

    protected abstract LinkInfo [] getLinkInfo();
    /**
     * Called on the background task started by selectText; its result is stored in mText and
     * drives text selection and the text-markup previews.
     */
    protected abstract M_TextWord[][] getText();

    /**
     * Same parameters as getDrawPageTask; update() and updateHq use it to refresh an already
     * rendered region after the page content changed.
     */
    protected abstract M_CancellableTaskDefinition<Void, Void> getUpdatePageTask(
            Bitmap bm, int sizeX, int sizeY, int patchX, int patchY, int patchWidth,
            int patchHeight);

    /**
     * Reports that this view paints every pixel, so the framework need not draw what lies behind
     * it.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }
}
