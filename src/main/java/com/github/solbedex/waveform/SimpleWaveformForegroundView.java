/*
 * Draws the interactive layer over a waveform: a playback line, a dimmed mask outside the selected
 * range with yellow edges, and tap handling. Callers set an audio file first, which stores its
 * sample rate, samples per frame and frame count. Times in milliseconds are then converted to
 * frames, and frames to pixels across the padded content width. setSelection and
 * setPlaybackPosition store pixel positions and request a redraw. onDraw paints them once samples
 * are ready and reports the selection edges to the listener. A single tap is turned back into
 * milliseconds and passed to the listener's onClick.
 */
package com.github.solbedex.waveform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.AudioFile;

public class SimpleWaveformForegroundView extends View {

    private int viewWidth;                  // px
    private int viewHeight;                 // px
    private int indicatorWidth;             // px
    private int indicatorColor;
    /**
     * The mask and selection edges are drawn only when this is true; the playback line is drawn
     * regardless.
     */
    private boolean drawForeground;
    /**
     * Pixel positions are relative to the content start, and padding is added when drawing.
     */
    private int playbackPixel;
    private int selectionStartPixel;
    private int selectionEndPixel;
    private Paint playbackPaint;
    private Paint selectionMaskPaint;
    private Paint selectionEdgePaint;

    private WaveformListener waveformListener;
    /**
     * Only single taps are handled, and the tap's x is mapped through the content width and the
     * frame count.
     */
    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Tap x within the padded content becomes a frame index. Example: a tap at 150 of 300
            // px with 2000 frames gives frame 1000, which frameToMillis converts.
            int frame = (int) ((e.getX() - getPaddingStart()) / viewWidth * frameCount);
            int millis = frameToMillis(frame);
            if (waveformListener != null) {
                waveformListener.onClick(millis);
            }
            return true;
        }
    });

    private double[] samples;               // smoothed, normalized gains
    private int[] pixelHeights;

    private AudioFile audioFile;
    private int sampleRate;
    private int samplesPerFrame;
    private int frameCount;
    /**
     * Written after samples is filled and read in onDraw; volatile makes that write visible across
     * threads.
     */
    private volatile boolean ready;


    public SimpleWaveformForegroundView(Context context) {
        this(context, null);
    }

    public SimpleWaveformForegroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleWaveformForegroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setFocusable(false);

        playbackPaint = new Paint();
        playbackPaint.setAntiAlias(false);
        playbackPaint.setColor(indicatorColor);
        playbackPaint.setStrokeWidth(indicatorWidth);

        selectionMaskPaint = new Paint();
        selectionMaskPaint.setAntiAlias(false);
        // Translucent black, so whatever lies beneath the masked areas stays partly visible.
        selectionMaskPaint.setColor(Color.parseColor("#99000000"));

        selectionEdgePaint = new Paint();
        selectionEdgePaint.setAntiAlias(false);
        selectionEdgePaint.setColor(Color.parseColor("#FFF100"));
        selectionEdgePaint.setStrokeWidth(indicatorWidth);

        samples = null;
        pixelHeights = null;
    }

    private int millisToFrame(int millis) {
        // Rounds to the nearest frame. At 44100 Hz and 1152 samples per frame, 1000 ms is 38.28
        // frames, which rounds to 38.
        return (int) (1.0 * millis * sampleRate / (1000.0 * samplesPerFrame) + 0.5);
    }

    /**
     * Uses the same smoothing and normalisation as the background view and stores the result in
     * samples. ready is set only at the very end.
     */
    private void computeSamples() {
        int numFrames = audioFile.getFrameCount();
        int[] frameGains = audioFile.getSamples();
        double[] smoothedGains = new double[numFrames];
        if (numFrames == 1) {
            smoothedGains[0] = frameGains[0];
        } else if (numFrames == 2) {

            smoothedGains[0] = frameGains[0];
            smoothedGains[1] = frameGains[1];
        } else if (numFrames > 2) {
            smoothedGains[0] = (
                    (frameGains[0] / 2.0) +
                            (frameGains[1] / 2.0));
            for (int i = 1; i < numFrames - 1; i++) {
                smoothedGains[i] = (
                        (frameGains[i - 1] / 3.0) +
                                (frameGains[i] / 3.0) +
                                (frameGains[i + 1] / 3.0));
            }
            smoothedGains[numFrames - 1] = (
                    (frameGains[numFrames - 2] / 2.0) +
                            (frameGains[numFrames - 1] / 2.0));
        }


        double maxGain = 1.0;
        for (int i = 0; i < numFrames; i++) {
            if (smoothedGains[i] > maxGain) {
                maxGain = smoothedGains[i];
            }
        }
        double scaleFactor = 1.0;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }


        double maxHistogramGain = 0.0;
        int[] histogram = new int[256];
        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (smoothedGains[i] * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;
            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxHistogramGain) {
                maxHistogramGain = smoothedGain;
            }
            histogram[smoothedGain]++;
        }

        // Raise the floor past roughly the quietest 5% of the frames
        double minGain = 0.0;
        int sum = 0;
        while (minGain < 255.0 && sum < numFrames / 20) {
            sum += histogram[(int) minGain];
            minGain += 1.0;
        }

        // Lower the ceiling past roughly the loudest 1% of the frames
        sum = 0;
        while (maxHistogramGain > 2.0 && sum < numFrames / 100) {
            sum += histogram[(int) maxHistogramGain];
            maxHistogramGain -= 1.0;
        }


        double[] finalGains = new double[numFrames];

        double range = maxHistogramGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;

            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            finalGains[i] = value * value;
        }

        samples = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            samples[i] = finalGains[i];
        }
        ready = true;

    }

    @SuppressLint("ResourceAsColor")
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleWaveformForegroundView);
        indicatorColor = typedArray.getColor(R.styleable.SimpleWaveformForegroundView_indicatorColor, getResources().getColor(R.color.playback_indicator));
        indicatorWidth = typedArray.getDimensionPixelSize(R.styleable.SimpleWaveformForegroundView_indicatorWidth, 1);
        typedArray.recycle();
    }

    private int frameToMillis(int frame) {
        // The rounded inverse of millisToFrame. Frame 38 at 44100 Hz and 1152 samples per frame is
        // 992.65 ms, which rounds to 993.
        return (int) (frame * (1000.0 * samplesPerFrame) / sampleRate + 0.5);
    }

    private void computePixelHeights() {
        int maxHeight = (viewHeight / 2) - 1;
        float xPerPixel = (float) samples.length / (float) viewWidth;
        pixelHeights = new int[viewWidth];
        for (int i = 0; i < viewWidth; i++) {
            int x = (int) (i * xPerPixel);
            pixelHeights[i] = (int) (samples[x] * maxHeight);
        }
    }

    private int millisToPixel(int millis) {
        // The conversion goes through whole frames, so the pixel snaps to a frame boundary: frame
        // 1000 of 2000 across 300 px is pixel 150. It needs setAudioFile first, for frameCount and
        // the timing values.
        return (int) (((float) millisToFrame(millis) / frameCount) * viewWidth);
    }

    /**
     * start and end are in milliseconds. postInvalidate can be called off the UI thread.
     */
    public void setSelection(int start, int end) {
        selectionStartPixel = millisToPixel(start);
        selectionEndPixel = millisToPixel(end);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // ready turns true only once computeSamples has filled samples, which may run on another
        // thread after audioFile is set.
        if (audioFile != null && ready) {
            if (pixelHeights == null) {
                computePixelHeights();
            }
            int halfHeight = getMeasuredHeight() / 2;
            // The stroke width is reapplied on each draw, so the line always uses the current
            // indicatorWidth.
            playbackPaint.setStrokeWidth(indicatorWidth);
            canvas.drawLine(playbackPixel + getPaddingStart(), 0, playbackPixel + getPaddingStart(), getMeasuredHeight(), playbackPaint);


            float left = selectionStartPixel + getPaddingStart();
            float right = selectionEndPixel + getPaddingStart();
            // The masks cover the whole view, padding included, from its left edge to the
            // selection start and from the selection end to its right edge.
            if (drawForeground) {
                canvas.drawRect(0, 0, left, getMeasuredHeight(), selectionMaskPaint);
                canvas.drawRect(right, 0, getMeasuredWidth(), getMeasuredHeight(), selectionMaskPaint);

                canvas.drawLine(left, 0, left, getMeasuredHeight(), selectionEdgePaint);
                canvas.drawLine(right, 0, right, getMeasuredHeight(), selectionEdgePaint);
            }

            // The listener receives the padding-shifted edges on every redraw, even when the
            // selection has not moved.
            if (waveformListener != null) {
                waveformListener.onSelectionChanged(left, right);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The content size excludes padding. Pixel conversions and the tap mapping all divide by
        // viewWidth.
        viewWidth = parentWidth - getPaddingStart() - getPaddingEnd();
        viewHeight = parentHeight - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setAudioFile(AudioFile audioFile) {
        this.audioFile = audioFile;
        // The timing values are read first because every time conversion depends on them. Samples
        // are then recomputed synchronously before the redraw is requested.
        sampleRate = this.audioFile.getSampleRate();
        samplesPerFrame = this.audioFile.getSamplesPerFrame();
        frameCount = this.audioFile.getFrameCount();
        computeSamples();
        pixelHeights = null;
        postInvalidate();
    }

    public void setDrawForeground(boolean drawForeground) {
        this.drawForeground = drawForeground;
        postInvalidate();
    }

    public void setPlaybackPosition(int millis) {
        // A time beyond the end of the track gives a pixel past the content width.
        playbackPixel = millisToPixel(millis);
        postInvalidate();
    }

    public void setWaveformListener(WaveformListener waveformListener) {
        // May be null; every call site checks it before use.
        this.waveformListener = waveformListener;
    }

    public interface WaveformListener {
        void onSelectionChanged(float left, float right);

        void onClick(int millis);
    }

}
