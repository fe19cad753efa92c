/*
 * Clicks each button of MainActivity and checks which screen the app starts next, popping intents
 * from Robolectric's started-activity queue in order. The cutter path needs storage access: an
 * explanation dialog comes first, then the permission request, then LocalActivity once the results
 * are fed back by hand. The feedback link is checked as a mailto intent.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.PrefsUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.LocalActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MergerActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.RecordActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's buttons, the storage permission for cutter and merger, the feedback mail. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsOpenScreensAfterStoragePermission() {
        // Sets first_open_app to false before the main screen is built, so it starts as a
        // returning launch.
        PrefsUtils.putBoolean(app, "first_open_app", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btn_cutter).performClick();
        // No permission is requested before the explanation dialog is confirmed.
        assertNull(shadowOf(main).getLastRequestedPermission());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; it is popped here so
        // the next assertOpened sees the screen's intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Results are delivered by hand with one GRANTED per requested permission, two here, to
        // match the requestedPermissions array.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertOpened(LocalActivity.class);

        main.findViewById(R.id.btn_record).performClick();
        // Storage is already granted, so the later buttons open their screens with no dialog or
        // request in between.
        assertOpened(RecordActivity.class);
        main.findViewById(R.id.btn_merger).performClick();
        assertOpened(MergerActivity.class);
        main.findViewById(R.id.btn_mine).performClick();
        assertOpened(SettingActivity.class);

        main.findViewById(R.id.tvFeedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedback_email), mail.getDataString());
        // The mail body is expected to end with the app version text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("app version 1.0 :"));
    }

    private void assertOpened(Class<?> screen) {
        // Pops the next started intent, so calls must follow the order in which screens were
        // launched.
        assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
