/*
 * Posted by HandlerAuthCallback.onGuestBindSuccess; delivers the bound user to the wrapped
 * callback on the handler's thread.
 */
package com.netease.mpay;

class GuestBindRunnable implements Runnable {
    final HandlerAuthCallback outer;
    final User user;

    GuestBindRunnable(HandlerAuthCallback outer, User user) {
        this.outer = outer;
        this.user = user;
    }

    @Override
    public void run() {
        outer.callback.onGuestBindSuccess(user);
    }
}
