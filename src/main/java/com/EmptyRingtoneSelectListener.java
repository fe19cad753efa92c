/*
 * No-op RingtoneSelectListener that ignores both the selected Uri and the selected info.
 */
package com;

import android.net.Uri;

public class EmptyRingtoneSelectListener implements RingtoneSelectListener {

    @Override
    public void onUriSelected(Uri uri) {

    }

    @Override
    public void onInfoSelected(RingtoneInfo info) {

    }

}
