/*
 * First step of the rating flow: a dialog with an image and yes/cancel buttons. Yes dismisses it
 * and opens the star-rating dialog through RateManager with the same listener. Cancel dismisses it
 * and reports onCancelled.
 */
package com.lanmetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.free.ringtone.maker.mp3.cutter.record.R;

class RateDialog extends Dialog {

    private Activity activity;
    private int imageRes;
    /**
     * Color string for the yes button tint, in a form Color.parseColor accepts; an unparsable
     * value throws IllegalArgumentException in onCreate.
     */
    private String color;
    /**
     * May be null; every callback site checks for null first.
     */
    private RateManager.RateListener listener;

    RateDialog(Activity activity, int imageRes, String color, RateManager.RateListener listener) {
        super(activity, R.style.theme_dialog_rate);
        this.activity = activity;
        this.imageRes = imageRes;
        this.color = color;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root view's layout params from the XML are not
        // applied.
        View contentView = inflater.inflate(R.layout.music_rateapp, null);
        ImageView rateBg = contentView.findViewById(R.id.rate_bg);
        rateBg.setImageResource(imageRes);

        // A single instance is shared by both buttons; it keeps no per-view state, so one instance
        // works for both.
        PressScaleListener pressScaleListener = new PressScaleListener(0.96f);

        View btnYes = contentView.findViewById(R.id.rate_yes_tv);
        // SRC_ATOP paints the color only over the background's opaque pixels, so the button keeps
        // its shape.
        btnYes.getBackground().setColorFilter(new android.graphics.PorterDuffColorFilter(Color.parseColor(color), android.graphics.PorterDuff.Mode.SRC_ATOP));
        btnYes.setOnTouchListener(pressScaleListener);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is passed on, so onRated or onCancelled is reported by the star
                // dialog rather than here.
                RateManager.showStarDialog(activity, listener);
            }
        });

        View btnCancel = contentView.findViewById(R.id.rate_cancel_tv);
        btnCancel.setOnTouchListener(pressScaleListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancelled();
            }
        });
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        // Dialog closes on an outside touch only while it is cancelable, so with cancelable false
        // neither back nor outside taps close it and the user must choose a button.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }
}
