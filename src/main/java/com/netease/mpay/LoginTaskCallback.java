/*
 * Reacts to the relogin started by LoginButtonClickListener. On success it shows the welcome toast
 * for the chosen account, reports a User built from the server result and finishes. On failure,
 * the stored copy of the account decides what happens next. A URS account without a stored token
 * reopens URS login with the error and name passed along. A guest or Weibo account that is no
 * longer stored reloads the screen and shows the error. Any other failure only shows the error in
 * the fail hint.
 */
package com.netease.mpay;

class LoginTaskCallback implements TokenCallback {

    final LoginButtonClickListener parent;

    LoginTaskCallback(LoginButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(OAuthResult result) {
        LoginPresenter.showWelcome(parent.owner.activity, parent.owner.chosenAccount.username,
                parent.owner.chosenAccount.loginType);
        parent.owner.callback.onLoginSuccess(new User(parent.owner.session.deviceId, result.userId,
                result.token, result.loginType, result.bindUserId));
        parent.owner.activity.finish();
    }

    @Override
    public void onFailure(String error) {
        AccountInfo2 accountInfo = parent.owner.accountStore.getAccount(parent.owner.chosenAccount.username, parent
                .owner.chosenAccount.loginType);
        if (parent.owner.chosenAccount.loginType == 1 && (accountInfo == null ||
                accountInfo.token == null)) {
            parent.owner.launchUrsLogin(new PendingLogin(parent.owner, error, parent.owner
                    .chosenAccount.username));
        } else if ((parent.owner.chosenAccount.loginType == 2 || parent.owner
                .chosenAccount.loginType == 3) && accountInfo == null) {
            parent.owner.loadLoginState();
            parent.owner.failTip.show(error, 2000);
        } else {
            parent.owner.failTip.show(error, 2000);
        }
    }
}
