/*
 * Drives ECardActivity's WebView through two phases held in the activity's pageState: 1 for the
 * bundled loading page and 2 for anything else. When the loading page finishes, a task loads the
 * pay URL 33 ms later, and it is posted only once. The first page finished in phase 2 clears
 * history. Each navigation re-enables going back in webGuard and lets webGuard claim command URLs;
 * the activity ends if the loading page reappears after phase 1.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ECardWebViewClient extends WebViewClient {
    final ECardActivity activity;

    /**
     * Makes history clear only once, on the first page finished in phase 2, so back cannot return
     * to the loading page.
     */
    private boolean historyCleared;
    String url;
    /**
     * Keeps the delayed pay-URL load from being posted more than once.
     */
    private boolean reloadPosted;

    public ECardWebViewClient(ECardActivity activity, String url) {
        super();
        this.activity = activity;
        this.url = url;
        activity.pageState = 1;
        this.historyCleared = false;
        this.reloadPosted = false;
    }

    /**
     * 处理url，分配到对应的页面状态中。
     */
    private boolean handleUrl(WebView view, String url) {
        activity.webGuard.setGoBackEnabled(true);

        if (activity.webGuard.handleJsCommand(url)){
            LogUtil.logMessage(url + " is url-js-command");
            return false;
        }

        Integer newState;
        if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
            newState = 1;
        } else {
            newState = 2;
        }

        // Returning true makes callers stop or override the load. For example, going back to the
        // loading page from phase 2 ends the activity with failure code 2.
        if (newState == 1 && activity.pageState != 1) {
            activity.navigator.finishWithFailure(2);
            return true;
        } else {
            activity.pageState = newState;
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (WebCommandHandler.isJsCommand(url)){
            return ;
        }

        // 进入支付页后清除一次history
        if (activity.pageState == 2 && !historyCleared) {
            view.clearHistory();
            historyCleared = true;
        }

        // loading页加载完后，延迟加载支付页
        if (!activity.activity.isFinishing() && activity.pageState == 1) {
            if (!reloadPosted) {
                Handler handler = new Handler();
                // 33 ms delay, posted on a Handler created on the calling thread.
                handler.postDelayed(new ECardDelayedLoadTask(this, view), 33);
                reloadPosted = true;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (activity.activity.isFinishing()) {
            return;
        }

        LogUtil.logMessage("URL:onPageStarted: " + url);

        // A true result stops the load already under way.
        if (handleUrl(view, url)) {
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (activity.activity.isFinishing()) {
            return;
        }

        WebErrorHandler.showPayError(activity.activity, view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (activity.activity.isFinishing()) {
            return false;
        }

        LogUtil.logMessage("URL:Override: " + url);

        // Returning false lets the WebView load the URL itself, including command URLs handled by
        // webGuard.
        if (!activity.webGuard.handleJsCommand(url)){
            return handleUrl(view, url);
        }
        return false;
    }
}
