/*
 * Guards ringtone changes and runtime permissions behind explanatory dialogs. Setting a default
 * sound first checks write-settings access; if that access is missing, it offers to open the
 * settings screen instead of applying the change. requestPermissions explains the first
 * permission, and on confirmation asks through the runtime permission library. Once the user has
 * already been asked and the library reports a permanent denial, it instead sends them to the
 * app's settings page and rechecks on return. A flag in default shared preferences, keyed by the
 * first permission name, records that the first request was made.
 */
package com;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.free.ringtone.maker.mp3.cutter.record.view.AppDialogs;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

public class RingtoneUtils {
    /**
     * Only opens the settings screen when the user confirms; the pending change is not retried
     * afterwards.
     */
    private static void requestWriteSettings(Context context) {
        AppDialogs.showPermissionDialog(context,
                context.getString(R.string.dialog_permission_write_setting),
                new AppDialogs.EmptyCallback() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        WriteSettingsUtils.openSettings(context);
                    }
                });
    }

    /**
     * Without write access the uri is not applied, so the caller has to call again once access is
     * granted.
     */
    public static void setDefaultRingtoneUri(Context context, int type, Uri uri) {
        if (WriteSettingsUtils.canWrite(context)) {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        } else {
            requestWriteSettings(context);
        }
    }

    /**
     * resId is the toast text shown after applying. An event is recorded only for the three known
     * types, so any other type logs nothing.
     */
    public static void applyRingtoneAndNotify(Context context, int type, String savePath, String name, int resId) {
        if (WriteSettingsUtils.canWrite(context)) {
            MediaStoreHelper.applyDefaultRingtones(context, type, savePath, name);
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();

            if (type == RingtoneManager.TYPE_RINGTONE) {
                AnalyticsUtil.recordEvent(context, "after_save", "ringtone");
            } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
                AnalyticsUtil.recordEvent(context, "after_save", "notification");
            } else if (type == RingtoneManager.TYPE_ALARM) {
                AnalyticsUtil.recordEvent(context, "after_save", "alarm");
            }
        } else {
            requestWriteSettings(context);
        }
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permissions) {
        // When this check is false, the permissions are already held: there is no dialog and
        // callback, if any, is told they are granted.
        if (!AndPermission.hasPermissions(context, permissions)) {
            // The dialog text describes only permissions[0], even when several permissions are
            // requested.
            AppDialogs.showPermissionDialog(context,
                    Permission.transformText(context, permissions[0]).get(0),
                    new AppDialogs.EmptyCallback() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            // The first confirmation always goes to the runtime prompt. Later ones
                            // go to the settings page only if the library reports a permanent
                            // denial.
                            if (!checkPermissionsOnce(context, permissions)) {
                                AndPermission.with(context)
                                        .runtime()
                                        .permission(permissions)
                                        .onGranted(data -> {
                                            if (callback != null) {
                                                callback.onGranted();
                                            }
                                        })
                                        .onDenied(data -> {
                                            if (callback != null) {
                                                callback.onDenied();
                                            }
                                        })
                                        .start();
                            } else {
                                AndPermission.with(context)
                                        .runtime()
                                        .setting()
                                        .onComeback(() -> {
                                            if (callback != null) {
                                                if (AndPermission.hasPermissions(context, permissions)) {
                                                    callback.onGranted();
                                                } else {
                                                    callback.onDenied();
                                                }
                                            }
                                        })
                                        .start();
                            }
                        }
                    });
        } else if (callback != null) {
            callback.onGranted();
        }
    }

    /**
     * On the first call for the first permission, marks it as asked and returns false;
     * afterwards returns the permission library's check.
     */
    private static boolean checkPermissionsOnce(Context context, String... permissions) {
        // The flag is stored under the permission's own name and defaults to true. It therefore
        // survives restarts and is shared by every request whose first permission matches.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(permissions[0], true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(permissions[0], false);
            editor.apply();
            return false;
        }
        return AndPermission.hasAlwaysDeniedPermission(context, permissions);
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * No-op adapter, so callers can override just one of the two callbacks.
     */
    public static class SimplePermissionCallback implements PermissionCallback {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
        }
    }
}
