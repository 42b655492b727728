/*
 * Login screen that shows an OAuth login page inside a WebView. handlePostCreate sets the layout,
 * the action bar and the WebView, whose first load is a bundled loading page. From there
 * WeiboWebViewClient fetches or registers the device session, loads the URL from buildOauthUrl,
 * and updates pageLoaded, redirected and responseReceived as pages change. The back key uses those
 * flags to choose between finishing with result code 4, stepping back in the WebView, or asking
 * the user to confirm quitting. The action bar's up button always finishes with code 4.
 */
package com.netease.mpay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mpay.support.v7.app.ActionBar;
import com.netease.mpay.support.v7.app.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginPage extends LoginHandler {
    Resources resources;
    WebView webView;

    com.netease.mpay.widget.MessageDialogHelper dialogHelper;
    AccountStore accountStore;
    String gameId;
    private MpayConfig config;
    /**
     * Set once the login URL has been loaded, so later finishes of the loading page do not start
     * it again.
     */
    boolean pageLoaded;
    /**
     * Whether a welcome message is shown after a successful login. It is true when the intent
     * lacks the extra.
     */
    Boolean recordLogin;
    /**
     * Set by the web client once an OAuth result URL has been parsed. After that, back simply
     * finishes.
     */
    boolean responseReceived;
    /**
     * Set when the Weibo host is reached from another site. Only then can back step within the
     * WebView or ask for confirmation.
     */
    boolean redirected;

    /**
     * Type "3" or "4" of MpayLoginActionBarActivity: ursPageUrl, the URS registration page, is
     * loaded in place of the Weibo OAuth page. Null for type "2".
     */
    String ursType;
    /**
     * The URL shown instead of the OAuth URL. It stays null unless ursType is set.
     */
    private String ursPageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Intent startIntent = activity.getIntent();
        // Type "3" sends "1" the page URL (AuthLauncher sends an account name there instead), "2"
        // the config and "3" the welcome flag.
        boolean urlFirst = "3".equals(ursType);
        recordLogin = startIntent.getBooleanExtra(urlFirst ? "3" : "2", true);
        gameId = startIntent.getStringExtra("0");
        config = (MpayConfig) startIntent.getSerializableExtra(urlFirst ? "2" : "1");
        if (config != null) {
            activity.setRequestedOrientation(LoginOptionUtils.mapOrientation(config.mScreenOrientation));
        }

        dialogHelper = new com.netease.mpay.widget.MessageDialogHelper(activity);
        accountStore = new AccountStore(activity);
        if (ursType != null) {
            String url = urlFirst ? startIntent.getStringExtra("1") : null;
            // The intent's URL is used only for type "3", and only when URLUtil accepts it as an
            // http or https URL. Otherwise the profile's ursRegister URL is used.
            ursPageUrl = URLUtil.isNetworkUrl(url) ? url : accountStore.getProfile().ursRegister;
        }
        // The flags are reset so the new web client starts from the loading state.
        pageLoaded = false;
        redirected = false;
        responseReceived = false;

        webView = (WebView) activity.findViewById(R.id.netease_mpay__login_web_page);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new WeiboWebViewClient(this));
        // The bundled loading page comes first. When it finishes,
        // WeiboWebViewClient.onPageFinished starts the real login load.
        webView.loadUrl("file:///android_asset/netease_mpay/loading.html");
    }

    private void initActionBar() {
        ActionBar actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        actionBar.setTitle(resources.getString(R.string.netease_mpay__login_weibo_login_title));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void handleBack() {
        // Back finishes with code 4 when a login result has arrived, or when the Weibo host was
        // never reached from another site.
        if (responseReceived || (!redirected)) {
            activity.setResult(4);
            activity.finish();
        } else {
            if (redirected && webView.canGoBack()) {
                // The WebView steps back only when the current history index is 2 or more. Nearer
                // the start of history, the user is asked to confirm quitting instead.
                if (webView.copyBackForwardList() != null && webView.copyBackForwardList().getCurrentIndex() >= 2) {
                    webView.goBack();
                } else {
                    confirmQuit();
                }
            } else {
                confirmQuit();
            }
        }
    }

    private void confirmQuit() {
        // Quit finishes the activity with code 4. Continue does nothing beyond closing the dialog.
        dialogHelper.showConfirmDialog(resources.getString(R.string.netease_mpay__login_oauth_quit_weibo_confirm),
                resources.getString(R.string.netease_mpay__login_oauth_do_quit), new WeiboQuitListener(this),
                resources.getString(R.string.netease_mpay__login_oauth_do_continue), new WeiboStayListener(this), true);
    }

    /**
     * Builds baseUrl/games/{gameId}/devices/{deviceId}/users/by_oauth. Adds "params" (JSON
     * login_type 3, AES-encrypted with the key, then encoded) and "cv". Uses ? or & depending on
     * whether the base already has a query. Returns "" if the JSON cannot be built. A URS page
     * (ursType) gets its ursPageUrl instead, once the session exists.
     */
    String buildOauthUrl(String gameId, String deviceId, byte[] key) {
        if (ursPageUrl != null) {
            return ursPageUrl;
        }
        // For example, base B, game g and device d give B/games/g/devices/d/users/by_oauth before
        // the query is added.
        String url = ServerConfig.baseUrl +
                "/games/" + gameId + "/devices/"+deviceId + "/users/by_oauth";

        Uri uri = Uri.parse(url);

        JSONObject loginParam = new JSONObject();
        try {
            loginParam.put("login_type", 3);
        } catch (JSONException jsone) {
            LogUtil.logException(jsone);
            return "";
        }
        // getBytes uses the platform default charset, but this JSON is ASCII only, so the bytes do
        // not depend on it.
        byte[] encrypted = AesEncryptor.aesEncrypt(loginParam.toString().getBytes(), key);
        String encodedEncrypted = com.netease.mpay.widget.EncodeUtils.encode(encrypted);

        List<org.apache.http.NameValuePair> param = new ArrayList<org.apache.http.NameValuePair>();
        param.add(new BasicNameValuePair("params", encodedEncrypted));
        param.add(new BasicNameValuePair("cv", "a1.10.0"));

        if (uri.getQuery() == null) {
            url += "?" + com.netease.mpay.widget.QueryStringBuilder.build(param);
        } else {
            url += "&" + com.netease.mpay.widget.QueryStringBuilder.build(param);
        }
        return url;
    }

    @Override
    public boolean selectOptionsItem(MenuItem item) {
        // The up button finishes with code 4 without the confirmation that back may show.
        if (item.getItemId() == android.R.id.home) {
            activity.setResult(4);
            activity.finish();
            return true;
        }
        return super.selectOptionsItem(item);
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_web_page);
        resources = activity.getResources();
        initActionBar();
        initWebView();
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
        // Always reports the press as handled, so handleBack alone decides what back does here.
        handleBack();
        return true;
    }

    public WeiboLoginPage(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }
}
