package com.netease.mpay;

import java.io.Serializable;

/**
 * One kept login, stored by AccountStore. loginType is 1 URS, 2 guest or 3 Weibo. bindUserId is
 * the extra user info the server returns with a login. A record without a token must log in again.
 */
class AccountInfo2 implements Serializable {
    String userId;
    String username;
    String token;
    int loginType;
    String bindUserId;
    boolean loggedIn;
    boolean remembered;
}
