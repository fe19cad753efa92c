/*
 * Touch listener that swaps a view's background to a pressed drawable on down and restores the
 * normal one on up or cancel.
 */
package com.lanmetor;

import android.view.MotionEvent;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.R;

public class PressHighlightListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundResource(R.drawable.dialog_btn_start2);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.setBackgroundResource(R.drawable.dialog_btn_start1);
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        return false;
    }

}
