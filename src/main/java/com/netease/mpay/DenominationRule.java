/*
 * One restriction read by McardPresenter.isDenominationAllowed: a card number length, a password
 * length and the Integer amounts they permit.
 */
package com.netease.mpay;

import java.io.Serializable;
import java.util.ArrayList;

public class DenominationRule implements Serializable {
    int passwordLength;
    int cardNumLength;
    ArrayList allowedDenominations;
}
