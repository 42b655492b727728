/*
 * Immutable login result handed to the game: all fields are public and final and are set once in
 * the constructor. loginType is not checked here, so values outside the listed codes pass through
 * unchanged.
 */
package com.netease.mpay;

public class User {
    public final String deviceId;
    public final String userId;
    public final String token;
    /**
     * 1 URS, 2 guest, 3 Weibo.
     */
    public final int loginType;
    /**
     * The extra user info returned with the login, or null.
     */
    public final String bindUserId;

    public User(String deviceId, String userId, String token, int loginType, String bindUserId) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
        this.bindUserId = bindUserId;
    }
}
