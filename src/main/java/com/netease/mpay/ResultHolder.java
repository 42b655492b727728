package com.netease.mpay;

/**
 * Holds either a bare result code or a credential with code 0.
 */
public class ResultHolder {
    final ManageHandler owner;
    public int code;
    public AccountCredential credential;

    public ResultHolder(ManageHandler handler, int resultCode) {
        owner = handler;
        code = resultCode;
    }

    public ResultHolder(ManageHandler handler, AccountCredential accountCredential) {
        owner = handler;
        code = 0;
        // Copies the fields, so later changes to the caller's credential object don't show here.
        credential = new AccountCredential(owner, accountCredential);
    }
}
