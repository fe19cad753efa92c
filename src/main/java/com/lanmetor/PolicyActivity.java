/*
 * Activity that shows a first-launch consent panel with tappable terms and policy links and
 * remembers acceptance in preferences. showPolicyIfFirstOpen looks up lyPolicyAty, tvMsg and
 * tvStart directly, so it must run after a content view holding them has been set. The listener
 * fires only when the user taps the start view.
 */
package com.lanmetor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.FeedbackHelper;
import com.PrefsUtils;
import com.jaychang.st.OnTextClickListener;
import com.jaychang.st.Range;
import com.jaychang.st.SimpleText;

public class PolicyActivity extends AppCompatActivity {

    /**
     * Callback invoked once the user taps start on the consent panel.
     */
    public interface OnPolicyAcceptedListener {
        void onAccepted();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true when the panel is left visible and waiting for a tap, and false when acceptance
     * is already stored and the panel is hidden at once.
     */
    public boolean showPolicyIfFirstOpen(final OnPolicyAcceptedListener listener) {
        final LinearLayout lyPolicyAty = findViewById(R.id.lyPolicyAty);
        // The default of true makes a fresh install with no stored value count as a first open.
        final boolean isFirstOpenApp = PrefsUtils.getBoolean(this, "first_open_app", true);

        if (isFirstOpenApp) {
            TextView tvMsg = findViewById(R.id.tvMsg);

            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            // Screens taller than 800 px get double line spacing; others get 1.2 times.
            if (heightPixels > 800) {
                tvMsg.setLineSpacing(0f, 2.0f);
            } else {
                tvMsg.setLineSpacing(0f, 1.2f);
            }

            final String thisTerms = getString(R.string.terms);
            final String policy = getString(R.string.policy);
            // The terms and policy words are formatted into the message first, so SimpleText can
            // find them by their text and style each as an underlined link.
            String shortMsg = getString(R.string.policy_msg, thisTerms, policy);
            tvMsg.setText(SimpleText.from(shortMsg).all(thisTerms).textColor(R.color.underline_text_color).pressedTextColor(R.color.underline_text_color).underline().onClick(tvMsg, new OnTextClickListener() {
                @Override
                public void onClicked(CharSequence text, Range range, Object tag) {
                    FeedbackHelper.openTerms(PolicyActivity.this);
                }
            }).all(policy).textColor(R.color.underline_text_color).pressedTextColor(R.color.underline_text_color).underline().onClick(tvMsg, new OnTextClickListener() {
                @Override
                public void onClicked(CharSequence text, Range range, Object tag) {
                    FeedbackHelper.openPolicy(PolicyActivity.this);
                }
            }));

            TextView tvStart = findViewById(R.id.tvStart);
            tvStart.setOnTouchListener(new PressHighlightListener());
            tvStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is hidden before the flag is saved and the listener runs.
                    lyPolicyAty.setVisibility(View.GONE);
                    // The flag is written only on this tap, so leaving without tapping shows the
                    // panel again on the next call.
                    PrefsUtils.putBoolean(PolicyActivity.this, "first_open_app", false);

                    if (listener != null) listener.onAccepted();
                }
            });
            return true;
        } else {
            lyPolicyAty.setVisibility(View.GONE);
            return false;
        }
    }
}
