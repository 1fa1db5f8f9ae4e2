package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Stand-in for the Audience Network SDK's NativeAd (the ad network is not rebuilt here): loadAd
 * answers through the listener with a blank ad whose texts are empty and icon is null.
 */
public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    private AdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onAdLoaded(this); });
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdSubtitle() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    /** The blank ad has no icon. */
    public String getAdIcon() {
        return null;
    }

    /** Leaves the image view as it is. */
    public static void downloadAndDisplayImage(String icon, ImageView imageView) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void destroy() {
    }
}
