/*
 * Delivers one payment result code, as posted by HandlerPaymentCallback, to the wrapped callback
 * on the handler's thread.
 */
package com.netease.mpay;

class PaymentFinishRunnable implements Runnable {
    final HandlerPaymentCallback outer;

    final int resultCode;

    PaymentFinishRunnable(HandlerPaymentCallback outer, int resultCode) {
        this.outer = outer;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        outer.callback.onFinish(resultCode);
    }
}
