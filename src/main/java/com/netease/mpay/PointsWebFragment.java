/*
 * Hosts the points web page inside a login activity. handlePostCreate reads the page code, title,
 * game id and config from intent extras "0" to "3". It sets up the action bar, API client and
 * dialog helper, then points the WebView at the local loading page with a PointsWebClient, which
 * fetches and loads the real session url. Back steps through web history before cancelling, while
 * the home button cancels at once. finishWithCancel sets result 2 and finishWithFailure sets
 * result 3.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.MessageDialogHelper;

public class PointsWebFragment extends LoginHandler {

    /**
     * Shared with PointsWebClient and with LoadUrlRunnable, which loads the session url into it.
     */
    WebView webView;

    private MpayConfig config;
    private String gameId;
    private String title;

    Resources resources;
    GameApiClient apiClient;

    /**
     * Raw page code from extra "0". When a task has no page type, PointsWebClient.toPageName maps
     * it to a page name, for example "1" to "earning".
     */
    String pageCode;
    MessageDialogHelper dialogHelper;
    /**
     * Session url that SessionUrlTask sets on success; it is null until then. PointsWebClient
     * checks it for null to decide whether to start a fetch.
     */
    String loadedUrl;

    public PointsWebFragment(FragmentActivity activity) {
        super(activity);
    }

    private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        if (title != null) {
            actionBar.setTitle(title);
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void handleBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishWithCancel();
        }
    }

    final void finishWithCancel() {
        activity.setResult(2);
        activity.finish();
    }

    final void finishWithFailure() {
        activity.setResult(3);
        activity.finish();
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        boolean handled = false;
        // Only the home item is handled here; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithCancel();
                handled = true;
        }
        return handled ? true : super.selectOptionsItem(item);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();

        gameId = intent.getStringExtra("2");
        pageCode = intent.getStringExtra("0");
        config = (MpayConfig) intent.getSerializableExtra("3");
        // Orientation is applied before the required-extras check, so it is set even when the page
        // cancels right away.
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }
        // Without a game id or page code no session url can be fetched, so the activity is
        // cancelled before any layout is set.
        if (gameId == null || pageCode == null) {
            finishWithCancel();
            return;
        }

        title = intent.getStringExtra("1");

        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);

        setupActionBar();

        apiClient = new GameApiClient(activity, gameId);
        dialogHelper = new MessageDialogHelper(activity);

        resources = activity.getResources();

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The client starts in stage 1, so it treats the page loaded below as the waiting page.
        webView.setWebViewClient(new PointsWebClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // When this local page finishes loading, onPageFinished starts the session url fetch.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    @Override
    public void handlePostResume() {
        super.handlePostResume();
    }

    @Override
    public void handlePause() {
        super.handlePause();
    }

    @Override
    public void handleDestroy() {
        if (webView != null) {
            // The current page is replaced by a blank one before the superclass teardown runs.
            webView.loadUrl("about:blank");
        }
        super.handleDestroy();
    }

    @Override
    public boolean consumeBackPress() {
        // Always returns true, so back never reaches the default handling. handleBack chooses
        // between going back in history and cancelling.
        handleBack();
        return true;
    }
}
