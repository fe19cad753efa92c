/*
 * Opens the settings screen as MainActivity does, by clicking btn_mine and building the started
 * intent, then checks that it shows the current default ringtone, notification and alarm by title
 * and routes to the pickers. Fixtures come from SystemRingtonePickerTest: mediaTables prepares the
 * media tables, and tone supplies the Uris set here as default notification and alarm. The
 * contacts row is checked twice, before and after granting both contact permissions.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.free.ringtone.maker.mp3.cutter.record.ui.activity.ContactActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.MainActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SettingActivity;
import com.free.ringtone.maker.mp3.cutter.record.ui.activity.SystemRingtoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The "mine" screen shows the three defaults and opens the pickers. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSettingsTest {

    @Test
    public void mineShowsDefaultsAndOpensPickers() {
        Application app = RuntimeEnvironment.getApplication();
        // The ringtone default expected as "Bells" is not set in this test, so it depends on what
        // the shared fixtures prepare.
        SystemRingtonePickerTest.mediaTables();
        Uri media = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION,
                SystemRingtonePickerTest.tone(media, "Chime", "is_notification"));
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM,
                SystemRingtonePickerTest.tone(media, "Wake", "is_alarm"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mine).performClick();
        SettingActivity mine = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Titles are shown, not Uris, so each default must resolve to a row in the media tables.
        assertEquals("Bells", ((TextView) mine.findViewById(R.id.tv_ringtone)).getText().toString());
        assertEquals("Chime", ((TextView) mine.findViewById(R.id.tv_notification)).getText().toString());
        assertEquals("Wake", ((TextView) mine.findViewById(R.id.tv_alarm)).getText().toString());

        // The alarm row starts SystemRingtoneActivity with RINGTONE_TYPE set to the alarm type; 0
        // is only the fallback if the extra is missing.
        mine.findViewById(R.id.layout_setting_alarm).performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemRingtoneActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(RingtoneManager.TYPE_ALARM, picker.getIntExtra("RINGTONE_TYPE", 0));

        // Without contact permissions the row starts nothing and shows a dialog; once both read
        // and write are granted, the same click opens ContactActivity.
        mine.findViewById(R.id.layout_setting_contacts).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        mine.findViewById(R.id.layout_setting_contacts).performClick();
        assertEquals(ContactActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
