package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdSize (the ad network is not rebuilt here): a size value that
 * nothing reads.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(0, 0);

    public AdSize(int width, int height) {
    }
}
