package com.netease.mpay;

public class AccountCredential {
    final ManageHandler owner;
    public String token;
    public String tag;

    /**
     * Copies both fields from other, which must not be null.
     */
    public AccountCredential(ManageHandler handler, AccountCredential other) {
        owner = handler;
        token = other.token;
        tag = other.tag;
    }

    public AccountCredential(ManageHandler handler, String token, String tag) {
        owner = handler;
        this.token = token;
        this.tag = tag;
    }
}
