package com.hkm.ezwebview.webviewleakfix;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Replacement for ezwebview's NonLeakingWebView (the library is not served here): a plain WebView
 * that layouts can hold.
 */
public class NonLeakingWebView extends WebView {

    public NonLeakingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
