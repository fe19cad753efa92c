/*
 * Renders an audio file's gains once into a bitmap shown as this image view's picture, with one
 * vertical line per content column centred on the middle row. setAudioFile turns the per-frame
 * gains into smoothed values from 0 to 1, then posts the rendering to the UI thread. renderBitmap
 * fills in the column heights on first use, from the size stored by onMeasure. Setting a new file
 * clears those heights so they are rebuilt for it.
 */
package com.github.solbedex.waveform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.AudioFile;

public class SimpleWaveformBackgroundView extends AppCompatImageView {

    private int width;
    private int height;
    /**
     * Half-bar height per content column; it stays null until the next render computes it.
     */
    private int[] pixelHeights;

    private AudioFile audioFile;
    private double[] normalizedSamples;

    private Paint paint;
    private int waveformColor;


    public SimpleWaveformBackgroundView(Context context) {
        this(context, null);
    }

    public SimpleWaveformBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleWaveformBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        setFocusable(false);

        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(waveformColor);
        paint.setStrokeWidth(1);

        normalizedSamples = null;
        pixelHeights = null;
    }

    /**
     * Each frame is averaged with its neighbours, three at a time and two at each end, so gains
     * 10, 20, 30 become 15, 20, 25. One or two frames are copied unchanged.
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


        // maxGain starts at 1, so scaleFactor can only shrink values. A peak of 510 gives 0.5 and
        // fits everything into 0 to 255 for the 256-bucket histogram.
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
        // numFrames / 20 is integer division, so with fewer than 20 frames the floor stays 0. For
        // 1000 frames the loop stops once 50 are summed, and minGain ends one bucket past the last
        // one counted.
        while (minGain < 255.0 && sum < numFrames / 20) {
            sum += histogram[(int) minGain];
            minGain += 1.0;
        }

        // Lower the ceiling past roughly the loudest 1% of the frames
        sum = 0;
        // With fewer than 100 frames nothing is trimmed, and this loop never lowers the ceiling
        // below 2.
        while (maxHistogramGain > 2.0 && sum < numFrames / 100) {
            sum += histogram[(int) maxHistogramGain];
            maxHistogramGain -= 1.0;
        }


        double[] finalGains = new double[numFrames];

        double range = maxHistogramGain - minGain;
        for (int i = 0; i < numFrames; i++) {
            // The floor maps to 0 and the ceiling to 1, with clamping. The result is then squared,
            // which pushes quiet parts down: 0.5 becomes 0.25.
            double value = (smoothedGains[i] * scaleFactor - minGain) / range;

            if (value < 0.0)
                value = 0.0;
            if (value > 1.0)
                value = 1.0;
            finalGains[i] = value * value;
        }

        normalizedSamples = new double[numFrames];
        for (int i = 0; i < numFrames; i++) {
            normalizedSamples[i] = finalGains[i];
        }

    }

    @SuppressLint("ResourceAsColor")
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleWaveformBackgroundView);
        waveformColor = typedArray.getColor(R.styleable.SimpleWaveformBackgroundView_waveformColor, getResources().getColor(R.color.waveform_selected));
        typedArray.recycle();
    }

    private Bitmap renderBitmap() {
        // Needs the positive width and height that onMeasure stores. Without an audio file the
        // bitmap stays blank.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (audioFile != null) {
            if (pixelHeights == null) {
                computePixelHeights();
            }
            int halfHeight = height / 2;

            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < width; i++) {
                // With height 100, halfHeight is 50 and maxHeight 49, so a full-scale column runs
                // from row 1 to row 100.
                drawBar(canvas, i, halfHeight - pixelHeights[i], halfHeight + 1 + pixelHeights[i], paint);
            }
        }
        return bitmap;
    }

    private void computePixelHeights() {
        int maxHeight = (height / 2) - 1;
        // Each column takes the single frame at its scaled index. For example, 2000 frames across
        // 500 px use frames 0, 4, 8 and so on, with no averaging over the frames in between.
        float xPerPixel = (float) normalizedSamples.length / (float) width;
        pixelHeights = new int[width];
        for (int i = 0; i < width; i++) {
            int x = (int) (i * xPerPixel);
            pixelHeights[i] = (int) (normalizedSamples[x] * maxHeight);
        }
    }

    /**
     * Protected so that a subclass can change how one column is drawn.
     */
    protected void drawBar(Canvas canvas, int x, int y0, int y1, Paint paint) {
        canvas.drawLine(x, y0, x, y1, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // The content size excludes padding; both computePixelHeights and the bitmap use it.
        width = parentWidth - getPaddingStart() - getPaddingEnd();
        height = parentHeight - getPaddingTop() - getPaddingBottom();
    }

    public void setAudioFile(AudioFile audioFile) {
        this.audioFile = audioFile;
        computeSamples();
        pixelHeights = null;
        // post defers rendering to the UI thread's queue until after setAudioFile returns. The
        // bitmap is sized from the last measured width and height.
        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(renderBitmap());
            }
        });
    }

}
