/*
 * Full-width, centered dialog that advertises another app with its icon, title and description,
 * plus an install button that opens its store page. onCreate inflates the layout and finds the
 * views, so bindInfo works only after show() has triggered onCreate, which is the order PromoteSdk
 * uses. Close and install taps each dismiss the dialog and record an analytics event keyed by the
 * promoted package. The close button is made visible two seconds after creation.
 */
package com.lanmetor;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.AnalyticsUtil;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.PromoteCoreUtil;
import com.PromoteInfo;

class PromoteDialog extends Dialog {

    private Activity activity;
    private TextView tvInstall;
    private ImageView ivClose;
    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDesc;

    PromoteDialog(Activity activity) {
        super(activity, R.style.theme_dialog_promote);
        this.activity = activity;
    }

    /**
     * The listeners capture info, so each analytics event carries the package of the promotion
     * that was bound.
     */
    void bindInfo(final PromoteInfo info) {

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The "cancel" event is recorded after the dialog is dismissed.
                AnalyticsUtil.recordEvent(activity, "enter", "cancel", info.getPackage());
            }
        });

        ivIcon.setImageBitmap(info.getIcon());
        tvTitle.setText(info.getTitle());
        tvDesc.setText(info.getDesc());

        tvInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The store page is opened through the activity after dismissal, and an "open"
                // event is then recorded for the same package.
                PromoteCoreUtil.openMarketPage(activity, info.getPackage());
                AnalyticsUtil.recordEvent(activity, "enter", "open", info.getPackage());
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window win = getWindow();
        win.setGravity(Gravity.CENTER);
        win.setWindowAnimations(R.style.anim_dialog);
        setContentView(R.layout.layout_promote_dialog);

        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window width is set to the full display width in pixels; the height is left as the
        // window already has it.
        lp.width = display.getWidth(); // set width
        getWindow().setAttributes(lp);

        // Outside taps do not close the dialog; back still does, because cancelable is not
        // changed.
        setCanceledOnTouchOutside(false);

        ivClose = findViewById(R.id.ivClose);
        ivIcon = findViewById(R.id.ivIcon);
        tvTitle = findViewById(R.id.tvTitle);
        tvDesc = findViewById(R.id.tvDesc);
        tvInstall = findViewById(R.id.tvInstall);

        // Handler() binds to the calling thread's looper, the UI thread here. The isShowing check
        // skips the reveal if the dialog was closed within the two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PromoteDialog.this.isShowing() && ivClose != null) {
                    ivClose.setVisibility(View.VISIBLE);
                }
            }
        }, 2000);
    }
}
