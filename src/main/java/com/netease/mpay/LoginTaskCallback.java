package com.netease.mpay;

class LoginTaskCallback implements TokenCallback {

    final LoginButtonClickListener parent;

    LoginTaskCallback(LoginButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(OAuthResult result) {
        LoginPresenter.showWelcome(parent.owner.activity, parent.owner.chosenAccount.userName,
                parent.owner.chosenAccount.type);
        parent.owner.callback.onLoginSuccess(new User(parent.owner.session.id, result.token,
                result.oauthToken, result.type, result.message));
        parent.owner.activity.finish();
    }

    @Override
    public void onError(String error) {
        // The account is read from the store again to see whether the failure removed it or its
        // token.
        AccountInfo2 accountInfo = parent.owner.accountStore.findAccount(parent.owner.chosenAccount.userName, parent
                .owner.chosenAccount.type);
        // A URS account without a stored token returns to URS login with the error and name filled
        // in.
        if (parent.owner.chosenAccount.type == 1 && (accountInfo == null ||
                accountInfo.token == null)) {
            parent.owner.launchUrsLogin(new PendingLogin(parent.owner, error, parent.owner
                    .chosenAccount.userName));
        } else if ((parent.owner.chosenAccount.type == 2 || parent.owner
                .chosenAccount.type == 3) && accountInfo == null) {
            // A guest or Weibo account that is gone reloads the list before the error is shown.
            parent.owner.loadLoginState();
            parent.owner.failTip.show(error, 2000);
        } else {
            parent.owner.failTip.show(error, 2000);
        }
    }
}
