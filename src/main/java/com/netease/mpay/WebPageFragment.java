/*
 * Shows a plain web page in a WebView with JavaScript on. The url comes from intent extra "2" and
 * the title from extra "1", and a WebPageClient keeps links inside the view. Without a url the
 * activity finishes before any layout is set. Back walks the web history and finishes when none is
 * left; the home button finishes at once. Unlike PointsWebFragment, it never sets a result code.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

public class WebPageFragment extends LoginHandler {

    private WebView webView;
    private MpayConfig config;
    private String title;
    private String url;

    public WebPageFragment(FragmentActivity activity) {
        super(activity);
    }

    private void setupActionBar() {
        ActionBar actionBar = ((ActionBarActivity)activity).getSupportActionBar();
        if (title != null) {
            actionBar.setTitle(title);
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                handled = true;
                break;
        }
        return handled ? true : super.selectOptionsItem(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();

        // Orientation from the config is applied even if a missing url then finishes the activity.
        config = (MpayConfig) intent.getSerializableExtra("3");
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }

        url = intent.getStringExtra("2");
        if (url == null) {
            activity.finish();
            return;
        }

        title = intent.getStringExtra("1");
        // The superclass setup runs only once a url is known.
        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);

        setupActionBar();

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The url goes straight to the WebView, with no loading page or session step in between.
        webView.loadUrl(url);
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
    public boolean consumeBackPress() {
        goBackOrFinish();
        // Always consumes the back press. goBackOrFinish chooses between going back in history and
        // finishing.
        return  true;
    }

}
