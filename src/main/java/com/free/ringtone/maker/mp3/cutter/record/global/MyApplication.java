/*
 * Sets up ads, analytics, a replacement app font and the shared storage paths when the process
 * starts. StoragePaths fields other than the default ringtone hold values only after this onCreate
 * has run.
 */
package com.free.ringtone.maker.mp3.cutter.record.global;

import android.os.Environment;
import android.os.StrictMode;

import com.FontHelper;
import com.AnalyticsHelper;
import com.AdHost;
import com.lanmetor.PromoteSdk;

public class MyApplication extends AdHost {

    private void overrideFonts() {
        FontHelper.replaceFont(this, "DEFAULT", "fonts/GOTHICB_1.TTF");
        FontHelper.replaceFont(this, "MONOSPACE", "fonts/GOTHICB_1.TTF");
        FontHelper.replaceFont(this, "SERIF", "fonts/GOTHICB_1.TTF");
        FontHelper.replaceFont(this, "SANS_SERIF", "fonts/GOTHICB_1.TTF");
    }

    @Override
    public void onCreate() {
        // The ad SDK is initialised before the AdHost superclass runs its own onCreate.
        PromoteSdk.initAds(this, "YOUR_AD_ID_1", "YOUR_AD_ID_2");
        super.onCreate();
        AnalyticsHelper.init(new AnalyticsHelper.Config(getApplicationContext(), "YOUR_ANALYTICS_APP_KEY", "Google Play"));

        // An empty builder gives a VM policy with no checks, replacing any earlier policy.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        overrideFonts();

        // Ringtones go in a package-named folder at the external storage root, while recording
        // files sit in the app-specific external files directory.
        StoragePaths.rootDir = Environment.getExternalStorageDirectory() + "/" + getPackageName();
        StoragePaths.txtDir = StoragePaths.rootDir + "/txt";
        StoragePaths.recordName = "record";
        StoragePaths.pcmPath = getExternalFilesDir(null) + "/" + StoragePaths.recordName + ".pcm";
        StoragePaths.wavPath = getExternalFilesDir(null) + "/" + StoragePaths.recordName + ".wav";
    }
}
