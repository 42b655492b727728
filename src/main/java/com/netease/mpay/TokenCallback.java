/*
 * Implemented by the caller of the token login; onSuccess receives the parsed server answer and
 * onFailure a message ready to display.
 */
package com.netease.mpay;

/**
 * Answer of a login with a kept account's token (LoginTask's token form): the server's result, or
 * the message to show.
 */
interface TokenCallback {
    void onSuccess(OAuthResult result);

    void onFailure(String error);
}
