package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

/**
 * Replacement for FinestWebView (the library is not served here): the Builder gathers the options
 * the app sets and show(url) opens FinestWebViewActivity on that URL with them.
 */
public class FinestWebView {

    /** The options of the browser opened last, read by FinestWebViewActivity. */
    static Builder shown;

    public static class Builder {
        private final Activity activity;
        String title;
        boolean javaScript;
        boolean menuRefresh;
        boolean menuFind;
        int stringResRefresh;
        int stringResFind;
        WebViewListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder titleDefault(String title) {
            this.title = title;
            return this;
        }

        public Builder webViewJavaScriptEnabled(boolean enabled) {
            this.javaScript = enabled;
            return this;
        }

        /** The title stays titleDefault: the app turns this off. */
        public Builder updateTitleFromHtml(boolean update) {
            return this;
        }

        /** No URL shows under the title: the app turns this off. */
        public Builder showUrl(boolean show) {
            return this;
        }

        public Builder showMenuRefresh(boolean show) {
            this.menuRefresh = show;
            return this;
        }

        public Builder stringResRefresh(int res) {
            this.stringResRefresh = res;
            return this;
        }

        public Builder showMenuFind(boolean show) {
            this.menuFind = show;
            return this;
        }

        public Builder stringResFind(int res) {
            this.stringResFind = res;
            return this;
        }

        /** The browser has no share item: the app turns it off. */
        public Builder showMenuShareVia(boolean show) {
            return this;
        }

        /** The browser has no open-with item: the app turns it off. */
        public Builder showMenuOpenWith(boolean show) {
            return this;
        }

        /** The browser has no copy-link item: the app turns it off. */
        public Builder showMenuCopyLink(boolean show) {
            return this;
        }

        public Builder setWebViewListener(WebViewListener listener) {
            this.listener = listener;
            return this;
        }

        public void show(String url) {
            shown = this;
            activity.startActivity(new Intent(activity, FinestWebViewActivity.class).putExtra("url", url));
        }
    }
}
