/*
 * Receives a guest login's outcome from LoginTask on the UI thread.
 */
package com.netease.mpay;

public interface LoginListener {
    public void onLoginSuccess(LoginResult result);
    public void onLoginError(String errorMessage);
}
