/*
 * Pairs a url with a title and keeps the handler that made it. The copy constructor takes both
 * strings from another credential, so the two share the same String references.
 */
package com.netease.mpay;

public class AccountCredential {
    final ManageHandler owner;
    public String url;
    public String title;

    public AccountCredential(ManageHandler handler, AccountCredential other) {
        owner = handler;
        url = other.url;
        title = other.title;
    }

    public AccountCredential(ManageHandler handler, String url, String title) {
        owner = handler;
        this.url = url;
        this.title = title;
    }
}
