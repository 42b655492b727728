/*
 * Runs the pay-result web page for one channel payment. handlePostCreate reads the bundle
 * launchChannel built, starts the epay or mcard screen for a result, checks the payment callback
 * and sets the layout. When that screen returns code 5 for request 0 or 1, handleActivityResult
 * flags the page, and the next handlePostResume calls loadPayPage. That shows a local loading
 * page, which PayLoaderWebClient then replaces with the order page. Other result codes go straight
 * back to the selector, and ResultReturner ends the flow on Back, Up or failure.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.QueryStringBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class PayLoaderActivity extends LoginHandler {
    OrderParams orderParams;
    private MpayConfig mpayConfig;
    String gameId;
    private boolean pageLoaded = false;
    String userId;
    WebView webView;
    WebCommandHandler jsBridge;
    ResultReturner resultReturner;
    private boolean pageReady = false;
    private Resources resources;

    String userToken;

    public PayLoaderActivity(ActionBarActivity activity) {
        super(activity);
    }

    /**
     * Gives ServerConfig.baseUrl + "/games/" + gameId + "/orders/" + orderId + ".html?" followed
     * by id, token and a fixed cv pair. For example, game g1 and order o9 give a path ending
     * "/games/g1/orders/o9.html".
     */
    final String buildPayUrl(String gameId,
                             String orderId,
                             String userId,
                             String token) {
        List<BasicNameValuePair> queries = new ArrayList<BasicNameValuePair>();
        queries.add(new BasicNameValuePair("id", userId));
        queries.add(new BasicNameValuePair("token", token));
        queries.add(new BasicNameValuePair("cv", "a1.10.0"));
        return ServerConfig.baseUrl + "/games/" +
                gameId +
                "/orders/" +
                orderId +
                ".html?" + QueryStringBuilder.build(queries);
    }

    private void setupActionBar() {
        ActionBarActivity actionBarActivity =
                (ActionBarActivity)activity;
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        String title = resources.getString(R.string.netease_mpay__pay_loader_title);
        actionBar.setTitle(title);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void handleActivityResult(int requestCode,
                                     int resultCode,
                                     Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        LogUtil.logMessage("PayLoaderLoaded!!!");

        // Any result code other than 5 is passed on unchanged with its data, so the selector sees
        // the channel screen's own code and state.
        if (resultCode != 5) {
            activity.setResult(resultCode, data);
            activity.finish();
        } else if (requestCode == 0 || requestCode == 1) {
            webView = (WebView)activity
                    .findViewById(R.id.netease_mpay__pay_result);
            // handlePostResume follows this callback when the screen returns to the foreground,
            // and it calls loadPayPage once.
            pageLoaded = true;
        }
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        resources = activity.getResources();
        super.handleCreate(savedInstanceState);
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up ends as a failure with state 2, which the selector turns into onFinish(2) and
            // result 3.
            resultReturner.finishWithFailure(2);
            return true;
        }

        return super.selectOptionsItem(item);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);
        // Created first, because the callback check below and the Back and Up handlers all end the
        // screen through it.
        resultReturner = new ResultReturner(activity);
        this.pageLoaded = false;
        this.pageReady = false;

        final Intent intent = activity.getIntent();
        mpayConfig = (MpayConfig)intent.getSerializableExtra("12");
        if (mpayConfig != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(mpayConfig.mScreenOrientation));
        }

        // channelType must be present, since a null value would throw on the equals calls below.
        String channelType = intent.getStringExtra("5");
        gameId = intent.getStringExtra("6");
        userId = intent.getStringExtra("2");
        userToken = intent.getStringExtra("4");
        orderParams = (OrderParams)intent.getSerializableExtra("0");

        // Extract parameters
        Bundle paramState = intent.getExtras();

        // Only epay and mcard start a sub-screen here, with request codes 0 and 1 and the extras
        // forwarded whole; any other channel type starts nothing.
        if (channelType.equals("epay")) {
            final Intent epayIntent = MpayActivity
                    .getLaunchIntent(activity, "epay", paramState);
            activity.startActivityForResult(epayIntent, 0);
        } else if (channelType.equals("mcard")) {
            final Intent mcardIntent = MpayActivity
                    .getLaunchIntent(activity, "mcard", paramState);
            activity.startActivityForResult(mcardIntent, 1);
        }
        long callbackId = intent.getLongExtra("7", -1);
        PaymentCallback callback = ChannelSelectorActivity.findCallback(callbackId);

        // A missing id, or a callback that is no longer registered, ends as a failure with state
        // 2; the setup below still runs because finish does not return early.
        if (callbackId == -1 || callback == null) {
            resultReturner.finishWithFailure(2);
        }

        jsBridge = new WebCommandHandler(activity);
        jsBridge.setGoBackEnabled(false);
        activity.setContentView(R.layout.netease_mpay__pay_result);
        resources = activity.getResources();
        setupActionBar();
    }

    @Override
    public void handleResume() {
        super.handleResume();
    }

    @Override
    public void handlePostResume() {
        super.handlePostResume();
        // Clearing the flag means only the first resume after a code-5 result loads the page.
        if (pageLoaded) {
            pageLoaded = false;
            this.loadPayPage();
        }
    }

    @Override
    public void handlePause() {
        super.handlePause();
    }

    @Override
    public void handleDestroy() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        super.handleDestroy();
    }

    @Override
    public boolean consumeBackPress() {
        // Back is always consumed. Before loadPayPage has run it does nothing. After that, it acts
        // only when jsBridge allows going back: it steps back in the web history or, at the first
        // page, ends as a failure with state 2.
        if (!pageReady) {
            return true;
        }

        if (jsBridge.isGoBackEnabled()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                resultReturner.finishWithFailure(2);
            }
        }

        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPayPage() {
        jsBridge.setGoBackEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // The app cache uses a folder named after this package under the app's cache directory and
        // is capped at 16 MiB (1024 * 1024 * 16 bytes).
        File f = new File(activity.getApplicationContext().getCacheDir(),
                getClass().getPackage().getName());
        String path = f.getAbsolutePath();
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAppCacheEnabled(true);

        // The client is set before the load below so it sees the local loading page; its
        // onPageFinished then queues the order page.
        webView.setWebViewClient(new PayLoaderWebClient(this));
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
        pageReady = true;
    }
}
