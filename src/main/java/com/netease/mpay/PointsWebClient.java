/*
 * Drives the points web page in two stages. In stage 1 the local loading page is shown. When it
 * finishes, a SessionUrlTask fetches the session url, and LoadUrlRunnable switches to stage 2 and
 * loads it. In stage 2 the first finished page clears the history, so back skips the loading page.
 * Any login-failed url in stage 2 is not loaded; instead it starts a new SessionUrlTask with the
 * code and query it carries. Load errors go to WebErrorHandler with the abort label.
 */
package com.netease.mpay;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PointsWebClient extends WebViewClient {
    final PointsWebFragment owner;

    // 1 while the loading page is shown, 2 once the session url is loaded
    int stage;
    boolean historyCleared = false;
    private WebCommandHandler urlHelper;

    public PointsWebClient(PointsWebFragment instance) {
        owner = instance;

        urlHelper = new WebCommandHandler(owner.activity);
        stage = 1;
    }

    /**
     * Maps "0", "1" and "2" to page names, for example "1" to "earning"; any other code gives
     * null.
     */
    final String toPageName(String code) {
        if (code.equals("0")) {
            return "mgvip";
        }
        if (code.equals("1")) {
            return "earning";
        }
        if (code.equals("2")) {
            return "sharing";
        }
        return null;
    }

    /**
     * Returns true only in stage 2 for a login-failed url, after starting a task that asks for a
     * fresh session url for that page and query. In stage 1 such urls load normally.
     */
    private boolean handleSessionUrl(WebView view, String urlStr) {
        boolean stop = false;
        if (urlHelper.isLoginFailedUrl(urlStr) && stage == 2) {
            new SessionUrlTask(this, urlHelper.parseLoginFailedCode(urlStr), urlHelper.getQueryString(urlStr)).execute();
            stop = true;
        }
        return stop;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (owner.activity.isFinishing()) {
            return;
        }

        if (stage == 2 && !historyCleared) {
            // Drop the loading page from the history
            view.clearHistory();
            historyCleared = true;
        }

        // The loadedUrl check stops a second fetch once a session url is known but LoadUrlRunnable
        // has not yet run.
        if (stage != 2 && owner.loadedUrl == null) {
            // Set the session url for the session page
            new SessionUrlTask(this, null, null).execute();
        }
    }

    @Override
    public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
        LogUtil.logMessage("onPageStarted urlStr : " + urlStr);
        // Stopping cancels the login-failed page, because the task will load its replacement.
        if (handleSessionUrl(view, urlStr)) {
            view.stopLoading();
        }
        super.onPageStarted(view, urlStr, favicon);
        if (owner.activity.isFinishing()) {
            return;
        }
    }

    @Override
    public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (owner.activity.isFinishing()) {
            return;
        }

        WebErrorHandler.showErrorWithAction(owner.activity, view, errorCode, description, failingUrl, owner.resources.getString(R.string.netease_mpay__login_points_failed_get_session_act_abort));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        // While finishing, returning false lets the WebView load the url as usual.
        if (owner.activity.isFinishing()) {
            return false;
        }
        // Returning true keeps the WebView from loading the url itself.
        return handleSessionUrl(view, urlStr);
    }
}
