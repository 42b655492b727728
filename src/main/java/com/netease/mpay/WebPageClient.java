/*
 * WebView client that returns false for every url, so each link loads inside the same WebView.
 */
package com.netease.mpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient extends WebViewClient {
    final WebPageFragment owner;

    WebPageClient(WebPageFragment page) {
        owner = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        return false;
    }
}
