/*
 * Handles the token check for a stored account. On success it shows the welcome message and
 * reports a User to the api's login callback. On failure it shows the error with a retry button,
 * whose RetryLoginListener forgets this account and restarts login.
 */
package com.netease.mpay;

import com.netease.mpay.widget.MessageDialogHelper;

class LoginResultListener implements TokenCallback {
    final AccountInfo2 account;
    final Session session;
    final AccountStore accountStore;
    final Integer requestCode;
    final MpayApi api;

    LoginResultListener(MpayApi api,
                        AccountInfo2 account,
                        Session session,
                        AccountStore accountStore,
                        Integer requestCode) {
        this.api = api;
        this.account = account;
        this.session = session;
        this.accountStore = accountStore;
        this.requestCode = requestCode;

    }

    @Override
    public void onSuccess(OAuthResult oauthResult) {
        LoginPresenter.showWelcome(api.activity, account.username, account.loginType);
        // The device id comes from the session. Every other field comes from the OAuth result.
        User user = new User(session.deviceId,
                oauthResult.userId,
                oauthResult.token,
                oauthResult.loginType,
                oauthResult.bindUserId);

        api.loginCallback.onLoginSuccess(user);
    }

    @Override
    public void onFailure(String error) {
        // Tapping the dialog button runs RetryLoginListener with this listener's account, store
        // and request code.
        new MessageDialogHelper(api.activity)
                .showAlertDialog(error, "重新登录", new RetryLoginListener(this));
    }
}
