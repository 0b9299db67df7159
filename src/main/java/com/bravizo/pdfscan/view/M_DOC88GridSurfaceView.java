/*
 * Draws a three-by-three guide grid on a SurfaceView: two vertical and two horizontal lines that
 * split the drawing area into thirds. Construction reads optional XML attributes for visibility,
 * line width and color, then builds one Paint from them. Each onDraw recomputes the area from the
 * canvas size before drawing the lines, so the grid follows the canvas size at that moment.
 */
package com.bravizo.pdfscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.bravizo.pdfscan.R;
import com.bravizo.pdfscan.utils.M_DOC88DensityUtil;

public class M_DOC88GridSurfaceView extends SurfaceView {
    private static final int DEFAULT_GRID_LINE_COLOR = 0XFFFFFFFF;
    private static final float DEFAULT_Grid_LINE_WIDTH = .3f;
    /**
     * Color and width keep these field defaults unless m_init reads attributes;
     * DEFAULT_Grid_LINE_WIDTH is only the fallback when an attribute set is read.
     */
    int mGridLineColor = DEFAULT_GRID_LINE_COLOR;
    float mGridLineWidth;
    private Paint mGridLinePaint;

    boolean mShowGridLine = true;

    private int mActLeft, mActTop;
    private int mActWidth, mActHeight;

    public M_DOC88GridSurfaceView(Context context) {
        super(context);
        m_init(context, null, -1);
    }

    public M_DOC88GridSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_init(context, attrs, 0);
    }

    public M_DOC88GridSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_init(context, attrs, defStyleAttr);

    }

    private void m_init(Context context, AttributeSet attrs, int defStyleAttr) {
        // XML attributes are read by the constructors that take them. The one-argument constructor
        // passes -1, so it keeps white, shown lines and a stroke width of 0, which Paint draws as a
        // one-pixel hairline.
        if (context != null && defStyleAttr != -1) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridSurfaceView);
            mShowGridLine = ta.getBoolean(R.styleable.GridSurfaceView_ShowGridLine, true);
            mGridLineWidth = ta.getDimension(R.styleable.GridSurfaceView_GridLineWidth,
                    M_DOC88DensityUtil.dip2px(getContext(), DEFAULT_Grid_LINE_WIDTH));
            mGridLineColor = ta.getColor(R.styleable.GridSurfaceView_GridLineColor, DEFAULT_GRID_LINE_COLOR);
            ta.recycle();
        }

        initPaints();
        // SurfaceView sets will-not-draw, which keeps onDraw from being called; the grid needs it.
        setWillNotDraw(false);
    }

    /**
     * Must run after the attributes are read, because the paint copies the current color and width
     * once.
     */
    private void initPaints() {
        mGridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridLinePaint.setColor(mGridLineColor);
        // Canvas.drawLine ignores the paint style, so only color, stroke width and anti-aliasing
        // shape the lines.
        mGridLinePaint.setStyle(Paint.Style.FILL);
        mGridLinePaint.setStrokeWidth(mGridLineWidth);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getDrawablePosition(canvas);
        onDrawGridLine(canvas);
    }

    /**
     * Computes the grid area from the canvas size, centered in the view
     */
    private void getDrawablePosition(Canvas canvas) {
        // Math.round leaves these ints unchanged, so the area is the whole canvas, and the offsets
        // below are zero whenever the canvas matches the view size.
        int d_w = canvas.getWidth();
        int d_h = canvas.getHeight();

        // Size of the grid area
        mActWidth = Math.round(d_w);
        mActHeight = Math.round(d_h);

        // Top-left corner of the grid area
        mActLeft = (getWidth() - mActWidth) / 2;
        mActTop = (getHeight() - mActHeight) / 2;
    }

    protected void onDrawGridLine(Canvas canvas) {
        if (!mShowGridLine) return;
        // Integer division places lines on whole pixels: a width of 1000 gives spacing 333 and
        // lines at 333 and 666, leaving a last column 334 wide.
        int w_spacing = mActWidth / 3;
        int h_spacing = mActHeight / 3;
        canvas.drawLine(mActLeft + w_spacing, mActTop, mActLeft
                        + w_spacing, mActTop + mActHeight,
                mGridLinePaint);
        canvas.drawLine(mActLeft + w_spacing * 2, mActTop, mActLeft
                        + w_spacing * 2, mActTop + mActHeight,
                mGridLinePaint);
        canvas.drawLine(mActLeft, mActTop + h_spacing, mActLeft + mActWidth,
                mActTop + h_spacing, mGridLinePaint);
        canvas.drawLine(mActLeft, mActTop + h_spacing * 2, mActLeft
                        + mActWidth, mActTop + h_spacing * 2,
                mGridLinePaint);
    }

    /**
     * invalidate schedules onDraw so the change appears, and requestLayout also asks for a new
     * layout pass.
     */
    public void setShowGridLine(boolean showGridLine) {
        mShowGridLine = showGridLine;
        invalidate();
        requestLayout();
    }

    public boolean isShowGridLine() {
        return mShowGridLine;
    }
}
