package com.thefinestartist.finestwebview.listeners;

/**
 * Replacement for FinestWebView's listener (the library is not served here): the in-app browser
 * hands it each download the page starts and each page it finishes.
 */
public abstract class WebViewListener {

    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
    }

    public void onPageFinished(String url) {
    }
}
