/*
 * Outcome of a login: the user and guest tokens, the display name and the login type.
 */
package com.netease.mpay;

class LoginResult {
    String userId;
    String token;
    String guestToken;
    String displayName;
    int loginType;
}
