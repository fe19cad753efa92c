// Stand-in for the progress wheel library's ProgressWheel: a View drawing a rim, a spinning bar
// and a centred text.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barLength = 60;
    private int barWidth = 10;
    private int rimWidth = 10;
    private float spinSpeed = 2f;
    private float angle;
    private boolean spinning;
    private String text = "";

    /**
     * This stub only hands attrs to View and starts from fixed defaults; the library's
     * ProgressWheel reads its bar, rim and text settings from these XML attributes.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.BLACK);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /** Length of the spinning bar along the wheel, in pixels. */
    public void setBarLength(int barLength) {
        this.barLength = barLength;
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /** Degrees the bar moves per frame. */
    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    /** Starts spinning. */
    public void spin() {
        spinning = true;
        postInvalidate();
    }

    /** Stops spinning. */
    public void stopSpinning() {
        spinning = false;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(barWidth, rimWidth);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left, top, left + size, top + size);

        rimPaint.setStrokeWidth(rimWidth);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);

        // The bar's pixel length becomes an angle on this wheel's circumference.
        float sweep = Math.min(360f, (float) Math.toDegrees(barLength / (size / 2f)));
        barPaint.setStrokeWidth(barWidth);
        canvas.drawArc(bounds, angle - 90, sweep, false, barPaint);

        float textY = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.centerX(), textY, textPaint);

        if (spinning) {
            angle = (angle + spinSpeed) % 360;
            postInvalidateOnAnimation();
        }
    }
}
