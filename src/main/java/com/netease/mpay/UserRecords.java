/*
 * Plain serializable carrier; restricts is typed, while selectAmounts is a raw list holding
 * Integer values.
 */
package com.netease.mpay;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The mobile card's allowed amounts (Integer) and card rules, passed to the card screen.
 */
class UserRecords implements Serializable {
    ArrayList<DenominationRule> restricts;
    ArrayList selectAmounts;
}
