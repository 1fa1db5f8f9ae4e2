/*
 * Reads its Builder settings from the static FinestWebView.shown when the activity is created, so
 * that field must be set before the activity starts. It takes the page address from the intent's
 * "url" extra.
 */
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Replacement for FinestWebView's browser screen (the library is not served here): a WebView on
 * the given URL with the Builder's title, JavaScript setting and Refresh and Find menu items. Each
 * download the page starts and each finished page go to the Builder's listener.
 */
public class FinestWebViewActivity extends Activity {

    private static final int MENU_REFRESH = 1;
    private static final int MENU_FIND = 2;

    private FinestWebView.Builder options;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = FinestWebView.shown;
        setTitle(options.title);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(options.javaScript);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                options.listener.onPageFinished(url);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                options.listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (options.menuRefresh) menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, options.stringResRefresh);
        if (options.menuFind) menu.add(Menu.NONE, MENU_FIND, Menu.NONE, options.stringResFind);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            webView.reload();
            return true;
        } else if (item.getItemId() == MENU_FIND) {
            webView.showFindDialog(null, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
