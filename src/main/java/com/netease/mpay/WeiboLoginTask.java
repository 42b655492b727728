package com.netease.mpay;

import android.os.AsyncTask;

/**
 * Logs the stored account's old token out in the background, before the new login is saved.
 */
public class WeiboLoginTask extends AsyncTask<Void, Void, ApiResult> {

    GameApiClient loginApi;
    final WeiboLoginPage page;
    String username;
    String token;
    String userId;

    Session session;

    /**
     * Identity fields are read once here, so later changes to the identity object are not seen.
     */
    public WeiboLoginTask(WeiboLoginPage page, AccountInfo2 identity, Session session) {

        this.page = page;
        this.session = session;
        this.token = identity.token;
        this.username = identity.username;
        this.userId = identity.userId;
        loginApi = new GameApiClient(page.activity, page.gameId);
    }

    /**
     * With no token, the logout call is skipped and success is still returned. An ApiException
     * becomes a failed result carrying its message; other exceptions are not caught.
     */
    protected ApiResult logoutOldToken(Void... unused) {

        ApiResult retval;

        try {
            if (token != null) {
                loginApi.logout(
                        session.deviceId, session.key, token, userId
                );
            }

            retval = new ApiResult().succeed(null);
        } catch (ApiException ae) {

            retval = new ApiResult().fail(ae.getErrorMessage());
        }
        return retval;
    }

    @Override
    protected ApiResult doInBackground(Void... unused) {

        return logoutOldToken(unused);
    }
}
