package com.startapp.android.publish.ads.nativead;

/**
 * Stand-in for the StartApp SDK's NativeAdPreferences (the ad network is not rebuilt here):
 * chainable setters whose values nothing reads.
 */
public class NativeAdPreferences {

    public NativeAdPreferences setAdsNumber(int adsNumber) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
        return this;
    }
}
