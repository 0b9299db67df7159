/*
 * Touch events go first to the scale detector and then to the gesture detector. Drags and pinches
 * only change mXScroll, mYScroll or mScale and request a layout, while flings and the smartMove
 * calls start mScroller, whose steps run() applies. onLayout applies the pending scroll to the
 * current page, moves mCurrent forward or back, returns pages more than one away to mViewCache,
 * fetches missing pages from the adapter and places the current page between its neighbours.
 * Subclasses follow this through the empty hooks; onSettle and onUnsettle arrive posted, after the
 * pass.
 */
package com.bravizo.reader.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Shows the adapter's pages one at a time with their neighbours laid out next to them: side by side
 * in horizontal mode (paging, the view snaps back onto the screen), one under the other in vertical
 * mode (continuous scrolling). The current page (mCurrent) changes once it has been dragged past
 * the middle of the screen. Pages are zoomed with mScale; scroll amounts not yet applied by a
 * layout pass are kept in mXScroll and mYScroll.
 */
public class M_ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, Runnable {
    /**
     * Results of directionOfTravel; diagonal means neither speed is more than twice the other.
     */
    private static final int MOVING_DIAGONALLY = 0;
    private static final int MOVING_LEFT = 1;
    private static final int MOVING_RIGHT = 2;
    private static final int MOVING_UP = 3;
    private static final int MOVING_DOWN = 4;

    /**
     * Pixels a page may be dragged past its bounds and still be flung in horizontal mode.
     */
    private static final int FLING_MARGIN = 100;
    /**
     * Pixels between neighbouring pages, added to their centring margins.
     */
    private static final int GAP = 20;

    private static final float MIN_SCALE = 1.0f;
    /**
     * Public and not final, so the upper zoom limit can be changed from outside.
     */
    public static float MAX_SCALE = 5.0f;

    /** Shared by all reader views: true pages sideways, false scrolls pages vertically. */
    private static boolean m_isHorizontal = true;

    private Adapter mAdapter;
    protected int mCurrent;
    /**
     * When true, the next layout discards all children and rebuilds around mCurrent with no
     * scroll.
     */
    private boolean mResetLayout;
    /**
     * Laid-out pages keyed by adapter position, normally the current page and its neighbours.
     */
    protected final SparseArray<View> mChildViews = new SparseArray<View>(3);
    /**
     * Views taken out of the layout; the adapter gets them back as views to reuse.
     */
    private final LinkedList<View> mViewCache = new LinkedList<View>();
    /**
     * True from a finger going down until up or cancel; while it is true, layout does not pull the
     * page back into bounds.
     */
    private boolean mUserInteracting;
    /**
     * Set during a pinch so that drags and flings from the same touches are ignored.
     */
    private boolean mScaling;
    private float mScale = 1.0f;
    /**
     * Offsets that onLayout has not yet applied; each pass adds them to the current page's
     * position and sets them back to zero.
     */
    protected int mXScroll;
    protected int mYScroll;
    protected boolean mReflow = false;
    GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    private Scroller mScroller;
    /**
     * Drives run(); prod is called whenever the scroller is started or advanced and after a page
     * change in onLayout.
     */
    M_Stepper mStepper;
    /**
     * Scroller position at the previous step; run() adds only the difference, so both are zeroed
     * whenever a scroll starts from 0,0.
     */
    private int mScrollerLastX;
    private int mScrollerLastY;
    /**
     * Pinch focus at the previous onScale, or -1 before the first one; the difference pans the
     * page during a two-finger move.
     */
    protected float mLastScaleFocusX = -1;
    protected float mLastScaleFocusY = -1;

    /** Taps near the left and right edges turn pages. */
    protected boolean m_isAutoTurnPage = true;
    /** The neighbours still need their sharp (HQ) patch; see M_MuPDFReaderView.m_updateNextAnPreviousHQ. */
    protected boolean m_needNextHQ;
    protected boolean m_needPreviousHQ;

    /**
     * Used with applyToChildren to run one action on every laid-out page.
     */
    public static abstract class ViewMapper {
        abstract void applyToView(View view);
    }

    public M_ReaderView(Context context) {
        super(context);
        setup(context);
    }

    public M_ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        mScroller = new Scroller(context);
        mStepper = new M_Stepper(this, this);
    }

    public static boolean getModeIsHorizontal() {
        return m_isHorizontal;
    }

    /**
     * Switches between paging and vertical scrolling and lays the pages out again from the
     * current one.
     */
    public void setModeToHorizontal(boolean horizontal) {
        // The flag is static, so every reader view changes mode; the reset puts the current page
        // back at its starting position.
        m_isHorizontal = horizontal;
        mResetLayout = true;
        requestLayout();
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    public void setDisplayedViewIndex(int i) {
        // Out-of-range indexes, and any call before an adapter is set, are ignored; a valid index
        // fires both move hooks and rebuilds the layout around the new page.
        if (mAdapter != null && 0 <= i && i < mAdapter.getCount()) {
            onMoveOffChild(mCurrent);
            mCurrent = i;
            onMoveToChild(i);
            mResetLayout = true;
            requestLayout();
        }
    }

    public float getmScale() {
        return mScale;
    }

    public void setmScale(float scale) {
        // Clamped to MIN_SCALE..MAX_SCALE; the next measure multiplies each page's fitted size by
        // it.
        mScale = Math.min(Math.max(scale, MIN_SCALE), MAX_SCALE);
        requestLayout();
    }

    /**
     * Scrolls one screen on; at the end of a page (or between columns of a zoomed page in
     * horizontal mode) it goes on to the next page.
     */
    public void smartMoveForwards() {
        View v = mChildViews.get(mCurrent);
        if (v == null)
            return;
        // What an unfinished scroll still has to travel; it is counted so that repeated calls add
        // up instead of starting again from the current position.
        int remainingX = mScroller.isFinished() ? 0 : mScroller.getFinalX() - mScroller.getCurrX();
        int remainingY = mScroller.isFinished() ? 0 : mScroller.getFinalY() - mScroller.getCurrY();
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // top and bottom are the page's own y coordinates at the screen's top and bottom edges
        // once the pending scroll is done, and right is the page x at the screen's right edge.
        // Example: page top at -300 on a 1000-high screen gives top 300 and bottom 1300.
        int top = -(v.getTop() + mYScroll + remainingY);
        int right = screenWidth - (v.getLeft() + mXScroll + remainingX);
        int bottom = screenHeight + top;
        int xOffset = 0, yOffset;
        // In vertical mode the end is reached only when the page's bottom is in view and no next
        // page is laid out; otherwise it scrolls 90% of a screen, running on into the next page.
        if (!m_isHorizontal) {
            View nv = mChildViews.get(mCurrent + 1);
            if (bottom >= v.getMeasuredHeight() && nv == null) {
                onLastPageRight();
                return;
            }
            yOffset = smartAdvanceAmount(screenHeight, Integer.MAX_VALUE);
        } else if (bottom >= v.getMeasuredHeight()) {
            // Another screen to the right would pass the page's right edge, so the next page
            // slides in, or onLastPageRight fires when there is none.
            if (right + screenWidth > v.getMeasuredWidth()) {
                View nv = mChildViews.get(mCurrent + 1);
                if (nv == null) {
                    onLastPageRight();
                    return;
                }
                slideViewOntoScreen(nv, remainingX, remainingY);
                return;
            }
            xOffset = screenWidth;
            // One screen right and back to the top: with a 1000 screen and a 3000-high page seen
            // down to 3000, yOffset is -2000 and the scroll moves the page 2000 down.
            yOffset = screenHeight - bottom;
        } else {
            // Otherwise it moves down 90% of a screen, but no further than the rest of the page.
            yOffset = smartAdvanceAmount(screenHeight, v.getMeasuredHeight() - bottom);
        }
        mScrollerLastX = mScrollerLastY = 0;
        // Offsets are negated because showing later content moves the page up or left; the
        // remaining distance is included so that the new scroll replaces the old one.
        mScroller.startScroll(0, 0, remainingX - xOffset, remainingY - yOffset, 400);
        mStepper.prod();
    }

    public void smartMoveBackwards() {
        View v = mChildViews.get(mCurrent);
        if (v == null)
            return;
        int remainingX = mScroller.isFinished() ? 0 : mScroller.getFinalX() - mScroller.getCurrX();
        int remainingY = mScroller.isFinished() ? 0 : mScroller.getFinalY() - mScroller.getCurrY();
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // left and top are the page coordinates at the screen's left and top edges after the
        // pending scroll.
        int left = -(v.getLeft() + mXScroll + remainingX);
        int top = -(v.getTop() + mYScroll + remainingY);
        int xOffset = 0, yOffset;
        if (!m_isHorizontal) {
            View pv = mChildViews.get(mCurrent - 1);
            // At the first page with its top in view, onFirstPageLeft fires instead of a scroll.
            if (top <= 0 && pv == null) {
                onFirstPageLeft();
                return;
            }
            yOffset = -smartAdvanceAmount(screenHeight, Integer.MAX_VALUE);
        } else if (top <= 0) {
            // Less than a screen of page lies to the left, so the previous page slides in.
            if (left < screenWidth) {
                View pv = mChildViews.get(mCurrent - 1);
                if (pv == null) {
                    onFirstPageLeft();
                    return;
                }
                slideViewOntoScreen(pv, remainingX, remainingY);
                return;
            }
            xOffset = -screenWidth;
            // One screen left and down to the page's bottom: a 3000-high page, a 1000 screen and
            // top 0 give yOffset 2000, moving the page 2000 up.
            yOffset = v.getMeasuredHeight() - screenHeight - top;
        } else {
            yOffset = -smartAdvanceAmount(screenHeight, top);
        }
        mScrollerLastX = mScrollerLastY = 0;
        mScroller.startScroll(0, 0, remainingX - xOffset, remainingY - yOffset, 400);
        mStepper.prod();
    }

    /** Nine tenths of a screen, but never past what is left of the page. */
    private int smartAdvanceAmount(int screenHeight, int max) {
        // A 1920 screen gives (int) 1728.5 = 1728.
        int advance = (int) (screenHeight * 0.9 + 0.5);
        return Math.min(advance, max);
    }

    /**
     * Runs onChildSetup again on every laid-out page, so subclass setup reaches pages already
     * shown.
     */
    public void resetupChildren() {
        for (int i = 0; i < mChildViews.size(); i++)
            onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < mChildViews.size(); i++)
            mapper.applyToView(mChildViews.valueAt(i));
    }

    /** Swiped or stepped back past the first page. */
    public void onFirstPageLeft() {
    }

    /** Swiped or stepped on past the last page. */
    public void onLastPageRight() {
    }

    /**
     * Called for each newly created page, before it gets the current zoom.
     */
    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onMoveOffChild(int i) {
    }

    /**
     * Posted when scrolling has stopped on the current page.
     */
    protected void onSettle(View v) {
    }

    /**
     * Posted for the page that stops being current.
     */
    protected void onUnsettle(View v) {
    }

    /**
     * Called just before a page goes back to the cache.
     */
    protected void onNotInUse(View v) {
    }

    /**
     * Called for each new page and, in reflow mode, on every pinch step.
     */
    protected void onScaleChild(View v, Float scale) {
    }

    public View getView(int i) {
        return mChildViews.get(i);
    }

    public View getDisplayedView() {
        return mChildViews.get(mCurrent);
    }

    public View getCurrentView() {
        return mChildViews.get(mCurrent);
    }

    /** One step of an inertial or animated scroll; when it ends the current page settles. */
    @Override
    public void run() {
        if (!mScroller.isFinished()) {
            mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // Only the change since the previous step is added, because onLayout consumes these
            // offsets on every pass.
            mXScroll += x - mScrollerLastX;
            mYScroll += y - mScrollerLastY;
            mScrollerLastX = x;
            mScrollerLastY = y;
            requestLayout();
            mStepper.prod();
        } else if (!mUserInteracting) {
            View v = mChildViews.get(mCurrent);
            if (v != null) {
                // When the scroller has stopped and no finger is down, both neighbours are flagged
                // as needing HQ and the current page settles.
                m_needNextHQ = true;
                m_needPreviousHQ = true;
                postSettle(v);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        // Touching stops any fling or animated scroll where it is.
        mScroller.forceFinished(true);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mScaling)
            return true;
        View v = mChildViews.get(mCurrent);
        if (v != null) {
            Rect bounds = getScrollBounds(v);
            // Horizontal: bounds.left >= 0 means the page's right edge is already at or inside the
            // screen's right edge, so a leftward fling brings in the next page; at the last page
            // onLastPageRight fires and the normal fling follows.
            switch (directionOfTravel(velocityX, velocityY)) {
                case MOVING_LEFT:
                    if (m_isHorizontal && bounds.left >= 0) {
                        View vl = mChildViews.get(mCurrent + 1);
                        if (vl != null) {
                            slideViewOntoScreen(vl, 0, 0);
                            return true;
                        }
                        onLastPageRight();
                    }
                    break;
                case MOVING_RIGHT:
                    if (m_isHorizontal && bounds.right <= 0) {
                        View vr = mChildViews.get(mCurrent - 1);
                        if (vr != null) {
                            slideViewOntoScreen(vr, 0, 0);
                            return true;
                        }
                        onFirstPageLeft();
                    }
                    break;
                case MOVING_UP:
                    // Vertical: the ends are reported only without a neighbour and with the page
                    // edge in view, where bounds.top >= 0 means the page's bottom is at or above
                    // the screen's bottom.
                    if (!m_isHorizontal && mChildViews.get(mCurrent + 1) == null && bounds.top >= 0)
                        onLastPageRight();
                    break;
                case MOVING_DOWN:
                    if (!m_isHorizontal && mChildViews.get(mCurrent - 1) == null && bounds.bottom <= 0)
                        onFirstPageLeft();
                    break;
            }
            mScrollerLastX = mScrollerLastY = 0;
            if (!m_isHorizontal) {
                // Vertical pages scroll on into their neighbours, so only the sideways range limits
                // the fling.
                mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                mStepper.prod();
                return true;
            }
            // A page dragged out of its bounds springs back instead of flinging.
            Rect expandedBounds = new Rect(bounds);
            // Bounds of -500..0 widen to -600..100, so a page dragged up to 100 px past its edge
            // can still fling.
            expandedBounds.inset(-FLING_MARGIN, -FLING_MARGIN);
            if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY) && expandedBounds.contains(0, 0)) {
                mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
                mStepper.prod();
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mScaling) {
            // The distance is the old position minus the new one, so it is subtracted to move the
            // page with the finger.
            mXScroll -= distanceX;
            mYScroll -= distanceY;
            requestLayout();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float previousScale = mScale;
        // Multiplied and then clamped: at 4.0 a factor of 1.5 gives 6.0, held at 5.0, so the
        // factor applied below is 1.25.
        mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
        // Reflowed pages only receive the new scale and resize their text themselves.
        if (mReflow) {
            View v = mChildViews.get(mCurrent);
            if (v != null)
                onScaleChild(v, mScale);
        } else {
            float factor = mScale / previousScale;
            View v = mChildViews.get(mCurrent);
            if (v != null) {
                float currentFocusX = detector.getFocusX();
                float currentFocusY = detector.getFocusY();
                // The focus point keeps its place on the page while the page grows or shrinks.
                int viewFocusX = (int) currentFocusX - (v.getLeft() + mXScroll);
                int viewFocusY = (int) currentFocusY - (v.getTop() + mYScroll);
                // A focus 200 px into the page with factor 1.5 ends up at 300, so the page moves
                // by 200 - 300 = -100 to keep it under the fingers.
                mXScroll += viewFocusX - viewFocusX * factor;
                mYScroll += viewFocusY - viewFocusY * factor;
                if (mLastScaleFocusX >= 0)
                    mXScroll += currentFocusX - mLastScaleFocusX;
                if (mLastScaleFocusY >= 0)
                    mYScroll += currentFocusY - mLastScaleFocusY;
                mLastScaleFocusX = currentFocusX;
                mLastScaleFocusY = currentFocusY;
                requestLayout();
            }
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        // The pending scroll is dropped so that focus offsets start from the page's laid-out
        // position.
        mXScroll = mYScroll = 0;
        mLastScaleFocusX = mLastScaleFocusY = -1;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector goes first, so mScaling is already set when the gesture detector
        // reports scrolls and flings from the same event.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            mUserInteracting = true;
        }
        // On release, a page out of bounds slides back; if no scroll is running after that, it
        // settles at once, otherwise run() settles it when the scroller finishes.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mUserInteracting = false;
            View v = mChildViews.get(mCurrent);
            if (v != null) {
                if (mScroller.isFinished())
                    slideViewOntoScreen(v, 0, 0);
                if (mScroller.isFinished())
                    postSettle(v);
            }
        }
        requestLayout();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every page is measured again on each pass, so changes of zoom and mode take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int n = getChildCount();
        for (int i = 0; i < n; i++)
            measureView(getChildAt(i));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Nothing is placed until an adapter is set and the view has a size; measureView needs
        // that size to fit pages.
        if (mAdapter == null || getWidth() == 0 || getHeight() == 0)
            return;
        int count = mAdapter.getCount();
        if (count == 0)
            return;
        // Keeps mCurrent valid if the adapter now has fewer pages.
        if (mCurrent >= count)
            mCurrent = count - 1;

        View cv = mChildViews.get(mCurrent);
        // Every page goes back to the cache and the pending scroll is dropped, so the current page
        // is rebuilt at its centred position.
        if (mResetLayout) {
            mResetLayout = false;
            mXScroll = mYScroll = 0;
            for (int i = 0; i < mChildViews.size(); i++) {
                View v = mChildViews.valueAt(i);
                onNotInUse(v);
                mViewCache.add(v);
                removeViewInLayout(v);
            }
            mChildViews.clear();
            mStepper.prod();
        } else if (cv != null) {
            // The current page changes once it has been moved more than half off the screen.
            Point cvOffset = subScreenSizeOffset(cv);
            boolean moveForward, moveBack;
            if (m_isHorizontal) {
                // With width 1080 and a 1080-wide page at left 0 and no margin, the next page
                // becomes current once 0 + 1080 + 10 + mXScroll < 540, i.e. mXScroll < -550.
                moveForward = cv.getLeft() + cv.getMeasuredWidth() + cvOffset.x + GAP / 2 + mXScroll < getWidth() / 2;
                moveBack = cv.getLeft() - cvOffset.x - GAP / 2 + mXScroll >= getWidth() / 2;
            } else {
                moveForward = cv.getTop() + cv.getMeasuredHeight() + cvOffset.y + GAP / 2 + mYScroll < getHeight() / 2;
                moveBack = cv.getTop() - cvOffset.y - GAP / 2 + mYScroll >= getHeight() / 2;
            }
            // At most one step per pass; the unsettle is posted so that it runs after this pass.
            if (moveForward && mCurrent + 1 < count) {
                postUnsettle(cv);
                mStepper.prod();
                onMoveOffChild(mCurrent);
                mCurrent++;
                onMoveToChild(mCurrent);
            } else if (moveBack && mCurrent > 0) {
                postUnsettle(cv);
                mStepper.prod();
                onMoveOffChild(mCurrent);
                mCurrent--;
                onMoveToChild(mCurrent);
            }

            // Pages further than one from the current one are no longer needed.
            int[] keys = new int[mChildViews.size()];
            for (int i = 0; i < keys.length; i++)
                keys[i] = mChildViews.keyAt(i);
            for (int ai : keys) {
                if (ai < mCurrent - 1 || ai > mCurrent + 1) {
                    View v = mChildViews.get(ai);
                    onNotInUse(v);
                    mViewCache.add(v);
                    removeViewInLayout(v);
                    mChildViews.remove(ai);
                }
            }
        }

        // A page that was not present, e.g. after a reset, starts at its centring offset instead
        // of its old position plus the scroll.
        boolean notPresent = mChildViews.get(mCurrent) == null;
        cv = getOrCreateChild(mCurrent);
        if (cv == null)
            return;
        Point cvOffset = subScreenSizeOffset(cv);
        int cvLeft, cvTop;
        if (notPresent) {
            cvLeft = cvOffset.x;
            cvTop = cvOffset.y;
        } else {
            cvLeft = cv.getLeft() + mXScroll;
            cvTop = cv.getTop() + mYScroll;
        }
        mXScroll = mYScroll = 0;
        int cvRight = cvLeft + cv.getMeasuredWidth();
        int cvBottom = cvTop + cv.getMeasuredHeight();

        // At rest, the page is pulled into bounds at once; while dragging or animating in
        // horizontal mode, only a page no taller than the screen is kept vertically centred.
        if (!mUserInteracting && mScroller.isFinished()) {
            Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
            cvLeft += corr.x;
            cvRight += corr.x;
            cvTop += corr.y;
            cvBottom += corr.y;
        } else if (m_isHorizontal && cv.getMeasuredHeight() <= getHeight()) {
            Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
            cvTop += corr.y;
            cvBottom += corr.y;
        }
        cv.layout(cvLeft, cvTop, cvRight, cvBottom);

        // Neighbours are placed relative to the current page: beside it and vertically centred in
        // horizontal mode, above or below it and horizontally centred in vertical mode.
        if (mCurrent > 0) {
            View lv = getOrCreateChild(mCurrent - 1);
            if (lv != null) {
                Point lvOffset = subScreenSizeOffset(lv);
                if (m_isHorizontal) {
                    // The gap is GAP plus both margins: margins of 40 and 40 give 100.
                    int gap = lvOffset.x + GAP + cvOffset.x;
                    lv.layout(cvLeft - lv.getMeasuredWidth() - gap, (cvBottom + cvTop - lv.getMeasuredHeight()) / 2,
                            cvLeft - gap, (cvBottom + cvTop + lv.getMeasuredHeight()) / 2);
                } else {
                    int gap = lvOffset.y + GAP + cvOffset.y;
                    lv.layout((cvLeft + cvRight - lv.getMeasuredWidth()) / 2, cvTop - lv.getMeasuredHeight() - gap,
                            (cvLeft + cvRight + lv.getMeasuredWidth()) / 2, cvTop - gap);
                }
            }
        }
        if (mCurrent + 1 < count) {
            View rv = getOrCreateChild(mCurrent + 1);
            if (rv != null) {
                Point rvOffset = subScreenSizeOffset(rv);
                if (m_isHorizontal) {
                    int gap = cvOffset.x + GAP + rvOffset.x;
                    rv.layout(cvRight + gap, (cvBottom + cvTop - rv.getMeasuredHeight()) / 2,
                            cvRight + rv.getMeasuredWidth() + gap, (cvBottom + cvTop + rv.getMeasuredHeight()) / 2);
                } else {
                    int gap = cvOffset.y + GAP + rvOffset.y;
                    rv.layout((cvLeft + cvRight - rv.getMeasuredWidth()) / 2, cvBottom + gap,
                            (cvLeft + cvRight + rv.getMeasuredWidth()) / 2, cvBottom + gap + rv.getMeasuredHeight());
                }
            }
        }
        invalidate();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Changing adapters drops every child and the cache without calling onNotInUse.
        mAdapter = adapter;
        mChildViews.clear();
        removeAllViewsInLayout();
        mViewCache.clear();
        mResetLayout = true;
        requestLayout();
    }

    @Override
    public void setSelection(int arg0) {
        throw new UnsupportedOperationException();
    }

    private View getCached() {
        if (mViewCache.size() == 0)
            return null;
        return mViewCache.removeFirst();
    }

    private View getOrCreateChild(int i) {
        View v = mChildViews.get(i);
        if (v == null) {
            // A cached view is offered for reuse; if the adapter returns null, the position stays
            // empty.
            v = mAdapter.getView(i, getCached(), this);
            if (v == null)
                return null;
            if (v.getParent() == this) {
                // The adapter handed back a view it keeps for one position; it is still ours.
                removeViewInLayout(v);
            }
            addAndMeasureChild(i, v);
            onChildSetup(i, v);
            // New pages get the current zoom at once.
            onScaleChild(v, mScale);
        }
        return v;
    }

    private void addAndMeasureChild(int i, View v) {
        LayoutParams params = v.getLayoutParams();
        if (params == null)
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Added with preventRequestLayout true, because this runs inside onLayout.
        addViewInLayout(v, 0, params, true);
        mChildViews.append(i, v);
        measureView(v);
    }

    /**
     * Pages measure themselves at their natural size and are then fitted to the screen (to the
     * width in vertical mode) and multiplied by the zoom.
     */
    private void measureView(View v) {
        // The first pass gives the page's natural size; the spec has mode UNSPECIFIED and size 0.
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Empty pages, or a measure before this view has a width, keep their natural size.
        if (v.getMeasuredWidth() == 0 || v.getMeasuredHeight() == 0 || getWidth() == 0)
            return;
        if (!mReflow) {
            // Horizontal fits the whole page, vertical only the width: a 600x800 page on a
            // 1080x1920 screen fits at min(1.8, 2.4) = 1.8, giving 1080x1440 at zoom 1.
            float scale = m_isHorizontal
                    ? Math.min((float) getWidth() / v.getMeasuredWidth(), (float) getHeight() / v.getMeasuredHeight())
                    : (float) getWidth() / v.getMeasuredWidth();
            v.measure(View.MeasureSpec.EXACTLY | (int) (v.getMeasuredWidth() * scale * mScale),
                    View.MeasureSpec.EXACTLY | (int) (v.getMeasuredHeight() * scale * mScale));
        } else {
            // Reflowed pages keep the size they reported for themselves.
            v.measure(View.MeasureSpec.EXACTLY | v.getMeasuredWidth(), View.MeasureSpec.EXACTLY | v.getMeasuredHeight());
        }
    }

    protected Rect getScrollBounds(int left, int top, int right, int bottom) {
        // These are the offsets that keep the screen covered: xmin brings the page's right edge to
        // the screen's right, xmax its left edge to the screen's left. Width 1080 and a page from
        // 0 to 2000 give xmin -920 and xmax 0.
        int xmin = getWidth() - right;
        int xmax = -left;
        int ymin = getHeight() - bottom;
        int ymax = -top;
        // A page smaller than the screen stays centred (vertical pages only sideways).
        if (xmin > xmax)
            xmin = xmax = (xmin + xmax) / 2;
        if (ymin > ymax && m_isHorizontal)
            ymin = ymax = (ymin + ymax) / 2;
        // A 540-wide page at 0 on a 1080 screen gives xmin 540 and xmax 0, both set to 270, which
        // centres it at 270..810.
        return new Rect(xmin, ymin, xmax, ymax);
    }

    protected Rect getScrollBounds(View v) {
        return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll,
                v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
    }

    /**
     * The shift that brings a page into its bounds. In vertical mode the page may rest anywhere
     * between its neighbours; only a gap above the first page or below the last one is closed.
     */
    private Point getCorrection(Rect bounds) {
        // Clamps 0 into [left, right]: the smallest shift that brings the page into bounds, or 0
        // if it is already there.
        int x = Math.min(Math.max(0, bounds.left), bounds.right);
        int y = Math.min(Math.max(0, bounds.top), bounds.bottom);
        if (!m_isHorizontal) {
            // bounds.top is how far the page may move down before its bottom leaves the screen
            // edge, bounds.bottom how far before its top does.
            boolean hasPrevious = mCurrent > 0;
            boolean hasNext = mAdapter != null && mCurrent + 1 < mAdapter.getCount();
            // A first page with its top at 100 has bounds.bottom = -100, so it shifts up 100. A
            // single page keeps the smaller shift, so a 500-high page on a 1000 screen at top 0
            // does not move.
            if (bounds.bottom < 0 && !hasPrevious)
                y = bounds.bottom;
            else if (bounds.top > 0 && !hasNext)
                y = hasPrevious ? bounds.top : Math.min(bounds.top, bounds.bottom);
            else
                y = 0;
        }
        return new Point(x, y);
    }

    protected void postSettle(final View v) {
        // Posted so that the hook runs after the current layout or touch handling has finished.
        post(new Runnable() {
            @Override
            public void run() {
                onSettle(v);
            }
        });
    }

    private void postUnsettle(final View v) {
        post(new Runnable() {
            @Override
            public void run() {
                onUnsettle(v);
            }
        });
    }

    private void slideViewOntoScreen(View v, int remainingX, int remainingY) {
        // Animates over 400 ms by the correction; no scroll starts when the page is already in
        // bounds.
        Point corr = getCorrection(getScrollBounds(v));
        if (corr.x != 0 || corr.y != 0) {
            mScrollerLastX = mScrollerLastY = 0;
            mScroller.startScroll(0, 0, corr.x, corr.y, 400);
            mStepper.prod();
        }
    }

    /** Margins that centre a page smaller than the screen; vertical pages follow each other without one. */
    private Point subScreenSizeOffset(View v) {
        // Half the leftover space, or 0 for a page at least as large as the screen: a 900-wide
        // page on 1080 gets 90.
        return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0),
                m_isHorizontal ? Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0) : 0);
    }

    private static int directionOfTravel(float vx, float vy) {
        // A direction counts only when one speed is more than twice the other: (300, 100) is
        // RIGHT, (300, 200) is diagonal.
        if (Math.abs(vx) > 2 * Math.abs(vy))
            return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
        else if (Math.abs(vy) > 2 * Math.abs(vx))
            return (vy > 0) ? MOVING_DOWN : MOVING_UP;
        else
            return MOVING_DIAGONALLY;
    }

    private static boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy) {
        // True when the page is not already at its limit in the fling's direction.
        switch (directionOfTravel(vx, vy)) {
            case MOVING_DIAGONALLY:
                return bounds.contains(0, 0);
            case MOVING_LEFT:
                return bounds.left <= 0;
            case MOVING_RIGHT:
                return bounds.right >= 0;
            case MOVING_UP:
                return bounds.top <= 0;
            case MOVING_DOWN:
                return bounds.bottom >= 0;
            default:
                throw new NoSuchElementException();
        }
    }
}
