package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's AdSize (the ad network is not rebuilt here): the two
 * banner heights the app picks from.
 */
public enum AdSize {
    BANNER_HEIGHT_50,
    BANNER_HEIGHT_90
}
