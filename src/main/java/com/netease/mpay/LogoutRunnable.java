/*
 * Posted by HandlerAuthCallback.onLogout; hands the reason to the wrapped callback on the
 * handler's thread.
 */
package com.netease.mpay;

class LogoutRunnable implements Runnable {
    final HandlerAuthCallback outer;
    final String reason;

    LogoutRunnable(HandlerAuthCallback outer, String reason) {
        this.outer = outer;
        this.reason = reason;
    }

    @Override
    public void run() {
        outer.callback.onLogout(reason);
    }
}
