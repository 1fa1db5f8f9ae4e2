package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the StartApp SDK's NativeAdDetails (the ad network is not rebuilt here): a blank ad
 * with empty texts and no image; clicks and impressions are ignored.
 */
public class NativeAdDetails {

    NativeAdDetails() {
    }

    public String getTitle() {
        return "";
    }

    public String getDescription() {
        return "";
    }

    public Bitmap getImageBitmap() {
        return null;
    }

    public void sendClick(Context context) {
    }

    public void sendImpression(Context context) {
    }
}
