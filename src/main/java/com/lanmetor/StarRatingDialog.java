/*
 * Second step of the rating flow: a star bar where a rating above 4 sends the user to the app's
 * store page and a lower one just thanks them. Any rating change or a tap on the no button closes
 * the dialog. It then reports onRated or onCancelled to the listener passed on from the first
 * dialog.
 */
package com.lanmetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import com.free.ringtone.maker.mp3.cutter.record.R;

/**
 * Rate 5 star
 */
class StarRatingDialog extends Dialog {

    private Activity activity;
    private RateManager.RateListener listener;

    StarRatingDialog(Activity activity, RateManager.RateListener listener) {
        super(activity, R.style.theme_dialog_rate);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.music_rate_star, null);
        RatingBar starBar = contentView.findViewById(R.id.rate_starbar);
        starBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The test is strictly above 4, so four stars take the thank-you path.
                if (ratingBar.getRating() > 4) {
                    // Make on play
                    Toast.makeText(activity, R.string.rate_on_play, Toast.LENGTH_LONG).show();
                    // goToStore also saves the "rated" flag before opening the store page.
                    RateManager.goToStore(activity);
                } else {
                    Toast.makeText(activity, R.string.rate_tanks_rate, Toast.LENGTH_LONG).show();
                }
                // The dialog closes on every change, since fromUser is not checked, and onRated
                // fires for low ratings too.
                dismiss();
                if (listener != null) listener.onRated();
            }
        });

        // No reports onCancelled instead of onRated, after dismissing.
        View btnNo = contentView.findViewById(R.id.rate_star_no);
        btnNo.setOnTouchListener(new PressScaleListener(0.96f));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) listener.onCancelled();
            }
        });
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        // Because the dialog is not cancelable, neither back nor outside taps close it; only a
        // rating or the no button does.
        setCancelable(false);
    }
}
