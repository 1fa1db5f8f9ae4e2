package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's AdRequest (the ad network is not rebuilt here): an empty request
 * made by its Builder.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
