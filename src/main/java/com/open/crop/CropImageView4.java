/*
 * Shows one drawable scaled to fit and centred, under a crop frame that a finger can drag or
 * resize from any corner, and cuts out the framed part at the drawable's own pixel size.
 * setDrawable and onSizeChanged both clear m_cropInited and call m_layoutDrawable, which places
 * the image in m_drawableDst and then centres m_cropRect inside it. On ACTION_DOWN, m_hitTest
 * picks a touch mode; each ACTION_MOVE applies that mode through m_move or m_resize and redraws.
 * getCropImage maps m_cropRect back through m_drawableDst into source pixels.
 */
package com.open.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * 裁剪图片的控件：图片居中缩放显示，上面一个可移动、可从四个角缩放的裁剪框（保持设定的宽高比），
 * 框外变暗，四个角画裁剪点。getCropImage() 按原图像素返回框内的图片；框超出图片时
 * Bitmap.createBitmap 抛出 IllegalArgumentException。
 */
public class CropImageView4 extends View {
    /**
     * Touch modes chosen on ACTION_DOWN. With NONE, onTouchEvent returns false for the down event,
     * so this view receives no more events of that gesture.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT_TOP = 2;
    private static final int RIGHT_TOP = 3;
    private static final int LEFT_BOTTOM = 4;
    private static final int RIGHT_BOTTOM = 5;

    private Drawable m_drawable;
    /** 图片在控件中的显示区域 */
    private final RectF m_drawableDst = new RectF();
    /** 裁剪框（控件坐标） */
    private final RectF m_cropRect = new RectF();
    /**
     * Frame size in pixels (dp times density), set in setDrawable. Its width-to-height ratio is
     * what m_resize keeps; both are 0 until setDrawable runs.
     */
    private int m_cropWidth;
    private int m_cropHeight;
    /**
     * Set true once m_layoutDrawable has placed the frame. Both callers clear it first, so every
     * new drawable or view size recentres the frame.
     */
    private boolean m_cropInited;
    private Drawable m_clipPoint;
    /**
     * Half the side of the square drawn for each corner handle; m_hitTest accepts touches within
     * twice this distance.
     */
    private int m_pointRadius;
    /**
     * Lower bound on the frame width while a corner is dragged.
     */
    private int m_minCropSize;
    private int m_touchMode = NONE;
    private float m_lastX;
    private float m_lastY;
    private final Paint m_shadowPaint = new Paint();
    private final Paint m_borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView4(Context context) {
        this(context, null);
    }

    public CropImageView4(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // At density 2 the handle radius is 24 px, the minimum size 80 px and the border 4 px; the
        // border never drops below 1 px.
        float density = context.getResources().getDisplayMetrics().density;
        m_pointRadius = (int) (12 * density);
        m_minCropSize = (int) (40 * density);
        // A 0x99 alpha is about 60 percent black, drawn over the image outside the frame.
        m_shadowPaint.setColor(0x99000000);
        m_borderPaint.setColor(Color.WHITE);
        m_borderPaint.setStyle(Paint.Style.STROKE);
        m_borderPaint.setStrokeWidth(Math.max(1, 2 * density));
        m_clipPoint = ContextCompat.getDrawable(context, R.drawable.clip_point);
    }

    /**
     * 设置要裁剪的图片和裁剪框的大小（dp），框的宽高比在缩放时保持不变。
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        this.m_drawable = drawable;
        float density = getResources().getDisplayMetrics().density;
        // The dp sizes become pixels here: 200 by 100 dp at density 3 gives a 600 by 300 px frame.
        this.m_cropWidth = (int) (cropWidth * density);
        this.m_cropHeight = (int) (cropHeight * density);
        this.m_cropInited = false;
        m_layoutDrawable();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        m_cropInited = false;
        m_layoutDrawable();
    }

    private void m_layoutDrawable() {
        // Returns early until both a drawable and a view size exist. onSizeChanged calls this
        // again once the size is known, so setDrawable may run before the first layout.
        if (m_drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = m_drawable.getIntrinsicWidth();
        int dh = m_drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size, such as a ColorDrawable's -1, are never laid out here
        // and keep whatever bounds they had.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // Fit-centre scaling: a 2000 by 1000 image in a 1080 by 1920 view gives scale min(0.54,
        // 1.92) = 0.54, a 1080 by 540 image, and a top offset of (1920 - 540) / 2 = 690.
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        float w = dw * scale;
        float h = dh * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        m_drawableDst.set(left, top, left + w, top + h);
        // The bounds are truncated to ints for drawing, while m_drawableDst keeps the fractions
        // that getCropImage maps through.
        m_drawable.setBounds((int) m_drawableDst.left, (int) m_drawableDst.top, (int) m_drawableDst.right, (int) m_drawableDst.bottom);
        if (!m_cropInited) {
            // 裁剪框居中，放不下时按比例缩小到图片以内
            float cw = m_cropWidth;
            float ch = m_cropHeight;
            // fit never exceeds 1, so the frame only ever shrinks, keeping its ratio. A 600 by 300
            // frame in a 1080 by 540 image stays as it is; in a 400 by 400 image fit is min(1,
            // 0.667, 1.333) = 0.667, giving 400 by 200.
            float fit = Math.min(1f, Math.min(m_drawableDst.width() / cw, m_drawableDst.height() / ch));
            cw *= fit;
            ch *= fit;
            m_cropRect.set(m_drawableDst.centerX() - cw / 2, m_drawableDst.centerY() - ch / 2,
                    m_drawableDst.centerX() + cw / 2, m_drawableDst.centerY() + ch / 2);
            m_cropInited = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_drawable == null) {
            return;
        }
        m_drawable.draw(canvas);
        // 框外变暗
        canvas.drawRect(0, 0, getWidth(), m_cropRect.top, m_shadowPaint);
        // The top and bottom strips span the full width; the left and right strips cover only the
        // band between them, so no area is darkened twice.
        canvas.drawRect(0, m_cropRect.bottom, getWidth(), getHeight(), m_shadowPaint);
        canvas.drawRect(0, m_cropRect.top, m_cropRect.left, m_cropRect.bottom, m_shadowPaint);
        canvas.drawRect(m_cropRect.right, m_cropRect.top, getWidth(), m_cropRect.bottom, m_shadowPaint);
        // The border is drawn over the shading, and the four handles are drawn after it, centred
        // on the corners.
        canvas.drawRect(m_cropRect, m_borderPaint);
        m_drawPoint(canvas, m_cropRect.left, m_cropRect.top);
        m_drawPoint(canvas, m_cropRect.right, m_cropRect.top);
        m_drawPoint(canvas, m_cropRect.left, m_cropRect.bottom);
        m_drawPoint(canvas, m_cropRect.right, m_cropRect.bottom);
    }

    private void m_drawPoint(Canvas canvas, float x, float y) {
        // Each handle is a square of side 2 * m_pointRadius centred on the corner, drawn with the
        // one shared clip_point drawable.
        m_clipPoint.setBounds((int) x - m_pointRadius, (int) y - m_pointRadius, (int) x + m_pointRadius, (int) y + m_pointRadius);
        m_clipPoint.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_touchMode = m_hitTest(x, y);
                m_lastX = x;
                m_lastY = y;
                return m_touchMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (m_touchMode == MOVE) {
                    // A move shifts the frame by the change since the last event, while a resize
                    // works from the finger's absolute position. The last position is updated on
                    // every move so each change is counted only once.
                    m_move(x - m_lastX, y - m_lastY);
                } else if (m_touchMode != NONE) {
                    m_resize(x, y);
                }
                m_lastX = x;
                m_lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_touchMode = NONE;
                return true;
        }
        // Actions not listed here, such as a second finger's ACTION_POINTER_DOWN with its pointer
        // bits set, go to the default View handling.
        return super.onTouchEvent(event);
    }

    private int m_hitTest(float x, float y) {
        // Corners are tested before the body and in a fixed order, each with a square zone of
        // half-side 2 * m_pointRadius. On a small frame the zones overlap and the first corner
        // listed wins: at radius 24 on a 30 px wide frame, a touch at the top edge is always
        // LEFT_TOP.
        int r = m_pointRadius * 2;
        if (Math.abs(x - m_cropRect.left) < r && Math.abs(y - m_cropRect.top) < r) {
            return LEFT_TOP;
        }
        if (Math.abs(x - m_cropRect.right) < r && Math.abs(y - m_cropRect.top) < r) {
            return RIGHT_TOP;
        }
        if (Math.abs(x - m_cropRect.left) < r && Math.abs(y - m_cropRect.bottom) < r) {
            return LEFT_BOTTOM;
        }
        if (Math.abs(x - m_cropRect.right) < r && Math.abs(y - m_cropRect.bottom) < r) {
            return RIGHT_BOTTOM;
        }
        return m_cropRect.contains(x, y) ? MOVE : NONE;
    }

    private void m_move(float dx, float dy) {
        // The shift is clamped so the frame stays inside the view, not inside the image. With left
        // at 10, a dx of -30 becomes -10.
        dx = Math.max(-m_cropRect.left, Math.min(dx, getWidth() - m_cropRect.right));
        dy = Math.max(-m_cropRect.top, Math.min(dy, getHeight() - m_cropRect.bottom));
        m_cropRect.offset(dx, dy);
    }

    /** 拖动一个角缩放，对角固定，宽高比不变 */
    private void m_resize(float x, float y) {
        // Width over height of the size set in setDrawable; a height of 0 falls back to a ratio of
        // 1.
        float ratio = m_cropHeight == 0 ? 1f : (float) m_cropWidth / m_cropHeight;
        // The anchor is the corner opposite the one being dragged, and it stays fixed.
        float anchorX = (m_touchMode == LEFT_TOP || m_touchMode == LEFT_BOTTOM) ? m_cropRect.right : m_cropRect.left;
        float anchorY = (m_touchMode == LEFT_TOP || m_touchMode == RIGHT_TOP) ? m_cropRect.bottom : m_cropRect.top;
        // Only the horizontal distance from the anchor sets the size, and height follows the
        // ratio, so vertical finger motion alone does nothing. With ratio 2, anchor x 100 and the
        // finger at x 400, w = 300 and h = 150.
        float w = Math.max(m_minCropSize, Math.abs(x - anchorX));
        float h = w / ratio;
        // 不超出控件
        float maxW = (anchorX == m_cropRect.right) ? anchorX : getWidth() - anchorX;
        float maxH = (anchorY == m_cropRect.bottom) ? anchorY : getHeight() - anchorY;
        // These caps apply after the minimum, so near a view edge the frame can end up narrower
        // than m_minCropSize.
        if (w > maxW) {
            w = maxW;
            h = w / ratio;
        }
        if (h > maxH) {
            h = maxH;
            w = h * ratio;
        }
        // The frame is rebuilt from the anchor. When the left or top edge is dragged, that edge
        // sits w or h before the anchor.
        float left = anchorX == m_cropRect.right ? anchorX - w : anchorX;
        float top = anchorY == m_cropRect.bottom ? anchorY - h : anchorY;
        m_cropRect.set(left, top, left + w, top + h);
    }

    /**
     * 裁剪框内的图片（原图像素）。框超出图片时抛出 IllegalArgumentException。
     */
    public Bitmap getCropImage() {
        Bitmap source;
        // A BitmapDrawable's own bitmap is cropped directly. Any other drawable is painted into a
        // new ARGB_8888 bitmap of its intrinsic size, with its bounds set to full size only while
        // drawing and then restored, so the on-screen layout is unchanged.
        if (m_drawable instanceof BitmapDrawable) {
            source = ((BitmapDrawable) m_drawable).getBitmap();
        } else {
            source = Bitmap.createBitmap(m_drawable.getIntrinsicWidth(), m_drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(source);
            Rect bounds = m_drawable.copyBounds();
            m_drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
            m_drawable.draw(canvas);
            m_drawable.setBounds(bounds);
        }
        // One scale serves both axes because the image was shown at its own aspect ratio. A 2000
        // px wide source shown 1080 px wide gives 1.852, so a frame 100 px right of the image's
        // left edge starts at source x 185.
        float scale = source.getWidth() / m_drawableDst.width();
        int x = Math.round((m_cropRect.left - m_drawableDst.left) * scale);
        int y = Math.round((m_cropRect.top - m_drawableDst.top) * scale);
        int w = Math.round(m_cropRect.width() * scale);
        int h = Math.round(m_cropRect.height() * scale);
        return Bitmap.createBitmap(source, x, y, w, h);
    }
}
