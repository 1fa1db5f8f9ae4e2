package com.hkm.ezwebview.webviewclients;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Replacement for ezwebview's web view client (the library is not served here): every link the
 * page opens goes to the callback first, and the page keeps it only when the callback answers
 * false; a finished page runs the given Runnable.
 */
public class HClient extends WebViewClient {

    public interface Callback {
        void retrieveCookie(String cookie_string);

        boolean overridedefaultlogic(String url, Activity activity);
    }

    private final Activity activity;
    private final Callback callback;
    private final Runnable onLoaded;

    public HClient(Activity activity, Callback callback, Runnable onLoaded) {
        this.activity = activity;
        this.callback = callback;
        this.onLoaded = onLoaded;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return callback.overridedefaultlogic(url, activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onLoaded.run();
    }
}
