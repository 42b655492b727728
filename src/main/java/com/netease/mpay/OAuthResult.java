/*
 * The server's answer to a login, with the same fields as User except the device id.
 */
package com.netease.mpay;

class OAuthResult {
    String userId;
    String token;
    int loginType;
    String bindUserId;
}
