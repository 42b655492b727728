/*
 * Groups the five pay channels of one order with a success flag. Each Channel is created along
 * with the result, so these fields are never null even when success is false and nothing was
 * filled in.
 */
package com.netease.mpay;

import java.util.ArrayList;

/**
 * The pay channels offered for an order. success is false when the list could not be fetched.
 */
class PayMethodsResult {
    /**
     * The GameApiClient given at construction; it is never reassigned.
     */
    final GameApiClient owner;
    boolean success;
    Channel epay = new Channel();
    Channel alipay = new Channel();
    Channel ecard = new Channel();
    Channel unionpay = new Channel();
    Channel mobilecard = new Channel();

    PayMethodsResult(GameApiClient owner) {
        this.owner = owner;
    }

    /**
     * One channel. reason says why it is disabled; balance is the ecard's; selectAmounts (Integer)
     * and restricts (DenominationRule) are the mobile card's.
     */
    static class Channel {
        boolean enabled;
        String reason;
        Integer balance;
        ArrayList selectAmounts;
        ArrayList restricts;
    }
}
