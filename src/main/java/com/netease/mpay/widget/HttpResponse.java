package com.netease.mpay.widget;

/**
 * Status code and raw body of an HTTP response, error responses included.
 */
public class HttpResponse {
    public int statusCode;
    public byte[] body;

    public HttpResponse(int statusCode, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
