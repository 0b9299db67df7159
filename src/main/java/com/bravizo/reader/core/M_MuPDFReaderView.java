/*
 * Turns touch gestures on a document page view into page actions according to the current mode. In
 * viewing mode, taps go to page hits, then links, then edge zones that turn pages, then the
 * main-area hook. In selecting and drawing modes, drags select text or draw strokes on the
 * displayed page instead of panning. Paging callbacks keep search boxes, high-quality renders and
 * page resources in step, and a static handler delivers click and scale messages back to the view.
 */
package com.bravizo.reader.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.bravizo.lib.model.PaintSettingsBean;
import com.bravizo.lib.util.M_ZLog;

import java.lang.ref.WeakReference;
import java.util.Timer;

public class M_MuPDFReaderView extends M_ReaderView {

	private final Context mContext;
	private boolean mLinksEnabled = false;
	private Mode mMode = Mode.Viewing;
	/**
	 * Set when a pinch starts, and cleared on the next ACTION_DOWN in onTouchEvent, so the end of
	 * a pinch is not handled as a tap.
	 */
	private boolean tapDisabled = false;
	private int tapPageMargin;
	private boolean waitDouble = true;
	private int DOUBLE_CLICK_TIME = 200;
    /**
     * In pixels: a drawing move is passed on only once either axis has moved at least this far
     * from the last accepted point.
     */
    private static final float TOUCH_TOLERANCE    = 2;
    private float mX, mY;
    /**
     * The value -1 means there is no selection anchor yet; the first touch event in selecting or
     * drawing mode stores its position here.
     */
    float m_select_start_x = -1;
    float m_select_start_y = -1;
    int indexPage = 0;
    boolean isIndexPage;
    public Timer m_Timer = new Timer();
    
    /**
     * Static and replaced by every setup(), so only the most recently set-up instance gets its
     * messages.
     */
    private static Handler m_Handler;
    private static final int DOUBLE_CLICK = 1;
    private static final int SINGLE_CLICK = 2;
    private static final int SCALE_ANIMATION = 3;
	public static enum Mode {Viewing, Selecting, Drawing}
	
	public M_MuPDFReaderView(Context context) {
		super(context);
		mContext = context;
		setup();
	}

	public M_MuPDFReaderView(Context context, AttributeSet atts) {
		super(context, atts);
		mContext = context;
		setup();
	}

	public void setLinksEnabled(boolean b) {
		mLinksEnabled = b;
		// Re-runs onChildSetup on the pages so that link highlighting follows the new flag.
		resetupChildren();
	}

	public void setMode(Mode m) {
		mMode = m;
	}
	public void setPaintStrockWidth(float width){
		((M_MuPDFView)getCurrentView()).setPaintStrockWidth(width);
	}
	public void setPaintStrockType(String type) {
		((M_MuPDFView)getCurrentView()).setPaintStrockType(type);
	}
  public void setPaintStrockBean(PaintSettingsBean paintStrockBean) {
		((M_MuPDFView)getCurrentView()).setPaintStrockBean(paintStrockBean);
	}
  /**
   * Static, so every instance shares it; the value "shapePencil" skips the selection rectangle
   * while drawing and keeps the anchor between strokes.
   */
  public static String pointType = "";
  public PointF[][] getPointDraw(){
	   return ((M_MuPDFView)getCurrentView()).getPointDraw();
  }
	private void setup() {
		m_Handler = new MyHandler(this);
		
		// Tap margin for page turning: about one inch of screen (xdpi),
		// but at least 50px and at most a fifth of the screen width.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		tapPageMargin = (int)dm.xdpi;
		if (tapPageMargin < 50)
			tapPageMargin = 50;
		// Example: xdpi 420 on a 1080px-wide screen gives 420, which is above 1080/5 = 216, so the
		// margin becomes 216.
		if (tapPageMargin > dm.widthPixels/5)
			tapPageMargin = dm.widthPixels/5;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		if (mMode == Mode.Viewing && !tapDisabled) {
			M_MuPDFView pageView = (M_MuPDFView) getDisplayedView();

			if (pageView != null) {
				// The page view gets the tap first; links and page-turn zones are checked only
				// when it reports Hit.Nothing.
				Hit item = pageView.passClickEvent(e.getX(), e.getY());
				onHit(item);
				
				if (item == Hit.Nothing) {
					M_ZLog.log("single click \tx:" + e.getX() + "\ty:" + e.getY());
					LinkInfo link;
					if (mLinksEnabled && pageView != null && (link = pageView.hitLink(e.getX(), e.getY())) != null) {
						link.acceptVisitor(new LinkInfoVisitor() {
							@Override
							public void visitInternal(LinkInfoInternal li) {
								// Clicked on an internal (GoTo) link
								setDisplayedViewIndex(li.pageNumber);
							}
			
							@Override
							public void visitExternal(LinkInfoExternal li) {
								// An external link opens in whatever activity handles ACTION_VIEW
								// for its URL; if none exists, the tap is only logged.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));
								try {
									mContext.startActivity(intent);
								} catch (ActivityNotFoundException ex) {
									M_ZLog.log("no activity for link: " + li.url);
								}
							}
				
							@Override
							public void visitRemote(LinkInfoRemote li) {
								// Clicked on a remote (GoToR) link
							}							
						});
					} else if (e.getX() < tapPageMargin) {
						if(m_isAutoTurnPage){
							super.smartMoveBackwards();
						}
					} else if (e.getX() > super.getWidth() - tapPageMargin) {
						if(m_isAutoTurnPage){
							super.smartMoveForwards();
						}
					} else  {
						M_MuPDFReaderView.this.singleClick(e.getX(), e.getY());
					}
				}			
			}
		}
		return super.onSingleTapUp(e);
	}
    
	public void singleClick(float x,float y){
	    onTapMainDocArea(x, y);
	}
	public void doubleClick(int x,int y){
		M_ZLog.log("double click \tx:"+x+"\ty:"+y);
  	    // Toggles the zoom: above 1.01 it returns to 1.0, otherwise it zooms to 2.5, centred on
  	    // the tap.
  	    if(getmScale()>1.01)
  		   toScale(1.0f,x,y);
  	    else
  	    	toScale(2.5f,x,y);
	}

  	@Override
	public boolean onDown(MotionEvent e) {

		return super.onDown(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		M_MuPDFView v = (M_MuPDFView)getDisplayedView();
		switch (mMode) {
		case Viewing:
			if (!tapDisabled) onDocMotion();
			return super.onScroll(e1, e2, distanceX, distanceY);
		// The drag selects text from where it started (e1) to the current point (e2), and is
		// consumed so the page does not pan; drawing mode is also consumed.
		case Selecting:
			if (v != null)
				v.selectText(e1.getX(), e1.getY(), e2.getX(), e2.getY());
			M_ZLog.log(e1.getAction());
			M_ZLog.log(e2.getAction());
			return true;
		default:
			return true;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		switch (mMode) {
		case Viewing:
			return super.onFling(e1, e2, velocityX, velocityY);
		default:
			return true;
		}
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Ignore taps until the next touch down.
		tapDisabled = true;
		return super.onScaleBegin(d);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The current page is stored on the first touch and kept after that, unless mCurrent was 0
		// at that time.
		if (indexPage == 0) indexPage = this.mCurrent;
		if(mMode == Mode.Drawing){
			View view = this.getDisplayedView();
			//动态的获取他的topScroll和bottomScroll
			int viewHeight = view.getMeasuredHeight();
			int viewWidth = view.getMeasuredWidth();
			Rect r = getScrollBounds(view);
			// Both bounds are replaced, so the result of getScrollBounds is not used. When
			// measured height equals height, topScroll is the page's top and bottomScroll its
			// bottom; for top -200 and height 1500, a stroke stays allowed between -200 and 1300.
			r.top = -view.getHeight()-view.getBottom();
			r.bottom = view.getHeight()+view.getTop();
			M_ZLog.e("bottom:"+r.bottom);
			int topScroll = r.bottom-viewHeight;
			int bottomScroll = r.bottom;
			float x = event.getX(), y = event.getY();
			M_ZLog.e("x:"+x+",y:"+y);
			if(m_select_start_x==-1||m_select_start_y==-1){
				m_select_start_x = x;
				m_select_start_y = y;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				//判断是否突破了界限
				if (!getModeIsHorizontal()) {
					// Only in vertical layout: leaving the page band ends the stroke and returns
					// false without calling super. A y exactly on a bound matches no branch and
					// keeps drawing.
					if(y < bottomScroll && y > topScroll){//仍在当前页面内
						M_ZLog.e("滑到了当前页面");
						isIndexPage=true;
					}else if(y > bottomScroll){
						M_ZLog.e("滑到了下一页");
						touch_up(x, y);
						return false;
					}else if(y < topScroll){
						M_ZLog.e("滑到了上一页");
						touch_up(x, y);
						return false;
					}
				}
				if(!pointType.equals("shapePencil")) {//如果是笔画笔的话就不需要画矩形框了
					M_MuPDFView pageView = (M_MuPDFView) getDisplayedView();
					if (pageView != null)
						pageView.selectText(m_select_start_x, m_select_start_y, x, y);
				}
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				touch_up(x, y);
				// Pencil strokes keep the first anchor; shape strokes clear it so the next stroke
				// starts a new rectangle.
				if(!pointType.equals("shapePencil")) {//如果是笔画笔的话就不需要恢复到初始状态了
					m_select_start_x = -1;
					m_select_start_y = -1;
				}
				break;

			default:
				break;
			}
		} else if (mMode == Mode.Selecting) {
			M_MuPDFView pageView;
			float x = event.getX(), y = event.getY();
			if(m_select_start_x==-1||m_select_start_y==-1){
				m_select_start_x = x;
				m_select_start_y = y;
			}
			switch (event.getAction()) {
				// The anchor has already been set above from the down event, so nothing more is
				// needed here.
				case MotionEvent.ACTION_DOWN:break;
				case MotionEvent.ACTION_MOVE:
					pageView = (M_MuPDFView) getDisplayedView();
					if (pageView != null)
						pageView.selectText(m_select_start_x, m_select_start_y, x, y);
					onSelecting(x,y);
					break;
				case MotionEvent.ACTION_UP:
					onSelectingUp(x, y);
					m_select_start_x = -1;
					m_select_start_y = -1;
					break;
				case MotionEvent.ACTION_CANCEL:
					m_select_start_x = -1;
					m_select_start_y = -1;
					break;
			}
		}
		if ((event.getAction() & event.getActionMasked()) == MotionEvent.ACTION_DOWN)
			tapDisabled = false;
		return super.onTouchEvent(event);
	}
		public void onSelecting(float x, float y) {
			
		}
		public void onSelectingUp(float x, float y) {
			
		}
		private void touch_start(float x, float y) {
			M_MuPDFView pageView = (M_MuPDFView) getDisplayedView();
			if (pageView != null)
				pageView.startDraw(x, y);
	        mX = x;
	        mY = y;
		}
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
	        float dy = Math.abs(y - mY);
	        // Movements smaller than the tolerance leave mX/mY unchanged, so small steps add up
	        // until one crosses the threshold.
	        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				M_MuPDFView pageView = (M_MuPDFView) getDisplayedView();
				if (pageView != null)
					pageView.continueDraw(x, y);
				mX = x;
			    mY = y;
	        }
		}
	    public void touch_up(float x, float y) {
	    }
	    
	@Override
	protected void onChildSetup(int i, View v) {
		// Search boxes are shown only on the page that holds the current search result; every
		// other page gets null.
		if (M_SearchTaskResult.get() != null && M_SearchTaskResult.get().pageNumber == i)
			((M_MuPDFView)v).setSearchBoxes(M_SearchTaskResult.get().searchBoxes);
		else
			((M_MuPDFView)v).setSearchBoxes(null);

		((M_MuPDFView)v).setLinkHighlighting(mLinksEnabled);
		
		((M_MuPDFView)v).setChangeReporter(new Runnable() {
			public void run() {
				applyToChildren(new ViewMapper() {
					void applyToView(View view) {
						((M_MuPDFView)view).update();
					}
				});
			}
		});
	}

	@Override
	protected void onMoveToChild(int i) {
		// Moving to a page other than the search result's page drops the result and re-runs setup,
		// which clears the boxes.
		if (M_SearchTaskResult.get() != null && M_SearchTaskResult.get().pageNumber != i) {
			M_SearchTaskResult.set(null);
			resetupChildren();
		}
	}
	
	@Override
	protected void onMoveOffChild(int i) {
		View v = getView(i);
		if (v != null)
			((M_MuPDFView)v).deselectAnnotation();
	}
	
	@Override
	protected void onSettle(View v) {
		// When the layout has settled ask the page to render
		// in HQ
		((M_MuPDFView)v).updateHq(false);
		
	}
	
	@Override
	protected void onUnsettle(View v) {
		// When something changes making the previous settled view
		// no longer appropriate, tell the page to remove HQ
		((M_MuPDFView)v).removeHq();
	}
	
	@Override
	protected void onNotInUse(View v) {
		M_ZLog.log("onNotInUse");
		((M_MuPDFView)v).releaseResources();
	}
	
	@Override
	protected void onScaleChild(View v, Float scale) {
		((M_MuPDFView)v).setScale(scale);
	}

	/**
	 * Each call handles at most one neighbour: the next page wins over the previous one, and its
	 * flag is cleared even when no view exists at that index.
	 */
	public void m_updateNextAnPreviousHQ(){
		if(m_needNextHQ){
			m_needNextHQ = false;
			View next = mChildViews.get(mCurrent+1);
			if(next!=null){
				postSettle(next);
			}

		}else if(m_needPreviousHQ){
			m_needPreviousHQ = false;
			View previous = mChildViews.get(mCurrent-1);
			if(previous!=null){
				postSettle(previous);
			}
		}
	}
	protected void onDocMotion() {
	}
	protected void onHit(Hit hit) {}
	protected void onTapMainDocArea(float x, float y) {}
	//长按的时候做一件事情
	protected void onLongPressTapMainDocArea(MotionEvent e){
		
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		onLongPressTapMainDocArea(e);
	}
	public void toScale(float scaleFactor, int x,int y){
			toScalePri(scaleFactor, x,y);
	}
	/**
	  * 用来实现缩放的主要实现方法
	  */
	public void toScalePri(float scalePer, int x,int y){
		M_ZLog.log("缩放开始");
		// The scroll is reset first, so the offsets below are measured from the child's laid-out
		// position.
		mYScroll = 0;
		mXScroll = 0;
		mLastScaleFocusX = x;
		mLastScaleFocusY = y;
		M_ZLog.log("缩放中");

		float oldScale = getmScale();
		
		setmScale(scalePer);

		M_ZLog.log("缩放比："+getmScale());
		if (mReflow) {
			M_ZLog.log("缩放mReflow");
			View v = mChildViews.get(mCurrent);
			if (v != null)
				onScaleChild(v, getmScale());
		} else {
			M_ZLog.log("缩放其他");
			// Example: scale 1 to 2.5 with the focus 100px right of the page's left edge gives
			// mXScroll 100 - 250 = -150, so the point under the finger stays in place.
			float factor = getmScale() / oldScale;
			View v = mChildViews.get(mCurrent);
			if (v != null) {
				int left = v.getLeft() + mXScroll;
				int top = v.getTop() + mYScroll;
				int focusX = x -left;
				int focusY = y - top;
				mXScroll += focusX - focusX * factor;
				mYScroll += focusY - focusY * factor;
				if (mLastScaleFocusX >= 0)
					mXScroll += x - mLastScaleFocusX;
				if (mLastScaleFocusY >= 0)
					mYScroll += y - mLastScaleFocusY;
				// The stepper is prodded for any target other than 1.
				if (scalePer != 1) {
					mStepper.prod();
				}
				mLastScaleFocusX = x;
				mLastScaleFocusY = y;
				M_ZLog.log("mLastScaleFocusX="+mLastScaleFocusX+"\tmLastScaleFocusY"+mLastScaleFocusY);
				requestLayout();
			}
		}
		M_ZLog.log("缩放结束");
		M_ZLog.log("执行onScaleEnd下内容");
	}	
	

	/**
	 * Anchors the scale at the view's own origin (0,0) rather than at a touch point, and does not
	 * call requestLayout itself.
	 */
	public void toScalePri(float scale) {
		M_ZLog.log("缩放开始");
		mYScroll = 0;
		mXScroll = 0;
		mLastScaleFocusX = 0;
		mLastScaleFocusY = 0;
		M_ZLog.log("缩放中");

		float oldScale = getmScale();
		
		setmScale(scale);

		M_ZLog.log("缩放比："+getmScale());
		if (mReflow) {
			M_ZLog.log("缩放mReflow");
			View v = mChildViews.get(mCurrent);
			if (v != null)
				onScaleChild(v, getmScale());
		} else {
			M_ZLog.log("缩放其他");
			float factor = getmScale() / oldScale;
			View v = mChildViews.get(mCurrent);
			if (v != null) {
				int left0 = v.getLeft()+mXScroll;
				int top0 = v.getTop()+mYScroll;
				int left1 = 0-left0;
				int top1 = 0-top0;
				// Example: page left at 40 and factor 2 give left1 = -40, so mXScroll gains -40 +
				// 80 = 40, keeping the view's top-left corner on the same page point.
				mXScroll += left1 - left1*factor;
				mYScroll += top1 - top1*factor;
				if (mLastScaleFocusX >= 0)
					mXScroll += 0 - mLastScaleFocusX;
				if (mLastScaleFocusY >= 0)
					mYScroll += 0 - mLastScaleFocusY;
				mLastScaleFocusX=0;
				mLastScaleFocusY=0;
				M_ZLog.log("mLastScaleFocusX="+mLastScaleFocusX+"\tmLastScaleFocusY"+mLastScaleFocusY);
			}
		}
		M_ZLog.log("缩放结束");
		M_ZLog.log("执行onScaleEnd下内容");
	}	
	private static class MyHandler extends Handler{
		/**
		 * A weak reference, so queued messages do not keep the view alive; messages that arrive
		 * after the view has been collected are dropped.
		 */
		private final WeakReference<M_MuPDFReaderView> m_readerview;
		public MyHandler(M_MuPDFReaderView view){
			m_readerview = new WeakReference<M_MuPDFReaderView>(view);
		}
		public void handleMessage(Message msg){
			if(null!=m_readerview.get()) {
				// Each message carries integer "x" and "y" in its data bundle; SCALE_ANIMATION
				// also needs a float "scale".
				int x = msg.getData().getInt("x");
			    int y = msg.getData().getInt("y");
			    
				switch (msg.what) {
				case DOUBLE_CLICK:
					m_readerview.get().doubleClick(x, y);
					break;
				case SINGLE_CLICK:
					m_readerview.get().singleClick(x,y); 	
					break;
				case SCALE_ANIMATION:
					float scale = msg.getData().getFloat("scale");
					m_readerview.get().toScalePri(scale, x, y);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}
}
