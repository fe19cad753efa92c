/*
 * Covers RingtoneUtils.requestPermissions and setDefaultRingtoneUri under Robolectric. Each path
 * that lacks a permission first shows a MaterialDialog, and confirmExplanation presses its
 * positive button and drains the main looper so the posted follow-up runs. Outcomes are appended
 * to results, so the string records both the order and the count of callbacks across calls in one
 * test. The permission test relies on state kept between calls: after one denial the next request
 * goes to the app details settings screen instead of the system prompt.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.RingtoneUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** RingtoneUtils: the first permission request asks the OS, later ones the settings screen; write settings. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appending rather than overwriting makes a duplicated or missing callback visible in the
     * final string.
     */
    private final StringBuilder results = new StringBuilder();
    private final RingtoneUtils.PermissionCallback callback = new RingtoneUtils.PermissionCallback() {
        @Override
        public void onGranted() {
            results.append("granted;");
        }

        @Override
        public void onDenied() {
            results.append("denied;");
        }
    };

    @Test
    public void firstRequestAsksTheSystemLaterOnesOpenSettings() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RingtoneUtils.requestPermissions(activity, callback, Manifest.permission.RECORD_AUDIO);
        confirmExplanation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // A denial is fed back with the recorded request code; it must produce exactly one
        // onDenied, and the ACTION_REQUEST_PERMISSIONS intent is how Robolectric records the
        // system prompt from that first request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("denied;", results.toString());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        // After a denial, the same request again shows the explanation, then opens app details
        // settings for a result instead of asking the system.
        RingtoneUtils.requestPermissions(activity, callback, Manifest.permission.RECORD_AUDIO);
        confirmExplanation();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The permission is granted while in settings, yet the screen returns RESULT_CANCELED; the
        // callback still reports granted, so the outcome follows the permission state, not the
        // result code.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("denied;granted;", results.toString());
        // With the permission already held, the callback fires at once with no dialog, which is
        // why confirmExplanation is not called here.
        RingtoneUtils.requestPermissions(activity, callback, Manifest.permission.RECORD_AUDIO);
        assertEquals("denied;granted;granted;", results.toString());
    }

    @Test
    public void missingWriteSettingsAsksAndSetsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only stored and read back, so nothing needs to resolve this Uri.
        Uri tone = Uri.parse("content://media/external/audio/media/7");
        ResultScreenTest.allowWriteSettings(false);
        // Without write-settings access nothing is stored, and the explanation leads to the
        // manage-write-settings screen for this package.
        RingtoneUtils.setDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, tone);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        confirmExplanation();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        ResultScreenTest.allowWriteSettings(true);
        RingtoneUtils.setDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, tone);
        assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    /**
     * Assumes the latest dialog is a MaterialDialog; idling runs whatever its positive button
     * posted.
     */
    private static void confirmExplanation() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
