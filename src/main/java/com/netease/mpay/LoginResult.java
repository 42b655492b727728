package com.netease.mpay;

/**
 * A guest login result. guestToken is sent back at the next guest login.
 */
class LoginResult {
    String userId;
    String token;
    String guestToken;
    String displayName;
    int loginType;
}
