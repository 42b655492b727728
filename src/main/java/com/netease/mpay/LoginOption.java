package com.netease.mpay;

/**
 * Holds either just an option index or a full set of detail fields; detailed tells which form it
 * is.
 */
public class LoginOption {
    final WebCommandHandler owner;
    public boolean detailed;
    public int index;
    public String name;
    public String url;
    public String token;
    public int code;
    public String payload;

    /**
     * Only index is set; the detail fields stay null or 0.
     */
    public LoginOption(WebCommandHandler handler, int option) {
        owner = handler;
        detailed = false;
        index = option;
    }

    /**
     * index stays 0 in this form.
     */
    public LoginOption(WebCommandHandler handler, String name, String url, String token, int code, String payload) {
        owner = handler;
        detailed = true;
        this.name = name;
        this.url = url;
        this.token = token;
        this.code = code;
        this.payload = payload;
    }
}
