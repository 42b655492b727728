/*
 * Dialog button handler that reloads the WebView it was built with, retrying the page that failed
 * to load.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.webkit.WebView;

final class ReloadClickListener implements DialogInterface.OnClickListener {
    final WebView webView;

    ReloadClickListener(WebView instance) {
        webView = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webView.reload();
    }
}
