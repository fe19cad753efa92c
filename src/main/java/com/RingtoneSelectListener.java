/*
 * Callback pair through which a ringtone choice is reported, as a Uri or as info.
 */
package com;

import android.net.Uri;

public interface RingtoneSelectListener {
    void onUriSelected(Uri uri);

    void onInfoSelected(RingtoneInfo info);
}
