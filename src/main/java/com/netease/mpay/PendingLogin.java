/*
 * Carries the error message and account name that launchUrsLogin passes to the URS login activity
 * after a failed relogin.
 */
package com.netease.mpay;

/*package*/ class PendingLogin {

    public String message;

    public String accountName;

    final LoginPresenter owner;

    public PendingLogin(LoginPresenter owner, String message, String accountName) {
        this.owner = owner;
        this.message = message;
        this.accountName = accountName;
    }
}
