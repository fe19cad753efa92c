/*
 * Image view that sizes itself relative to a 360 by 640 dp reference screen. The constructor reads
 * the scale flags, aspect mode and optional bounds from XML, then turns the real screen size into
 * a width and a height factor clamped to those bounds. onMeasure multiplies exact parent sizes by
 * these factors, either keeping the spec's aspect ratio (relativeTo 1 or 2) or scaling each axis
 * alone when its flag is set.
 */
package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.free.ringtone.maker.mp3.cutter.record.R;

public class AutoFitImageView extends AppCompatImageView {

    private boolean matchHeight;
    private boolean matchWidth;
    /**
     * 1 scales by width and derives height, 2 scales by height and derives width; any other value
     * uses the per-axis flags.
     */
    private int aspectMode;
    private float maxScale;
    private float minScale;
    private float widthScale;
    private float heightScale;

    public AutoFitImageView(Context context) {
        this(context, null);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AutoFitImageView);
        // Attribute indices follow R.styleable.AutoFitImageView. maxScale and
        // minScale must be read before clampScale runs below, since it uses them.
        matchWidth = array.getBoolean(R.styleable.AutoFitImageView_scaleWidth, false);
        matchHeight = array.getBoolean(R.styleable.AutoFitImageView_scaleHeight, false);
        aspectMode = array.getInt(R.styleable.AutoFitImageView_relativeTo, 0);
        maxScale = array.getFloat(R.styleable.AutoFitImageView_maxRatio, 0);
        minScale = array.getFloat(R.styleable.AutoFitImageView_minRatio, 0);
        array.recycle();

        // calculate the scale coefficient of view relative to a 360x640 dp screen
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float screenWidthDp = toDp(dm, dm.widthPixels);
        float screenHeightDp = toDp(dm, dm.heightPixels);
        widthScale = clampScale(screenWidthDp / 360.0F);
        heightScale = clampScale(screenHeightDp / 640.0F);
    }

    /**
     * Each bound applies only when it is positive and the upper bound is at least the lower one,
     * so a lower bound with maxScale left at 0 is ignored. With bounds 0.8 to 1.2, 1.5 becomes 1.2
     * and 0.6 becomes 0.8.
     */
    private float clampScale(float scale) {
        if (maxScale > 0 && maxScale >= minScale) {
            scale = Math.min(scale, maxScale);
        }

        if (minScale > 0 && maxScale >= minScale) {
            scale = Math.max(scale, minScale);
        }

        return scale;
    }

    private float toDp(DisplayMetrics dm, float pixelValue) {
        // Adds half a dp, e.g. 1080 px at density 3 gives 360.5 dp and a width factor near 1.0014.
        return pixelValue / dm.density + 0.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;

        if (widthSpecMode == MeasureSpec.EXACTLY
                && heightSpecMode == MeasureSpec.EXACTLY
                && aspectMode == 1) {
            // set the width and calculate the height based on aspect ratio
            width = (int) (widthSpecSize * widthScale);
            // Height keeps the spec's ratio: an exact 200 by 100 px spec with widthScale 1.5 gives
            // 300 by 150.
            height = (int) (heightSpecSize / 1.0F / widthSpecSize * width);
        } else if (widthSpecMode == MeasureSpec.EXACTLY
                && heightSpecMode == MeasureSpec.EXACTLY
                && aspectMode == 2) {
            // set the height and calculate the width based on aspect ratio
            height = (int) (heightSpecSize * heightScale);
            width = (int) (widthSpecSize / 1.0F / heightSpecSize * height);
        } else {
            // An axis is scaled only when its spec is EXACTLY and its flag is set; otherwise
            // getDefaultSize applies the usual rules.
            if (widthSpecMode == MeasureSpec.EXACTLY && matchWidth) {
                width = (int) (widthSpecSize * widthScale);
            } else {
                width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            }

            if (heightSpecMode == MeasureSpec.EXACTLY && matchHeight) {
                height = (int) (heightSpecSize * heightScale);
            } else {
                height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            }
        }

        setMeasuredDimension(width, height);
    }
}
