/*
 * Runs an e-pay page in a WebView for the wrapped ActionBarActivity. handlePostCreate creates the
 * error-message map, dialog helper and result returner, then runs loadPage, which checks the
 * intent, builds the pay URL and starts on a bundled loading page. EPayWebViewClient swaps in the
 * real URL, tracks pageState (1 loading, 2 pay URL, 3 any other page, 4 the active service host)
 * and hands non-web links to other apps. Leaving depends on that state: failure code 2 through
 * navigator, or, after an external page was opened, a dialog offering to check the result, which
 * finishes with result code 5.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;
import com.netease.mpay.widget.MessageDialogHelper;
import com.netease.mpay.widget.QueryStringBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EPayActivity extends LoginHandler {

    /**
     * Source of the requested screen orientation; it may be null, and then orientation is left
     * unchanged.
     */
    private MpayConfig config;
    private OrderParams payData;
    private String payMethod;
    private String userId;
    private String token;
    private WebView webView;
    /**
     * Created in loadPage only after the intent checks pass; it is consulted for go-back
     * permission and initialization when leaving.
     */
    WebCommandHandler webGuard;
    /**
     * Kept so handleBack can ask whether an external page was opened.
     */
    private EPayWebViewClient webClient;
    Resources resources;
    /**
     * Written by EPayWebViewClient: 1 loading page, 2 the exact pay URL, 3 any other page, 4 a
     * page on ServiceHosts.activeHost.
     */
    int pageState;
    /**
     * Shows alert and confirm dialogs for EPayWebViewClient.
     */
    MessageDialogHelper alertHelper;
    /**
     * Regex-to-message map the client uses to open matching URLs in other apps and to explain a
     * failure.
     */
    ErrorMessageMapper schemeRegistry;
    ResultReturner navigator;

    public EPayActivity(ActionBarActivity activity) {
        super(activity);
        // When debugging is enabled, the active host is reset to the default, so phase 4 detection
        // compares against defaultHost.
        if (ServerConfig.debugEnabled) {
            ServiceHosts.activeHost = ServiceHosts.defaultHost;
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(resources.getString(R.string.netease_mpay__epay_title));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Same flow as the card page: fail fast with code 2 on a missing user id, token or callback,
     * append the parameters, configure the WebView and show the loading page first.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage() {
        Intent i = activity.getIntent();

        config = (MpayConfig) i.getSerializableExtra("12");

        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }

        payData = (OrderParams) i.getSerializableExtra("0");
        payMethod = i.getStringExtra("5");
        userId = i.getStringExtra("2");
        token = i.getStringExtra("4");

        if (null == userId || null == token) {
            navigator.finishWithFailure(2);
            return;
        }

        long callbackId = i.getLongExtra("7", -1);
        PaymentCallback callback = ChannelSelectorActivity.findCallback(callbackId);

        if (-1 == callbackId || null == callback) {
            navigator.finishWithFailure(2);
            return;
        }

        webGuard = new WebCommandHandler(activity);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", userId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("pay_method", payMethod));
        params.add(new BasicNameValuePair("cv", "a1.10.0"));

        String url;
        // '?' when the pay URL has no query yet, '&' when it already has one; a URL carrying 'a=1'
        // keeps it and gets the new pairs after '&'.
        if(Uri.parse(payData.payUrl).getQuery() == null) {
            url = payData.payUrl + "?" + QueryStringBuilder.build(params);
        }
        else {
            url = payData.payUrl + "&" + QueryStringBuilder.build(params);
        }

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);

        webClient = new EPayWebViewClient(this, url);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        File dir = new File(activity.getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        String path = dir.getAbsolutePath();
        // 16 * 1024 * 1024 = 16,777,216 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16); // 总共16M
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAppCacheEnabled(true);

        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    /**
     * Ignored on the service-host page (phase 4) or while webGuard disables going back. Otherwise
     * it steps back in history. With no history left, it asks about checking the result when an
     * external page was opened and webGuard is not initialized; in every other case it finishes
     * with failure code 2.
     */
    private void handleBack() {
        if ((pageState != 4)
                && webGuard.isGoBackEnabled()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (webClient.isExternalOpened() && pageState != 4
                    && !webGuard.isInitialized()) {
                showExitDialog();
            } else {
                navigator.finishWithFailure(2);
            }
        }
    }

    /**
     * Finishes with result code 5; used by the check-result buttons of both the exit dialog and
     * the network-error dialog.
     */
    final void finishWithResult() {
        activity.setResult(5);
        activity.finish();
    }


    /**
     * Skipped when the activity is finishing; offers to check the result (finishWithResult) or
     * continue (dismiss only).
     */
    final void showExitDialog() {
        if (activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.NeteaseMpay_AlertDialog);
        dialog.setContentView(R.layout.netease_mpay__alert_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        TextView message = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        Button positive = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        Button negative = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);

        message.setText(R.string.netease_mpay__mpay_check_result);
        positive.setText(R.string.netease_mpay__mpay_confirm_check_result);
        negative.setText(R.string.netease_mpay__mpay_continue);

        positive.setOnClickListener(new EPayFinishListener(this, dialog));
        negative.setOnClickListener(new EPayDismissListener(this, dialog));
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // Cached before base creation; handlePostCreate passes it to ErrorMessageMapper before
        // reading it again.
        resources = activity.getResources();

        super.handleCreate(savedInstanceState);
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        activity.getMenuInflater().inflate(R.menu.netease_mpay__menu, menu);
        return true;
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // Home leaves directly once the service-host page was reached or webGuard is
            // initialized; otherwise it asks through the exit dialog.
            if (pageState == 4 || webGuard.isInitialized()) {
                navigator.finishWithFailure(2);
            } else {
                showExitDialog();
            }

        } else if (item.getItemId() == R.id.netease_mpay__return_game) {
            navigator.finishWithFailure(2);
        } else {
            handled = super.selectOptionsItem(item);
        }

        return handled;
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        // Built before loadPage because EPayWebViewClient reads schemeRegistry, alertHelper and
        // navigator while handling URLs, and loadPage itself may call navigator.
        schemeRegistry = new ErrorMessageMapper(resources);
        alertHelper = new MessageDialogHelper(activity);
        navigator = new ResultReturner(activity);

        activity.setContentView(R.layout.netease_mpay__channel_ecard);

        resources = activity.getResources();

        setupActionBar();

        loadPage();
    }

    @Override
    public boolean consumeBackPress() {
        // Always returns true, so leaving goes through handleBack.
        handleBack();
        return true;
    }
}
