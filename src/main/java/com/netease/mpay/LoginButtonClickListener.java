/*
 * Logs in again with the chosen kept account. LoginTask gets the game id, the stored device id and
 * key, and the account's name, type and token, and reports to LoginTaskCallback.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.SafeClickListener;

/*package*/ class LoginButtonClickListener extends SafeClickListener {

    final LoginPresenter owner;

    LoginButtonClickListener(LoginPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onSafeClick(View v) {
        new LoginTask(owner.activity, owner.gameId, owner.session.deviceId, owner.session.key, owner.chosenAccount.username,
                owner.chosenAccount.loginType, owner.chosenAccount.token, true, new LoginTaskCallback
                (this)).execute();
    }
}
