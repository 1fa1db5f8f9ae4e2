package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp SDK's Ad (the ad network is not rebuilt here): the marker type its
 * AdEventListener receives.
 */
public interface Ad {
}
