// Stand-in for the permission library's entry class AndPermission: checks ask the OS (checkSelfPermission),
// requests and the settings screen run through a headless fragment of the calling activity.
package com.yanzhenjie.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AndPermission {
    private static final String TAG = "com.yanzhenjie.permission.host";

    private AndPermission() {
    }

    /** True when the OS has granted every permission. */
    public static boolean hasPermissions(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    /** True when some permission is refused and the OS will no longer ask for it. */
    public static boolean hasAlwaysDeniedPermission(Context context, String... permissions) {
        if (!(context instanceof android.app.Activity)) {
            return false;
        }
        for (String permission : denied(context, permissions)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale((android.app.Activity) context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static Option with(Context context) {
        return new Option(context);
    }

    private static List<String> denied(Context context, String... permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list;
    }

    public interface Action<T> {
        void onAction(T data);
    }

    public static final class Option {
        private final Context context;

        Option(Context context) {
            this.context = context;
        }

        public Runtime runtime() {
            return new Runtime(context);
        }
    }

    public static final class Runtime {
        private final Context context;

        Runtime(Context context) {
            this.context = context;
        }

        public PermissionRequest permission(String... permissions) {
            return new PermissionRequest(context, permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(context);
        }
    }

    public static final class PermissionRequest {
        private final Context context;
        private final String[] permissions;
        private Action<List<String>> onGranted;
        private Action<List<String>> onDenied;

        PermissionRequest(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public PermissionRequest onGranted(Action<List<String>> onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        /** Asks the OS for the missing permissions, then reports the state the OS gives. */
        public void start() {
            // Outside a FragmentActivity this stub asks the OS nothing and reports at once what is
            // already granted, while the library runs the request through an activity of its own,
            // so any Context can ask.
            if (hasPermissions(context, permissions) || !(context instanceof FragmentActivity)) {
                report();
                return;
            }
            Host host = new Host();
            host.request = this;
            attach((FragmentActivity) context, host);
        }

        void report() {
            List<String> denied = denied(context, permissions);
            if (denied.isEmpty()) {
                if (onGranted != null) onGranted.onAction(Arrays.asList(permissions));
            } else if (onDenied != null) {
                onDenied.onAction(denied);
            }
        }
    }

    public static final class SettingRequest {
        /** Told when the user comes back from the settings screen. */
        public interface Action {
            void onAction();
        }

        private final Context context;
        private Action onComeback;

        SettingRequest(Context context) {
            this.context = context;
        }

        public SettingRequest onComeback(Action onComeback) {
            this.onComeback = onComeback;
            return this;
        }

        /** Opens the app's system settings screen; the callback runs when the user comes back. */
        public void start() {
            if (context instanceof FragmentActivity) {
                Host host = new Host();
                host.setting = this;
                attach((FragmentActivity) context, host);
            } else {
                context.startActivity(settingsIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Here onComeback runs right after settings opens, before the user has come back.
                if (onComeback != null) onComeback.onAction();
            }
        }
    }

    static Intent settingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    static void attach(FragmentActivity activity, Host host) {
        activity.getSupportFragmentManager().beginTransaction().add(host, TAG).commitAllowingStateLoss();
    }

    /** Headless fragment that receives the OS's answer for one request or settings visit. */
    public static class Host extends Fragment {
        PermissionRequest request;
        SettingRequest setting;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request != null) {
                requestPermissions(request.permissions, 1);
            } else if (setting != null) {
                startActivityForResult(settingsIntent(getContext()), 2);
            } else {
                // Recreated without a pending call: nothing to report.
                finish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (request != null) request.report();
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (setting != null && setting.onComeback != null) setting.onComeback.onAction();
            finish();
        }

        private void finish() {
            request = null;
            setting = null;
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
