// Stand-in for the permission library's entry class b: checks ask the OS (checkSelfPermission),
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

public final class b {
    private static final String TAG = "com.yanzhenjie.permission.host";

    private b() {
    }

    /** True when the OS has granted every permission. */
    public static boolean b(Context context, String... permissions) {
        return denied(context, permissions).isEmpty();
    }

    /** True when some permission is refused and the OS will no longer ask for it. */
    public static boolean a(Context context, String... permissions) {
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

    public static Options a(Context context) {
        return new Options(context);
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

    public interface Action {
        void a(List<String> data);
    }

    public interface Comeback {
        void a();
    }

    public static final class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Runtime a() {
            return new Runtime(context);
        }
    }

    public static final class Runtime {
        private final Context context;

        Runtime(Context context) {
            this.context = context;
        }

        public Request a(String... permissions) {
            return new Request(context, permissions);
        }

        public Setting a() {
            return new Setting(context);
        }
    }

    public static final class Request {
        private final Context context;
        private final String[] permissions;
        private Action onGranted;
        private Action onDenied;

        Request(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public Request a(Action onGranted) {
            this.onGranted = onGranted;
            return this;
        }

        public Request b(Action onDenied) {
            this.onDenied = onDenied;
            return this;
        }

        /** Asks the OS for the missing permissions, then reports the state the OS gives. */
        public void b_() {
            if (b.b(context, permissions) || !(context instanceof FragmentActivity)) {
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
                if (onGranted != null) onGranted.a(Arrays.asList(permissions));
            } else if (onDenied != null) {
                onDenied.a(denied);
            }
        }
    }

    public static final class Setting {
        private final Context context;
        private Comeback onComeback;

        Setting(Context context) {
            this.context = context;
        }

        public Setting a(Comeback onComeback) {
            this.onComeback = onComeback;
            return this;
        }

        /** Opens the app's system settings screen; the callback runs when the user comes back. */
        public void b() {
            if (context instanceof FragmentActivity) {
                Host host = new Host();
                host.setting = this;
                attach((FragmentActivity) context, host);
            } else {
                context.startActivity(settingsIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                if (onComeback != null) onComeback.a();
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
        Request request;
        Setting setting;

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
            if (setting != null && setting.onComeback != null) setting.onComeback.a();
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
