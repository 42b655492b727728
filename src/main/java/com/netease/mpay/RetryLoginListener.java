/*
 * On the retry button, removes the failed account from the store by username and login type, then
 * restarts login with the original callback and request code.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class RetryLoginListener implements DialogInterface.OnClickListener {
    final LoginResultListener outer;

    RetryLoginListener(LoginResultListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.accountStore.removeAccount(outer.account.username, outer.account.loginType);
        outer.api.startLogin(outer.api.loginCallback, outer.requestCode);
    }
}
