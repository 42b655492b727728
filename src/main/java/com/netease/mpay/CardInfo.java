/*
 * Serializable mobile card fields, written and read as one object under AccountStore's card_info
 * key.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * The last mobile card used, stored by AccountStore to fill the form next time.
 */
class CardInfo implements Serializable {
    String denomination;
    String cardNumber;
    String password;
}
