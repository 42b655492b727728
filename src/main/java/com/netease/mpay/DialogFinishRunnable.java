/*
 * Posted by HandlerAuthCallback.onDialogFinish; runs on the handler's thread and forwards the
 * event to the wrapped callback.
 */
package com.netease.mpay;

class DialogFinishRunnable implements Runnable {
    final HandlerAuthCallback outer;

    DialogFinishRunnable(HandlerAuthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.callback.onDialogFinish();
    }
}
