/*
 * WebView client for the Unionpay page. It starts the order-token request after the loading page
 * finishes, at most once per client, and keeps all navigation inside the WebView.
 */
package com.netease.mpay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UppayWebViewClient extends WebViewClient {
    final UppayPageDelegate uppayPage;
    private boolean pageLoadHandled = false;

    UppayWebViewClient(UppayPageDelegate uppayPage) {
        this.uppayPage = uppayPage;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (uppayPage.activity.isFinishing()) {
            return;
        }

        // Only start the pay task once
        if (pageLoadHandled) {
            return;
        }

        pageLoadHandled = true;
        new UppayPayTask(uppayPage, uppayPage.activity).execute();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }
}
