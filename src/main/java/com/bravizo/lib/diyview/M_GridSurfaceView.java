/*
 * Draws a three-by-three guide grid over a SurfaceView as two vertical and two horizontal lines
 * that split the drawing area into thirds. Construction reads the visibility, width and color from
 * XML attributes and builds one shared paint from them. On each onDraw, the drawing area is
 * recomputed from the canvas, and the lines are then drawn into it if the grid is switched on.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_DensityUtil;

/**
 *
 * 九宫格边界框+预览编辑图
 */
public class M_GridSurfaceView extends SurfaceView {

	/**
	 * 网格线相关
	 */
	private static final int DEFAULT_GRID_LINE_COLOR = Color.WHITE;
	private static final float DEFAULT_Grid_LINE_WIDTH = 0.3f;
	/**
	 * 实际绘制区域
	 */
	private int mActHeight;
	private int mActLeft;
	private int mActTop;
	private int mActWidth;
	/**
	 * 网格线开关
	 */
	boolean mShowGridLine = true;
	/**
	 * 网格线宽度
	 */
	float mGridLineWidth;
	/**
	 * 网格线颜色
	 */
	int mGridLineColor = DEFAULT_GRID_LINE_COLOR;

	/**
	 * 网格线画笔
	 */
	private Paint mGridLinePaint;


	public M_GridSurfaceView(Context context) {
		super(context);
		m_init(context, null, -1);
	}

	public M_GridSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_init(context, attrs, -1);
	}

	public M_GridSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_init(context, attrs, defStyle);
	}

	//构造函数抽离。
	private void m_init(Context context, AttributeSet attrs, int defStyle) {
		// Styled attributes are read only when an attribute set is given. Without one the view
		// keeps the field defaults, so mGridLineWidth stays 0, which the paint draws as a one-pixel
		// hairline.
		if (null != context && null != attrs) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GridSurfaceView);
			mShowGridLine = ta.getBoolean(R.styleable.GridSurfaceView_ShowGridLine, true);
			// The fallback width is DEFAULT_Grid_LINE_WIDTH converted by M_DensityUtil.dip2px, and
			// a GridLineWidth given in XML replaces it.
			mGridLineWidth = ta.getDimension(R.styleable.GridSurfaceView_GridLineWidth, M_DensityUtil.dip2px(getContext(), DEFAULT_Grid_LINE_WIDTH));
			mGridLineColor = ta.getColor(R.styleable.GridSurfaceView_GridLineColor, DEFAULT_GRID_LINE_COLOR);
			ta.recycle();
		}
		//初始化画笔
		initPaints();
	}

	/**
	 * 初始化所需要的画笔
	 */
	private void initPaints() {
		// The paint copies the color and width at this moment, so it must be built after the
		// attributes are read. Later changes to mGridLineColor or mGridLineWidth never reach it,
		// because only m_init calls this method.
		mGridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mGridLinePaint.setColor(mGridLineColor);
		mGridLinePaint.setStyle(Paint.Style.FILL);
		mGridLinePaint.setStrokeWidth(mGridLineWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//计算绘制区域的位置和尺寸。
		getDrawablePosition(canvas);
		//根据网格线开关情况，绘制九宫格边界框。
		onDrawGridLine(canvas);
	}

	/**
	 * 计算绘制区域的位置和尺寸。
	 *
	 * @param canvas
	 */
	private void getDrawablePosition(Canvas canvas) {

		int intrinsicWidth = canvas.getWidth();
		int intrinsicHeight = canvas.getHeight();


		// The area is exactly as large as the canvas, and the offsets below center it in the view.
		// When the canvas and view sizes match, mActLeft and mActTop are both 0.
		mActWidth = Math.round(intrinsicWidth);
		mActHeight = Math.round(intrinsicHeight);

		mActLeft = (getWidth() - mActWidth) / 2;
		mActTop = (getHeight() - mActHeight) / 2;
	}
	/**
	 * 实际绘制的九宫格框
	 */
	protected void onDrawGridLine(Canvas canvas) {
		if (!mShowGridLine) {
			return;
		}
		// Integer thirds leave the remainder in the last cell. For example, a 1000-pixel width
		// puts the lines at x 333 and 666, so the right column is 334 wide.
		int hLineWidth = mActWidth / 3, vLineHeight = mActHeight / 3;
		//左第一竖线
		canvas.drawLine(mActLeft + hLineWidth, mActTop, mActLeft + hLineWidth, mActTop + mActHeight, mGridLinePaint);
		//左第二竖线
		canvas.drawLine(mActLeft + 2 * hLineWidth, mActTop, mActLeft + 2 * hLineWidth, mActTop + mActHeight, mGridLinePaint);
		//上第一横线
		canvas.drawLine(mActLeft, mActTop + vLineHeight, mActLeft + mActWidth, mActTop + vLineHeight, mGridLinePaint);
		//上第二横线
		canvas.drawLine(mActLeft, mActTop + 2 * vLineHeight, mActLeft + mActWidth, mActTop + 2 * vLineHeight, mGridLinePaint);
	}

	/**
	 * 设置是否展示网格线。
	 */
	public void setShowGridLine(boolean show) {
		mShowGridLine = show;
		// invalidate schedules a redraw so the lines appear or vanish. requestLayout also asks for
		// a new layout pass.
		invalidate();
		requestLayout();
	}

	public boolean isShowGridLine() {
		return mShowGridLine;
	}
}
