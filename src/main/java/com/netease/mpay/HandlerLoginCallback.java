/*
 * Wraps a login callback so each result is posted to the given Handler and delivered on that
 * handler's thread by LoginFailRunnable or LoginSuccessRunnable2. The api reference is stored but
 * not read here.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerLoginCallback implements BackgroundAuthenticationCallback {

    final MpayApi api;
    final Handler handler;
    final BackgroundAuthenticationCallback callback;

    HandlerLoginCallback(MpayApi api, Handler handler, BackgroundAuthenticationCallback callback) {
        this.api = api;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onLoginFail(String error) {
        handler.post(new LoginFailRunnable(this, error));

    }

    @Override
    public void onLoginSuccess(final User user) {
        handler.post(new LoginSuccessRunnable2(this, user));
    }
}
