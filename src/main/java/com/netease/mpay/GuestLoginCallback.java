/*
 * Receives the outcome of a guest login started from the guest button on the empty direct-login
 * screen. On success it shows the welcome toast, passes a User with no bound user id to the
 * caller's callback if set, and finishes. On error it shows the message in the fail hint for 2000
 * ms.
 */
package com.netease.mpay;

/*package*/ class GuestLoginCallback implements LoginListener {

    final GuestLoginClickListener2 parent;

    GuestLoginCallback(GuestLoginClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        LoginPresenter.showWelcome(parent.owner.activity, loginResult.displayName, loginResult.loginType);
        // The device id comes from the stored session, the rest from the login result.
        Session session = parent.owner.accountStore.getSession();
        if (parent.owner.callback != null) {
            parent.owner.callback.onLoginSuccess(new User(session.deviceId, loginResult.userId,
                    loginResult.token, loginResult.loginType, null));
        }
        parent.owner.activity.finish();
    }

    @Override
    public void onLoginError(String error) {
        parent.owner.failTip.show(error, 2000);
    }
}
