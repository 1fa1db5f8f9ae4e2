package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK's AdSettings (the ad network is not rebuilt here): test
 * devices are ignored.
 */
public final class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceId) {
    }
}
