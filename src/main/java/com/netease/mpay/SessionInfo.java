/*
 * Serializable holder of one field, so the token can be stored between logins.
 */
package com.netease.mpay;

import java.io.Serializable;

/**
 * The guest token the server gave this device, sent again at the next guest login.
 */
class SessionInfo implements Serializable {
    String guestToken;
}
