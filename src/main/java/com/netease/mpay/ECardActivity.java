/*
 * Hosts the card payment page in a WebView for the wrapped ActionBarActivity. After the base
 * creation steps, handlePostCreate builds the result returner, sets the layout and action bar,
 * then runs loadPage. loadPage checks the intent extras and opens a bundled loading page.
 * ECardWebViewClient later swaps in the real pay URL and keeps pageState and the go-back flag in
 * webGuard current. Back presses, the home button and the return-to-game menu item either step
 * back through WebView history, ask through a dialog, or finish with failure code 2 via navigator.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 点卡支付
 */
public class ECardActivity extends LoginHandler {

    /**
     * Source of the requested screen orientation; it may be null, and then orientation is left
     * unchanged.
     */
    private MpayConfig config;
    /**
     * Order data; only its payUrl is used, as the base of the loaded URL.
     */
    private OrderParams payData;
    private String payMethod;
    private String userId;
    private String token;

    private Resources resources;
    private WebView webView;
    /**
     * Created in loadPage only after the user id, token and callback checks pass.
     */
    WebCommandHandler webGuard;
    /**
     * Page phase shared with ECardWebViewClient: 1 while the loading page is shown (set by the
     * client's constructor), 2 once any other URL starts loading.
     */
    int pageState;
    /**
     * Ends the activity with a failure code; it is created in handlePostCreate before loadPage,
     * because loadPage's early exits already call it.
     */
    ResultReturner navigator;

    public ECardActivity(ActionBarActivity activity) {
        super(activity);
    }

    /**
     * Titles the action bar and shows the up arrow; the resulting home item is handled in
     * selectOptionsItem.
     */
    private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(resources.getString(R.string.netease_mpay__ecard_title));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads the payment extras and fails fast with code 2 when the user id, token or registered
     * callback is missing. It then builds the pay URL and configures the WebView, which first
     * shows the bundled loading page; the real URL is loaded only after that page finishes.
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

        // A callback id of -1 means the extra was absent; an id with no callback registered in
        // ChannelSelectorActivity is rejected the same way.
        long callbackId = i.getLongExtra("7", -1);
        PaymentCallback callback = ChannelSelectorActivity.findCallback(callbackId);
        if ((-1 == callbackId) || (null == callback)) {
            navigator.finishWithFailure(2);
            return;
        }

        webGuard = new WebCommandHandler(activity);

        // Parameters appended to the pay URL in this order: id, token, pay_method and a fixed cv
        // value.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("id", userId));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("pay_method", payMethod));
        params.add(new BasicNameValuePair("cv", "a1.10.0"));
        String url;

        // The separator depends on whether the pay URL already has a query: a URL with none gets
        // '?', and one already carrying, say, 'a=1' gets '&' so the existing parameters are kept.
        if(Uri.parse(payData.payUrl).getQuery() == null) {
            url = payData.payUrl + "?" + com.netease.mpay.widget.QueryStringBuilder.build(params);
        }
        else {
            url = payData.payUrl + "&" + com.netease.mpay.widget.QueryStringBuilder.build(params);
        }

        webView = (WebView) activity.findViewById(R.id.netease_mpay__content);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        // The client receives the final URL now but loads it only after the loading page
        // completes.
        webView.setWebViewClient(new ECardWebViewClient(this, url));
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // App cache lives in a subdirectory of the app cache dir named after this class's package.
        File dir = new File(activity.getApplicationContext().getCacheDir(), getClass().getPackage().getName());
        String path = dir.getAbsolutePath();
        // 16 * 1024 * 1024 = 16,777,216 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16); // 总共16M
        webView.getSettings().setAppCachePath(path);
        webView.getSettings().setAppCacheEnabled(true);

        // Shown first; its onPageFinished triggers the delayed load of the pay URL.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    /**
     * Back key path: does nothing while webGuard disables going back. Otherwise it steps back in
     * WebView history, and at the start of history it asks whether to leave.
     */
    private void handleBack() {
        if (webGuard.isGoBackEnabled()) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * No dialog is built once the activity is already finishing.
     */
    private void showExitDialog() {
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

        message.setText(R.string.netease_mpay__mpay_return_game);
        positive.setText(R.string.netease_mpay__mpay_confirm_return_game);
        negative.setText(R.string.netease_mpay__mpay_continue);

        // Confirm dismisses the dialog and finishes with failure code 2; continue only dismisses
        // it.
        positive.setOnClickListener(new ECardExitConfirmListener(this, dialog));
        negative.setOnClickListener(new ECardContinueListener(this, dialog));
    }

    @Override
    public void handleCreate(Bundle savedInstanceState) {
        // Cached before the base creation steps run; handlePostCreate reads it again.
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
        // Home asks before leaving, the return-to-game item leaves directly with failure code 2,
        // and any other item goes to the base class.
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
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

        // Order matters: navigator must exist before loadPage can fail out, and the layout must be
        // set before loadPage looks up the WebView by id.
        navigator = new ResultReturner(activity);

        activity.setContentView(R.layout.netease_mpay__channel_ecard);

        resources = activity.getResources();

        setupActionBar();

        loadPage();
    }

    @Override
    public boolean consumeBackPress() {
        handleBack();
        return true;
    }
}
