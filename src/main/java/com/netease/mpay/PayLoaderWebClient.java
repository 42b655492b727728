/*
 * Steers the pay web view through two stages held in loadState: 1 while the local loading page is
 * shown, and 2 once the order page is requested. When a non-command page finishes in stage 1,
 * DelayedLoadRunnable loads the order page 33 ms later and moves to stage 2. Each navigation is
 * first offered to jsBridge as a command. Otherwise, a return to the loading page after stage 1
 * ends as a failure, and a page whose host and path match ServerConfig.errorIdTokenUrl ends as a
 * cancel.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PayLoaderWebClient extends WebViewClient {
    final PayLoaderActivity activity;

    int loadState = 1;

    public PayLoaderWebClient(PayLoaderActivity activity) {
        this.activity = activity;
    }

    /**
     * Matching ignores the scheme and the query, and a URL with no host never matches.
     */
    private void checkReturnUrl(String urlString) {
        Uri parsedUrl = Uri.parse(urlString);
        final Uri errorTokenUri = Uri.parse(ServerConfig.errorIdTokenUrl);

        if (parsedUrl.getHost() != null &&
                parsedUrl.getHost()
                        .equals(errorTokenUri.getHost()) &&
                parsedUrl.getPath()
                        .equals(errorTokenUri.getPath())) {

            activity.resultReturner.finishWithCancel();
        }
    }

    private boolean handleUrlCommand(WebView web, String url) {
        activity.jsBridge.setGoBackEnabled(false);
        if (activity.jsBridge.handleJsCommand(url)) {
            LogUtil.logMessage(url + " is url-js-command");
            return false;
        }

        // Example: once the order page has set loadState to 2, navigating to the loading page
        // again gives status 1, so the flow ends with failure state 2 and the load is stopped.
        Integer status = 2;
        if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
            status = 1;
        }

        if (status == 1 && loadState != 1) {
            activity.resultReturner.finishWithFailure(2);
            return true;
        }

        loadState = status;
        return false;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (activity.activity.isFinishing()) {
            return;
        }

        if (!WebCommandHandler.isJsCommand(url)) {
            if (loadState == 1) {
                Handler handler = new Handler();
                handler.postDelayed(new DelayedLoadRunnable(this), 33);
            }
        }
    }

    @Override
    public void onPageStarted(WebView web,
                              String url,
                              Bitmap favicon) {
        // Runs before the finishing check, so a cancel is still issued while the screen is
        // closing.
        checkReturnUrl(url);
        super.onPageStarted(web, url, favicon);
        if (activity.activity.isFinishing()) {
            return;
        }

        LogUtil.logMessage("URL:onPageStarted: " + url);

        if (handleUrlCommand(web, url)) {
            web.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView webView,
                                final int errCode,
                                String errMsg,
                                String url) {
        super.onReceivedError(webView, errCode, errMsg, url);
        WebErrorHandler.showPayError(activity.activity, webView, errCode, errMsg, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (activity.activity.isFinishing()) {
            return false;
        }
        LogUtil.logMessage("URL:Override: " + url);
        // A command URL is handled by the bridge and still returns false, so the web view goes on
        // loading it.
        if (activity.jsBridge.handleJsCommand(url)) {
            return false;
        }

        return handleUrlCommand(webView, url);
    }
}
