/*
 * Draws a horizontal progress bar as a gray rounded track with a blue rounded fill, labelled with
 * a percentage built from digit images. setProgress turns raw progress into an integer percent and
 * a 0–1 fraction, then invalidates, and onDraw reads both to size the fill and place the glyphs.
 * onDraw never calls the superclass, so the stock progress drawable is not shown.
 */
package com.bravizo.pdfscan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.bravizo.pdfscan.R;

public class M_DOC88LinearProgressBar extends ProgressBar {

    int percent;
    String text;
    Paint mPaint;
    Context context;

    int m_font_size = 30;
    int m_font_gap = 2;
    /**
     * Indexes 0–9 hold the digit images and index 10 the percent sign, in m_font_bms_ids order, so
     * onDraw can index a digit value directly.
     */
    private Bitmap m_font_bms[];
    private int m_font_bms_ids[] = new int[]{
            R.drawable.page_loading_font_w_00000,
            R.drawable.page_loading_font_w_00001,
            R.drawable.page_loading_font_w_00002,
            R.drawable.page_loading_font_w_00003,
            R.drawable.page_loading_font_w_00004,
            R.drawable.page_loading_font_w_00005,
            R.drawable.page_loading_font_w_00006,
            R.drawable.page_loading_font_w_00007,
            R.drawable.page_loading_font_w_00008,
            R.drawable.page_loading_font_w_00009,
            R.drawable.page_loading_font_w_percent_sign,
    };

    private float m_progress_percent;
    private int m_paddingLeft;
    private int m_paddingRight;

    @Override
    public synchronized void setProgress(int progress) {
        setText(progress);
        super.setProgress(progress);
        invalidate();
    }

    public M_DOC88LinearProgressBar(Context context) {
        super(context);
        // Assigned before initText, which resolves colors through it.
        this.context = context;
        initText();
        createBitmaps();
    }

    public M_DOC88LinearProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initText();
        createBitmaps();
    }

    public M_DOC88LinearProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initText();
        createBitmaps();
    }


    private void createBitmaps() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (m_font_bms == null) {
            m_font_bms = new Bitmap[m_font_bms_ids.length];
            for (int i = 0; i < m_font_bms.length; i++) {
                m_font_bms[i] = BitmapFactory.decodeResource(getContext().getResources(), m_font_bms_ids[i], options);

                // Rescaled to m_font_size pixels high with proportional width: a 40×60 source
                // becomes 20×30.
                m_font_bms[i] = Bitmap.createScaledBitmap(
                        m_font_bms[i],
                        (int) (m_font_size / (float) m_font_bms[i].getHeight() * m_font_bms[i].getWidth()),
                        m_font_size,
                        true
                );
            }
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        m_drawLine(canvas);

        // For 57 this gives 0, 5 and 7; for 100 it gives 1, 0 and 0, and the tens zero is still
        // drawn because hundreds is set.
        int hundreds = percent / 100;
        int tens = percent / 10 % 10;
        int units = percent % 10;
        // offset_x starts at 19 and grows by 16 per extra leading digit: 19 for 5, 35 for 57, 51
        // for 100. With 30-pixel-wide glyphs, the label then ends 3 pixels left of width ×
        // fraction in each case.
        int offset_x = (m_font_gap * 4 + m_font_size) / 2;

        if (hundreds > 0) {
            offset_x += (m_font_size + m_font_gap) / 2;
        }

        if (tens > 0 || hundreds > 0) {
            offset_x += (m_font_size + m_font_gap) / 2;
        }

        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postTranslate(getWidth() * m_progress_percent - offset_x - m_font_size, (getHeight() - m_font_size) / 2);
        if (hundreds > 0) {
            canvas.drawBitmap(m_font_bms[hundreds], matrix, null);
            // Glyphs step 16 pixels apart, the integer result of (30 + 2) / 2.
            matrix.postTranslate((m_font_size + m_font_gap) / 2, 0);
        }
        if (tens > 0 || hundreds > 0) {
            canvas.drawBitmap(m_font_bms[tens], matrix, null);
            matrix.postTranslate((m_font_size + m_font_gap) / 2, 0);
        }
        canvas.drawBitmap(m_font_bms[units], matrix, null);
        matrix.postTranslate((m_font_size + m_font_gap) / 2, 0);
        canvas.drawBitmap(m_font_bms[10], matrix, null);
    }


    private void m_drawLine(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.doc88_gray_cc));
        // The track runs from the left padding to the full width with corner radius 15. The fill
        // ends at (width − right padding) × fraction, so a width of 500 with no padding and a
        // fraction of 0.4 ends at 200.
        canvas.drawRoundRect(new RectF(m_paddingLeft, 0, getWidth(), getHeight()), 15, 15, mPaint);
        mPaint.setColor(ContextCompat.getColor(context, R.color.doc88_blue));
        canvas.drawRoundRect(new RectF(m_paddingLeft, 0, (getWidth() - m_paddingRight) * m_progress_percent, getHeight()), 15, 15, mPaint);
    }


    private void initText() {
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.doc88_blue));
        mPaint.setTextSize(m_font_size);
        // Padding is read only at construction, so later padding changes do not move the bars.
        m_paddingLeft = getPaddingLeft();
        m_paddingRight = getPaddingRight();
    }

    private void setText(int progress) {
        // percent truncates: progress 2 of max 3 gives 66, while the float fraction keeps 0.667
        // for positioning.
        percent = progress * 100 / getMax();
        m_progress_percent = (progress) / (float) getMax();
        text = String.valueOf(percent) + "%";
    }

}
