/*
 * Wraps a PaymentCallback so each onFinish code is posted through the Handler and delivered by
 * PaymentFinishRunnable on the handler's thread.
 */
package com.netease.mpay;

import android.os.Handler;

class HandlerPaymentCallback implements PaymentCallback {

    final MpayApi api;
    final Handler handler;
    final PaymentCallback callback;

    HandlerPaymentCallback(MpayApi api, Handler handler, PaymentCallback callback) {
        this.api = api;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void onFinish(int code) {
        handler.post(new PaymentFinishRunnable(this, code));
    }

}
