/*
 * Progress wheel used as a loading overlay: the constructor fixes its colors, sizes, text and
 * speed; show and hide toggle spinning, visibility and a dimmed, touch-blocking parent;
 * setProgressText swaps the label for a percentage.
 */
package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.DensityUtil;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.Locale;

public class LoadingLayout extends ProgressWheel {

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setBarColor(Color.parseColor("#0097D6"));
        this.setBarLength(DensityUtil.dpToPx(context, 33.0F));
        this.setBarWidth(DensityUtil.dpToPx(context, 5.0F));
        this.setRimColor(Color.parseColor("#330097D6"));
        this.setRimWidth(DensityUtil.dpToPx(context, 2.0F));
        this.setText(context.getString(R.string.loading));
        this.setTextColor(Color.parseColor("#FFFFFF"));
        this.setTextSize(DensityUtil.spToPx(context, 14.0F));
        this.setSpinSpeed(3.0F);
    }

    public void show() {
        spin();
        setVisibility(VISIBLE);

        // The parent must be a View; it is dimmed and made clickable with no listener so taps stop
        // there instead of reaching views beneath.
        View parent = (View) getParent();
        parent.setBackgroundColor(Color.parseColor("#99000000"));
        parent.setOnClickListener(null);
        parent.setClickable(true);
    }

    public void ensureMinimumDisplay(long startTime) {
        // Sleeps the calling thread for whatever remains of 3000 ms since startTime, e.g. 1200 ms
        // elapsed gives an 1800 ms sleep; after 3000 ms it returns at once.
        long diffTime = 3000 - (System.currentTimeMillis() - startTime);
        if (diffTime > 0) {
            try {
                Thread.sleep(diffTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void hide() {
        stopSpinning();
        setVisibility(GONE);

        View parent = (View) getParent();
        parent.setBackgroundColor(Color.TRANSPARENT);
        parent.setClickable(false);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setProgressText(float progress) {
        // One decimal and a percent sign, e.g. 42.37 gives "42.4%"; the default locale picks the
        // decimal separator.
        String text = String.format(Locale.getDefault(), "%.1f%%", progress);
        this.setText(text);
        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate();
    }
}
