package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's NativeExpressAdView (the ad network is not rebuilt here): an empty
 * ad view like the AdView stand-in; loadAd answers through the listener with a blank ad.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
