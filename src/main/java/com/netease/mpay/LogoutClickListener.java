/*
 * Click handler that removes the current account from the store, reports the logout and starts the
 * authentication activity again. It then schedules the activity's finish.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

class LogoutClickListener extends SafeClickListener {
    final ManageHandler outer;

    LogoutClickListener(ManageHandler instance) {
        outer = instance;
    }

    @Override
    protected void onSafeClick(View v) {
        outer.accountStore.removeAccount(outer.account.username, outer.account.loginType);
        outer.callback.onLogout(outer.account.userId);

        MpayApi.startAuthenticationActivty(outer.activity, outer.gameId, outer.config, outer.callback, 1);

        outer.scheduleFinish();
    }
}
