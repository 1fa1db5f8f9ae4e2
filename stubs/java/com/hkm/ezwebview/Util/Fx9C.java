package com.hkm.ezwebview.Util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebChromeClient;
import android.widget.RelativeLayout;

import com.hkm.ezwebview.webviewclients.HClient;
import com.hkm.ezwebview.webviewleakfix.NonLeakingWebView;

/**
 * Replacement for ezwebview's content block set-up (the library is not served here): shows the
 * given HTML in the given web view with JavaScript on, through an HClient that asks the callback
 * about each link and runs onLoaded when the page has finished.
 */
public class Fx9C {

    public static void setup_content_block_wb(Fragment fragment, RelativeLayout framer, NonLeakingWebView block,
            String content, boolean video, HClient.Callback callback, Runnable onLoaded) {
        setup_content_block_wb(fragment.getActivity(), framer, block, content, video, callback, onLoaded);
    }

    /**
     * A page flagged as video also gets a chrome client, which HTML5 video needs to play.
     */
    public static void setup_content_block_wb(Activity activity, RelativeLayout framer, NonLeakingWebView block,
            String content, boolean video, HClient.Callback callback, Runnable onLoaded) {
        block.getSettings().setJavaScriptEnabled(true);
        if (video) {
            block.setWebChromeClient(new WebChromeClient());
        }
        block.setWebViewClient(new HClient(activity, callback, onLoaded));
        block.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
