/*
 * Serializable record of one kept account: who it is, how it logs in, its token, and two flags.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * One kept login, stored by AccountStore. A record without a token must log in again.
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
