/*
 * Builds the app's modal dialogs on a MaterialDialog builder that applies one shared look: an
 * asset font in plain and bold, white text, buttons and widgets, and a dark background. Each
 * static show method creates a fresh builder, sets its text and buttons, and reports the user's
 * choice through a DialogCallback. The use-as list is the exception: it applies the ringtone
 * itself and takes no callback. The edit-name dialog is built first and shown last, so its
 * positive button can be rewired to check the input before the dialog closes.
 */
package com.free.ringtone.maker.mp3.cutter.record.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.DensityUtil;
import com.MediaStoreHelper;
import com.RingtoneUtils;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.global.StoragePaths;

import java.io.File;

public class AppDialogs extends MaterialDialog.Builder {
    /**
     * The constructor is private, so the styled builder can be reached only through the static
     * show methods below.
     */
    private AppDialogs(Context context) {
        super(context);

        // The font is loaded from assets for every dialog. The bold variant is derived from it and
        // passed as the first typeface, and the plain one as the second.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/GOTHICB_1.TTF");
        Typeface boldTypeface = Typeface.create(typeface, Typeface.BOLD);

        titleColor(Color.WHITE)
                .contentColor(Color.WHITE)
                .positiveColor(Color.WHITE)
                .negativeColor(Color.WHITE)
                .widgetColor(Color.WHITE)
                .typeface(boldTypeface, typeface)
                .backgroundColor(Color.parseColor("#121834"));
    }

    /**
     * A no-op implementation, so a caller can override only the callbacks its dialog actually
     * fires.
     */
    public static class EmptyCallback implements DialogCallback {
        @Override
        public void onConfirm() {}

        @Override
        public void onNegative() {}

        @Override
        public void onValueEntered(Object value) {}
    }

    /**
     * onConfirm is fired by positive buttons, and onNegative only by the bitrate dialog.
     * onValueEntered comes only from the edit-name dialog, with the full file name including its
     * extension.
     */
    public interface DialogCallback {
        void onConfirm();

        void onNegative();

        void onValueEntered(Object value);
    }

    /**
     * Back presses and outside taps cannot dismiss it, so the OK button and its onConfirm are the
     * only way out.
     */
    public static void showParseFailedDialog(Context context, DialogCallback callback) {
        new AppDialogs(context)
                .title(R.string.dialog_parse_failed_title)
                .content(R.string.dialog_parse_failed_msg)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_parse_failed_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                    }
                })
                .show();
    }

    public static void showUseAsDialog(Context context, File file) {
        new AppDialogs(context)
                .title(R.string.dialog_use_as_title)
                .items(R.array.use_as)
                .itemsColor(Color.WHITE)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Picking a row passes the file's absolute path and its name without the
                        // extension. Positions 0, 1 and 2 map to ringtone, alarm and notification.
                        String path = file.getAbsolutePath();
                        String name = file.getName();
                        // Expects a name with an extension. The title is the text before the last
                        // dot, so my.tone.mp3 gives my.tone.
                        String title = name.substring(0, name.lastIndexOf("."));
                        int ringtoneType = 0;
                        switch (position) {
                            case 0:
                                ringtoneType = RingtoneManager.TYPE_RINGTONE;
                                break;
                            case 1:
                                ringtoneType = RingtoneManager.TYPE_ALARM;
                                break;
                            case 2:
                                ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                                break;
                        }
                        // Applying the tone is handed to RingtoneUtils along with the success
                        // message resource.
                        RingtoneUtils.applyRingtoneAndNotify(context, ringtoneType, path, title, R.string.set_use_as_successfully);
                    }
                })
                .show();
    }

    public static void showDeleteConfirmDialog(Context context, final File file, final DialogCallback callback) {
        String name = file.getName();
        String title = name.substring(0, name.lastIndexOf("."));
        // The message is the localized prefix followed directly by the title, with no separator
        // added.
        String content = context.getString(R.string.dialog_delete_msg) + title;
        new AppDialogs(context)
                .content(content)
                .negativeText(R.string.dialog_delete_cancel)
                .positiveText(R.string.dialog_delete_sure)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The MediaStore entry is removed before the file itself. The toast
                        // reports only whether File.delete succeeded, and onConfirm fires either
                        // way.
                        MediaStoreHelper.deleteFromMediaStore(context, file);
                        boolean success = file.delete();
                        int msg = success ? R.string.delete_successfully : R.string.delete_failed;
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        callback.onConfirm();
                    }
                })
                .show();
    }

    public static void showPermissionDialog(Context context, String permissionName, final DialogCallback callback) {
        // permissionName fills the format placeholder in the message string.
        String content = context.getString(R.string.dialog_permission_msg, permissionName);
        // Back presses and outside taps are blocked, but the deny button still closes the dialog
        // without any callback, so callers hear only about allow.
        new AppDialogs(context)
                .content(content)
                .negativeText(R.string.dialog_permission_deny)
                .positiveText(R.string.dialog_permission_allow)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                    }
                })
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    public static void showEditFileNameDialog(final Context context, final String oldName, String suffix, final DialogCallback callback) {
        // build() rather than show() returns the dialog, so its views can be wired up before it
        // appears.
        final MaterialDialog dialog = new AppDialogs(context)
                .title(R.string.dialog_edit_file_name_title)
                .customView(R.layout.layout_dialog_edit_text_edit_file_name, false)
                .negativeText(R.string.dialog_edit_cancel)
                .positiveText(R.string.dialog_edit_sure)
                .canceledOnTouchOutside(false)
                .build();
        // The EditText is looked up by id in the custom layout, so the layout must contain that
        // view.
        final EditText editText = (EditText) dialog.getCustomView().findViewById(R.id.et_playlist_name);
        // format keeps the dot, for example .mp3, and is appended to whatever name is finally
        // entered.
        final String format = oldName.substring(oldName.lastIndexOf("."));

        // Append a counter until the suggested name is not taken yet
        String name = oldName.substring(0, oldName.lastIndexOf(".")) + "_" + suffix;
        // For song.mp3 with suffix cut, the candidates are song_cut, song_cut_1, song_cut_2 and so
        // on. Each is checked with the extension in StoragePaths.rootDir.
        int i = 1;
        while (new File(StoragePaths.rootDir, name + format).exists()) {
            name = oldName.substring(0, oldName.lastIndexOf(".")) + "_" + suffix + "_" + (i++);
        }

        editText.setText(name);
        // Calling selectAll after placing the cursor leaves the whole suggestion highlighted, so
        // typing replaces it.
        editText.setSelection(name.length());
        editText.selectAll();
        // Replacing the positive button's click listener keeps the dialog open on bad input. It
        // closes only through dismiss() once the name is valid.
        dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = editText.getText().toString().trim();
                String fileName = newName + format;
                File file = new File(StoragePaths.rootDir, fileName);
                // The trimmed name must be non-empty and must not match an existing file in
                // rootDir. Only then does the callback get the name plus extension.
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(context, R.string.cannot_empty, Toast.LENGTH_SHORT).show();
                } else if (file.exists()) {
                    Toast.makeText(context, R.string.exist_ringtone_name, Toast.LENGTH_SHORT).show();
                } else {
                    callback.onValueEntered(fileName);
                    dialog.dismiss();
                }
            }
        });

        // The keyboard calls are posted to the EditText, so they run on a later UI-thread pass
        // after the show or dismiss event has been handled.
        dialog.setOnShowListener((di) -> editText.post(() -> DensityUtil.showKeyboard(context, editText)));
        dialog.setOnDismissListener((di) -> editText.post(() -> DensityUtil.hideKeyboard(context, editText)));
        dialog.show();
    }

    public static void showBitrateDialog(Context context, final DialogCallback callback) {
        // Unlike the others, this dialog reports both buttons. It stays cancelable, and a back
        // press or outside tap calls neither method.
        new AppDialogs(context)
                .content(R.string.dialog_bitrate_msg)
                .positiveText(R.string.dialog_bitrate_sure)
                .negativeText(R.string.dialog_bitrate_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onNegative();
                    }
                })
                .show();
    }

    public static void showRecordTooShortDialog(Context context, final DialogCallback callback) {
        // As with the parse-failed dialog, only the OK button closes it, and that button calls
        // onConfirm.
        new AppDialogs(context)
                .content(R.string.dialog_record_too_short_msg)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_record_too_short_ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.onConfirm();
                    }
                })
                .show();
    }
}
