/*
 * Adds only displayName to User; the other five values go straight to the User constructor, so
 * both classes stay immutable.
 */
package com.netease.mpay;

/**
 * A User from the background login, with the name to display.
 */
public class UserExt extends User {
    public final String displayName;

    public UserExt(String deviceId, String userId, String token, int loginType, String bindUserId,
                   String displayName) {
        super(deviceId, userId, token, loginType, bindUserId);
        this.displayName = displayName;
    }
}
