// Stand-in for the permission library's class Permission: readable names for permissions and the
// storage permission group.
package com.yanzhenjie.permission;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Permission {
    private Permission() {
    }

    public static final class Group {
        public static final String[] STORAGE = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        private Group() {
        }
    }

    /** One readable name per permission group asked for, in the order given. */
    public static List<String> transformText(Context context, String... permissions) {
        // The context argument is ignored in this stub, so each name is a fixed English word,
        // whereas the library's transformText uses the context to read localised names from its
        // string resources.
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name = name(permission);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    private static String name(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "Storage";
            case Manifest.permission.RECORD_AUDIO:
                return "Microphone";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
                return "Contacts";
            default:
                // e.g. "android.permission.CAMERA" gives "Camera"
                String word = permission.substring(permission.lastIndexOf('.') + 1).replace('_', ' ').toLowerCase(Locale.US);
                return word.isEmpty() ? permission : Character.toUpperCase(word.charAt(0)) + word.substring(1);
        }
    }
}
