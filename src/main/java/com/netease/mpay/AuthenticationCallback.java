/*
 * MpayApi wraps a caller's implementation in HandlerAuthCallback, so these methods arrive on the
 * thread that created MpayApi.
 */
package com.netease.mpay;

/**
 * The caller's answer for the login chooser and the account centre.
 */
public interface AuthenticationCallback {
    void onLoginSuccess(User user);

    /**
     * The screen was closed without a login.
     */
    void onDialogFinish();

    void onLogout(String userId);

    void onGuestBindSuccess(User user);
}
