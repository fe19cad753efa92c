/*
 * Checks the policy panel that MainActivity shows on a first launch. The panel must be visible
 * with no dialog over it, and the links in its message must open the terms and policy URLs. The
 * start button must hide it, and later launches must not show it again. clickLink finds the
 * clickable span over a piece of text, calls it and returns the intent Robolectric recorded.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first-open policy panel over the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {

    @Test
    public void firstOpenShowsPolicyLinksAndStartRemembersIt() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View panel = main.findViewById(R.id.lyPolicyAty);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // No dialog opens on a first launch; PromotionTest turns first_open_app off to get its
        // promotion dialog.
        assertNull(ShadowDialog.getLatestDialog());

        TextView message = main.findViewById(R.id.tvMsg);
        assertEquals(app.getString(R.string.terms_url), clickLink(message, app.getString(R.string.terms)).getDataString());
        assertEquals(app.getString(R.string.policy_url), clickLink(message, app.getString(R.string.policy)).getDataString());

        main.findViewById(R.id.tvStart).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        // A fresh activity must read the remembered choice and start with the panel gone.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.lyPolicyAty).getVisibility());
    }

    /** Taps the link over the first occurrence of text and returns the intent it started. */
    private static Intent clickLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        int start = spanned.toString().indexOf(text);
        // Exactly one clickable span must cover the first place the text appears.
        ClickableSpan[] links = spanned.getSpans(start, start + text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(view);
        // The span's click is recorded rather than launched, and it must be an ACTION_VIEW whose
        // data the caller compares with the expected URL.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }
}
