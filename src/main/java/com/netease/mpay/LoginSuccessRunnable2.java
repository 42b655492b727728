/*
 * Delivers one successful login's User to the wrapped callback when the handler runs it.
 */
package com.netease.mpay;

class LoginSuccessRunnable2 implements Runnable {
    final HandlerLoginCallback outer;

    final User user;

    LoginSuccessRunnable2(HandlerLoginCallback outer, User user) {
        this.outer = outer;
        this.user = user;
    }

    @Override
    public void run() {
        outer.callback.onLoginSuccess(user);
    }
}
