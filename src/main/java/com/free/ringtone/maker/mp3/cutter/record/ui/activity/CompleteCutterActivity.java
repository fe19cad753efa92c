/*
 * Keeps all AudioFileActivity behaviour and supplies only the cutter result layout.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import com.free.ringtone.maker.mp3.cutter.record.R;

public class CompleteCutterActivity extends AudioFileActivity {

    @Override
    int getLayoutId() {
        return R.layout.activity_complete_cutter;
    }
}
