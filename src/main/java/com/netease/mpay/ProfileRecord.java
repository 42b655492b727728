/*
 * Plain record whose package-private fields other classes in this package set and read directly;
 * being Serializable lets it be stored whole.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * The stored copy of the game config (UserInfoFetchTask): tool switches and the registration and
 * VIP-rule URLs.
 */
class ProfileRecord implements Serializable {
    boolean forum;
    boolean points;
    boolean share;
    String mobileRegister;
    String ursRegister;
    String vipRule;
    String guestVipRule;
}
