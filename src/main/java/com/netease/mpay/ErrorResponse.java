/*
 * A server error's numeric code and reason text, tied to the GameApiClient that built it.
 */
package com.netease.mpay;

class ErrorResponse {
    final GameApiClient owner;
    int code;
    String reason;

    ErrorResponse(GameApiClient owner, int code, String reason) {
        this.owner = owner;
        this.code = code;
        this.reason = reason;
    }
}
