package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's AdListener (the ad network is not rebuilt here): the
 * callbacks the app implements.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
