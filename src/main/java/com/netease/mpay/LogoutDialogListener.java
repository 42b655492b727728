/*
 * Dialog button handler for logout. It clears the stored token of the last account, tells the
 * callback, restarts authentication and schedules the activity's finish.
 */
package com.netease.mpay;

import android.content.DialogInterface;

class LogoutDialogListener implements DialogInterface.OnClickListener {
    final ManageHandler outer;

    LogoutDialogListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The token is cleared for the store's last account, not for outer.account. The user id of
        // outer.account is the one reported to the callback.
        AccountInfo2 account = outer.accountStore.getLastAccount();
        if (account != null) {
            // Type 1 accounts log out by user id; every other type logs out by name and type.
            if (account.loginType == 1) {
                outer.accountStore.clearTokenByUserId(account.userId, account.token);
            }
            else {
                outer.accountStore.clearToken(account.username, account.loginType, account.token);
            }
        }
        // A null callback just skips the report. The same null is still handed to
        // startAuthenticationActivty below.
        if (outer.callback != null) {
            outer.callback.onLogout(outer.account.userId);
        }

        MpayApi.startAuthenticationActivty(outer.activity, outer.gameId, outer.config, outer.callback, 1);

        outer.scheduleFinish();
    }
}
