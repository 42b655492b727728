package com.netease.mpay;

/**
 * Holds either a bare tool type or a forum credential with type 0.
 */
public class ResultHolder {
    final ManageHandler owner;
    public int toolType;
    public AccountCredential credential;

    public ResultHolder(ManageHandler handler, int toolType) {
        owner = handler;
        this.toolType = toolType;
    }

    public ResultHolder(ManageHandler handler, AccountCredential accountCredential) {
        owner = handler;
        toolType = 0;
        // Copies the fields, so later changes to the caller's credential object don't show here.
        credential = new AccountCredential(owner, accountCredential);
    }
}
