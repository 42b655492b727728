/*
 * Delivers one login-failure message to the wrapped callback when the handler runs it.
 */
package com.netease.mpay;

class LoginFailRunnable implements Runnable {

    final HandlerLoginCallback outer;
    final String message;

    LoginFailRunnable(HandlerLoginCallback outer, String message) {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        outer.callback.onLoginFail(message);
    }
}
