/*
 * FrameLayout that resizes itself by the device screen's ratio to a 360 by 640 dp reference, using
 * the same attributes and clamping as AutoFitImageView. It then forces each child into the
 * remaining inner area. The ratios are fixed at construction from display metrics and optional
 * min/max bounds. onMeasure picks a scaled or default size, records it, and measures the children
 * with exact specs built from that size minus padding.
 */
package com.lanmetor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.free.ringtone.maker.mp3.cutter.record.R;

public class AutoFitLayout extends FrameLayout {

    private boolean scaleWidth;
    private boolean scaleHeight;
    /**
     * Value 1 scales from the width and 2 from the height, each only when both specs are EXACTLY;
     * otherwise scaleWidth and scaleHeight decide each axis on its own.
     */
    private int relativeTo;

    /**
     * A bound of 0, the default, is ignored by clampRatio.
     */
    private float maxRatio;
    private float minRatio;
    private float widthRatio;
    private float heightRatio;

    public AutoFitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoFitLayout);
        scaleWidth = typedArray.getBoolean(R.styleable.AutoFitLayout_scaleWidth, false);
        scaleHeight = typedArray.getBoolean(R.styleable.AutoFitLayout_scaleHeight, false);
        relativeTo = typedArray.getInt(R.styleable.AutoFitLayout_relativeTo, 0);
        maxRatio = typedArray.getFloat(R.styleable.AutoFitLayout_maxRatio, 0);
        minRatio = typedArray.getFloat(R.styleable.AutoFitLayout_minRatio, 0);
        typedArray.recycle();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float deviceWidthDp = toDp(metrics, metrics.widthPixels);
        float deviceHeightDp = toDp(metrics, metrics.heightPixels);

        // Example: a 720x1280 px screen at density 2 is 360.5 dp wide, so widthRatio is about
        // 1.0014 unless a bound clamps it.
        widthRatio = clampRatio(deviceWidthDp / 360f);
        heightRatio = clampRatio(deviceHeightDp / 640f);
    }

    /**
     * maxRatio caps the ratio and minRatio raises it, but only while max >= min. If max is 0 and
     * min is positive, that test fails and the ratio passes through unclamped.
     */
    private float clampRatio(float ratio) {
        if (maxRatio > 0 && maxRatio >= minRatio) {
            ratio = Math.min(ratio, maxRatio);
        }
        if (minRatio > 0 && maxRatio >= minRatio) {
            ratio = Math.max(ratio, minRatio);
        }
        return ratio;
    }

    /**
     * The added 0.5 is kept in the float result rather than used for rounding.
     */
    private float toDp(DisplayMetrics metrics, float px) {
        return px / metrics.density + 0.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY && relativeTo == 1) {
            // Relative to width, calculate height
            width = (int) (widthSize * widthRatio);
            // The parent's height/width proportion is preserved: a 300x600 px spec with widthRatio
            // 1.2 gives width 360 and height 720.
            height = (int) (heightSize / 1f / widthSize * width);
        } else if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY
                && relativeTo == 2) {
            // Relative to height, calculate width
            height = (int) (heightSize * heightRatio);
            width = (int) (widthSize / 1f / heightSize * height);
        } else {
            if (widthMode == MeasureSpec.EXACTLY && scaleWidth) {
                width = (int) (widthSize * widthRatio);
            } else {
                // Without an exact size and the scale flag, the spec size is used for AT_MOST or
                // EXACTLY and the suggested minimum for UNSPECIFIED.
                width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            }
            if (heightMode == MeasureSpec.EXACTLY && scaleHeight) {
                height = (int) (heightSize * heightRatio);
            } else {
                height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            }
        }
        // The layout's own size is set before the children are measured, and nothing later changes
        // it, so child sizes cannot affect it.
        setMeasuredDimension(width, height);

        // Set the new measured child dimensions
        int restWidth = width - getPaddingLeft() - getPaddingRight();
        int restHeight = height - getPaddingBottom() - getPaddingTop();

        int childWidth = MeasureSpec.makeMeasureSpec(restWidth, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(restHeight, MeasureSpec.EXACTLY);
        // measureChildren measures each child that is not GONE against these EXACTLY specs, with
        // the child's own layout params still shaping its result.
        measureChildren(childWidth, childHeight);
    }

}
