/*
 * Shows a round magnifier over another view. The Builder collects the container to show it in, the
 * view to magnify, the side length, the scale and an offset, and build() creates the view as a
 * square of that side. startViewToRoot places and attaches the magnifier once. Each setXY moves it
 * up and left of the touch point, copies a square from the source view's drawing cache, scales it,
 * clips it to a circle and invalidates. onDraw then paints that stored circle, and closeViewToRoot
 * detaches the view again.
 */
package com.bravizo.lib.diyview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bravizo.lib.util.M_BitMapUtils;

public class M_MagnifierView extends View {
	public M_MagnifierView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public M_MagnifierView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private View m_magnifierView;
	private Bitmap m_bitmapSource, m_bitmapMagnifier;
	private float m_scale, m_magnifierLen;
	private float m_distanceRD = 100;// 增加的距离
	/**
	 * The context is cast to Activity, so building with any other kind of Context fails here. With
	 * no source view given, the activity's content root is magnified.
	 */
	public M_MagnifierView(Builder builder, Context context) {
		super(context);
		m_activity = (Activity) context;
		m_showInthisViewGroup = builder.m_showInthisViewGroup;
		this.m_magnifierView = builder.m_magniferView;
		if (this.m_magnifierView == null) {
			m_magnifierView = m_activity.findViewById(android.R.id.content);
		}
		this.m_magnifierLen = builder.m_magnifierLen;
		this.m_scale = builder.m_scale;
		this.m_distanceRD = builder.m_distanceRD;
		setLayoutParams(new android.view.ViewGroup.LayoutParams((int) m_magnifierLen, (int) m_magnifierLen));
	}

	private ViewGroup m_showInthisViewGroup;
	private Activity m_activity;

	/***
	 * 将自己的view加入根布局
	 */
	public void startViewToRoot(float ox, float oy) {
		// Adding only when the view has no parent keeps repeated calls from attaching it twice.
		// Position and bitmap are set before the add, so the first frame is already in place.
		if (m_activity != null && m_showInthisViewGroup != null && this.getParent() == null
				&& m_showInthisViewGroup.indexOfChild(this) == -1) {
			this.setXY(ox, oy);
			m_showInthisViewGroup.addView(this);
		}
	}

	/***
	 * 移除所有自己加入的view
	 */
	public void closeViewToRoot() {
		if (m_showInthisViewGroup != null) {
			m_showInthisViewGroup.removeView(this);
		}
	}

	public void setXY(float ox, float oy) {
		// Half of the square's diagonal. With side 300: add = 150·√2 ≈ 212.1, and with offset 100,
		// d = (150 + 212.1 + 100) / √3 ≈ 266.8, so the view sits about 267 px left of and above
		// the touch point.
		double add = Math.sqrt(2 * (m_magnifierLen / 2) * (m_magnifierLen / 2));// 斜边
		float d = (float) Math.sqrt(Math.pow(m_magnifierLen / 2 + add + m_distanceRD, 2) / 3);// 起点点距离坐标像屏幕右下角方向增加此距离
		this.setX(ox - d);
		this.setY(oy - d);
		// With no activity or source view the bitmaps are not refreshed, and the previous circle
		// is drawn at the new position.
		if (m_activity != null && m_magnifierView != null) {
			m_bitmapSource = this.getScreenBm(m_magnifierView, ox, oy);
			m_bitmapMagnifier = this.getMagnifierBitmap(m_bitmapSource);
		}
		this.invalidate();
	}

	/**
	 * How far the copied square would run past the right and bottom edges of the cache.
	 * getMagnifierBitmap reads these, so getScreenBm must run first.
	 */
	private float m_beyondDx = 0, m_beyondDy = 0;
	private boolean m_isBeyond;

	private Bitmap getScreenBm(View view, float ox, float oy) {
		view.setDrawingCacheEnabled(true); // 设置可以获取缓存
		view.buildDrawingCache(); // 设置允许绘制
		Bitmap bitmap = view.getDrawingCache(); // 获取缓存
		// With side 300 and scale 1.5 the touch point is 100 px into the copy. After scaling it
		// lands at 150, the centre of the 300 px circle.
		int left = (int) (ox - (m_magnifierLen / (m_scale * 2))); // 注意：不给（放大镜高度/2）出来
		int top = (int) (oy - (m_magnifierLen / (m_scale * 2))); // 注意：不给（放大镜高度/2）出来
		// Example: cache width 1080, side 300, left 900. Then 1200 > 1080 gives m_beyondDx = 120
		// and left = |300 − 1080| = 780.
		if (bitmap.getWidth() < left + m_magnifierLen) {
			m_beyondDx = (left + m_magnifierLen) - bitmap.getWidth();
			// 平移left距离，防止手指放大镜越界抛出异常
			left = (int) Math.abs((m_magnifierLen - bitmap.getWidth()));// 注意图片缩放问题,若图片缓存长度小于放大镜距离则（放大镜-缓存长度）为左侧距离
		} else {
			m_beyondDx = 0;
		}
		if (bitmap.getHeight() < top + m_magnifierLen) {
			// 平移top距离，防止手指放大镜越界抛出异常
			m_beyondDy = (top + m_magnifierLen) - bitmap.getHeight();
			top = (int) Math.abs((m_magnifierLen - bitmap.getHeight()));// 注意图片缩放问题,若图片缓存高度小于放大镜距离则（放大镜-缓存高度）为顶部距离
		} else {
			m_beyondDy = 0;
		}
		if (m_beyondDx != 0 || m_beyondDy != 0) {
			m_isBeyond = true;
		} else {
			m_isBeyond = false;
		}
		// A touch near the top or left edge gives a negative origin. It is clamped to 0 because
		// createBitmap rejects negative coordinates.
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		// Bitmap.createBitmap throws IllegalArgumentException if the square does not fit inside
		// the cache bitmap.
		bitmap = Bitmap.createBitmap(bitmap, left, top, (int) m_magnifierLen, (int) m_magnifierLen);
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	private Bitmap getMagnifierBitmap(Bitmap source) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int margin = 1;// 描边线宽度/2
		int width = source.getWidth();
		int height = source.getHeight();
		// Width and height are read before scaling, so the output keeps the copy's size. Any part
		// of the enlarged image outside the circle is cut away.
		source = M_BitMapUtils.bitmapZoomByScale(source, m_scale, m_scale); // 缩放
		Bitmap output = Bitmap.createBitmap(width + margin * 2, height + margin * 2, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		// 绘制图片形状
		canvas.drawCircle((width + margin * 2) / 2, (height + margin * 2) / 2, height / 2, paint);
		// 取重叠区域
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// When the copy was shifted at an edge, the enlarged image is moved up and left by the
		// recorded overshoot.
		if (m_isBeyond) {
			canvas.drawBitmap(source, -m_beyondDx, -m_beyondDy, paint);
		} else {
			canvas.drawBitmap(source, 0, 0, paint);
		}
		// 描出边线
		paint.setXfermode(null);
		// The outline pass clears the transfer mode. It keeps the default black colour and zero
		// stroke width, which draws a one-pixel hairline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawCircle((width + margin) / 2, (width + margin) / 2, height / 2, paint);
		return output;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setXY has produced a circle.
		if (m_bitmapMagnifier != null) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(m_bitmapMagnifier, 0, 0, paint);
		}
	}

	/**
	 * Defaults are side 300 px, scale 1.5 and offset 100 px.
	 */
	public static class Builder {
		private ViewGroup m_showInthisViewGroup;
		private View m_magniferView;
		private Context m_ctx;
		private int m_magnifierLen = 300;
		private float m_scale = 1.5f, m_distanceRD = 100;

		/***
		 * @param ctx
		 * @param showInthisViewGroup
		 *            本view加入什么样的布局
		 * @param magniferView
		 *            实现所实现的界面
		 */
		public Builder(Context ctx, ViewGroup showInthisViewGroup, View magniferView) {
			m_ctx = ctx;
			this.m_showInthisViewGroup = showInthisViewGroup;
			this.m_magniferView = magniferView;
		}

		/**
		 * * 放大镜高度或宽
		 * 
		 * @param magnifierLen
		 * @return
		 */
		public Builder magnifierLen(int magnifierLen) {
			this.m_magnifierLen = magnifierLen;
			return this;
		}

		/***
		 * 两个手指右下角距离
		 * 
		 * @param distanceRD
		 * @return
		 */
		public Builder distanceRightDown2Finger(float distanceRD) {
			this.m_distanceRD = distanceRD;
			return this;
		}

		/***
		 * 缩放比例
		 * 
		 * @param scale
		 * @return
		 */
		public Builder scale(float scale) {
			this.m_scale = scale;
			return this;
		}

		public M_MagnifierView build() {
			return new M_MagnifierView(this, m_ctx);
		}
	}
}
