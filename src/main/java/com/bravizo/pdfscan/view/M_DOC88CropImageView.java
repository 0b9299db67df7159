/*
 * Shows a photo fit-centred and keeps four crop corners in drawable (intrinsic) pixels.
 * setImageToCrop first sets a whole-image outline, then replaces it with the paper quadrilateral
 * from m_findPaper, scaled from bitmap pixels to drawable pixels. onDraw and onTouchEvent both map
 * between those pixels and the view through the image matrix plus padding: m_toView maps forward,
 * and the inverted matrix maps back. m_dragIndex is the shared drag state: a touch down near a
 * corner sets it, it picks the corner that moves and also turns on the thirds guide lines, and up
 * or cancel resets it to -1. crop() reads the same points and rescales them to the bitmap's own
 * pixels.
 */
package com.bravizo.pdfscan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bravizo.lib.scanner.CannyUtils;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view for cutting a paper page out of a photo: the image is shown fit-centre with a
 * four-corner crop outline (points in image pixels, in the order left-top, right-top,
 * right-bottom, left-bottom). When the points are shown, each corner can be dragged; guide lines
 * split the area in thirds while dragging. crop() straightens the outlined quadrilateral into a
 * rectangle (perspective transform). A new image starts with the paper's edges found in it as the outline, or
 * with the whole image.
 */
public class M_DOC88CropImageView extends ImageView {
    /**
     * Corners in drawable pixels, indices 0 to 3 as left-top, right-top, right-bottom,
     * left-bottom; null when no drawable is set. getCropPoints hands out this array itself, so a
     * caller holding it sees later drags.
     */
    private Point[] m_cropPoints;
    private boolean m_showPoints = true;
    private boolean m_showGuideLine = true;
    /**
     * Index of the corner being dragged, or -1 when no drag is under way; onDraw also reads it to
     * decide whether guide lines appear.
     */
    private int m_dragIndex = -1;
    /**
     * Corner dot radius in px, 10dp; three times it is the reach for grabbing a corner, e.g.
     * density 2 gives 20px dots and a 60px reach.
     */
    private final float m_pointRadius;
    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Translucent black laid over the image outside the outline.
     */
    private final Paint m_maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public M_DOC88CropImageView(Context context) {
        this(context, null);
    }

    public M_DOC88CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public M_DOC88CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fit-centre scaling defines the image matrix that m_toView and the drag handling use to
        // map between drawable and view coordinates.
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        m_pointRadius = 10 * density;
        m_linePaint.setColor(0xFF00FFFF);
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setStrokeWidth(2 * density);
        m_pointPaint.setColor(0xFF00FFFF);
        m_pointPaint.setStyle(Paint.Style.FILL);
        m_guidePaint.setColor(0x99FFFFFF);
        m_guidePaint.setStrokeWidth(1 * density);
        m_maskPaint.setColor(0x66000000);
    }

    public void setImageToCrop(Bitmap bitmap) {
        setImageBitmap(bitmap);
        // Reset first so the outline is the whole image when no paper is found, and so a null
        // bitmap leaves no stale points.
        setFullImgCrop();
        // the paper's corners when they are found, else the whole image
        Point[] paper = bitmap == null ? null : m_findPaper(bitmap);
        if (paper != null) {
            // The drawable may be scaled from the bitmap by density, so the found corners are
            // brought into drawable pixels. E.g. a 1000px-wide bitmap with a 500px intrinsic width
            // gives scale 0.5, and a corner at (400, 600) becomes (200, 300). The width ratio is
            // applied to both axes.
            float scale = (float) getDrawable().getIntrinsicWidth() / bitmap.getWidth();
            for (Point p : paper) {
                p.x *= scale;
                p.y *= scale;
            }
            setCropPoints(paper);
        }
    }

    /**
     * The paper's corners in the bitmap (left-top, right-top, right-bottom, left-bottom), found with OpenCV: Canny
     * edges with adaptive thresholds (CannyUtils), then the largest convex quadrilateral among the contours. Null
     * when none covers a fifth of the image or OpenCV can't be loaded.
     */
    private static Point[] m_findPaper(Bitmap bitmap) {
        // Without the OpenCV native code loaded no detection is tried, and the caller keeps the
        // whole-image outline.
        if (!OpenCVLoader.initDebug()) {
            return null;
        }
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat gray = new Mat();
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
        rgba.release();
        // A 5x5 blur suppresses texture and noise so Canny keeps mainly strong edges such as the
        // page border.
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        CannyUtils canny = new CannyUtils();
        // The Canny thresholds come from the gray image itself through CannyUtils and are read
        // back with its getters below.
        canny.FindAdaptiveThreshold(gray, 3, 0.7);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, canny.getM_cannyLowTh(), canny.getM_cannyHighTh());
        gray.release();
        // Dilation with the default 3x3 kernel closes small gaps in the edge lines so the border
        // can form one closed contour.
        Imgproc.dilate(edges, edges, new Mat());
        List<MatOfPoint> contours = new ArrayList<>();
        // RETR_LIST returns every contour with no hierarchy, so a page inside another outline is
        // still considered.
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
        edges.release();
        // The starting threshold doubles as the running best area. A quadrilateral must exceed a
        // fifth of the image, e.g. 96000 px² for 800 by 600, and each accepted one raises the bar
        // to its own area, so the largest wins.
        double best = bitmap.getWidth() * bitmap.getHeight() / 5.0;
        Point[] found = null;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f approx = new MatOfPoint2f();
            // Simplifies the contour with a tolerance of 2% of its perimeter, so a slightly ragged
            // page border collapses to four vertices.
            Imgproc.approxPolyDP(curve, approx, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Math.abs(Imgproc.contourArea(approx));
            if (approx.total() == 4 && area > best && Imgproc.isContourConvex(new MatOfPoint(approx.toArray()))) {
                best = area;
                found = approx.toArray();
            }
            // Each contour's native memory is released inside the loop rather than after it, since
            // the list can be long.
            contour.release();
            curve.release();
            approx.release();
        }
        if (found == null) {
            return null;
        }
        // left-top has the smallest x+y, right-bottom the largest; right-top the largest x-y, left-bottom the smallest
        Point[] ordered = new Point[4];
        // E.g. corners (10,10), (90,12), (95,80), (8,85): the sums 20, 102, 175, 93 pick (10,10)
        // and (95,80); the differences 0, 78, 15, -77 pick (90,12) and (8,85).
        for (Point p : found) {
            if (ordered[0] == null || p.x + p.y < ordered[0].x + ordered[0].y) ordered[0] = p;
            if (ordered[2] == null || p.x + p.y > ordered[2].x + ordered[2].y) ordered[2] = p;
            if (ordered[1] == null || p.x - p.y > ordered[1].x - ordered[1].y) ordered[1] = p;
            if (ordered[3] == null || p.x - p.y < ordered[3].x - ordered[3].y) ordered[3] = p;
        }
        return ordered;
    }

    public void setCropPoints(Point[] cropPoints) {
        // Anything but exactly four points falls back to the whole image.
        if (cropPoints == null || cropPoints.length != 4) {
            setFullImgCrop();
            return;
        }
        // Points are copied, so later drags don't touch the caller's array and the caller's later
        // changes don't move the outline.
        m_cropPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            m_cropPoints[i] = new Point(cropPoints[i].x, cropPoints[i].y);
        }
        invalidate();
    }

    public Point[] getCropPoints() {
        return m_cropPoints;
    }

    /**
     * Corners at the drawable's intrinsic edges, e.g. 300 by 400 gives (0,0), (300,0), (300,400),
     * (0,400); without a drawable the points are cleared.
     */
    public void setFullImgCrop() {
        Drawable d = getDrawable();
        if (d == null) {
            m_cropPoints = null;
            return;
        }
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        m_cropPoints = new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)};
        invalidate();
    }

    /**
     * Hiding the points also turns off dragging, because onTouchEvent passes every touch on while
     * they are hidden.
     */
    public void setShowPoints(boolean showPoints) {
        this.m_showPoints = showPoints;
        invalidate();
    }

    public void setShowGuideLine(boolean showGuideLine) {
        this.m_showGuideLine = showGuideLine;
        invalidate();
    }

    /**
     * The outlined area of the image, straightened to a rectangle whose sides are the longer of
     * the opposite edges; null without image or points.
     */
    public Bitmap crop() {
        Drawable d = getDrawable();
        if (d == null || m_cropPoints == null) {
            return null;
        }
        Bitmap source = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        if (source == null) {
            return null;
        }
        // The points are in the drawable's size, which may differ from the bitmap's by density.
        float sx = (float) source.getWidth() / d.getIntrinsicWidth();
        float sy = (float) source.getHeight() / d.getIntrinsicHeight();
        Point lt = m_cropPoints[0], rt = m_cropPoints[1], rb = m_cropPoints[2], lb = m_cropPoints[3];
        // Each output side is the longer of a pair of opposite edges, e.g. a top edge of 300 and a
        // bottom edge of 280 give width 300 times sx.
        int width = (int) (Math.max(m_distance(lt, rt), m_distance(lb, rb)) * sx);
        int height = (int) (Math.max(m_distance(lt, lb), m_distance(rt, rb)) * sy);
        // Collapsed corners can give a zero side, e.g. left-top dragged onto right-top and
        // left-bottom onto right-bottom; then no bitmap is made.
        if (width <= 0 || height <= 0) {
            return null;
        }
        float[] src = {(float) lt.x * sx, (float) lt.y * sy, (float) rt.x * sx, (float) rt.y * sy,
                (float) rb.x * sx, (float) rb.y * sy, (float) lb.x * sx, (float) lb.y * sy};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        // With four point pairs setPolyToPoly builds the perspective mapping that sends each
        // corner to the rectangle corner at the same index, which straightens the quadrilateral.
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // White fills any output pixel that the mapped source doesn't cover.
        canvas.drawColor(Color.WHITE);
        // Bitmap filtering smooths the resampling done by the perspective matrix.
        canvas.drawBitmap(source, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static double m_distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** Image pixel to view coordinate through the image matrix. */
    private float[] m_toView(Point p) {
        float[] pts = {(float) p.x, (float) p.y};
        getImageMatrix().mapPoints(pts);
        // The image matrix maps into the content area, so padding is added here to reach view
        // coordinates; onTouchEvent subtracts it before inverting.
        pts[0] += getPaddingLeft();
        pts[1] += getPaddingTop();
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (m_cropPoints == null || getDrawable() == null) {
            return;
        }
        float[][] v = new float[4][];
        for (int i = 0; i < 4; i++) {
            v[i] = m_toView(m_cropPoints[i]);
        }
        Path path = new Path();
        path.moveTo(v[0][0], v[0][1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(v[i][0], v[i][1]);
        }
        path.close();
        // Darkens the image outside the outline.
        Path mask = new Path();
        // With EVEN_ODD the area inside both the full-view rectangle and the outline is left
        // unfilled, so only the outside is darkened.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addPath(path);
        canvas.drawPath(mask, m_maskPaint);
        canvas.drawPath(path, m_linePaint);
        // Guide lines appear only while a corner is being dragged.
        if (m_showGuideLine && m_dragIndex >= 0) {
            for (int k = 1; k <= 2; k++) {
                float t = k / 3f;
                // Joins the points a third and two thirds along the top edge to the same fractions
                // along the bottom edge; the second call does the same for the left and right
                // edges, giving a 3x3 grid that follows the quadrilateral's skew.
                canvas.drawLine(m_lerp(v[0][0], v[1][0], t), m_lerp(v[0][1], v[1][1], t),
                        m_lerp(v[3][0], v[2][0], t), m_lerp(v[3][1], v[2][1], t), m_guidePaint);
                canvas.drawLine(m_lerp(v[0][0], v[3][0], t), m_lerp(v[0][1], v[3][1], t),
                        m_lerp(v[1][0], v[2][0], t), m_lerp(v[1][1], v[2][1], t), m_guidePaint);
            }
        }
        if (m_showPoints) {
            for (int i = 0; i < 4; i++) {
                canvas.drawCircle(v[i][0], v[i][1], m_pointRadius, m_pointPaint);
            }
        }
    }

    /**
     * t = 0 gives a and t = 1 gives b, e.g. a = 0, b = 90, t = 1/3 gives 30.
     */
    private static float m_lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no shown points, no outline or no image, the view handles touch as a plain
        // ImageView.
        if (!m_showPoints || m_cropPoints == null || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_dragIndex = -1;
                // The nearest corner within three radii wins; a touch farther than that from every
                // corner starts no drag.
                float best = m_pointRadius * 3;
                for (int i = 0; i < 4; i++) {
                    float[] v = m_toView(m_cropPoints[i]);
                    float dist = (float) Math.hypot(v[0] - event.getX(), v[1] - event.getY());
                    if (dist < best) {
                        best = dist;
                        m_dragIndex = i;
                    }
                }
                if (m_dragIndex < 0) {
                    return super.onTouchEvent(event);
                }
                // Keeps a scrolling parent from taking over the gesture while the corner is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (m_dragIndex >= 0) {
                    Matrix inverse = new Matrix();
                    // The touch position is taken back to drawable pixels through the inverted
                    // image matrix, after the padding added in m_toView is removed.
                    getImageMatrix().invert(inverse);
                    float[] pts = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
                    inverse.mapPoints(pts);
                    Drawable d = getDrawable();
                    // Clamped to the drawable's bounds so a corner dragged past the image stops at
                    // its edge, e.g. an x of -15 becomes 0.
                    m_cropPoints[m_dragIndex].x = Math.max(0, Math.min(pts[0], d.getIntrinsicWidth()));
                    m_cropPoints[m_dragIndex].y = Math.max(0, Math.min(pts[1], d.getIntrinsicHeight()));
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (m_dragIndex >= 0) {
                    // Ending the drag also hides the guide lines on the next draw.
                    m_dragIndex = -1;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
