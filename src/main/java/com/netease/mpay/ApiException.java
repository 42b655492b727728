/*
 * Carries a failed call from the server client to the tasks. Each is* method tests one category
 * number, so a caller checks them in turn, as BindUrsTask does for an unknown device and an
 * expired token.
 */
package com.netease.mpay;

/**
 * A failed server call. The message is meant for the user. The category tells the callers what to
 * do: 2 device unknown (1311), 3 temporary (1700, or a transport failure of the card payment),
 * 4 token expired (1306), 5 and 6 guest token refused (1312, 1314); 0 is any other failure.
 */
public class ApiException extends Exception {
    private final int category;

    public ApiException(String message) {
        // The one-argument form gives category 0, for which every is* check is false.
        this(message, 0);
    }

    public ApiException(String message, int category) {
        super(message);
        this.category = category;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    /**
     * The stored session and accounts are no longer valid.
     */
    public boolean isDeviceInvalid() {
        return category == 2;
    }

    public boolean isTemporaryError() {
        return category == 3;
    }

    public boolean isTokenExpired() {
        return category == 4;
    }

    /**
     * The guest token sent was refused; a login without one may succeed.
     */
    public boolean isTokenInvalid() {
        return category == 5 || category == 6;
    }
}
