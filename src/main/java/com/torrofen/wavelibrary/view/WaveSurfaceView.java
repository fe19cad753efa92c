/*
 * Draws one static frame on a SurfaceView: a left edge line with end markers and a horizontal
 * centre line, both placed using the line offset. Each drawWaveform call locks the surface canvas
 * on a new thread.
 */
package com.torrofen.wavelibrary.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {


    private SurfaceHolder holder;
    /**
     * Starts at 0, which gives zero-radius markers and a centre line at exactly half the height.
     */
    private int lineOff;



    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        holder = getHolder();
        holder.addCallback(this);

    }

    public void drawWaveform() {
        new Thread() {
            @Override
            public void run() {
                // lockCanvas returns null when the surface is not available, and then nothing is
                // drawn.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {

                    Paint paint = new Paint();
                    // CLEAR mode wipes the previous frame to transparent pixels.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPaint(paint);

                    int height = getHeight() - lineOff;
                    Paint linePaint = new Paint();
                    linePaint.setColor(Color.parseColor("#80FFFFFF"));
                    linePaint.setAntiAlias(true);
                    linePaint.setStrokeWidth(1);
                    Paint edgePaint = new Paint();
                    edgePaint.setColor(Color.parseColor("#08D3F6"));
                    edgePaint.setAntiAlias(true);
                    edgePaint.setStrokeWidth(2);

                    // Markers are centred on x = 0 with radius lineOff/4 by integer division.
                    // lineOff 40 puts radius-10 circles at y 10 and y height minus 10, with only
                    // their right halves on screen.
                    canvas.drawCircle(0, lineOff/4, lineOff/4, edgePaint );
                    canvas.drawCircle(0, getHeight()-lineOff/4, lineOff/4, edgePaint );

                    canvas.drawLine(0, 0, 0, getHeight(), edgePaint);

                    // height * 0.5 + lineOff/2 lands on the view's middle: view height 200 and
                    // lineOff 40 give 160 * 0.5 + 20 = 100.
                    canvas.drawLine(0, height * 0.5f + lineOff/2, getWidth(), height * 0.5f + lineOff/2, linePaint);



                    holder.unlockCanvasAndPost(canvas);

                }
            }
        }.start();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // The frame is drawn only here. A later setLineOffset shows no change until drawWaveform
        // runs again.
        drawWaveform();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public int getLineOffset() {
        return lineOff;
    }

    public void setLineOffset(int lineOffset) {
        lineOff = lineOffset;
    }
}
