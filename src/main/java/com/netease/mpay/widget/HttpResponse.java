/*
 * Result of a request: the HTTP status, which may be an error status, and the body bytes, which
 * request sets to an empty array when no body arrived.
 */
package com.netease.mpay.widget;

public class HttpResponse {
    public int statusCode;
    public byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
