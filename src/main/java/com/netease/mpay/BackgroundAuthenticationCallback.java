/*
 * MpayApi.startBackgroundLogin wraps an implementation in HandlerLoginCallback before registering
 * it.
 */
package com.netease.mpay;

/**
 * The caller's answer for a login started without the chooser.
 */
public interface BackgroundAuthenticationCallback {
    void onLoginSuccess(User user);

    void onLoginFail(String error);
}
