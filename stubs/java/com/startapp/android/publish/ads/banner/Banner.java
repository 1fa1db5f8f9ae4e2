package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * Stand-in for the StartApp SDK's Banner (the ad network is not rebuilt here): a plain empty view;
 * setting its listener answers with a blank ad.
 */
public class Banner extends FrameLayout {

    public Banner(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }
}
