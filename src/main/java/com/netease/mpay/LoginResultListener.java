package com.netease.mpay;

import com.netease.mpay.widget.MessageDialogHelper;

/**
 * Handles the token result for a stored account. Success reports a User to the API's login
 * callback, and failure offers a retry dialog.
 */
class LoginResultListener implements TokenCallback {
    final AccountInfo2 activityParams;
    final Session accountInfo;
    final AccountStore loginHandler;
    final Integer callbackId;
    final MpayApi api;

    LoginResultListener(MpayApi api,
                        AccountInfo2 activityParams,
                        Session accountInfo,
                        AccountStore loginHandler,
                        Integer callbackId) {
        this.api = api;
        this.activityParams = activityParams;
        this.accountInfo = accountInfo;
        this.loginHandler = loginHandler;
        this.callbackId = callbackId;

    }

    @Override
    public void onSuccess(OAuthResult oauthResult) {
        // The welcome is shown before the callback fires. It uses the account's name and type, not
        // the OAuth result.
        LoginPresenter.showWelcome(api.activity, activityParams.username, activityParams.loginType);
        // The device id comes from the session. Every other field comes from the OAuth result.
        User user = new User(accountInfo.deviceId,
                oauthResult.userId,
                oauthResult.token,
                oauthResult.loginType,
                oauthResult.bindUserId);

        api.loginCallback.onLoginSuccess(user);
    }

    @Override
    public void onFailure(String error) {
        new MessageDialogHelper(api.activity)
                .showAlertDialog(error, "重新登录", new RetryLoginListener(this));
    }
}
