/*
 * Runs a background login for a caller registered in MpayApi. handlePostCreate reads a callback
 * id, game id and MpayConfig from the launching intent, then startLoginByType opens one of two
 * login screens through MpayLoginActionBarActivity with request code 1 or 2. handleActivityResult
 * turns the returned extras into a UserExt for onLoginSuccess, or picks a failure message by
 * request code for onLoginFail, and then ends the host activity with the received result code.
 * handlePostCreate must run before any result arrives, because it fills callback, config and
 * resources.
 */
package com.netease.mpay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AuthLauncher extends LoginHandler {
    /**
     * Looked up by id in MpayApi.sBackgroundAuthenticationCallbacks. It is null when the intent
     * has no id or the id is not registered, and then the activity ends before any login starts.
     */
    private BackgroundAuthenticationCallback callback;
    private String gameId;
    private MpayConfig config;
    private String loginType;
    /**
     * Set only in handlePostCreate and read in handleActivityResult to build failure messages.
     */
    private Resources resources;

    /**
     * loginType is kept until handlePostCreate: "1" leads to launchWeiboLogin, "2" to
     * launchUrsLogin, and any other value or null cancels the host activity.
     */
    public AuthLauncher(FragmentActivity activity, String loginType) {
        super(activity);
        this.loginType = loginType;
    }

    /**
     * Null and unknown types end the host activity with RESULT_CANCELED without starting a login,
     * so the callback gets neither success nor failure.
     */
    private void startLoginByType(String loginType) {
        if (loginType == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        if (loginType.equals("1")) {
            launchWeiboLogin();
        } else if (loginType.equals("2")) {
            launchUrsLogin();
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * Puts the game id under "0", the config under "1" and false under "2", then starts screen "2"
     * with request code 1. handleActivityResult uses that code to pick the Weibo failure message.
     */
    private void launchWeiboLogin() {
        Bundle args = new Bundle();
        args.putString("0", gameId);
        args.putSerializable("1", config);
        args.putBoolean("2", false);
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "2", args, config == null ? null : config.mCustomActionBarActivityClass);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Adds the last stored account's username under "1", or null when none is stored, so config
     * moves to "2" and the flag to "3". The screen key is "3" and the request code is 2.
     */
    private void launchUrsLogin() {
        AccountStore accountStore = new AccountStore(activity);
        AccountInfo2 lastAccount = accountStore.getLastAccount();
        String loginAccount = lastAccount == null ? null : lastAccount.username;

        Bundle args = new Bundle();
        args.putString("0", gameId);
        args.putString("1", loginAccount);
        args.putSerializable("2", config);
        args.putBoolean("3", false);
        Intent intent = MpayLoginActionBarActivity.getLaunchIntent(activity, "3", args, config == null ? null : config.mCustomActionBarActivityClass);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1:
            case 2:
                // a result code of 0 together with data counts as a successful login
                if(resultCode == 0 && data != null) {
                    // Reads the login outcome from the returned extras; the login type defaults to
                    // 1 when the extra is absent.
                    String deviceId = data.getStringExtra("0");
                    String token = data.getStringExtra("2");
                    String displayName = data.getStringExtra("6");
                    String userId = data.getStringExtra("1");
                    int loginType = data.getIntExtra("5", 1);
                    String bindUserId = data.getStringExtra("3");
                    if(callback != null) {
                        callback.onLoginSuccess(new UserExt(deviceId, userId, token, loginType, bindUserId, displayName));
                    }
                    activity.setResult(resultCode);
                    activity.finish();
                } else {
                    // Request code 1 reports the OAuth Weibo failure string and 2 the URS
                    // registration failure string; no message is sent without a callback.
                    if (callback != null && requestCode == 1) {
                        callback.onLoginFail(resources.getString(R.string.netease_mpay__login_oauth_weibo_login_failed));
                    } else if (callback != null && requestCode == 2) {
                        callback.onLoginFail(resources.getString(R.string.netease_mpay__login_urs_regist_failed));
                    }
                    activity.setResult(resultCode);
                    activity.finish();
                }
            default:
                activity.setResult(resultCode);
                activity.finish();
        }
    }

    @Override
    public void handlePostCreate(Bundle savedInstanceState) {
        super.handlePostCreate(savedInstanceState);

        Intent intent = activity.getIntent();

        long callbackId = intent.getLongExtra("0", -1);
        if(callbackId == -1) {
            callback = null;
        } else {
            callback = (BackgroundAuthenticationCallback) MpayApi.sBackgroundAuthenticationCallbacks.get(callbackId);
        }
        gameId = intent.getStringExtra("1");

        if(callback == null || gameId == null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }

        config = (MpayConfig) intent.getSerializableExtra("2");
        if(config == null) {
            config = new MpayConfig();
        }

        resources = activity.getResources();
        startLoginByType(loginType);
    }

}
