/*
 * Shows AppDialogs.showEditFileNameDialog over a bare activity for song.mp3 with the suffix cut,
 * while song_cut.mp3 and song_cut_1.mp3 already exist in StoragePaths.rootDir. It then feeds the
 * name field blank, taken and valid names and checks the toasts, whether the callback fired, and
 * whether the dialog stays open.
 */
package com.free.ringtone.maker.mp3.cutter.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** AppDialogs.showEditFileNameDialog: a free name is suggested; empty and taken names are refused. */
@RunWith(RobolectricTestRunner.class)
public class EditFileNameDialogTest {

    @Test
    public void suggestsFreeNameAndRefusesEmptyAndTakenNames() throws Exception {
        File root = new File(StoragePaths.rootDir);
        root.mkdirs();
        new File(root, "song_cut.mp3").createNewFile();
        new File(root, "song_cut_1.mp3").createNewFile();
        // One-element array so the anonymous callback can record the value it receives.
        String[] entered = new String[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppDialogs.showEditFileNameDialog(activity, "song.mp3", "cut", new AppDialogs.EmptyCallback() {
            @Override
            public void onValueEntered(Object value) {
                entered[0] = (String) value;
            }
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.et_playlist_name);
        View save = dialog.getActionButton(DialogAction.POSITIVE);
        // song_cut and song_cut_1 are taken, so the first free numbered name, song_cut_2, is
        // suggested.
        assertEquals("song_cut_2", name.getText().toString());

        // Spaces alone count as empty, so the name is trimmed before the check.
        name.setText("  ");
        save.performClick();
        assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
        name.setText("song_cut_1");
        save.performClick();
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the callback uncalled and the dialog open.
        assertNull(entered[0]);
        assertTrue(dialog.isShowing());

        name.setText(" mine ");
        save.performClick();
        // Surrounding spaces are trimmed and .mp3 is appended before the callback gets the name.
        assertEquals("mine.mp3", entered[0]);
        assertFalse(dialog.isShowing());
    }
}
