/*
 * Built with new, then succeed or fail; each sets success and returns this, so a task can return
 * it in one expression.
 */
package com.netease.mpay;

/**
 * What a background task hands to its UI-thread part: the data on success, or the message to show.
 */
class ApiResult<T> {
    boolean success;
    T data;
    String errorMessage;

    ApiResult<T> succeed(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    /**
     * fail leaves data as it was, so callers must check success before reading data.
     */
    ApiResult<T> fail(String message) {
        this.success = false;
        this.errorMessage = message;
        return this;
    }
}
