package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's InterstitialAdListener (the ad network is not rebuilt
 * here): AdListener plus the display callbacks the app implements.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
