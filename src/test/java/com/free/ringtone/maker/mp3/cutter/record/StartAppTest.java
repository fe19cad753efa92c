/*
 * Drives the app's launch under Robolectric with native graphics. It sets up the splash activity
 * and polls until the splash has both started an activity and begun finishing. It then checks that
 * roughly three seconds passed and that MainActivity was the one started. Finally it builds
 * MainActivity from that same intent, draws its decor view into a bitmap and writes it out as a
 * PNG.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start, as the README's start command runs it: launcher, 3 s splash, main screen, screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void splashOpensMainScreenAfterThreeSeconds() throws Exception {
        // The storage root must end with "/" and the package name; it is checked before any
        // activity starts.
        assertTrue(StoragePaths.rootDir.endsWith("/" + RuntimeEnvironment.getApplication().getPackageName()));
        long start = System.currentTimeMillis();
        // setup() takes the splash through create, start and resume; its own thread then does the
        // rest while this test polls.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // The splash starts the main screen, then finishes, from its own thread.
        while ((next == null || !splash.get().isFinishing()) && System.currentTimeMillis() - start < 10000) {
            // Polls every 100 ms for at most 10 s; the loop ends once an intent has been seen and
            // the splash is finishing, or on timeout.
            Thread.sleep(100);
            // getNextStartedActivity removes the intent from the queue, so it is read only once; a
            // second call would return null and lose it.
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // 2900 ms leaves 100 ms of slack below the 3 s splash.
        assertTrue(System.currentTimeMillis() - start >= 2900);
        // If the loop timed out with no started activity, next is null and this line throws
        // instead of failing an assertion.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // MainActivity is built from the splash's own intent, so any extras it carries reach the
        // main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawing has real pixels only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the test's working directory.
        File out = new File("target/screenshots/main.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
