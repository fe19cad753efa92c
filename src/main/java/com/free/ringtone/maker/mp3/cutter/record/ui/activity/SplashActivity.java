/*
 * Shows the splash layout for three seconds, then opens the main screen and closes itself. The
 * wait runs on a background thread that sleeps and then calls openMainActivity. An interrupt
 * during the sleep skips navigation. Back is ignored while the splash is showing.
 */
package com.free.ringtone.maker.mp3.cutter.record.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.free.ringtone.maker.mp3.cutter.record.R;
import com.AnalyticsHelper;

public class SplashActivity extends AppCompatActivity {

    private static int splashDelayMs = 3000;
    private Thread thread;

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(-1, -1);
        finish();
    }

    /**
     * The empty override keeps back from closing the splash before the main screen opens.
     */
    @Override
    public void onBackPressed() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Runnable runnable = () -> {
            try {
                Thread.sleep(splashDelayMs);
                // openMainActivity runs on this background thread, after the full delay has passed
                // without an interrupt.
                openMainActivity();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        };

        thread = new Thread(runnable);
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash recreated during the wait, for example on rotation, leaves navigation to its
        // new instance.
        thread.interrupt();
    }

    @Override
    protected void onPause() {
        AnalyticsHelper.pageEnd(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.pageStart(this);
    }
}
