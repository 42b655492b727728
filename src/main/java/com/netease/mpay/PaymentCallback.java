/*
 * Implemented by the game and handed to the SDK; onFinish receives the code that ends the payment.
 */
package com.netease.mpay;

/**
 * The caller's answer for a payment; the code (0 to 4) is set by ChannelSelectorActivity.
 */
public interface PaymentCallback {
    void onFinish(int code);
}
