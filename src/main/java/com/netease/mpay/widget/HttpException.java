/*
 * Checked exception carrying a failure code and its cause; QueryStringBuilder.request throws it
 * with one code for each kind of I/O failure.
 */
package com.netease.mpay.widget;

/**
 * A request that got no HTTP response. getCode returns the failure code that GameApiClient maps
 * to a message: 3 read/connection error, 4 protocol error, 6 unverified peer certificate,
 * 7 invalid URL.
 */
public class HttpException extends Exception {
    private int code;

    public HttpException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
