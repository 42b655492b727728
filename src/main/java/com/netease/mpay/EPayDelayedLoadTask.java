/*
 * Posted after the loading page finishes; loads the pay URL and sets the client's externalOpened
 * flag, which enables the one-time history clear.
 */
package com.netease.mpay;

import android.webkit.WebView;

class EPayDelayedLoadTask implements Runnable {
    final EPayWebViewClient client;
    final WebView webView;

    EPayDelayedLoadTask(EPayWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    @Override
    public void run() {
        webView.loadUrl(client.url);
        client.externalOpened = true;
    }
}
