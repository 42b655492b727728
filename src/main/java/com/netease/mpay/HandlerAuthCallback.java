/*
 * Wraps an AuthenticationCallback so that every event is posted to the given Handler and delivered
 * on that handler's thread. Each method builds a small Runnable that holds this wrapper and the
 * argument, and later calls the same method on the wrapped callback. Events run in the order they
 * were posted.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerAuthCallback implements AuthenticationCallback {
    final MpayApi api;
    final Handler handler;
    final AuthenticationCallback callback;

    HandlerAuthCallback(MpayApi api, Handler handler, AuthenticationCallback callback) {
        this.api = api;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onLoginSuccess(User user) {
        handler.post(new LoginSuccessRunnable(this, user));
    }

    @Override
    public void onDialogFinish() {
        handler.post(new DialogFinishRunnable(this));
    }

    @Override
    public void onLogout(String reason) {
        handler.post(new LogoutRunnable(this, reason));
    }

    @Override
    public void onGuestBindSuccess(User user) {
        handler.post(new GuestBindRunnable(this, user));
    }
}
