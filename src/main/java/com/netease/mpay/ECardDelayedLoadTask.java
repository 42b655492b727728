/*
 * Runnable posted by ECardWebViewClient after the loading page finishes; it loads the client's pay
 * URL into the given WebView.
 */
package com.netease.mpay;

import android.webkit.WebView;

class ECardDelayedLoadTask implements Runnable {
    final ECardWebViewClient client;
    final WebView webView;

    ECardDelayedLoadTask(ECardWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.loadUrl(client.url);
    }
}
