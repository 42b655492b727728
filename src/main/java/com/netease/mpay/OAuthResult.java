package com.netease.mpay;

/**
 * A URS or token login result.
 */
class OAuthResult {
    String userId;
    String token;
    int loginType;
    String bindUserId;
}
