package com.netease.mpay;

/**
 * Holds either just an error code or a full set of login fields; success tells which form it is.
 */
public class LoginOption {
    final WebCommandHandler owner;
    public boolean success;
    public int errorCode;
    public String userId;
    public String token;
    public String displayName;
    public int loginType;
    public String bindUserId;

    /**
     * Only errorCode is set; the login fields stay null or 0.
     */
    public LoginOption(WebCommandHandler handler, int errorCode) {
        owner = handler;
        success = false;
        this.errorCode = errorCode;
    }

    /**
     * errorCode stays 0 in this form.
     */
    public LoginOption(WebCommandHandler handler, String userId, String token, String displayName, int loginType,
                       String bindUserId) {
        owner = handler;
        success = true;
        this.userId = userId;
        this.token = token;
        this.displayName = displayName;
        this.loginType = loginType;
        this.bindUserId = bindUserId;
    }
}
