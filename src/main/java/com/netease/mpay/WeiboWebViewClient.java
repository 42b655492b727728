/*
 * Follows the login WebView through its pages with a small state machine and turns the final OAuth
 * result URL into an activity result. Each URL is first given to
 * WebCommandHandler.parseOauthResult; a parsed result is handled and the load is stopped. Any
 * other URL sets the state by its kind: the bundled loading page, the Weibo host, or another site.
 * When the loading page finishes in state 1 and nothing has been loaded yet, the client loads the
 * OAuth URL from the stored session or registers the device first. Reaching the loading page again
 * from a later state finishes the activity with code 4.
 */
package com.netease.mpay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WeiboWebViewClient extends WebViewClient {

    private WebCommandHandler callbackParser;
    final WeiboLoginPage page;

    public WeiboWebViewClient(WeiboLoginPage page) {

        this.page = page;
        callbackParser = new WebCommandHandler(page.activity);
        // Starts in state 1 because WeiboLoginPage loads the bundled loading page first.
        state = 1;
    }

    /**
     * Any parsed result sets responseReceived. On success, a stored token for the same display
     * name and login type is logged out in the background, the new account is saved, the welcome
     * may be shown, and the ids and token are returned with result code 0. Error code 1311 clears
     * the stored session and accounts and leaves the page open.
     */
    private void handleCallback(LoginOption callback) {
        if (callback != null) {
            page.responseReceived = true;
            if (callback.success) {
                AccountInfo2 identity = page.accountStore.getAccount(callback.displayName, callback.loginType);
                if (identity != null && identity.token != null) {
                    new WeiboLoginTask(page, identity, page.accountStore.getSession()).execute();
                }

                page.accountStore.saveAccount(
                        callback.userId, callback.displayName, callback.token, callback.loginType, callback.bindUserId,
                        true, true
                );

                if (page.recordLogin) {
                    LoginPresenter.showWelcome(page.activity, callback.displayName, callback.loginType);
                }

                Intent result = new Intent();

                Bundle bundle = new Bundle();
                // Bundle keys: "0" device id, "1" user id, "2" token, "5" login type, "6" display
                // name. "3" holds the bind user id only when it is not null.
                bundle.putString("0", page.accountStore.getSession().deviceId);
                bundle.putString("1", callback.userId);
                bundle.putString("2", callback.token);
                bundle.putInt("5", callback.loginType);
                if (callback.bindUserId != null) {
                    bundle.putString("3", callback.bindUserId);
                }
                bundle.putString("6", callback.displayName);
                result.putExtras(bundle);

                page.activity.setResult(0, result);
                page.activity.finish();
            } else if (callback.errorCode == 1311) {
                page.accountStore.clearSession();
                page.accountStore.clearAccounts();
            }
        }
    }

    // 1: loading page, 2: other page, 3: Weibo page, 4: callback handled
    private int state;

    private boolean shouldHandleUrl(WebView view, String url) {

        LoginOption callback = callbackParser.parseOauthResult(url);
        if (callback != null) {
            state = 4;
            handleCallback(callback);
            return true;
        } else {
            Uri uri = Uri.parse(url);
            Integer webViewState;

            // An exact string match with the URL WeiboLoginPage loads first.
            if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
                webViewState = 1;
            } else if (uri.getHost() != null && uri.getHost().equals(WeiboConstants.host)) {
                webViewState = 3;
                // Coming to the Weibo host straight from another site marks the page redirected
                // and clears the WebView history. For example, loading page (1), then another site
                // (2), then the Weibo host (3): that last step sets redirected.
                if (state == 2) {
                    page.redirected = true;
                    view.clearHistory();
                }
            } else {
                // Out-site url.
                webViewState = 2;
            }

            // Returning to the loading page from any later state finishes the activity with code
            // 4, and returning true stops the load.
            if (webViewState == 1) {
                if (state != 1) {
                    page.activity.setResult(4, null);
                    page.activity.finish();
                    return true;
                }
            }
            // The state is updated only for URLs that were not stopped above.
            state = webViewState;

            return false;
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);
        // Only state 1, the loading page, triggers the login load, and only while pageLoaded is
        // still false.
        if (!page.activity.isFinishing()) {
            if (state == 1) {
                if (!page.pageLoaded) {
                    Session session = page.accountStore.getSession();
                    // A session with both a device id and a key is reused after a 33 ms delay.
                    // Otherwise DeviceLoginTask registers the device and then loads the page
                    // itself.
                    if (session != null && session.deviceId != null && session.key != null) {
                        (new Handler()).postDelayed(new LoadPageUrlRunnable(this, session), 33);
                    } else {
                        (new DeviceLoginTask(page)).execute();
                    }
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

        super.onPageStarted(view, url, favicon);

        if (page.activity.isFinishing())
            return;

        // The result is checked here as well because onPageStarted also sees loads that bypass
        // shouldOverrideUrlLoading, such as loadUrl calls.
        LoginOption callback = callbackParser.parseOauthResult(url);
        if (callback != null) {
            view.stopLoading();
            state = 4;
            handleCallback(callback);
            return;
        }
        
        // Other URLs go through the same state handling, and the load is stopped when that returns
        // true.
        if (shouldHandleUrl(view, url)) {
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);

        if (page.activity.isFinishing())
            return;

        // Errors are handed to WebErrorHandler unless the activity is already finishing.
        WebErrorHandler.showError(page.activity, view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LogUtil.logMessage("handle relocation: " + url);


        // While the activity is finishing, returning false lets the WebView load the URL normally.
        if (page.activity.isFinishing()) {
            return false;
        }

        // Returning true keeps the WebView from loading the URL itself.
        return shouldHandleUrl(view, url);

    }
}
