package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdListener (the ad network is not rebuilt here): callbacks that do
 * nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
