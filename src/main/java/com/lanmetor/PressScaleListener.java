/*
 * Touch listener that shrinks a view to a set scale while it is pressed and restores full size on
 * release or cancel.
 */
package com.lanmetor;

import android.view.MotionEvent;
import android.view.View;

public class PressScaleListener implements View.OnTouchListener {

    /**
     * Scale applied on press; 0.96 shrinks the view by 4 percent.
     */
    private float scale = 0.96f;

    public PressScaleListener() {

    }

    public PressScaleListener(float scale) {
        this.scale = scale;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setScaleX(scale);
                view.setScaleY(scale);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.setScaleX(1f);
                view.setScaleY(1f);
                break;
        }
        // Returning false does not consume the touch, so an OnClickListener on the same view still
        // fires, as in the rating dialogs.
        return false;
    }

}
