/*
 * Tests cross-promotion under a single remote config, stored with PromoteStore.setWholeOnline
 * before each test. A later launch of MainActivity must show the first listed app in a dialog
 * whose close button appears only after a delay, and install opens the store page. getPromote is
 * also called directly to check three things. Installed packages are skipped. Shown indexes are
 * recorded per slot. Once every candidate has been shown, the record starts over.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrefsUtils;
import com.PromoteCoreUtil;
import com.PromoteStore;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The cross-promotion dialog on a later launch, and PromoteCoreUtil.getPromote's choice. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /** The one remote config of every test: ConfigLoader keeps the first it loads. */
    private static final String CONFIG = "{\"appName\":\"Tones\",\"promoteEnter\":{\"promoteInd\":\"0,1,2\","
            + "\"open\":true,\"enableAd\":false,\"needLoop\":true},\"promoteList\":["
            + item(0, "First") + "," + item(1, "Second") + "," + item(2, "Third") + "]}";

    /**
     * The application context also supplies the package manager and preferences that each test
     * changes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one promoteList entry whose package is built from the lowercased title, so item(1,
     * "Second") gets a package ending in ".second"; every entry uses the same icon file.
     */
    private static String item(int index, String title) {
        return "{\"index\":" + index + ",\"pkg\":\"com.example." + title.toLowerCase() + "\",\"fileName\":"
                + "\"ic_music_default_thumb.png\",\"title\":\"" + title + "\",\"des\":\"" + title + " app\"}";
    }

    @Before
    public void setWholeOnline() {
        PromoteStore.setWholeOnline(app, CONFIG);
    }

    @Test
    public void laterLaunchShowsPromotionAndInstallOpensStore() {
        // Marking the app as opened before makes this a later launch, the only kind on which the
        // promotion dialog appears.
        PrefsUtils.putBoolean(app, "first_open_app", false);
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With nothing installed and nothing shown yet, the dialog shows entry 0, "First", with
        // its title, description and icon.
        assertEquals("First", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("First app", ((TextView) dialog.findViewById(R.id.tvDesc)).getText().toString());
        assertNotNull(((ImageView) dialog.findViewById(R.id.ivIcon)).getDrawable());
        View close = dialog.findViewById(R.id.ivClose);
        // At 1900 ms the close button is still hidden and by 2000 ms it shows, so the delay falls
        // between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, close.getVisibility());

        // Install closes the dialog and opens the details page for the promoted package, limited
        // to the store package the test names.
        dialog.findViewById(R.id.tvInstall).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.first", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void getPromoteSkipsInstalledAndShownThenLoops() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.first";
        // Installing the first entry's package makes getPromote skip index 0.
        shadowOf(app.getPackageManager()).installPackage(installed);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Indexes 1 and 2 are returned in turn and recorded as "1,2"; with every uninstalled entry
        // shown and needLoop true, the next call starts over, returns Second again and leaves only
        // "1" recorded.
        assertEquals("Second", PromoteCoreUtil.getPromote(activity, 0, null, "").getTitle());
        assertEquals("Third", PromoteCoreUtil.getPromote(activity, 0, null, "").getTitle());
        assertEquals("1,2", PromoteStore.getShowedInd(activity, 0));
        assertEquals("Second", PromoteCoreUtil.getPromote(activity, 0, null, "").getTitle());
        assertEquals("1", PromoteStore.getShowedInd(activity, 0));
    }
}
