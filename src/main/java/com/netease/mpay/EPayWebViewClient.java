/*
 * Steers EPayActivity's WebView and keeps its pageState. Every started or overridden navigation
 * goes through handleUrl, which first tries launchExternalApp, then lets webGuard claim command
 * URLs, then sorts the URL into a phase; a true result stops or overrides the load. onPageFinished
 * posts the one delayed load of the pay URL after the loading page and clears history once after
 * an external page. Load errors on the service host offer to check the result or abort; other
 * errors go to WebErrorHandler.
 */
package com.netease.mpay;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

class EPayWebViewClient extends WebViewClient {
    final EPayActivity page;

    private boolean historyCleared;
    /**
     * Set when a page other than the loading page, the pay URL or the service host starts, or when
     * the delayed pay load runs; it decides between the exit dialog and plain failure.
     */
    boolean externalOpened;

    String url;

    /**
     * Keeps the 33 ms delayed load from being posted more than once.
     */
    private boolean reloadPosted;

    public EPayWebViewClient(EPayActivity page, String url) {
        super();
        this.page = page;
        this.url = url;
        page.pageState = 1;
        this.externalOpened = false;
        this.historyCleared = false;
        this.reloadPosted = false;
    }

    private boolean launchExternalApp(String url) {
        for (Map.Entry<String, String> entry : page.schemeRegistry.errorPatterns.entrySet()) {
            // String.matches requires the whole URL to match the key, not just a part of it.
            if (url.matches(entry.getKey())) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    page.activity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    page.alertHelper.showAlertDialog(entry.getValue(),
                            page.resources.getString(R.string.netease_mpay__uppay_err_confirm), null);
                }
                return true;
            }
        }

        // 非http(s)、非loading页、非mpayjs的链接交给外部应用打开
        if (!url.matches("http(s)?://.*")
                && !url.equals("file:///android_asset/netease_mpay/loading.html")
                && !url.startsWith("mpayjs://")){

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                page.activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                page.alertHelper.showAlertDialog(page.resources.getString(R.string.netease_mpay__uppay_err_others),
                        page.resources.getString(R.string.netease_mpay__uppay_err_confirm), null);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理url，分配到对应的页面状态中。
     */
    private boolean handleUrl(WebView view, String url) {
        page.webGuard.setGoBackEnabled(true);

        if (launchExternalApp(url)) {
            return true;
        }

        if (page.webGuard.handleJsCommand(url)){
            LogUtil.logMessage(url + " is url-js-command");
            return false;
        }

        Uri uri = Uri.parse(url);
        LogUtil.logMessage("host: " + uri.getHost());
        Integer newState;
        // Phase per URL: exact loading page 1, exact pay URL 2 (a different query string counts as
        // another page), host equal to ServiceHosts.activeHost 4, and anything else 3, which also
        // marks an external page.
        if (url.equals("file:///android_asset/netease_mpay/loading.html")) {
            newState = 1;
        } else if (url.equals(this.url)) {
            newState = 2;
        } else if (uri.getHost() != null && uri.getHost().equals(ServiceHosts.activeHost)) {
            newState = 4;
        } else {
            newState = 3;
            externalOpened = true;
        }

        // Returning to the loading page after leaving phase 1 is blocked: the user is asked about
        // the result if an external page was opened, otherwise the activity finishes with failure
        // code 2.
        if (newState == 1
                && page.pageState != 1) {
            if (externalOpened) {
                page.showExitDialog();
            } else {
                page.navigator.finishWithFailure(2);
            }
            return true;
        } else {
            page.pageState = newState;
            return false;
        }
    }

    public boolean isExternalOpened() {
        return externalOpened;
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Always resends the form data when the WebView asks about resubmission, instead of
        // dropping the request.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (WebCommandHandler.isJsCommand(url)){
            return ;
        }

        // The first finished page after externalOpened becomes true clears history, so back no
        // longer reaches the loading page.
        if (externalOpened && !historyCleared){
            view.clearHistory();
            historyCleared = true;
        }

        if (!page.activity.isFinishing() && page.pageState == 1) {

            // loading页加载完后，延迟加载支付页
            if (!reloadPosted){
                Handler handler = new Handler();
                handler.postDelayed(new EPayDelayedLoadTask(this, view), 33);
                reloadPosted = true;
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if (page.activity.isFinishing()) {
            return;
        }

        // Null or empty URLs are stopped without being sorted into a phase.
        if (url == null
                || url.length() < 1
                || handleUrl(view, url)){
            view.stopLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (page.activity.isFinishing()) {
            return;
        }

        // On the service-host page, a network failure offers checking the result (code 5) or
        // aborting (code 2).
        if (page.pageState == 4) {
            page.alertHelper.showConfirmDialog(
                    page.activity.getResources().getString(R.string.netease_mpay__network_err_fatal),
                    page.resources.getString(R.string.netease_mpay__check_result),
                    new EPayFinishDialogListener(this),
                    page.resources.getString(R.string.netease_mpay__pay_act_abort),
                    new EPayAbortListener(this),
                    false);
        } else {
            WebErrorHandler.showPayError(page.activity, view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (page.activity.isFinishing()) {
            return false;
        }

        LogUtil.logMessage("URL:Override: " + url);

        // A null or empty URL is swallowed by returning true.
        if (url == null || url.length() < 1 ){
            return true;
        }

        // about: URLs and webGuard commands load in the WebView as they are; every other URL is
        // sorted by handleUrl.
        if (!url.startsWith("about:")
                && !page.webGuard.handleJsCommand(url)){
            return handleUrl(view, url);
        }
        return false;
    }
}
