/*
 * Lays out three full-size page views stacked at the origin: the next page at the back, then the
 * current page, then the previous page. It turns pages by scrolling the current or previous view
 * sideways, first following the finger and then animating with a Scroller. A release either snaps
 * the page back or finishes the turn, and computeScroll then rotates the three view references,
 * asks M_FlipperTouchListener for a fresh page and reports the change. Long presses, handle drags
 * and text taps go to M_FlipperChooseListener, and the rectangles it returns are drawn into the
 * current page's M_TxtChooseView. initFlipperViews must run before any touch input or pageTurning.
 */
package com.bravizo.lib.diyview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.bravizo.lib.R;
import com.bravizo.lib.util.M_ZLog;

public class M_FlipperLayout extends ViewGroup {
	/**
	 * Gesture modes are idle, dragging a page and extending a text selection; resetVariables
	 * returns to idle at the end of each gesture.
	 */
	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_CHOOSE = 2;
	
	//手指移动速度
	private int mVelocityValue = 0;
	//翻页及点击区域的距离阈值（屏幕宽度的三分之一）
	private int limitDistance = 0;
	
	/**
	 * Result of a scroll animation, kept in mTouchResult. MOVE_TO_LEFT means the current page slid
	 * away and the next page becomes current; MOVE_TO_RIGHT is the reverse. The values equal the
	 * listener interface's constants of the same names, so the code compares the two sets
	 * interchangeably.
	 */
	private static final int MOVE_TO_LEFT = 0;
	private static final int MOVE_TO_RIGHT = 1;
	private static final int MOVE_NO_RESULT = 2;

	/**
	 * Animates releases and programmatic turns; computeScroll copies its position into
	 * mScrollerView on each frame.
	 */
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Display width rather than this view's width; drag offsets, turn targets and the tap zones
	 * are all measured against it.
	 */
	private int screenWidth = 0;
	/**
	 * Set when an animation starts; any value other than MOVE_NO_RESULT makes computeScroll rotate
	 * the pages once the animation ends.
	 */
	private int mTouchResult = MOVE_NO_RESULT;
	
	//用户移动的方向
	private int mDirection = MOVE_NO_RESULT;
	//当前视图状态
	private int mMode = MODE_NONE;
	
	/**
	 * View being scrolled: the current page for a forward turn, the previous page for a backward
	 * one. resetVariables does not clear it.
	 */
	private View mScrollerView = null;
	private View currentTopView = null;
	private View currentShowView = null;
	private View currentBottomView = null;

	private RectF []m_chooseAreas;
	private RectF []m_ttsAreas;
	
	private int startX = 0;
	private int startY = 0;
	
	/**
	 * Selection endpoints in view coordinates; they outlive a gesture, so a later down near either
	 * end can drag that handle.
	 */
	private int selectStartX = 0;
	private int selectStartY = 0;
	private int selectEndX = 0;
	private int selectEndY = 0;
	
	private long startTime = 0;
	// Set once a move of this gesture drifts 10 px or more from its start.
	private boolean mDrifted = false;
	/**
	 * Half-width of the square hit box around each selection handle; initFlipperViews replaces it
	 * with twice the size it is given.
	 */
	private int selectAreaSize = 40;
	
	/**
	 * True while a page-changing animation runs; drags and release handling wait until
	 * computeScroll has finished the rotation.
	 */
	boolean m_isComputeScrolling;
	
	/**
	 * 点击文字控件时候的监听
	 *
	 */
	public interface M_FlipperTouchListener {
        int MOVE_TO_LEFT = 0;
        int MOVE_TO_RIGHT = 1;
        
		void onPageLeftClick();
		void onPageRightClick();
		void onMiddleButtonClick();
		RectF[] onTxtTouch(float x, float y);//如果返回画的区域，则不调用其它动作
		
		/**
		 * Called after a turn with MOVE_TO_LEFT to get a new next page, or MOVE_TO_RIGHT to get a
		 * new previous page; a null result adds no view.
		 */
		View createView(int mode);//设置视图
		void doWhenPageChange();
		boolean whetherHasNextPage();
		boolean whetherHasPreviousPage();
		boolean currentIsLastPage();
		boolean currentIsFirstPage();
	}
	
	/**
	 * 选择文字的监听
	 *
	 */
	public interface M_FlipperChooseListener {
		RectF[] onChoose(int startX, int startY, int endX, int endY);
		void showTipView(RectF[] rect, boolean isShowTxtMenu);
	}
	
	private M_FlipperTouchListener m_onTouchListener;
	
	private M_FlipperChooseListener m_onChooseListener;
	
	public M_FlipperLayout(Context context) {
		super(context);
		
		init(context);
	}
	
	public M_FlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	public M_FlipperLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	/**
	 * Reads the display width once. A third of it splits taps into left, middle and right zones
	 * and sets how far a slow drag must go to complete a turn; for example, 1080 px gives 360.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		limitDistance = screenWidth/3;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
            // Records the down x even when a child consumes the event and onTouchEvent never sees
            // it, but only while no animation is running.
            if (mScroller.isFinished()) {
            	startX = (int)ev.getX();
            }
            break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 初始化View
	 * @param selectAreaSize
	 * @param m_onTouchListener
	 * @param m_onChooseListener
	 * @param currentBottomView
	 * @param currentShowView
	 * @param currentTopView
	 */
	public void initFlipperViews(int selectAreaSize, M_FlipperTouchListener m_onTouchListener, M_FlipperChooseListener m_onChooseListener, View currentBottomView, View currentShowView, View currentTopView) {
		this.currentBottomView = currentBottomView;
		this.currentShowView = currentShowView;
		this.currentTopView = currentTopView;
		
		// The order of adding sets the drawing order, so the top view is drawn over the other two.
		this.addView(currentBottomView);
		this.addView(currentShowView);
		this.addView(currentTopView);
		
		// The size is doubled, so passing 20 gives a 40 px half-width around each handle.
		this.selectAreaSize = selectAreaSize << 1;
		
        currentTopView.scrollTo(-screenWidth, 0);
        
        setTouchResultListener(m_onTouchListener);
        setChooseListener(m_onChooseListener);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		View child;
		for (int i = 0; i < count; i++) {
			child = getChildAt(i);
			//子View layout
			final int childHeight = child.getMeasuredHeight();
			// Every child sits at the origin at its measured size, so the pages overlap and only
			// scrolling moves them apart.
			child.layout(0, 0, child.getMeasuredWidth(), childHeight);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			// Children get the parent's specs unchanged, so each page is as large as this layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		obtainVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startTime = System.currentTimeMillis();
			mDrifted = false;
			startY = (int)event.getY();
			startX = (int)event.getX();
			
			// A down inside the start handle's box swaps the ends: the old end becomes the fixed
			// start and the finger becomes the moving end, so dragging either handle always moves
			// selectEnd. After the swap, the end check below also matches.
			if (Math.abs(startX - selectStartX) <= selectAreaSize && Math.abs(startY - selectStartY) <= selectAreaSize) {
				selectStartX = selectEndX;
				selectStartY = selectEndY;
				selectEndX = startX;
				selectEndY = startY;
				mMode = MODE_CHOOSE;
			}
			
			if (Math.abs(startX - selectEndX) <= selectAreaSize && Math.abs(startY - selectEndY) <= selectAreaSize) {
				selectEndX = startX;
				selectEndY = startY;
				mMode = MODE_CHOOSE;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			// While an animation runs, moves are left to the default handling.
			if (!mScroller.isFinished()) {
				return super.onTouchEvent(event);
			}
			// offset is positive when the finger has moved left; for example, a down at 600 and a
			// move to 450 give 150.
			int offset = startX - (int)event.getX();
			int offsetY = startY - (int)event.getY();
			
			//确定方向
			if (mDirection == MOVE_NO_RESULT && m_onTouchListener != null) {
				// The direction is fixed at the first qualifying move and kept until release. A
				// leftward move counts only when a next page exists, a rightward one only when a
				// previous page exists.
				if (m_onTouchListener.whetherHasNextPage() && offset > 0 ) {
					mDirection = M_FlipperTouchListener.MOVE_TO_LEFT;
				} else if (m_onTouchListener.whetherHasPreviousPage() && offset < 0) {
					mDirection = M_FlipperTouchListener.MOVE_TO_RIGHT;
				}
			}
			
			if (mMode == MODE_NONE) {
				// A long press (no earlier move of 10 px or more, held over 300 ms) starts a selection
				// at the finger. This branch requires a choose listener.
				if (!mDrifted && (System.currentTimeMillis() - startTime) > 300 ) {
					mMode = MODE_CHOOSE;
					selectStartX = (int)event.getX();
					selectStartY = (int)event.getY();
					selectEndX = (int)event.getX();
					selectEndY = (int)event.getY();
					drawChooseArea(m_onChooseListener.onChoose(selectStartX, selectStartY, selectEndX, selectEndY));
				} else if (((mDirection == M_FlipperTouchListener.MOVE_TO_LEFT && m_onTouchListener.whetherHasNextPage()) 
						|| (mDirection == M_FlipperTouchListener.MOVE_TO_RIGHT && m_onTouchListener.whetherHasPreviousPage())) && !m_isComputeScrolling) {
					mMode = MODE_MOVE;
				}
			} 
			// Once set, mDrifted stays true until the next down, which rules out a long press for
			// the rest of the gesture.
			if (Math.abs(offset) >= 10 || Math.abs(offsetY) >= 10) mDrifted = true;
			
			//切换到NONE状态
			if (mMode == MODE_MOVE) {
				// Dragging back past the start point drops out of page drag. The next move
				// re-enters it while the direction still allows, and meanwhile the branch below
				// returns the page to rest.
				if ((mDirection == M_FlipperTouchListener.MOVE_TO_LEFT && offset <= 0) || (mDirection == M_FlipperTouchListener.MOVE_TO_RIGHT && offset >= 0)) {
					mMode = MODE_NONE;
				}
			}
			
			//Mode_Choose
			if (mMode == MODE_CHOOSE) {
				// Each move while choosing puts the selection end at the finger and redraws the
				// rectangles that onChoose returns.
				selectEndX = (int)event.getX();
				selectEndY = (int)event.getY();
				drawChooseArea(m_onChooseListener.onChoose(selectStartX, selectStartY, selectEndX, selectEndY));
			}
			
			//开始移动
			if (mDirection != MOVE_NO_RESULT && !m_isComputeScrolling) {
				if (mDirection == M_FlipperTouchListener.MOVE_TO_LEFT) {
					if (mScrollerView != currentShowView) {
						mScrollerView = currentShowView;
					}
				} else if (mDirection == M_FlipperTouchListener.MOVE_TO_RIGHT) {
					if (mScrollerView != currentTopView) {
						mScrollerView = currentTopView;
					}
				}
				
				if (mMode == MODE_MOVE) {
					// Velocity in pixels per second, capped at the platform's fling maximum; it is
					// only computed during page drag, and the release reads this last value.
					mVelocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
					// The current page follows the finger from 0, while the previous page moves
					// from screenWidth toward 0; for example, width 1080 and offset -200 give 880.
					if (mDirection == M_FlipperTouchListener.MOVE_TO_LEFT) {
						mScrollerView.scrollTo(offset, 0);
					} else {
						mScrollerView.scrollTo(screenWidth + offset, 0);
					}
				} else {
					// Outside page drag, the dragged view goes back to its resting scroll: 0 for
					// the current page, -screenWidth for the previous page.
					int scrollX = mScrollerView.getScrollX();
					if (mDirection == M_FlipperTouchListener.MOVE_TO_LEFT && scrollX != 0 && m_onTouchListener.whetherHasNextPage()) {
						mScrollerView.scrollTo(0, 0);
					} else if (mDirection == M_FlipperTouchListener.MOVE_TO_RIGHT && m_onTouchListener.whetherHasPreviousPage() && screenWidth != Math.abs(scrollX)) {
						mScrollerView.scrollTo(-screenWidth, 0);
					}
				}
			}
			
			break;
		case MotionEvent.ACTION_UP:
			// 判断是否单击
			// 检测是否需要启动动画
			boolean isTxtTouch = false;
			RectF []rect = null;
			// A release within 10 px of the down point on both axes counts as a tap.
			if (Math.abs(startX - event.getX()) < 10 && Math.abs(startY - event.getY()) < 10) {
				if (m_onTouchListener == null) {
					return false;
				} else {// 检测点是否可点击，如果可点击，画出点击区域
					rect = m_onTouchListener.onTxtTouch(event.getX(), event.getY());
					//可点击
					if (rect != null) {
						// The selection spans from the first rectangle's top-left to the last
						// rectangle's bottom-right, so later handle drags start from those
						// corners.
						selectStartX = (int)rect[0].left;
						selectStartY = (int)rect[0].top;
						selectEndX = (int)rect[rect.length-1].right;
						selectEndY = (int)rect[rect.length-1].bottom;
						drawChooseArea(rect);
						isTxtTouch = true;
						mMode = MODE_CHOOSE;
					} else {
						clearChooseArea();
					}
				}
			}
			//不可点击，执行点击动作
			if (!isTxtTouch) {
				if (Math.abs(startX - event.getX()) < 10 && Math.abs(startY - event.getY()) < 10) {
					// Both the down x and the up x must fall in the zone. With width 1080, left is
					// below 360, middle is between 360 and 720 and right is above 720; a tap
					// exactly on 360 or 720 hits no zone.
					if (startX > limitDistance && startX < limitDistance * 2 && event.getX() > limitDistance && event.getX() < limitDistance * 2) {
						m_onTouchListener.onMiddleButtonClick();
					} else if (startX < limitDistance && event.getX() < limitDistance) {
						m_onTouchListener.onPageLeftClick();
					} else if (startX > limitDistance * 2 && event.getX() > limitDistance * 2) {
						m_onTouchListener.onPageRightClick();
					}
					// A tap ends the gesture here and starts no scroll animation.
					resetVariables();
					releaseVelocityTracker();
					return true;
				} 
			}
			
			//移动处理
			if (mScrollerView == null && mMode != MODE_CHOOSE) {
				// mScrollerView stays set after the first drag or turn, so this default path is
				// only taken before either has happened.
				return super.onTouchEvent(event);
			}
			
			int scrollX = mScrollerView == null ? 0 : mScrollerView.getScrollX();
			// Negative values mean a leftward fling.
			mVelocityValue = (int)mVelocityTracker.getXVelocity();
			M_ZLog.log("VelocityValue:" + mVelocityValue);
			M_ZLog.log("VelocityValue dx:" + Math.abs(startX - event.getX()));
			//未超过limitDistance的时候，就要判断滑动速度;
			if (mMode == MODE_MOVE && mDirection == M_FlipperTouchListener.MOVE_TO_LEFT && !m_isComputeScrolling) {
				
				//系统帮助我们完成这个滚动操作
				if (scrollX <= limitDistance && (mVelocityValue >= -500)) {
					// A forward drag of at most limitDistance, not flung left faster than 500
					// px/s, is cancelled and animated back to 0; with width 1080, a slow 200 px
					// drag snaps back, while a 400 px drag completes the turn.
					mTouchResult = MOVE_NO_RESULT;
					mScroller.startScroll(scrollX, 0, -scrollX, 0, 500);
				}
				//滚到右边
				else {
					M_ZLog.log("VelocityValue:" + mVelocityValue);
					mTouchResult = MOVE_TO_LEFT;
					int durtion = 500;
					// A leftward fling faster than 500 px/s shortens the completing animation to
					// 200 ms.
					if (mVelocityValue < -500 ) {
						durtion = 200;
					}
					mScroller.startScroll(scrollX, 0, screenWidth-scrollX, 0, durtion);
				}
			}
			else if (mMode == MODE_MOVE && mDirection == M_FlipperTouchListener.MOVE_TO_RIGHT && !m_isComputeScrolling) {
				// Mirrors the forward case: the turn is cancelled back to screenWidth when the
				// page moved at most limitDistance from there and was not flung right faster than
				// 500 px/s; otherwise it completes to 0.
				if (screenWidth - scrollX <= limitDistance && (mVelocityValue <=500 )) {
					mTouchResult = MOVE_NO_RESULT;
					mScroller.startScroll(scrollX, 0, screenWidth-scrollX, 0, 500);
				} else {
					mTouchResult = MOVE_TO_RIGHT;
					int durtion = 500;
					if (mVelocityValue > 500) {
						durtion = 200;
					}
					mScroller.startScroll(scrollX, 0, -scrollX, 0, durtion);
				}
			} 
			
			if (mMode == MODE_CHOOSE) {
				// A tap that onTxtTouch answered keeps its areas and the choose result it built.
				// onChoose must not return null here, because its length is read.
				if (!isTxtTouch)
					rect = m_onChooseListener.onChoose(selectStartX, selectStartY, selectEndX, selectEndY);
				if (rect.length > 0) {
					m_onChooseListener.showTipView(rect, isTxtTouch);
				} 
			}
			
			// Mode and direction return to idle, but the selection endpoints are kept for handle
			// drags on the next down.
			resetVariables();
			//释放VelocityTracker引用
			releaseVelocityTracker();
			postInvalidate();
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * 画字体选择区域
	 * @param rect
	 */
	public void drawChooseArea(RectF []rect) {
		m_chooseAreas = rect;
		// The current page must contain an M_TxtChooseView with this id; clearing its TTS flag
		// makes it draw these rectangles as a selection.
		M_TxtChooseView m_txtView = (M_TxtChooseView)currentShowView.findViewById(R.id.txt_reader_page_choose);
		m_txtView.setM_isTTS(false);
		m_txtView.setM_chooseAreas(rect);
		m_txtView.invalidate();
	}
	
	/**
	 * 画下划线区域
	 * @param rect
	 */
	public void drawUnderlineArea(RectF []rect, View currentShowView) {
		// Works on the page passed in rather than the current one, so any page can receive
		// underlines.
		M_TxtUnderlineView m_underlineView = (M_TxtUnderlineView)currentShowView.findViewById(R.id.txt_reader_page_underline);
		m_underlineView.setM_underlineAreas(rect);
		m_underlineView.invalidate();
	}
	
	/**
	 * 画朗读区域
	 * @param rect
	 */
	public void drawTTSArea(RectF []rect) {
		// An empty array leaves both the stored and the drawn areas unchanged.
		if (rect.length > 0) {
			m_ttsAreas = rect;
			M_TxtChooseView m_txtView = (M_TxtChooseView)currentShowView.findViewById(R.id.txt_reader_page_choose);
			m_txtView.setM_isTTS(true);
			m_txtView.setM_chooseAreas(rect);
			m_txtView.invalidate();
		}
	}
	
	public void clearChooseArea() {
		M_TxtChooseView m_txtView = (M_TxtChooseView)currentShowView.findViewById(R.id.txt_reader_page_choose);
		//清空高亮显示的区域
		m_txtView.setM_chooseAreas(null);
		m_txtView.invalidate();
		// Besides clearing the highlight, this leaves choose mode and zeroes both selection
		// endpoints.
		mMode = MODE_NONE;
		selectStartX = 0;
		selectStartY = 0;
		selectEndX = 0;
		selectEndY = 0;
	}
	
	private void resetVariables() {
		// Forgets the drag direction and mode and clears startX; the selection coordinates and
		// mScrollerView are kept.
		mDirection = MOVE_NO_RESULT;
		mMode = MODE_NONE;
		startX = 0;
	}
	
	public void setTouchResultListener(M_FlipperTouchListener m_TouchResultListener) {
		this.m_onTouchListener = m_TouchResultListener;
	}
	
	public void setChooseListener(M_FlipperChooseListener m_ChooseListener) {
		this.m_onChooseListener = m_ChooseListener;
	}
	
	/**
	 * 执行翻页
	 * @param action
	 * @return null 表示成功，否则为提示信息
	 */
	public String pageTurning(int action) {
		return pageTurning(action, -1);
	}
	
	/**
	 * 执行翻页
	 * @param action
	 * @param durtion
	 * @return null 表示成功，否则为提示信息
	 */
	public String pageTurning(int action, int durtion) {
		// Here MOVE_TO_LEFT shows the previous page and MOVE_TO_RIGHT shows the next page. A
		// non-null return is a message, and in that case nothing is animated.
		if (action == M_FlipperTouchListener.MOVE_TO_LEFT) {
			if (m_onTouchListener.whetherHasPreviousPage() == false) {
				return "已经是第一页了";
			}
		} else if (action == M_FlipperTouchListener.MOVE_TO_RIGHT) {
			if (m_onTouchListener.whetherHasNextPage() == false) {
				return "已经是最后一页了";
			}
		}
		//不设置动画时间，默认是200
		if (durtion == -1) {
			durtion = 200;
		}
		if (action == M_FlipperTouchListener.MOVE_TO_LEFT) {
			if (mScrollerView != currentTopView) {
				mScrollerView = currentTopView;
			}
		} else {
			if (mScrollerView != currentShowView) {
				mScrollerView = currentShowView;
			}
		}
		// The previous page animates from screenWidth to 0 as a backward turn, and the current
		// page scrolls from 0 to screenWidth as a forward turn, so computeScroll rotates the pages
		// just as it does after a drag. Any other action starts no animation.
		if (action == M_FlipperTouchListener.MOVE_TO_LEFT) {
			mTouchResult = MOVE_TO_RIGHT;
			//系统帮助我们完成这个滚动操作
			mScroller.startScroll(screenWidth, 0, -screenWidth, 0, durtion);
		} else if (action == M_FlipperTouchListener.MOVE_TO_RIGHT) {
			mTouchResult = MOVE_TO_LEFT;
			//系统帮助我们完成这个滚动操作
			mScroller.startScroll(0, 0, screenWidth, 0, durtion);
		}
		
		resetVariables();
		postInvalidate();
		return null;
	}
	
	@Override
	public void computeScroll() {
		// Runs on each draw: while the Scroller is active it moves mScrollerView and schedules
		// another frame. After it finishes, a pending result rotates the pages once, because
		// mTouchResult is then reset.
		super.computeScroll();
		//先判断mScroller滚动是否完成
		if (mScroller.computeScrollOffset()) {
			//这里调用View的scrollTo()完成实际的滚动
			if (mTouchResult == MOVE_NO_RESULT) {
				// A snap-back leaves the flag false; only turning animations set it and clear the
				// selection on each frame.
				m_isComputeScrolling = false;
			} else {
				//进入滚屏状态
				m_isComputeScrolling = true;
				//清除选择区域
				clearChooseArea();
			}
			mScrollerView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			//必须调用该方法，否则不一定能看到滚动效果
			postInvalidate();
		} else if (mScroller.isFinished() && m_onTouchListener != null) {
			//滚动到目标位置
			if (mTouchResult != MOVE_NO_RESULT) {
				// Forward turn: the old previous page is dropped, the page that slid off becomes
				// the previous page, the next page becomes current, and a new next page is
				// inserted at index 0 behind the others.
				if (mTouchResult == MOVE_TO_LEFT) {
					//绘制一个空的区域
					drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
					if (currentTopView != null )
						removeView(currentTopView);
					currentTopView = mScrollerView;
					currentShowView = currentBottomView;
					if (m_onTouchListener.currentIsLastPage()) {
						M_ZLog.log("computeScroll:is last page");
						// On the last page, a hidden empty view fills the next-page slot so that
						// three children remain.
						currentBottomView = new View(getContext());
						currentBottomView.setVisibility(View.GONE);
						addView(currentBottomView, 0);
					} else {
						View v = m_onTouchListener.createView(mTouchResult);
						if (v != null) {
							currentBottomView = v;
							addView(v, 0);				
						}
					}
				} else {
					//绘制一个空的区域
					drawTTSArea(new RectF[]{new RectF(0, 0, 0, 0)});
					// Backward turn: the old next page is dropped, the current page becomes next,
					// the slid-in page becomes current, and a new previous page is appended on
					// top, scrolled aside to -screenWidth.
					if (currentBottomView != null) 
						removeView(currentBottomView);
					currentBottomView = currentShowView;
					currentShowView = mScrollerView;
					if (m_onTouchListener.currentIsFirstPage()) {
						M_ZLog.log("computeScroll:is first page");
						currentTopView = new View(getContext());
						currentTopView.scrollTo(-screenWidth, 0);
						currentTopView.setVisibility(View.GONE);
						addView(currentTopView);
					} else {
						final View v = m_onTouchListener.createView(mTouchResult);
						if (v != null) {
							currentTopView = v;
							currentTopView.scrollTo(-screenWidth, 0);
							addView(v);
						}
					}
					
				}
				// Cleared before notifying so later frames do not rotate again; after this, drags
				// are allowed once more.
				mTouchResult = MOVE_NO_RESULT;
				m_onTouchListener.doWhenPageChange();
				m_isComputeScrolling = false;
			}
		}
	}
	
	private void obtainVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			// One tracker serves a whole gesture; it is obtained on the first event and recycled
			// on release.
			mVelocityTracker = VelocityTracker.obtain();
		}
		//这里注意不要用mVelocityTracker = mVelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
	}
	
	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
