/*
 * Drives the Unionpay payment screen. handlePostCreate reads the intent extras, checks that a
 * payment callback and user credentials are present, and then loads a local loading page into a
 * WebView. UppayWebViewClient starts an UppayPayTask when that page finishes, and the task passes
 * the order token to the Unionpay SDK. The SDK's answer comes back through handleActivityResult,
 * which maps it onto the ResultReturner shared with the task and its dialog listeners.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

public class UppayPageDelegate extends LoginHandler {
    /**
     * Created at the start of handlePostCreate, so every early exit and every listener can finish
     * through it; it is null before that.
     */
    ResultReturner resultHandler;
    GameApiClient apiClient;
    OrderParams payInfo;
    Resources resources;
    String userId;
    String userToken;
    /**
     * Set by UppayPayTask when it first hands a token to the SDK, so later tasks on this page do
     * not launch the SDK again.
     */
    boolean payStarted = false;
    private WebView webView;
    private String gameId;
    private MpayConfig config;

    public UppayPageDelegate(ActionBarActivity activity) {
        super(activity);
    }

    private void initActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(resources.getString(R.string.netease_mpay__uppay_title));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);

        // The pay_result extra decides the outcome, ignoring case: "success" finishes with
        // success, "fail" and "cancel" both finish with state 2, and a missing or unknown value
        // finishes with failure 2.
        if (data != null && data.getExtras() != null) {
            String resultMessage = data.getExtras().getString("pay_result");
            if (resultMessage == null) {
                resultHandler.finishWithFailure(2);
            } else if (resultMessage.equalsIgnoreCase("success")) {
                resultHandler.finishWithSuccess();
            } else if (resultMessage.equalsIgnoreCase("fail")) {
                resultHandler.finishWithState(2);
            } else if (resultMessage.equalsIgnoreCase("cancel")) {
                resultHandler.finishWithState(2);
            } else {
                resultHandler.finishWithFailure(2);
            }
        } else if (resultHandler != null) {
            resultHandler.finishWithFailure(2);
        }
    }


    @Override
    public boolean selectOptionsItem(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            resultHandler.finishWithFailure(2);

            return true;
        }

        return super.selectOptionsItem(item);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        resources = activity.getResources();

        resultHandler = new ResultReturner(activity);

        Intent intent = activity.getIntent();
        config = (MpayConfig) intent.getSerializableExtra("12");
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }

        // The payment callback is looked up by the id in extra "7"; -1 means the extra was absent.
        long payHandlerId = intent.getLongExtra("7", -1);
        PaymentCallback payCallback = ChannelSelectorActivity.findCallback(payHandlerId);
        if (payHandlerId == -1 || payCallback == null) {
            resultHandler.finishWithFailure(2);
            return;
        }

        userId = intent.getStringExtra("2");
        userToken = intent.getStringExtra("4");

        // The user id (extra "2") and token (extra "4") are needed to request the order token, so
        // the page fails early without them.
        if (userId == null || userToken == null) {
            resultHandler.finishWithFailure(2);
            return;
        }

        gameId = intent.getStringExtra("6");
        payInfo = (OrderParams) intent.getSerializableExtra("0");
        apiClient = new GameApiClient(activity, gameId);

        initActionBar();

        if (Build.CPU_ABI.equals("x86")) {
            // The Unionpay SDK can't be opened on x86 devices
            new com.netease.mpay.widget.MessageDialogHelper(activity).showAlertDialog(
                    resources.getString(R.string.netease_mpay__uppay_err_open_failed),
                    resources.getString(R.string.netease_mpay__uppay_err_confirm),
                    new UppayRetryListener(this));
            return;
        }

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new UppayWebViewClient(this));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Loading this asset is what starts payment, because its onPageFinished triggers the pay
        // task.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    @Override
    public boolean consumeBackPress() {
        // Back always ends the page with failure code 2 and consumes the press.
        resultHandler.finishWithFailure(2);
        return true;
    }
}
