/*
 * Posted by HandlerAuthCallback.onLoginSuccess; hands the user to the wrapped callback on the
 * handler's thread.
 */
package com.netease.mpay;

class LoginSuccessRunnable implements Runnable {
    final HandlerAuthCallback outer;
    final User user;

    LoginSuccessRunnable(HandlerAuthCallback outer, User user) {
        this.outer = outer;
        this.user = user;
    }

    @Override
    public void run() {
        outer.callback.onLoginSuccess(user);
    }
}
