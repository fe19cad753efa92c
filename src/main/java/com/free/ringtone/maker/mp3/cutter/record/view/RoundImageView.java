/*
 * Image view clipped to a rounded rectangle over its whole bounds. draw paints a white rounded
 * rectangle into one offscreen layer, then draws the image into a second layer whose SRC_IN paint
 * keeps only pixels over that shape. onLayout keeps the rectangle matched to the view size, and
 * setRectRadius changes the corner radius in pixels.
 */
package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class RoundImageView extends AppCompatImageView {

    private float radius = 90f;
    /**
     * Set in onLayout to the full view size; both saveLayer calls and the rounded shape use it.
     */
    private final RectF rect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint backgroundPaint = new Paint();

    public RoundImageView(Context context) {
        super(context);
        initPaints();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        maskPaint.setFilterBitmap(true);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setFilterBitmap(true);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The 90 default is in dp and is converted to px here, e.g. 180 px at density 2.
        // setRectRadius takes px directly, with no conversion.
        radius = dm.density * radius;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.saveLayer(rect, backgroundPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        canvas.saveLayer(rect, maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // The two restores match the two saveLayer calls: the first composites the image onto the
        // white mask, the second puts the result on the canvas.
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        rect.set(0, 0, getWidth(), getHeight());
    }

    public void setRectRadius(float radius) {
        this.radius = radius;
        invalidate();
    }
}
