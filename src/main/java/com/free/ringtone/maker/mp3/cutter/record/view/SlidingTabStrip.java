/*
 * Draws a coloured bar under the selected child of a horizontal row of tab views, plus a bottom
 * border line. onPageScrolled stores the page position and the fraction scrolled, and onDraw
 * slides the bar toward the next tab and blends its colour by that fraction. Colours come from a
 * custom TabColorizer when one is set, and otherwise from a built-in list that cycles by position.
 */
package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private final int borderColor;
    private final int borderThickness;
    private final Paint borderPaint;
    private final Paint indicatorPaint;
    private final DefaultColorizer defaultColorizer;
    private final float density;
    private SlidingTabLayout.TabColorizer customColorizer;
    private int selectedPosition;
    private float selectionOffset;
    private int indicatorHeight;
    private int indicatorWidth = 0;
    private float indicatorThickness = 3;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; this turns drawing on so the indicator and border
        // are painted.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;
        // The border colour is the theme's foreground colour with alpha 0x26 out of 0xFF.
        borderColor = withAlpha(themeForegroundColor, (byte) 0x26);
        defaultColorizer = new DefaultColorizer();
        defaultColorizer.setColors(new int[] {0xFF33B5E5});
        // This works out to zero pixels, so the border rectangle drawn at the end of onDraw has no
        // height.
        borderThickness = (int) (0 * density);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        indicatorPaint = new Paint();
    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * ratio weights color1 and 1 - ratio weights color2, channel by channel. Alpha is dropped, so
     * the result is opaque. Example: red 200 against red 0 at ratio 0.25 gives 50.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public void setIndicatorThickness(float indicatorThickness) {
        this.indicatorThickness = indicatorThickness;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    /**
     * position is the left page and positionOffset is how far it has scrolled toward the next one;
     * onDraw reads both.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    void setCustomColorizer(SlidingTabLayout.TabColorizer customColorizer) {
        this.customColorizer = customColorizer;
        invalidate();
    }

    /**
     * Clears any custom colorizer so that these colours take effect.
     */
    void setSelectedIndicatorColors(int... colors) {
        customColorizer = null;
        defaultColorizer.setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null
                ? customColorizer
                : defaultColorizer;
        if (childCount > 0) {
            // selectedPosition must be a valid child index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // The indicator is centred using the width of the selected tab itself
            int tabWidth = right - left;
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            // This runs only while scrolling toward an existing next tab. The colour blends, and
            // both edges move by the offset: with left 0, next left 120 and offset 0.5, left
            // becomes 60.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, selectionOffset);
                }
                View nextTitle = getChildAt(selectedPosition + 1);
                left = (int) (left + selectionOffset * (nextTitle.getLeft() - left));
                right = (int) (right + (nextTitle.getRight() - right) * selectionOffset);
            }
            indicatorPaint.setColor(color);
            // Measured on the selected tab before interpolation. The bar ends up about
            // indicatorWidth wide: tab 120 with width 40 insets 40 per side. With the default
            // 0 the inset is half the tab, so the bar has no width.
            int indicatorLeftPadding = 0;
            if (tabWidth > indicatorWidth) {
                indicatorLeftPadding = (tabWidth - indicatorWidth) / 2;
            }
            // indicatorThickness is in dp, so the default of 3 at density 2 is 6 px tall.
            indicatorHeight = (int) (indicatorThickness * density);
            canvas.drawRect(left + indicatorLeftPadding,
                    height - indicatorHeight,
                    right - indicatorLeftPadding,
                    height,
                    indicatorPaint);
        }
        canvas.drawRect(0, height - borderThickness, getWidth(), height, borderPaint);
    }

    /**
     * Cycles through its colours by position. With three colours, position 4 gets the second one.
     * The array must not be empty.
     */
    private static class DefaultColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }

        void setColors(int... colors) {
            this.colors = colors;
        }

    }

}
