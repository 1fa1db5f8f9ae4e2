package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's StartAppAd (the ad network is not rebuilt here): showing,
 * pausing, resuming and disabling the splash do nothing.
 */
public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void showAd() {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
