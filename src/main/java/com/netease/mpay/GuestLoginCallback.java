package com.netease.mpay;

/*package*/ class GuestLoginCallback implements LoginListener {

    final GuestLoginClickListener2 parent;

    GuestLoginCallback(GuestLoginClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        LoginPresenter.showWelcome(parent.owner.activity, loginResult.userName, loginResult.type);
        // The user id passed on is the stored session id, not the login result's user name.
        Session session = parent.owner.accountStore.loadSession();
        if (parent.owner.callback != null) {
            parent.owner.callback.onLoginSuccess(new User(session.id, loginResult.token,
                    loginResult.oauthToken, loginResult.type, null));
        }
        parent.owner.activity.finish();
    }

    @Override
    public void onLoginError(String error) {
        // Errors keep this screen open and show in the fail tip for 2000 ms.
        parent.owner.failTip.show(error, 2000);
    }
}
